/*
 * Drives the messaging service directly: onNewToken and onMessageReceived are called on a service
 * built by Robolectric, and the outcome is read from preferences, the shadow notification manager
 * and the activities started. push turns key/value pairs into a RemoteMessage, and notifications
 * lists what the notification manager holds; ScheduleTest reuses it. The background test launches
 * no activity, while the foreground one launches the main screen first. In the background the
 * message becomes a notification whose tap goes through TamilActivity to PopupActivity. In the
 * foreground PopupActivity is started straight away.
 */
package com.pritatix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pritatix.activities.PopupActivity;
import com.pritatix.activities.TamilActivity;
import com.pritatix.helper.PrefHelper;
import com.pritatix.notifications.MessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push token and general push messages.
 */
public class PushTest extends AppTest {

    /**
     * Arguments come in key, value pairs: push("message", "x", "BSF", "1") yields a Bundle with
     * message=x and BSF=1. Each call sets up a new service instance.
     */
    static void push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Lists every notification currently posted, read from the shadow of the application's
     * NotificationManager.
     */
    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewTokenIsStored() {
        Robolectric.setupService(MessagingService.class).onNewToken("token-2");
        assertEquals("token-2", PrefHelper.getInstance().getString(PrefHelper.KEY_DEVICE_TOKEN, ""));
    }

    @Test
    public void inTheBackgroundTheLatestMessageIsNotifiedAndItsTapShowsThePopup() {
        push("message", "Hall B opens at 10:00");
        push("message", "Lunch is served in Hall C");
        List<Notification> shown = notifications();
        // Two pushes leave one notification holding the later text, so the second message takes
        // the first one's place.
        assertEquals(1, shown.size());
        assertEquals("Lunch is served in Hall C", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap opens the main screen with the message, which shows it in the popup.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(TamilActivity.class.getName(), tap.getComponent().getClassName());
        // Built with the tap intent, TamilActivity starts PopupActivity itself, which is caught as
        // its next started activity.
        TamilActivity main = Robolectric.buildActivity(TamilActivity.class, tap).setup().get();
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        PopupActivity shownPopup = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
        assertEquals("Lunch is served in Hall C", ((TextView) shownPopup.findViewById(R.id.txt_message)).getText().toString());
        // A plain message carries no BSF extra, and the popup's View button stays hidden.
        assertEquals(View.GONE, shownPopup.findViewById(R.id.btnView).getVisibility());
    }

    @Test
    public void inTheForegroundTheMessageOpensThePopupWhoseViewMarksTheCardRequests() {
        TamilActivity main = launch();
        // BSF=1 marks a business card request. With the main screen running, no notification is
        // posted.
        push("message", "Ravi Kumar sent you a business card request", "BSF", "1");
        assertTrue(notifications().isEmpty());
        // The popup is started from the application context, so it is read from the application's
        // shadow rather than the activity's.
        Intent popup = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue(popup.getBooleanExtra("isActivityVisible", false));

        PopupActivity shown = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
        assertEquals("Ravi Kumar sent you a business card request",
                ((TextView) shown.findViewById(R.id.txt_message)).getText().toString());
        // Tapping View sets TamilActivity's static FlgFromPopUp flag and finishes the popup.
        tap(shown.findViewById(R.id.btnView));
        assertTrue(TamilActivity.FlgFromPopUp);
        assertTrue(shown.isFinishing());
    }
}
