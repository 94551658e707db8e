package com.pritatix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pritatix.BaseApplication;
import com.pritatix.MyApplication;

import java.util.Locale;
import java.util.TimeZone;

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

    /**
     * True when the device has a connected network; it may run on any thread.
     */
    public static boolean checkInternetConnection() {
        NetworkInfo network = ((ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The device's time zone id, e.g. Asia/Kolkata.
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Touching anywhere in this view tree outside a text field hides the keyboard. The touch is
     * not consumed, so taps still reach their views. A null view does nothing.
     */
    public static void setupOutSideTouchHideKeyboard(View view) {
        if (view == null)
            return;
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethods(v).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setupOutSideTouchHideKeyboard(group.getChildAt(i));
        }
    }

    public static void hideKeyboard(EditText editText) {
        inputMethods(editText).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        inputMethods(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager inputMethods(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * True only for a link that names its scheme (http:// or https://); callers put "https://"
     * before anything else, e.g. "www.example.com".
     */
    public static boolean isUrl(String url) {
        return url != null && url.trim().toLowerCase(Locale.ROOT).matches("https?://\\S+");
    }

    /**
     * The screen size in pixels: {width, height}.
     */
    public static int[] getScreenWidthHeight() {
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The request code of a reminder at this time (ms): the time in whole seconds, so the same time
     * gives the same code and reminders at other times get codes of their own.
     */
    public static int getReqCode(long timeMillis) {
        return (int) (timeMillis / 1000);
    }

    /**
     * An e-mail address such as name@example.com (spaces around it are ignored).
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Starts (on) or stops (off) a steady blink of the view, e.g. the scanner's red line.
     */
    public static void startFlashing(View view, boolean on) {
        if (on) {
            AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            view.startAnimation(blink);
        } else {
            view.clearAnimation();
        }
    }
}
