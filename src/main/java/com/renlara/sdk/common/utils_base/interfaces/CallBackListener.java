/*
 * Business result callback: onSuccess with data, or onFailure with code and message.
 */
package com.renlara.sdk.common.utils_base.interfaces;

/**
 * 业务操作结果回调（账号任务等）
 */
public interface CallBackListener<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
