/*
 * Login check outcome: allowLogin, or forbidLogin with code and message.
 */
package com.renlara.internal.interfaces;

/**
 * 防沉迷登录检查结果
 */
public interface AntiAddictLoginCallBack {

    void allowLogin();

    void forbidLogin(int code, String message);
}
