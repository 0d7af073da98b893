/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads title,
 * body, image and redirect_url from the data payload and drops messages without a title or body.
 * It builds a tap action that opens the redirect URL or MainActivity, ensures a high-importance
 * channel exists, and posts the notification with expanded text or a downloaded picture.
 * onNewToken only logs refreshes and does not store the token.
 */
package com.dalvevan.karoo.ui.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.NotificationCompat;

import com.dalvevan.karoo.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Only data payloads are handled; a message with an empty data map posts nothing.
        if (((SimpleArrayMap) remoteMessage.getData()).size() > 0) {
            String title = (String) ((SimpleArrayMap) remoteMessage.getData()).getOrDefault("title", null);
            String body = (String) ((SimpleArrayMap) remoteMessage.getData()).getOrDefault("body", null);

            String imageurl = (String) ((SimpleArrayMap) remoteMessage.getData()).getOrDefault("image", null);
            String redirectUrl = (String) ((SimpleArrayMap) remoteMessage.getData()).getOrDefault("redirect_url", null);

            // Title and body are required; image and redirect_url are optional.
            if (title == null || body == null) return;

            Intent intent;

            // An empty redirect string counts as absent and falls back to MainActivity.
            if (redirectUrl != null && !redirectUrl.isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            } else {
                intent = new Intent(this, MainActivity.class);
            }

            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP closes
            // activities above an already running instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            // Request code 0 with FLAG_UPDATE_CURRENT makes matching intents share one
            // PendingIntent, updated by the latest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

            String channelId = "high_importance_channel";
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android O; creating an already existing channel id leaves
            // its settings unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.battleclash);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            notificationBuilder.setStyle(bigTextStyle);

            notificationBuilder.setAutoCancel(true);

            // Priority governs heads-up display before Android O, where channel importance does
            // not apply.
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

            notificationBuilder.setContentIntent(pendingIntent);

            // The download blocks this method until it finishes or fails; a failure is logged and
            // the big-text style stays.
            if (imageurl != null && !imageurl.isEmpty()) {
                Bitmap bitmap = null;
                try {
                    URL url = new URL(imageurl);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setDoInput(true);
                    c.connect();
                    bitmap = BitmapFactory.decodeStream(c.getInputStream());
                } catch (Exception e) {
                    Log.e("FCM_SERVICE", "IMG ERR: " + e.getMessage());
                }

                // A decode that yields null, such as for non-image data, also keeps the big-text
                // style.
                if (bitmap != null) {
                    NotificationCompat.BigPictureStyle ps = new NotificationCompat.BigPictureStyle();
                    ps.bigPicture(bitmap);
                    notificationBuilder.setStyle(ps);
                }
            }

            // The current time, truncated to int, gives each notification its own id, so it does
            // not replace the previous one.
            nm.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    @Override
    public final void onNewToken(@NonNull String t) {
        Log.d("FCM_SERVICE", "TOKEN refreshed");
    }
}
