/*
 * Adds no members; the constructor passes the masked number, the token and the operator unchanged
 * to the parent constructor.
 */
package com.mob.secverify.pure.entity;

/**
 * The pure verification's name for com.mob.secverify.datatype.VerifyResult.
 */
public class VerifyResult extends com.mob.secverify.datatype.VerifyResult {

    public VerifyResult(String securityPhone, String token, String operator) {
        super(securityPhone, token, operator);
    }
}
