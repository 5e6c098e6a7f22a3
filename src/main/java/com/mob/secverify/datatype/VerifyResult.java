package com.mob.secverify.datatype;

/**
 * A verified line: its masked number, the token to hand to the game server and the operator.
 */
public class VerifyResult {
    private final String securityPhone;
    private String token;
    private final String operator;

    protected VerifyResult(String securityPhone, String token, String operator) {
        this.securityPhone = securityPhone;
        this.token = token;
        this.operator = operator;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOperator() {
        return operator;
    }
}
