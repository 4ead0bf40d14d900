package com.renlara.internal.interfaces;

/**
 * 返回键退出确认
 */
public interface BackCallBack {

    /**
     * 用户确认退出游戏
     */
    void onExit();
}
