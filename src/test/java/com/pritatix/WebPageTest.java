package com.pritatix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.activities.TamilActivity;
import com.pritatix.fragment.HomeFragment;
import com.pritatix.fragment.WebFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: the menu rows that are pages, and the links a page hands on.
 */
public class WebPageTest extends AppTest {

    @Test
    public void aMenuRowOpensItsPageWithTheUserIdFilledIn() {
        TamilActivity main = loginAs("ASHA42");
        tapMenuRow(main, "Feedback");
        assertTrue(top(main) instanceof WebFragment);
        assertEquals("https://www.events.example/feedback.html?delegate=42", page(main).getLastLoadedUrl());
    }

    @Test
    public void aPageWithCoordinatesGetsThePositionAndTheAppHeader() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.08);
        here.setLongitude(80.27);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TamilActivity main = launch();
        tapMenuRow(main, "Venue");
        assertEquals("https://www.events.example/venue.html?lat=_13.08_&lng=_80.27_", page(main).getLastLoadedUrl());
        assertEquals("1", page(main).getLastAdditionalHttpHeaders().get("IS_ALEX_APP"));
    }

    @Test
    public void phoneAndMailLinksGoToOtherAppsAndTneditokClosesThePage() {
        TamilActivity main = launch();
        tapMenuRow(main, "Venue");
        WebView web = top(main).getView().findViewById(R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+911234567890"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@events.example?subject=Visit"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@events.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Visit", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        client.shouldOverrideUrlLoading(web, "https://www.events.example/profile.html?tneditok=1");
        waitUntil(() -> true);
        assertTrue(top(main) instanceof HomeFragment);
    }
}
