package com.pritatix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.pritatix.BaseApplication;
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

    /**
     * A short fade that shows the view was tapped.
     */
    public static void ButtonClickEffect(View view) {
        AlphaAnimation effect = new AlphaAnimation(0.4f, 1f);
        effect.setDuration(200);
        view.startAnimation(effect);
    }

    /**
     * True while an activity of the app is resumed (MyLifecycleHandler keeps the flag).
     */
    public static boolean isAppForground(Context context) {
        return BaseApplication.isActivityVisible();
    }
}
