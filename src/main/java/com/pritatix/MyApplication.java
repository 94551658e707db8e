/*
 * Sets up process-wide state. onCreate publishes the instance for getInstance, registers
 * MyLifecycleHandler for activity lifecycle callbacks, initializes the shared ImageLoader with
 * default settings, and fills a typeface cache with four asset fonts. The static fields stay null
 * until onCreate runs.
 */
package com.pritatix;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MyApplication extends Application {

    public static final String TAG = "MyApplication";
    public static AtomicInteger ATOMIC_INTEGER;
    public static HashMap<String, Typeface> mTypefaceMap;
    public static boolean disableFragmentAnimations;
    public static ImageLoader imageLoader;
    public static boolean isAppRunnning;
    @SuppressLint("StaticFieldLeak")
    public static MyApplication appInstance;
    public Intent intentNotification;
    public long toUserId = 0;

    /**
     * Returns null if called before onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return appInstance;
    }

    public void onCreate() {
        super.onCreate();
        appInstance = this;
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        ATOMIC_INTEGER = new AtomicInteger();
        // The map must exist before the getTypeface calls below, which read it and fill it.
        mTypefaceMap = new HashMap<>();
        getTypeface("fonts/montserrat_light.ttf");
        getTypeface("fonts/montserrat_medium.ttf");
        getTypeface("fonts/montserrat_regular.ttf");
        getTypeface("fonts/montserrat_semibold.ttf");
    }

    /**
     * Caches by asset path: the first call for a path loads the font from assets and stores it,
     * and later calls return the same Typeface.
     */
    public Typeface getTypeface(String path) {
        Typeface t = mTypefaceMap.get(path);
        if (t == null) {
            t = Typeface.createFromAsset(this.getAssets(), path);
            mTypefaceMap.put(path, t);
        }
        return t;
    }
}
