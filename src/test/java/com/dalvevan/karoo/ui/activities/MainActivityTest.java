/*
 * Drives MainActivity under Robolectric through launch, page loading, pull to refresh, lost
 * connectivity, back navigation, the notification permission request and the messaging token
 * request. Each test launches a fresh activity with launch(), steers it through shadows of the
 * WebView, connectivity manager and dialogs, and idles the main looper so posted work runs before
 * asserting. ShadowDialog's lists are the shared record of which dialogs exist, and tearDown
 * clears Firebase apps so the next launch's provider can initialise again.
 */
package com.dalvevan.karoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Starts the app as Android does: the manifest's FirebaseInitProvider first, then MainActivity in a
    // window that the window manager has made visible.
    private static MainActivity launch() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dalvevan.karoo.firebaseinitprovider");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the activity is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static AlertDialog shownDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The title is looked up in AppCompat's alertTitle view, so this works only for AppCompat
        // AlertDialogs, which the cast below also assumes.
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return (AlertDialog) dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // A button handler may post work, so the looper is idled before any assertion.
        idle();
    }

    private static long showingDialogs() {
        // getShownDialogs keeps dismissed dialogs too, so only those still showing are counted.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    @After
    public void tearDown() {
        // Every launch sets up FirebaseInitProvider; clearing the apps keeps one test's app from
        // being seen by the next.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void startLoadsThePortalFullScreenWithItsSettings() {
        MainActivity activity = launch();

        // With default connectivity the launch loads the portal home and shows no dialog.
        assertEquals("https://portal.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(activity.getSupportActionBar().isShowing());
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertTrue(settings.getUseWideViewPort());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        assertEquals(0, showingDialogs());
    }

    @Test
    public void pageLoadShowsTheLoadersAndProgressUntilItFinishes() {
        MainActivity activity = launch();
        // Refreshing is set first so that finishing the page can be seen to stop the spinner.
        activity.refreshLayout.setRefreshing(true);

        // The callbacks are called directly on the clients the shadow stored, since no real page
        // loads under Robolectric.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, activity.apiUrl, null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.loaderAnimation.getVisibility());
        assertTrue(activity.loaderAnimation.isAnimating());
        assertTrue(activity.loadingFlag);

        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());

        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.apiUrl);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.loaderAnimation.getVisibility());
        assertFalse(activity.loaderAnimation.isAnimating());
        assertFalse(activity.loadingFlag);
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void pullToRefreshReloadsWhenOnline() {
        MainActivity activity = launch();

        refresh(activity);

        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertEquals(0, showingDialogs());
    }

    private static void refresh(MainActivity activity) {
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection; a renamed field would break this helper.
        SwipeRefreshLayout.OnRefreshListener listener =
                ReflectionHelpers.getField(activity.refreshLayout, "mListener");
        listener.onRefresh();
        idle();
    }

    @Test
    public void offlineShowsOneDialogThatRetriesUntilOnline() {
        setOnline(false);
        MainActivity activity = launch();

        AlertDialog dialog = shownDialog("No Internet Connection");
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(1, showingDialogs());

        // Pull to refresh while offline neither reloads nor stacks a second dialog.
        refresh(activity);
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());
        assertEquals(1, showingDialogs());

        // Retry while still offline dismisses the dialog and shows a new one, keeping exactly one
        // on screen.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = shownDialog("No Internet Connection");
        assertTrue(again != dialog);
        assertEquals(1, showingDialogs());

        setOnline(true);
        // Once online, retry loads the portal home, leaves no dialog and keeps the activity open.
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://portal.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(0, showingDialogs());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineDialogExitFinishes() {
        setOnline(false);
        MainActivity activity = launch();

        // The negative button is the exit choice and finishes the activity.
        click(shownDialog("No Internet Connection"), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackThroughWebHistory() {
        MainActivity activity = launch();
        // Being on a page other than home makes back follow history when the WebView can go back.
        activity.webView.loadUrl("https://portal.example/news");
        shadowOf(activity.webView).setCanGoBack(true);

        activity.onBackPressed();

        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertEquals(0, showingDialogs());
    }

    @Test
    public void backAtThePortalHomeAsksToExitOnce() {
        MainActivity activity = launch();
        // Even with history available, back on the home URL asks to exit instead of going back.
        shadowOf(activity.webView).setCanGoBack(true);

        activity.onBackPressed();
        AlertDialog dialog = shownDialog("Exit App");
        // A second back while the dialog is showing does not open another.
        activity.onBackPressed();
        assertEquals(1, showingDialogs());
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());

        // The negative button only dismisses; the positive one finishes.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(shownDialog("Exit App"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutHistoryAsksToExit() {
        MainActivity activity = launch();
        // canGoBack is left false, so back has no history to follow and asks to exit even off the
        // home page.
        activity.webView.loadUrl("https://portal.example/news");

        activity.onBackPressed();

        shownDialog("Exit App");
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());
    }

    @Test
    public void notificationPermissionIsRequestedAndItsResultLogged() {
        MainActivity activity = launch();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        activity.onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty results array is logged as DENIED, the same as a refusal.
        activity.onRequestPermissionsResult(1001, permissions, new int[0]);
        assertEquals(List.of("GRANTED", "DENIED", "DENIED"), messages("FCM_PERMISSION"));
    }

    @Test
    public void grantedNotificationPermissionIsNotRequested() {
        // Granting beforehand makes launch skip the request and log ALREADY GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        MainActivity activity = launch();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of("ALREADY GRANTED"), messages("FCM_PERMISSION"));
    }

    @Test
    public void tokenRequestFailsWithoutPlayServicesAndIsLogged() throws InterruptedException {
        MainActivity activity = launch();

        // The token result arrives asynchronously, so the loop sleeps and idles the main looper
        // until the FCM tag logs something, giving up after 30 seconds.
        long deadline = System.currentTimeMillis() + 30_000;
        while (ShadowLog.getLogsForTag("FCM").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }

        ShadowLog.LogItem item = ShadowLog.getLogsForTag("FCM").get(0);
        // The failure is logged as a warning with its exception, and the activity keeps running.
        assertEquals(Log.WARN, item.type);
        assertEquals("Fetching FCM registration token failed", item.msg);
        assertNotNull(item.throwable);
        assertFalse(activity.isFinishing());
    }

    private static List<String> messages(String tag) {
        // Messages logged under the tag, in order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(java.util.stream.Collectors.toList());
    }
}
