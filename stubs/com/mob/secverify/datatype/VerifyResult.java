package com.mob.secverify.datatype;

/**
 * Stand-in for MobTech SecVerify's token result, which is not served.
 * This stand-in's token is "tk_" + Base64(phone number); the account-server stand-in decodes it.
 */
public class VerifyResult {

    private final String token;
    private final String operator;
    private final String opToken;

    public VerifyResult(String token, String operator, String opToken) {
        this.token = token;
        this.operator = operator;
        this.opToken = opToken;
    }

    public String getToken() {
        return token;
    }

    public String getOperator() {
        return operator;
    }

    public String getOpToken() {
        return opToken;
    }
}
