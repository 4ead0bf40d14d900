package com.mob.secverify.common.exception;

/**
 * Stand-in for MobTech SecVerify's error, which is not served.
 */
public class VerifyException extends Throwable {

    private final int code;

    public VerifyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ":" + getMessage();
    }
}
