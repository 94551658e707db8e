/*
 * Keeps two process-wide flags, whether an activity is visible and whether the app is running, as
 * static fields. Callers set them through the paired static methods, and AlarmReceiver reads them
 * to choose between a toast and a notification. Both start false.
 */
package com.pritatix;

import android.app.Application;
import android.util.Log;

/**
 * Application Class
 */
public class BaseApplication extends Application {


    /**
     * Changed only by activityResumed and activityPaused, each of which logs the new value.
     */
    private static boolean activityVisible;
    private static boolean isAppRunning;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
        Log.d("System out",
                "MyApplication: MyApplication.isActivityVisible(): "
                        + activityVisible);
    }

    public static void activityPaused() {
        activityVisible = false;
        Log.d("System out",
                "MyApplication: MyApplication.isActivityVisible(): "
                        + activityVisible);
    }

    public static boolean isAppRunning() {
        return isAppRunning;
    }

    public static void appStart() {
        isAppRunning = true;
    }


    public static void appDestoryed() {
        isAppRunning = false;
    }
}
