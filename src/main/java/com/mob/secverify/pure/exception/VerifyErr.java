package com.mob.secverify.pure.exception;

/**
 * The same causes as com.mob.secverify.exception.VerifyErr (inherited, same codes), with the one
 * the pure verification adds.
 */
public class VerifyErr extends com.mob.secverify.exception.VerifyErr {
    public static final VerifyErr C_RESPONSE_DATA_ABNORMAL = new VerifyErr(6119008, "response data abnormal");

    private VerifyErr(int code, String message) {
        super(code, message);
    }
}
