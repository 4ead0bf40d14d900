package com.qianqi.integrate.callback;

import com.qianqi.integrate.bean.LoginResult;

/**
 * Stand-in for the host integration framework's login-confirmation callback, which cannot be had.
 */
public interface LoginExCallback {

    void loginExSuccess(LoginResult loginResult);

    void loginExFail(int type, int code, String msg);
}
