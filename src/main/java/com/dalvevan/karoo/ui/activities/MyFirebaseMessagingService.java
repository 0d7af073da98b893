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
import androidx.core.graphics.drawable.IconCompat;

import collections.SimpleMap;

import com.dalvevan.karoo.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import compat.NotificationBuilder;
import compat.PictureStyle;
import compat.TextStyle;

import java.net.HttpURLConnection;
import java.net.URL;

import status.PushMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(@NonNull PushMessage remoteMessage) {
        if (((SimpleMap) remoteMessage.getData()).size > 0) {
            String title = (String) ((SimpleMap) remoteMessage.getData()).getOrDefault("title", null);
            String body = (String) ((SimpleMap) remoteMessage.getData()).getOrDefault("body", null);

            String imageurl = (String) ((SimpleMap) remoteMessage.getData()).getOrDefault("image", null);
            String redirectUrl = (String) ((SimpleMap) remoteMessage.getData()).getOrDefault("redirect_url", null);

            if (title == null || body == null) return;

            Intent intent;

            if (redirectUrl != null && !redirectUrl.isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            } else {
                intent = new Intent(this, MainActivity.class);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

            String channelId = "high_importance_channel";
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
            }

            NotificationBuilder notificationBuilder = new NotificationBuilder(this, channelId);
            notificationBuilder.notification.icon = R.drawable.battleclash;
            notificationBuilder.contentTitle = NotificationBuilder.limitLength(title);
            notificationBuilder.contentText = NotificationBuilder.limitLength(body);

            TextStyle bigTextStyle = new TextStyle(2);
            bigTextStyle.bigText = NotificationBuilder.limitLength(body);
            notificationBuilder.setStyle(bigTextStyle);

            notificationBuilder.setAutoCancel(true);

            notificationBuilder.priority = Notification.PRIORITY_HIGH;

            notificationBuilder.contentIntent = pendingIntent;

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

                if (bitmap != null) {
                    PictureStyle ps = new PictureStyle(2);
                    ps.picture = new IconCompat(1);
                    ps.picture.mObj1 = bitmap;
                    notificationBuilder.setStyle(ps);
                }
            }

            nm.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    @Override
    public final void onNewToken(@NonNull String t) {
        Log.d("FCM_SERVICE", "TOKEN refreshed");
    }
}
