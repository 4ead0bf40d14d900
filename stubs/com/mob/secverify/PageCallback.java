package com.mob.secverify;

/**
 * Stand-in for MobTech SecVerify's authorisation-page callback, which is not served.
 * {@link SecVerify#PAGE_OPENED} reports that the page was started; any other code is a failure to show it.
 */
public interface PageCallback {

    void pageCallback(int code, String desc);
}
