package com.mob.secverify.pure.util;

import com.mob.secverify.core.SecVerifyCore;

/**
 * The operator of the current verification is held by SecVerifyCore (getOperator/setOperator).
 */
public class OperatorHolder {

    public static SecVerifyCore getInstance() {
        return SecVerifyCore.getInstance();
    }
}
