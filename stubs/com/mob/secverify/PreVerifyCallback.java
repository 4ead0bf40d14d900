package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;

/**
 * Stand-in for MobTech SecVerify's pre-verification callback, which is not served.
 */
public abstract class PreVerifyCallback {

    public abstract void onComplete(Void result);

    public abstract void onFailure(VerifyException e);
}
