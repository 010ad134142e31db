/*
 * Turns Firebase data messages into a system notification that opens MainActivity.
 * onMessageReceived reads the sender, the group name and the message body from the data map into
 * fields, then calls sendNotification. sendNotification builds a one-shot PendingIntent and passes
 * it on to showNotification. showNotification lays out the title and text differently above and
 * below API level M. Every message reuses one notification id, so a new message replaces the one
 * already shown.
 */
package com.nortedor.mmps.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortedor.mmps.R;
import com.nortedor.mmps.activities.MainActivity;

import java.util.Map;

public class MyFirebaseMessagingService1 extends FirebaseMessagingService {

    /**
     * Overwritten for each incoming message before sendNotification reads it.
     */
    int requestCode;

    /**
     * Set in onMessageReceived and read later in showNotification, so both fields always hold the
     * values of the latest message.
     */
    private String senderName;
    private String groupName;
    private final String tag = "VoiceFCMService";

    private void showNotification(Bitmap myBitmap, NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent pendingIntent) {

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        // Html.fromHtml strips markup for the summary line only; the content text and subtext keep
        // the raw message.
        style.setSummaryText(Html.fromHtml(message).toString());
        style.bigPicture(myBitmap);

        // Above M the title is "group:sender" and the text is the message. At M and below, the
        // title is the app name, the text is "group:sender" and the subtext is the message. For
        // example, group "Team" and sender "Ann" give "Team:Ann"; a missing key gives the literal
        // "null" in that place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            String groupAndSender = groupName + ":" + senderName;

            mBuilder.setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setContentTitle(groupAndSender)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
                    .setContentText(message);

        } else {

            String groupAndSender = groupName + ":" + senderName;

            mBuilder.setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
                    .setContentText(groupAndSender)
                    .setSubText(message);
        }

        mBuilder.setStyle(style);
        Notification notification = mBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed at 101, each new notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(101, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(tag, "Received onMessageReceived()");
        Log.d(tag, "Bundle data: " + remoteMessage.getData());
        Log.d(tag, "From: " + remoteMessage.getFrom());
        // The current time, truncated to an int, gives each message its own PendingIntent request
        // code, so a one-shot intent from an older notification is not reused.
        requestCode = (int) System.currentTimeMillis();

        // Only data payloads produce a notification; a message without data is just logged.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> messageMap = remoteMessage.getData();


            senderName = messageMap.get("senderName");
            // The key is read exactly as spelled, so senders must use "gorupName" for the group
            // name to appear.
            groupName = messageMap.get("gorupName");

            Log.d(tag, "Message data payload: " + remoteMessage.getData());

            String messageBody = messageMap.get("message");

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

            sendNotification(messageBody, intent, requestCode);
        }

    }

    public void sendNotification(String message, Intent intent, int requestCode) {
        // A missing or empty body posts nothing.
        if (TextUtils.isEmpty(message))
            return;

        // If MainActivity already exists, it is brought forward and the activities above it are
        // cleared, instead of starting a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        showNotification(notificationLargeIconBitmap, notificationBuilder, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), message, pendingIntent);
    }
}
