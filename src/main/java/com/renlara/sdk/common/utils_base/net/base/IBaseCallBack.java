/*
 * Callback contract for an asynchronous task: it receives either a typed result or an integer code
 * with a message.
 */
package com.renlara.sdk.common.utils_base.net.base;

/**
 * 网络任务结果回调，在主线程调用
 */
public interface IBaseCallBack<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
