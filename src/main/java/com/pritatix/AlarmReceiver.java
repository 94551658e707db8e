/*
 * Turns an alarm broadcast into a user alert. onReceive checks the action and, five seconds later
 * on the main thread, passes the intent's message to generateNotification. That method always
 * plays the default ringtone, then reads the static flags in BaseApplication to choose the form of
 * the alert: a toast while an activity is visible or the app is marked running, otherwise a
 * status-bar notification that opens TamilActivity carrying the message. The context of the latest
 * broadcast is also kept in a field.
 */
package com.pritatix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.pritatix.activities.TamilActivity;

public class AlarmReceiver extends BroadcastReceiver {
    /** action name */
    private final String ALARM_ACTION = "com.pritatix.alarm.ACTION";
    Context mContext;

    public void onReceive(Context context, final Intent intent) {
        mContext = context;
        Log.e("Alarm Received", "Alarm Received");
        if (intent.getAction().equals(ALARM_ACTION)) {
            Log.e("Alarm Received", "Alarm Received");
            // The handler posts to the main looper, so the delayed Runnable runs on the UI thread
            // about 5000 ms after receipt, and the Toast calls in generateNotification are made
            // there.
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle extras = intent.getExtras();
                    String message = "";
                    // The message stays "" only when the intent carries no extras; with extras but
                    // no "GlobalMeet" entry, getString yields null and that null is passed on.
                    if (extras != null) {
                        message = extras.getString("GlobalMeet");

                    }
                    generateNotification(context, message);
                }
            }, 5000);
        }
    }

    /**
     * Helper method used to generate the notification
     *
     * @param context Context
     * @param message String
     */
    protected void generateNotification(Context context, String message) {


        Uri notification = Settings.System.DEFAULT_RINGTONE_URI;
        Ringtone r = RingtoneManager
                .getRingtone(context, notification);
        r.play();

        // Both flags are static and start false, so until BaseApplication's setters are called
        // every alarm takes the notification branch.
        final boolean inForegroundApp = BaseApplication.isActivityVisible();
        if (inForegroundApp) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else if (BaseApplication.isAppRunning()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            System.out.println(message+"............................");
            Resources res = context.getResources();
            // CLEAR_TOP brings an existing TamilActivity in the task to the top and finishes the
            // activities above it, instead of stacking another instance; the extras let it tell a
            // notification launch from others.
            Intent notificationIntent = new Intent(context, TamilActivity.class);
            notificationIntent.putExtra("fromNotify", "FROMNOTIFY");
            notificationIntent.putExtra("content", message);
            notificationIntent.putExtra("isActivityVisible", false);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent only once;
            // FLAG_UPDATE_CURRENT gives one not yet sent this message's extras.
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            if (android.os.Build.VERSION.SDK_INT >= 21) {

            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    context)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
            .setContentTitle(res.getString(R.string.app_name))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(intent)
                    .setAutoCancel(true);


            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26 (O); there the builder is given the channel id
            // before build() runs at the notify call, so the notification is posted on this
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The id of the channel.
                String CHANNEL_ID = "10001";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
// Configure the notification channel.
mChannel.enableLights(true);
// Sets the notification light color for notifications posted to this
// channel, if the device supports this feature.
mChannel.setLightColor(Color.RED);
mChannel.enableVibration(true);
// Values alternate between wait and vibrate durations in milliseconds: wait 100, vibrate 200, wait
// 300, vibrate 400, and so on.
mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
    notificationBuilder.setChannelId(CHANNEL_ID);
mNotificationManager.createNotificationChannel(mChannel);
}
            // With the fixed tag and id 111111, each new notification replaces the previous one if
            // it is still shown, instead of adding another.
            mNotificationManager.notify(ALARM_ACTION, 111111, notificationBuilder.build());

        }

    }

}
