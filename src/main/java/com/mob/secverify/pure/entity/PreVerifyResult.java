/*
 * Immutable pair delivered by a successful pre-fetch: the masked phone number (for example
 * "138****5678" in the tests) and the operator name, such as "CMCC".
 */
package com.mob.secverify.pure.entity;

/**
 * A pre-fetched line: its masked number and the operator.
 */
public class PreVerifyResult {
    private final String securityPhone;
    private final String operator;

    public PreVerifyResult(String securityPhone, String operator) {
        this.securityPhone = securityPhone;
        this.operator = operator;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public String getOperator() {
        return operator;
    }
}
