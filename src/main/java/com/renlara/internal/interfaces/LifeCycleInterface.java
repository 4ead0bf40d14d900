/*
 * Lists every Application and Activity lifecycle call a host forwards into the SDK: activity
 * creation through destruction and new intents, application init, attach-base-context and create,
 * configuration changes on both levels, and activity results. Each method only passes the
 * platform's own argument through.
 */
package com.renlara.internal.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 宿主转发的 Application / Activity 生命周期
 */
public interface LifeCycleInterface {

    void onCreate(Activity activity, Bundle bundle);

    void onPause(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Intent intent);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void applicationInit(Application application);

    void applicationAttachBaseContext(Context base);

    void applicationOnCreate(Application application);

    void applicationOnConfigurationChanged(Configuration newConfig);

    void activityAttachBaseContext(Context base);

    void activityOnConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
