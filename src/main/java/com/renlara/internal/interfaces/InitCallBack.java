/*
 * Called with success after platform and anti-addiction init, otherwise fail.
 */
package com.renlara.internal.interfaces;

/**
 * 初始化结果
 */
public interface InitCallBack {

    void success();

    void fail();
}
