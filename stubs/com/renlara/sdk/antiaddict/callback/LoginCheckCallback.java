package com.renlara.sdk.antiaddict.callback;

/**
 * Stand-in for the maker's anti-addiction SDK login-check callback, which cannot be had.
 */
public interface LoginCheckCallback {

    void allowLogin();

    void forbidLogin(int code, String message);
}
