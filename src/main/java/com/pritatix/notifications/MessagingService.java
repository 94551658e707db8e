/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed device token is saved under
 * PrefHelper.KEY_DEVICE_TOKEN, and each data message is routed by its keys. Messages carrying
 * "SenderId" are chat messages; they reach the in-app chat receiver as an ACTION_CHAT_MESSAGE
 * broadcast when the sender matches MyApplication's toUserId, or when the app is running and
 * Utils.isAppForground returns true. Otherwise sendNotification stores their payload on
 * MyApplication.intentNotification and posts a notification opening TamilActivity. Other messages
 * with a non-empty "message" become a notification in the background or start PopupActivity in the
 * foreground, and every notification uses the same tag and id, so a new one replaces the one
 * showing.
 */
package com.pritatix.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.activities.PopupActivity;
import com.pritatix.activities.TamilActivity;
import com.pritatix.helper.PrefHelper;
import com.pritatix.utils.Constants;
import com.pritatix.utils.Utils;

public class MessagingService extends FirebaseMessagingService {
    /**
     * Passed with id 1 to every notify() call here; the tag and id pair names one notification
     * slot, so each post replaces the previous one.
     */
    private static final String NOTIFICATION_TAG="NewMessageTemp";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("deviceToken",token+"");
        // Overwrites any earlier token under the same key, so preferences hold only the latest
        // one.
        PrefHelper.getInstance().setString(PrefHelper.KEY_DEVICE_TOKEN,token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            // Both stay null and fromUserId stays 0 unless the message carries "SenderId".
            String messageFromServer = null, sessionId = null;
            long fromUserId = 0;
            if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("SenderId")) {
                String senderId = remoteMessage.getData().get("SenderId");
                Log.v("TAG-onReceive", senderId);
                sessionId = remoteMessage.getData().get("chatSessionId");
                // Sender and session are written before the routing decision, so they are stored
                // even when the message ends up as a notification.
                PrefHelper.getInstance().setString(PrefHelper.SenderId, senderId);
                PrefHelper.getInstance().setString(PrefHelper.ChatSessionId, sessionId);
                // A SenderId that is not a decimal long throws NumberFormatException here, after
                // the two preference writes above have already happened.
                fromUserId = Long.parseLong(senderId);
                messageFromServer = remoteMessage.getData().get("message");
            }
            // The open chat belongs to this sender: hand the message over directly. A message
            // without "SenderId" is no chat message, even though its 0 equals "no chat open".
            if (remoteMessage.getData().containsKey("SenderId") && MyApplication.appInstance.toUserId == fromUserId) {
                Intent intentBroadCast = new Intent();
                intentBroadCast.setAction(Constants.ACTION_CHAT_MESSAGE);
                // Limits delivery to receivers in this app's own package.
                intentBroadCast.setPackage(getPackageName());
                intentBroadCast.putExtra("message", messageFromServer);
                intentBroadCast.putExtra("chatSessionId", sessionId);
                intentBroadCast.putExtra("SenderId", "" + fromUserId);
                sendBroadcast(intentBroadCast);
            } else {
                // Handles chat messages for a sender other than toUserId as well as every message
                // without "SenderId".
                sendNotification(remoteMessage);
            }
        }
    }






    /**
     * Re-reads the payload rather than taking the caller's parsed values; the "SenderId" key picks
     * between the chat branch and the plain message branch, and each branch decides on its own
     * whether to broadcast, post a notification or start PopupActivity.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        String messageText=null;

        Resources res = getApplicationContext().getResources();
        if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("SenderId")) {
            // Cannot fail here: onMessageReceived already parsed the same value before calling
            // this method.
            long fromUserId = Long.parseLong(remoteMessage.getData().get("SenderId"));
            String messageFromServer = remoteMessage.getData().get("message");

            // Carries the chat payload; it is either broadcast at once or stored on the
            // application object, because the activity intent built below gets none of these
            // extras.
            Intent intentResult = new Intent();
            intentResult.putExtra("message", messageFromServer);
            intentResult.putExtra("chatSessionId", remoteMessage.getData().get("chatSessionId"));
            intentResult.putExtra("SenderId", String.valueOf(fromUserId));
            // Passed through as a string, and null when the message has no "base_count".
            intentResult.putExtra("base_count", remoteMessage.getData().get("base_count"));
            Log.v("TAG", "INSIDE GCM " + messageFromServer);
            Intent intent;
            // Three cases: running with Utils.isAppForground true broadcasts and posts nothing;
            // running in the background, or not running, stores the payload and opens
            // TamilActivity, with ACTION_MESSAGE set only when the app is not running.
            if (MyApplication.isAppRunnning) {
                if (Utils.isAppForground(MessagingService.this)) {
                    intentResult.setAction(Constants.ACTION_CHAT_MESSAGE);
                    intentResult.setPackage(getPackageName());
                    sendBroadcast(intentResult);
                    // No notification is posted for a chat message delivered this way.
                    return;
                } else {
                    ((MyApplication) getApplicationContext()).intentNotification = intentResult;

                    intent = new Intent(this, TamilActivity.class);
                }
            } else {
                ((MyApplication) getApplicationContext()).intentNotification = intentResult;

                intent = new Intent(this, TamilActivity.class);
                intent.setAction(Constants.ACTION_MESSAGE);
            }


            // Request code 0 with FLAG_UPDATE_CURRENT: a TamilActivity intent without an action
            // compares equal to the plain-message intent below, since extras and flags are not
            // compared, so both paths share one PendingIntent and the newest extras win; the
            // ACTION_MESSAGE intent gets its own.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            boolean flag;
            // API 21 and later get the drawable small icon; older versions fall back to the
            // launcher icon.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                flag=true;
            }else{
                flag=false;
            }
            NotificationCompat.Builder mBuilder;

            mBuilder= new NotificationCompat.Builder(
                    getApplicationContext());
            // Every default: sound, vibration and lights.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);


            mBuilder.setSmallIcon(flag ? R.drawable.common_google_signin_btn_icon_dark : R.mipmap.ic_launcher);

            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.mipmap.ic_launcher));
            mBuilder.setContentTitle(res.getString(R.string.app_name));
            // Both the collapsed text and the expanded BigTextStyle show the full message, which
            // is null if the payload has no "message".
            mBuilder.setContentText(messageFromServer);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(messageFromServer);

            mBuilder.setStyle(bigTextStyle);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setContentIntent(contentIntent);

            mBuilder.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // From API 26 a notification without a valid channel is not shown, so the channel is
            // created and bound before notify().
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "10001";

                String channelName = "NOTIFICATION_CHANNEL_NAME";
                // Recreating a channel that already exists leaves its lights and vibration
                // settings unchanged, so edits to these values only reach devices that never
                // created it.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // Read by the channel as alternating off and on durations in milliseconds,
                // starting with an off period.
                long[] vibratePattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                notificationChannel.setVibrationPattern(vibratePattern);
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

                notificationManager.createNotificationChannel(notificationChannel);
            }


            // Shares tag and id with the plain-message path below, so a chat notification and a
            // plain one replace each other.
            notificationManager.notify(NOTIFICATION_TAG, 1, mBuilder.build());
        } else {
            if (remoteMessage.getData() != null) {



               messageText = remoteMessage.getData().get("message");



                // A missing or empty "message" produces neither a notification nor a popup.
                if (messageText != null && messageText.length() > 0) {

                    if (!Utils.isAppForground(MessagingService.this)) {
                        Intent intent;
                        PendingIntent pendingIntent;
                        // Both branches build the same intent and store the text under
                        // NotificationMsg; they differ only in the log line.
                        if(MyApplication.isAppRunnning){
                            Log.e("generateNotification","App Running");
                            intent = new Intent(this, TamilActivity.class);
                            // Keeps the latest message text in preferences as well as in the
                            // intent extra.
                            PrefHelper.getInstance().setString(PrefHelper.NotificationMsg, messageText);
                            if( remoteMessage.getData().containsKey("BSF")){
                                String BSF = remoteMessage.getData().get("BSF");
                                // isBSF is added only for the value "1", compared
                                // case-insensitively; any other value leaves the extra out.
                                if(BSF.equalsIgnoreCase("1"))
                                    intent.putExtra("isBSF", BSF);
                            }
                            intent.putExtra("content", messageText);
                            // SINGLE_TOP with CLEAR_TOP reuses a TamilActivity already in the
                            // task, clearing activities above it and delivering the intent to its
                            // onNewIntent instead of stacking another copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        }else{
                            Log.e("generateNotification","App closed");
                            intent = new Intent(this, TamilActivity.class);
                            PrefHelper.getInstance().setString(PrefHelper.NotificationMsg, messageText);
                            if( remoteMessage.getData().containsKey("BSF")){
                                String BSF = remoteMessage.getData().get("BSF");
                                if(BSF.equalsIgnoreCase("1"))
                                    intent.putExtra("isBSF", BSF);
                            }
                            intent.putExtra("content", messageText);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        }


                        // FLAG_UPDATE_CURRENT puts this message's extras into the shared
                        // PendingIntent, so the tap shows this message and not an earlier one.
                        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        //create the notification
                        boolean flag;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            flag=true;
                        }else{
                            flag=false;
                        }
                        NotificationCompat.Builder mBuilder;

                        mBuilder= new NotificationCompat.Builder(
                                getApplicationContext());
                        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

                        mBuilder.setSmallIcon(flag ? R.drawable.common_google_signin_btn_icon_dark : R.mipmap.ic_launcher);

                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.mipmap.ic_launcher));
                        mBuilder.setContentTitle(res.getString(R.string.app_name));
                        mBuilder.setContentText(messageText);
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(messageText);
                        mBuilder.setStyle(bigTextStyle);

                        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        mBuilder.setContentIntent(pendingIntent);
                        mBuilder.setAutoCancel(true);



                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


                        // Same channel ID and settings as the chat path, so both paths post into
                        // one channel.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            String NOTIFICATION_CHANNEL_ID = "10001";

                            String channelName = "NOTIFICATION_CHANNEL_NAME";
                            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.enableLights(true);
                            notificationChannel.setLightColor(Color.RED);
                            notificationChannel.enableVibration(true);
                            long[] vibratePattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                            notificationChannel.setVibrationPattern(vibratePattern);
                            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

                            notificationManager.createNotificationChannel(notificationChannel);
                        }


                        notificationManager.notify(NOTIFICATION_TAG, 1, mBuilder.build());


                    } else {
                        // App is in the foreground: show the message in a popup instead.
                        Intent pushIntent = new Intent(this, PopupActivity.class);
                        pushIntent.putExtra("content", messageText);
                        // Always true on this path, since it is only taken when
                        // Utils.isAppForground returns true.
                        pushIntent.putExtra("isActivityVisible", true);
                        if( remoteMessage.getData().containsKey("BSF")){
                            String BSF = remoteMessage.getData().get("BSF");
                            if(BSF.equalsIgnoreCase("1"))
                                pushIntent.putExtra("isBSF", BSF);
                        }
                        // A service is not an Activity context, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP closes activities above an
                        // existing PopupActivity in that task.
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(pushIntent);

                        Log.i("isAppOnForeground","isAppOnForeground");
                    }
                }
            }
        }
    }


}
