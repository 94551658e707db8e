/*
 * Counts live activities so that app-wide state flags track whether any activity of the app
 * exists. Each creation raises the count and sets the running flags again. Each destruction lowers
 * it, and only the last one clears them. Resume and pause pass straight through to
 * BaseApplication.
 */
package com.pritatix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the app state flags: MyApplication.isAppRunnning and BaseApplication's running flag while
 * any activity exists, BaseApplication's visible flag while one is resumed.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities created minus activities destroyed. For example, two creates and one destroy
     * leave 1, so the flags stay set.
     */
    private int created;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
        MyApplication.isAppRunnning = true;
        BaseApplication.appStart();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BaseApplication.activityResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BaseApplication.activityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The pre-decrement means the flags are cleared only when the count drops from 1 to 0.
        if (--created == 0) {
            MyApplication.isAppRunnning = false;
            BaseApplication.appDestoryed();
        }
    }
}
