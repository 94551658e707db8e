/*
 * Drives the app through AppTest's helpers and checks the web screen. A menu row loads its page
 * with the user id, or with a last-known GPS fix and an extra header. The page's WebViewClient
 * hands tel: and mailto: links to other apps and closes on tneditok. Its WebChromeClient keeps a
 * JS confirm pending until a button answers it, and returns the camera photo's Uri to the page.
 * Each test launches its own activity, and the permission and location are set before the row is
 * tapped.
 */
package com.pritatix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.activities.TamilActivity;
import com.pritatix.fragment.HomeFragment;
import com.pritatix.fragment.WebFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu rows that are pages, and the links a page hands on.
 */
public class WebPageTest extends AppTest {

    @Test
    public void aMenuRowOpensItsPageWithTheUserIdFilledIn() {
        // The login is ASHA42 but the expected query holds delegate=42, so the page gets the
        // digits rather than the login as typed.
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
        // Both the permission and the last-known fix are in place before launch, so the Venue URL
        // can carry 13.08 and 80.27.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TamilActivity main = launch();
        tapMenuRow(main, "Venue");
        // The coordinates are wrapped in underscores, and the URL is compared whole.
        assertEquals("https://www.events.example/venue.html?lat=_13.08_&lng=_80.27_", page(main).getLastLoadedUrl());
        // The header IS_ALEX_APP=1 travels in the additional headers of the load, not in the URL.
        assertEquals("1", page(main).getLastAdditionalHttpHeaders().get("IS_ALEX_APP"));
    }

    @Test
    public void phoneAndMailLinksGoToOtherAppsAndTneditokClosesThePage() {
        TamilActivity main = launch();
        tapMenuRow(main, "Venue");
        WebView web = top(main).getView().findViewById(R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // True means the WebView loads nothing itself and the link goes to another app.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+911234567890"));
        // getNextStartedActivity takes intents off a queue, so the dial intent must be read before
        // the mail one.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@events.example?subject=Visit"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL is a String array, whose first entry is the address from the mailto link,
        // and the subject comes from its query.
        assertEquals("info@events.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Visit", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The return value is not checked; what counts is that HomeFragment is on top afterwards.
        client.shouldOverrideUrlLoading(web, "https://www.events.example/profile.html?tneditok=1");
        waitUntil(() -> true);
        assertTrue(top(main) instanceof HomeFragment);
    }

    @Test
    public void aConfirmWaitsForItsAnswerAndACameraPhotoIsUploaded() {
        TamilActivity main = launch();
        tapMenuRow(main, "Venue");
        WebView web = top(main).getView().findViewById(R.id.web);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // This JsResult has no receiver, and its shadow only records whether it was cancelled or
        // confirmed.
        JsResult result = new JsResult(null);
        // Returning true means the client shows its own dialog and the page's script stays blocked
        // until that dialog answers.
        assertTrue(chrome.onJsConfirm(web, "https://www.events.example/venue.html", "Leave the page?", result));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.onBackPressed();
        waitUntil(() -> true);
        // The page's script waits until the dialog answers it.
        assertTrue(confirm.isShowing() || shadowOf(result).wasCancelled());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        assertTrue(shadowOf(result).wasCancelled());

        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE so that the chooser offers
        // a capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Below Android 11's target the framework hands the photo's file to the media scanner,
        // which is not here; from it on the camera gets the file Uri as it is.
        main.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        // A one-slot holder lets the lambda store the Uris while the local variable stays
        // effectively final.
        Uri[][] picked = new Uri[1][];
        assertTrue(chrome.onShowFileChooser(web, uris -> picked[0] = uris, null));
        // Other activities may be started first, so the loop skips them until it reaches the
        // chooser.
        ShadowActivity.IntentForResult chooser;
        do
            chooser = shadowOf(main).getNextStartedActivityForResult();
        while (!Intent.ACTION_CHOOSER.equals(chooser.intent.getAction()));
        // The camera saved the photo and answered with an empty intent.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> true);
        assertNotNull(picked[0]);
        // With no data Uri, the page must get the fragment's own imageUri, whose path ends in
        // /IMGCam.
        assertEquals(((WebFragment) top(main)).imageUri, picked[0][0]);
        assertTrue(picked[0][0].getPath().endsWith("/IMGCam"));
    }
}
