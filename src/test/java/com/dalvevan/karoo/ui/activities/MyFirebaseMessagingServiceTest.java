/*
 * Drives MyFirebaseMessagingService under Robolectric by building the intents FCM would send and
 * checking what reaches the shadow NotificationManager. setUp registers Firebase's init provider
 * before creating the service, and tearDown clears FirebaseApp instances so the next test starts
 * fresh. Data messages go through deliver, which returns the one posted notification or null.
 * contentIntent reads back the Intent that the notification's PendingIntent would launch. The
 * image test serves a generated PNG from a local HttpServer to cover both a successful and a
 * failed download.
 */
package com.dalvevan.karoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvevan.karoo.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // The init provider must be set up before the service so that a default FirebaseApp exists
        // when the service is created; the authority string is the one the provider is registered
        // under.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dalvevan.karoo.firebaseinitprovider");
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notificationManager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Firebase keeps its app instances in static state that outlives each Robolectric
        // application, so clearing it lets the next test's provider create a new default app.
        FirebaseApp.clearInstancesForTest();
    }

    // Hands the data to the service as FCM does: a RECEIVE intent with the data as extras.
    private Notification deliver(Map<String, String> data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        data.forEach(intent::putExtra);
        service.handleIntent(intent);
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        // Only one notification may be posted per call, because getAllNotifications still holds
        // earlier ones; a test that delivers twice must cancel all in between, as the image test
        // does.
        assertTrue(posted.size() <= 1);
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static Intent contentIntent(Notification notification) {
        // The Robolectric shadow exposes the Intent wrapped by the PendingIntent, so tests can
        // check its target and flags without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void titleAndBodyPostAHighPriorityNotificationThatOpensTheApp() {
        Notification notification = deliver(Map.of("title", "Match", "body", "Your clan is under attack"));

        assertNotNull(notification);
        assertEquals("high_importance_channel", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notificationManager.getNotificationChannel("high_importance_channel").getImportance());
        assertEquals(R.drawable.battleclash, notification.getSmallIcon().getResId());
        assertEquals("Match", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your clan is under attack", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your clan is under attack",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Auto-cancel is one bit in flags, so it is masked out rather than compared as a whole
        // value.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        Intent open = contentIntent(notification);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Only these two bits are masked in, so any other flags the service adds do not fail the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                open.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Test
    public void redirectUrlOpensThatPage() {
        Notification notification = deliver(Map.of("title", "News", "body", "Read it",
                "redirect_url", "https://portal.example/news"));

        // With redirect_url present, the content intent is a VIEW of that URL instead of a launch
        // of MainActivity.
        Intent open = contentIntent(notification);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://portal.example/news"), open.getData());
    }

    @Test
    public void imageIsShownAsABigPictureAndAMissingOneLeavesTheBigText() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4 by 4 PNG is enough, because the test only checks that a bitmap was attached,
        // not its pixels.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the OS pick a free port, which is read back below. Only /banner.png is
        // served, so missing.png gets HttpServer's 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Notification withPicture = deliver(Map.of("title", "Event", "body", "Starts now",
                    "image", base + "/banner.png"));
            assertNotNull(withPicture.extras.getParcelable(Notification.EXTRA_PICTURE));

            // Clears the first notification so that deliver's at-most-one check and get(0) see
            // only the second.
            notificationManager.cancelAll();
            Notification withoutPicture = deliver(Map.of("title", "Event", "body", "Starts now",
                    "image", base + "/missing.png"));
            // A failed download attaches no picture, but the big-text style still carries the
            // body.
            assertNull(withoutPicture.extras.getParcelable(Notification.EXTRA_PICTURE));
            assertEquals("Starts now", withoutPicture.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        } finally {
            // stop(0) closes the server at once, and it runs even when an assertion above has
            // failed.
            server.stop(0);
        }
    }

    @Test
    public void messagesWithoutTitleOrBodyPostNothing() {
        // Each case must post nothing: a map without a body, one without a title, and an empty
        // map. Nothing is posted before them, so null here means none of the three posted.
        assertNull(deliver(Map.of("body", "No title")));
        assertNull(deliver(Map.of("title", "No body")));
        assertNull(deliver(Map.of()));
    }

    @Test
    public void newTokenIsLogged() {
        // FirebaseMessagingService routes this action to onNewToken with the token extra. Only the
        // fixed log message is checked, not the token.
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
        intent.putExtra("token", "new-token");

        service.handleIntent(intent);

        // get(0) relies on the refresh message being the first line logged under FCM_SERVICE in
        // this test.
        assertEquals("TOKEN refreshed", ShadowLog.getLogsForTag("FCM_SERVICE").get(0).msg);
    }
}
