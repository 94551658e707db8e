package com.pritatix.utils;

import android.content.pm.PackageManager;

import com.pritatix.MyApplication;

/**
 * Small static helpers shared by the screens.
 */
public class Utils {

    /**
     * Asks the runtime to reclaim memory before a screen is built.
     */
    public static void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * The app's version code, sent to the server as VersionNumber; 0 if it cannot be read.
     */
    public static int getAppVersion() {
        MyApplication app = MyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
