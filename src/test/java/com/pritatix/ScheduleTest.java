/*
 * Tests the schedule list and its reminders. schedule opens the Schedule tile and waits for five
 * sessions, and each row's alarm icon sets or cancels an AlarmManager alarm one hour before its
 * session. Firing that alarm's PendingIntent gives a toast while the app is visible and a
 * notification once it is gone. alarms reads the shadow AlarmManager, reminder computes the
 * expected trigger time from the API's schedule data, and PushTest.notifications lists posted
 * notifications.
 */
package com.pritatix;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.activities.PopupActivity;
import com.pritatix.activities.TamilActivity;
import com.pritatix.fragment.ScheduleFragment;
import com.pritatix.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule, its reminders and the reminder firing.
 */
public class ScheduleTest extends AppTest {

    /** The device's default ringtone, which the reminder plays. */
    @Before
    public void aRingtone() {
        // ShadowMediaPlayer needs media info for a data source before it can play it; here the
        // duration is 1000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static ListView schedule(TamilActivity main) {
        tapTile(main, "Schedule");
        waitUntil(() -> top(main) instanceof ScheduleFragment && main.findViewById(R.id.listSchedule) != null);
        ListView sessions = main.findViewById(R.id.listSchedule);
        // Waits for the adapter because the sessions arrive after the fragment is shown; five
        // matches the schedule data.
        waitUntil(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 5);
        return sessions;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The time of session i, less the hour ahead that the reminder rings. */
    static long reminder(int i) throws Exception {
        String date = api.data.getJSONArray("schedule").getJSONObject(i).getString("Date");
        // Parsed in the default time zone; for example, a session at 10:00:00 gives the epoch
        // millis of 09:00 the same day.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() - 3600000;
    }

    @Test
    public void remindersAreSetAnHourAheadOnTheirOwnAndCancelledOnTheirOwn() throws Exception {
        TamilActivity main = launch();
        ListView sessions = schedule(main);
        View first = row(sessions, 0);
        assertEquals("Registration and Welcome Coffee", ((TextView) first.findViewById(R.id.txtScheduleTitle)).getText().toString());
        String day = api.data.getJSONArray("schedule").getJSONObject(0).getString("Date");
        // The row date is the session day reordered from yyyy-MM-dd to dd-MM-yyyy, using
        // substrings 8-10 for the day, 5-7 for the month and 0-4 for the year, followed by its
        // time range.
        assertEquals(day.substring(8, 10) + "-" + day.substring(5, 7) + "-" + day.substring(0, 4) + " - 09:00 AM - 10:00 AM",
                ((TextView) first.findViewById(R.id.txtScheduleDate)).getText().toString());

        tap(first.findViewById(R.id.imgAddToAlarm));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm is set 1 hour before "));
        tap(row(sessions, 1).findViewById(R.id.imgAddToAlarm));
        // Taps on two rows leave two alarms, and the first triggers an hour before session 0.
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        assertEquals(reminder(0), set.get(0).triggerAtTime);
        // The icon's tag holds the row's JSON, where the setting tap turned isAlarmSet true.
        assertTrue(new JSONObject(row(sessions, 0).findViewById(R.id.imgAddToAlarm).getTag().toString()).getBoolean("isAlarmSet"));

        // A second tap on the same icon cancels only that row's alarm. The one left is session
        // 1's, and its PendingIntent request code comes from Utils.getReqCode of its trigger time,
        // which keeps each session's alarm apart.
        tap(row(sessions, 0).findViewById(R.id.imgAddToAlarm));
        assertEquals("Alarm Cancelled", ShadowToast.getTextOfLatestToast());
        set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(reminder(1), set.get(0).triggerAtTime);
        assertEquals(Utils.getReqCode(reminder(1)), shadowOf(set.get(0).operation).getRequestCode());
    }

    @Test
    public void aReminderWhileTheAppIsVisibleIsAToast() throws Exception {
        TamilActivity main = launch();
        tap(row(schedule(main), 0).findViewById(R.id.imgAddToAlarm));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Sending the alarm's PendingIntent fires it as AlarmManager would at the trigger time.
        alarm.operation.send();
        // With the main screen up, the reminder's GlobalMeet text becomes the latest toast and no
        // notification is posted.
        waitUntil(() -> shadowOf(alarm.operation).getSavedIntent().getStringExtra("GlobalMeet")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PushTest.notifications().isEmpty());
    }

    @Test
    public void aReminderWhileTheAppIsClosedIsNotifiedAndItsTapShowsTheMessage() throws Exception {
        TamilActivity main = launch();
        tap(row(schedule(main), 0).findViewById(R.id.imgAddToAlarm));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        String message = shadowOf(alarm.operation).getSavedIntent().getStringExtra("GlobalMeet");
        // Destroying the main screen takes the app out of view, so the fired reminder is posted as
        // a notification.
        mainScreen.pause().stop().destroy();
        alarm.operation.send();
        waitUntil(() -> !PushTest.notifications().isEmpty());
        Notification shown = PushTest.notifications().get(0);
        assertEquals(message, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Another reminder before that one is tapped: the tap shows the later message.
        String later = "Keynote in Hall A";
        // A second reminder is broadcast straight to AlarmReceiver with the alarm action and new
        // GlobalMeet text. The wait is for the first posted notification to show that text.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class)
                .setAction("com.pritatix.alarm.ACTION").putExtra("GlobalMeet", later));
        waitUntil(() -> later.equals(PushTest.notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        shown = PushTest.notifications().get(0);

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Opened with the tap intent, TamilActivity passes the later text on to PopupActivity as
        // its content extra.
        TamilActivity opened = Robolectric.buildActivity(TamilActivity.class, tap).setup().get();
        Intent popup = shadowOf(opened).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(later, popup.getStringExtra("content"));
    }
}
