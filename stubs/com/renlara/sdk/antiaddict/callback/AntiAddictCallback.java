package com.renlara.sdk.antiaddict.callback;

import com.renlara.sdk.antiaddict.bean.AntiAddictInfo;

/**
 * Stand-in for the maker's anti-addiction SDK status callback, which cannot be had.
 */
public interface AntiAddictCallback {

    void addictInfoUpdate(AntiAddictInfo antiAddictInfo);

    /** The user must leave the game now (code: Road7AntiAddictSDK.CODE_*). */
    void offLine(int code);
}
