package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

/**
 * Stand-in for MobTech SecVerify's token callback, which is not served.
 */
public abstract class GetTokenCallback {

    public abstract void onComplete(VerifyResult result);

    public abstract void onFailure(VerifyException e);

    /** The user tapped "other login". */
    public abstract void onOtherLogin();

    /** The user left the page (back). */
    public abstract void onUserCanceled();
}
