/*
 * Wraps the private SharedPreferences file named by APP_PREF behind a singleton. getInstance()
 * must run before any getter or setter, because it fills the static preferences and editor fields
 * they use, and every call reloads the preferences and opens a fresh Editor. Setters put a value
 * on that shared editor and save it through apply(), which prefers Editor.apply() looked up by
 * reflection and falls back to commit(). The public string fields are the key names callers pass
 * in.
 */
package com.pritatix.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.pritatix.MyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Utility class to save/ get values from {@link SharedPreferences}.
 */
@SuppressWarnings("unused")
public class PrefHelper {

    /**
     * Static and replaced on every getInstance() call; the instance methods use whatever these
     * fields hold at the time they run.
     */
    private static SharedPreferences preferences;
    private static Editor editor;

    /**
     * Looked up once at class load; a null result sends every save down the commit() path.
     */
    private static final Method sApplyMethod = findApplyMethod();
    public static String APP_VERSION_RESPONSE = "appversionresponse";

    private static final String APP_PREF = "appPreference";

    /**
     * Key names for the accessors; they are not final, so reassigning one changes the key for
     * every later caller.
     */
    public static String UserDetails = "userDetails";
    public static String NotificationArray = "NotificationArray";
    public static String ListQuestions = "questionList";
    public static String UserId = "userId";
    public static String ShowQustionDialog = "questionDialog";
    public static String QRCODE = "QRCODE";
    public static String SetCurrentPage = "SetCurrentPage";
    public static String NO_NOTIFICATION = "NoNotification";
    public static String DelegateListDetails = "DelegateListDetails";
    public static String DelegateId = "DelegateId";
    public static String AlarmSetCancel = "AlarmSetCancel";

    public static String ViewPosition = "ViewPosition";
    public static String ScheduleId = "ScheduleId";
    public static String ScheduleIdArray = "ScheduleIdArray";

    public static String ChatDelegateId = "ChatDelegateId";
    public static String SenderId = "senderid";
    public static String ChatSessionId = "chatsessionid";
    public static String NotificationMsg = "NotificationMsg";

    public static String WebFragmentName = "WebFragmentName";
    public static String KEY_CURRENT_LATITUDE = "currentLatitude";
    public static String KEY_CURRENT_LONGITUDE = "currentLongitude";

    public static final String KEY_DEVICE_TOKEN = "deviceToken";

    private static PrefHelper instance;

    private PrefHelper() {
    }

    @SuppressLint("CommitPrefEdits")
    public static PrefHelper getInstance() {
        preferences = MyApplication.getInstance().getSharedPreferences(
                APP_PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        if (instance == null)
            instance = new PrefHelper();
        return instance;

    }

    /**
     * Looks up {@link Editor#apply()} by reflection, since it may not exist;
     * callers fall back to {@link Editor#commit()} when it is missing.
     *
     * @return A reference to the {@code apply()} method, or null if not available.
     */
    private static Method findApplyMethod() {
        try {
            Class cls = Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through.
        }
        return null;
    }

    /**
     * Use reflection to call {@link Editor#apply()}.
     *
     * @param editor the {@link Editor} instance to use.
     */
    private static void apply(Editor editor) {
        if (sApplyMethod != null) {
            try {
                // Editor.apply() updates the in-memory values at once and writes to disk in the
                // background without reporting failure.
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException | IllegalAccessException unused) {
                // fall through
            }
        }
        // Reached when apply is missing or its invocation threw; the puts are still pending on the
        // editor, so commit() writes them synchronously.
        editor.commit();
    }


    public int getInt(String key, int defaultValue) {
        // Returns defaultValue when the key is absent; a value of another type stored under the
        // key makes SharedPreferences throw ClassCastException.
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
        apply(editor);

    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Passing null as value acts like removing the key.
     */
    public void setString(String key, String value) {
        editor.putString(key, value);
        apply(editor);
    }

    @SuppressWarnings("rawtypes")
    public void setString(String key, Map map) {
        // Stored as Gson's JSON text, so getString later returns that JSON, which the caller must
        // parse itself.
        editor.putString(key, new Gson().toJson(map));
        apply(editor);
    }
}
