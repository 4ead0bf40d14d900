/*
 * Serializable result of a login or registration, holding the user and a login-state flag.
 */
package com.renlara.sdk.function.account.bean;

import java.io.Serializable;

/**
 * 登录/注册返回结果
 */
public class AccountBean implements Serializable {
    private UserInfo data;
    private boolean loginState;

    public UserInfo getData() { return data; }
    public void setData(UserInfo data) { this.data = data; }
    public boolean getLoginState() { return loginState; }
    public void setLoginState(boolean loginState) { this.loginState = loginState; }
}
