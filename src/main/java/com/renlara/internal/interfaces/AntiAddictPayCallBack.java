/*
 * Spending limit outcome: allowPay, or forbidPay with code and message.
 */
package com.renlara.internal.interfaces;

/**
 * 防沉迷支付限额检查结果
 */
public interface AntiAddictPayCallBack {

    void allowPay();

    void forbidPay(int code, String message);
}
