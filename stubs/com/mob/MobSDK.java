package com.mob;

import android.content.Context;

/**
 * Stand-in for MobTech's MobSDK, which is not served. Keeps the application context and the user's
 * privacy-policy decision.
 */
public class MobSDK {

    /** Set through {@link #init(Context)} (the plug-in layer does it when the application starts). */
    public static Context context;
    /** The last decision given to submitPolicyGrantResult, null before any. */
    public static Boolean policyGranted;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }
}
