package com.pritatix;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.activities.SplashActivity;
import com.pritatix.activities.TamilActivity;
import com.pritatix.fragment.HomeFragment;
import com.pritatix.fragment.SearchDelegate;
import com.pritatix.serializers.Navigation;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import mobileapi.MobileApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the MobileAPI stand-in, started anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MobileApi api;
    /** The main screen launch() opened last. */
    protected static ActivityController<TamilActivity> mainScreen;

    @Before
    public void newProcess() throws Exception {
        api = new MobileApi();
        System.setProperty("api.host", api.host());
        // A new process: no activity yet.
        MyApplication.isAppRunnning = false;
        BaseApplication.activityPaused();
        BaseApplication.appDestoryed();
        TamilActivity.FlgFromPopUp = false;
    }

    @After
    public void stopServer() {
        // Closing the main screen stops its screens' timers (the chat polls every 4 s).
        if (mainScreen != null) {
            Lifecycle.State state = mainScreen.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED))
                mainScreen.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED))
                mainScreen.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED))
                mainScreen.destroy();
            mainScreen = null;
        }
        api.stop();
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on other threads); its clock
     * goes on with the real one, so delayed steps run.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs in on a device of its own: the app's menu row Search Delegates opens the login screen,
     * the Unique ID is typed and sent; the delegate area opens.
     */
    public static TamilActivity loginAs(String uniqueId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("appPreference", 0).edit().clear().commit();
        TamilActivity main = launch();
        tapMenuRow(main, "Search Delegates");
        ((EditText) main.findViewById(R.id.edtLoginId)).setText(uniqueId);
        tap(main.findViewById(R.id.btnLogin));
        showing(main, SearchDelegate.class);
        return main;
    }

    /** What another user's app sends: a form POST to the MobileAPI stand-in. */
    public static JSONObject post(String name, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(api.host() + "/MobileAPI/" + name + ".php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Row i of a list, laid out as the list shows it. */
    public static View row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 720, row.getMeasuredHeight());
        return row;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Taps a view and lets the screen react. */
    public static void tap(View view) {
        view.performClick();
        waitUntil(() -> true);
    }

    /** Taps the row of the sliding menu with this title. */
    public static void tapMenuRow(TamilActivity main, String title) {
        ListView rows = main.findViewById(R.id.listSlider);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((Navigation) rows.getAdapter().getItem(i)).getTitle().equals(title)) {
                rows.setSelection(i);
                waitUntil(() -> rows.getChildCount() > 0);
                tap(rows.getChildAt(i - rows.getFirstVisiblePosition()));
                return;
            }
        }
        fail("no menu row " + title);
    }

    /** Back, to the home grid. */
    public static void backHome(TamilActivity main) {
        main.onBackPressed();
        showing(main, HomeFragment.class);
    }

    /** Taps the home grid's tile with this title. */
    public static void tapTile(TamilActivity main, String title) {
        waitUntil(() -> main.findViewById(R.id.recyclerContent) != null);
        RecyclerView grid = main.findViewById(R.id.recyclerContent);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            waitUntil(() -> true);
            View tile = grid.findViewHolderForAdapterPosition(i).itemView;
            if (text(tile, R.id.txtHomeItem).equals(title)) {
                tap(tile);
                return;
            }
        }
        fail("no tile " + title);
    }

    /** The web page of the screen on top. */
    public static ShadowWebView page(TamilActivity main) {
        return shadowOf((WebView) top(main).getView().findViewById(R.id.web));
    }

    /** Waits until this screen is on top with its view made. */
    public static void showing(TamilActivity main, Class<?> screen) {
        waitUntil(() -> screen.isInstance(top(main)) && top(main).getView() != null);
    }

    /** The screen on top. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(TamilActivity main) {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Launches the app from the splash and returns the main screen it opens. */
    public static TamilActivity launch() {
        // What the earlier screens started (e.g. the location permission dialog) is done with.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextStarted(splash.get());
        // The splash finished itself; Android destroys it.
        splash.pause().stop().destroy();
        assertNotNull(main.getComponent());
        assertEquals(TamilActivity.class.getName(), main.getComponent().getClassName());
        mainScreen = Robolectric.buildActivity(TamilActivity.class, main).setup();
        return mainScreen.get();
    }
}
