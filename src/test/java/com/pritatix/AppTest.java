package com.pritatix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.activities.TamilActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import mobileapi.MobileApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the MobileAPI stand-in, started anew for each class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MobileApi api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = new MobileApi();
        System.setProperty("api.host", api.host());
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void newProcess() {
        api.requests.clear();
        // A new process: no activity yet.
        MyApplication.isAppRunnning = false;
        BaseApplication.activityPaused();
        BaseApplication.appDestoryed();
        TamilActivity.FlgFromPopUp = false;
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Taps a view and lets the screen react. */
    public static void tap(View view) {
        view.performClick();
        waitUntil(() -> true);
    }

    /** Taps the row of the sliding menu with this title. */
    public static void tapMenuRow(TamilActivity main, String title) {
        ListView rows = main.findViewById(R.id.listSlider);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
                tap(rows.getChildAt(i));
                return;
            }
        }
        fail("no menu row " + title);
    }

    /** The screen on top. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(TamilActivity main) {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Launches the app from the splash and returns the main screen it opens. */
    public static TamilActivity launch() {
        Activity splash = Robolectric.setupActivity(com.pritatix.activities.SplashActivity.class);
        Intent main = nextStarted(splash);
        assertNotNull(main.getComponent());
        assertEquals(TamilActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(TamilActivity.class, main).setup().get();
    }
}
