package com.renlara.sdk.antiaddict.callback;

/**
 * Stand-in for the maker's anti-addiction SDK pay-check callback, which cannot be had.
 */
public interface PayCheckCallback {

    void allowPay();

    void forbidPay(int code, String message);
}
