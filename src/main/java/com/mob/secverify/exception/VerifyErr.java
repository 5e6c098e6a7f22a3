package com.mob.secverify.exception;

/**
 * The SDK's own failure causes. The codes are distinct, and apart from the public codes that
 * VerifyExceptionMapper and VerifyTracker give (61191xx), so a mapped exception never matches one.
 */
public class VerifyErr {
    public static final VerifyErr C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR = new VerifyErr(6119001, "obtain operator config error");
    public static final VerifyErr C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR = new VerifyErr(6119002, "obtain operator access code error");
    public static final VerifyErr C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR = new VerifyErr(6119003, "obtain operator access token error");
    public static final VerifyErr C_NO_SIM = new VerifyErr(6119004, "no sim card");
    public static final VerifyErr C_CELLULAR_DISABLED = new VerifyErr(6119005, "cellular network disabled");
    public static final VerifyErr C_UNSUPPORTED_OPERATOR = new VerifyErr(6119006, "unsupported operator");
    public static final VerifyErr C_MOB_PRIVACY_NOT_ACCEPTED_ERROR = new VerifyErr(6119007, "privacy policy not accepted");

    private final int code;
    private final String message;

    protected VerifyErr(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
