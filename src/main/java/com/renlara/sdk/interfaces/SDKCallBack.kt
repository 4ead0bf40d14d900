package com.renlara.sdk.interfaces

/**
 * SDK 回调的标记接口
 */
interface SDKCallBack
