/*
 * Covers what happens from launch: the version_check request and its stored config, the side menu
 * and home grid built from that config, and the SplashActivity branches for maintenance, an older
 * version and no network. Each branch test changes api.data or connectivity before creating
 * SplashActivity, because the splash acts on them as it starts. The test then follows the activity
 * or dialog the splash produces.
 */
package com.pritatix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.activities.SplashActivity;
import com.pritatix.activities.TamilActivity;
import com.pritatix.activities.UnderConstruction;
import com.pritatix.helper.PrefHelper;
import com.pritatix.serializers.Navigation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mobileapi.MobileApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start from the launcher.
 */
public class StartTest extends AppTest {

    @Test
    public void normalStartStoresTheConfigAndOpensTheMainScreen() throws Exception {
        // Stored before launch so the version_check request carries the token.
        PrefHelper.getInstance().setString(PrefHelper.KEY_DEVICE_TOKEN, "token-1");
        TamilActivity main = launch();

        MobileApi.Request check = api.last("version_check");
        assertEquals("2", check.param("PlatformType"));
        // With nobody logged in, UserId is 0, and VersionNumber is the app's own version 1.
        assertEquals("0", check.param("UserId"));
        assertEquals("token-1", check.param("Token"));
        assertEquals("1", check.param("VersionNumber"));
        JSONObject stored = new JSONObject(PrefHelper.getInstance().getString(PrefHelper.APP_VERSION_RESPONSE, ""));
        // The stored config keeps all nine Menu entries, main.menu holds nine items and
        // removedMenu seven, and the slider below lists five titles.
        assertEquals(9, stored.getJSONArray("Menu").length());
        assertEquals(9, main.menu.size());
        assertEquals(7, main.removedMenu.size());

        ListView rows = main.findViewById(R.id.listSlider);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            titles.add(((Navigation) rows.getAdapter().getItem(i)).getTitle());
        assertEquals("[Search Delegates, Delegate Requests, Live, Feedback, Venue]", titles.toString());

        // The home grid shows the tiles of the config's Menu, each with its icon.
        waitUntil(() -> main.findViewById(R.id.recyclerContent) != null);
        RecyclerView grid = main.findViewById(R.id.recyclerContent);
        assertEquals(9, grid.getAdapter().getItemCount());
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("About the Event", text(first, R.id.txtHomeItem));
        assertNotNull(((ImageView) first.findViewById(R.id.imgHomeItem)).getDrawable());
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreenWithItsMessage() throws Exception {
        // Set before the splash starts, so it routes to UnderConstruction instead of the main
        // screen; nextStarted reads that intent from the splash.
        api.data.put("maintenance", true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = nextStarted(splash);
        assertEquals(UnderConstruction.class.getName(), next.getComponent().getClassName());

        UnderConstruction screen = Robolectric.buildActivity(UnderConstruction.class, next).setup().get();
        assertEquals(api.data.getString("maintenanceMessage"),
                ((TextView) screen.findViewById(R.id.txtmaintenanceMsg)).getText().toString());
    }

    @Test
    public void anOlderVersionShowsTheUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        // A latestVersion of 2 is above the version 1 the app sends in version_check, and the
        // splash answers with the update dialog.
        api.data.put("latestVersion", 2);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(api.data.getString("updateMessage"),
                ((TextView) dialog.findViewById(R.id.txtAlertMessage)).getText().toString());
        dialog.findViewById(R.id.btnOkPopup).performClick();
        // The OK button opens platformURL with ACTION_VIEW, read as the next activity the splash
        // started.
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(api.data.getString("platformURL"), store.getDataString());
    }

    @Test
    public void withoutAConnectionTheAlertsOkClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash show the no-internet alert instead of calling the
        // API.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.internet_not_available),
                ((TextView) alert.findViewById(R.id.txtAlertMessage)).getText().toString());
        alert.findViewById(R.id.btnOkPopup).performClick();
        assertTrue(splash.isFinishing());
        // No request reached the API while offline, and OK finishes the splash.
        assertTrue(api.requests.isEmpty());
    }
}
