package com.mob.secverify.pure.core.ope.ctcc.util;

/**
 * The raw CT pre-fetch answer that CtOperator keeps for its next token request; null when there is
 * none.
 */
public class AccessCodeStore {
    private static volatile String accessCode;

    public static void save(String code) {
        accessCode = code;
    }

    public static String get() {
        return accessCode;
    }
}
