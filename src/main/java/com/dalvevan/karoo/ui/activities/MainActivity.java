/*
 * Hosts a full-screen WebView that loads the URL from the api string resource, and uses dialogs to
 * handle being offline and leaving the app. onCreate hides the system bars, requests a Firebase
 * messaging token and a topic subscription, asks for notification permission, configures the
 * WebView and its clients, and loads the page only when a network is active. isNetworkAvailable
 * gates the first load, pull-to-refresh and the retry button. onBackPressed steps through WebView
 * history and asks before exiting when on the start page or when no history remains.
 */
package com.dalvevan.karoo.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.DialogBuilder;
import base.DialogParams;

import com.airbnb.lottie.LottieAnimationView;
import com.dalvevan.karoo.R;
import com.google.firebase.messaging.FirebaseMessaging;

import listeners.SharedHandlers;

import web.ChromeClient;
import web.PageClient;

public class MainActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate after setContentView; onBackPressed and the dialog listeners read it,
     * so they rely on onCreate having run.
     */
    public WebView webView;
    public ProgressBar progressBar;
    public LottieAnimationView loaderAnimation;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Read from the api string resource in onCreate; both the first load and the Retry button load
     * this URL.
     */
    public String apiUrl;
    public boolean loadingFlag = false;

    /**
     * Kept so that a back press while the prompt is visible shows no second one; null until the
     * first prompt is built.
     */
    public AlertDialog exitDialog;
    public AlertDialog noInternetDialog;
    public static final int DEFAULT_VALUE = 0;

    final Handler handler = new Handler();

    @Override
    public final void onBackPressed() {
        // getUrl can return null before any page has loaded, so the null check comes before the
        // string match.
        String currentUrl = webView.getUrl();

        if (currentUrl != null && currentUrl.equals("https://portal.example/")) {
            // A dismissed dialog is replaced by a newly built one rather than shown again.
            if (exitDialog == null || !exitDialog.isShowing()) {
                DialogBuilder builder =
                        new DialogBuilder(MainActivity.this);
                DialogParams params = builder.params;
                params.title = "Exit App";
                params.message = "Do you want to exit?";
                params.positiveText = "Yes";
                params.positiveListener = (dialog, id) -> finish();
                params.negativeText = "No";
                params.negativeListener = (dialog, id) -> dialog.dismiss();
                params.cancelable = false;
                exitDialog = builder.create();
                exitDialog.show();
            }
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // No history is left on a page other than the start page, so the same exit prompt is
            // used.
            if (exitDialog == null || !exitDialog.isShowing()) {
                DialogBuilder builder =
                        new DialogBuilder(MainActivity.this);
                DialogParams params = builder.params;
                params.title = "Exit App";
                params.message = "Do you want to exit?";
                params.positiveText = "Yes";
                params.positiveListener = (dialog, id) -> finish();
                params.negativeText = "No";
                params.negativeListener = (dialog, id) -> dialog.dismiss();
                params.cancelable = false;
                exitDialog = builder.create();
                exitDialog.show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme provides no action bar, hence the guard.
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }

        // API 30 and above hide the bars through WindowInsetsController; older versions fall back
        // to the fullscreen flag and system UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // An edge swipe shows the bars temporarily, and they hide again afterwards.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }

        // Display cutout modes exist from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            SharedHandlers.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            // The attributes object is changed in place and has to be written back for the cutout
            // mode to apply.
            getWindow().setAttributes(lp);
        }

        // The views are looked up only after this call, since findViewById returns null before a
        // layout is set.
        setContentView(R.layout.activity_main);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );

        apiUrl = getString(R.string.api);

        // Request the registration token and listen for its result.
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // The token request is asynchronous, so onCreate continues without waiting and the
        // listener receives the result later.
        messaging.getToken().addOnCompleteListener(new SharedHandlers(18));

        // Subscribe to the topic that every device receives.
        FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(new SharedHandlers(19));

        // The answer arrives in onRequestPermissionsResult, not as a return value.
        requestNotificationPermission();

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        loaderAnimation = findViewById(R.id.lottieLoader);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setOffscreenPreRaster(true);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, which is why the view is passed.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new PageClient(this));
        webView.setWebChromeClient(new ChromeClient(this));

        // A refresh reloads the page currently shown rather than apiUrl, so the user stays where
        // they navigated; when offline, the no-connection dialog is shown instead.
        refreshLayout.setOnRefreshListener(() -> {
            if (isNetworkAvailable()) {
                webView.reload();
            } else {
                showNoInternetDialog();
            }
        });

        // The first load happens only when a network is active; otherwise the Retry button
        // performs it later.
        if (isNetworkAvailable()) {
            webView.loadUrl(apiUrl);
        } else {
            showNoInternetDialog();
        }

        // showNoInternetDialog returns early while its dialog is visible, so this second offline
        // check adds no extra dialog.
        if (!isNetworkAvailable()) {
            showNoInternetDialog();
        }
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions request
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String permission = Manifest.permission.POST_NOTIFICATIONS;

            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The request code 1001 must match the value checked in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1001);
            } else {
                Log.d("FCM_PERMISSION", "ALREADY GRANTED");
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // is logged as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("FCM_PERMISSION", "GRANTED");
            } else {
                Log.d("FCM_PERMISSION", "DENIED");
            }
        }
    }

    @RequiresPermission(value = "android.permission.ACCESS_NETWORK_STATE")
    public final boolean isNetworkAvailable() {
        // Requires the ACCESS_NETWORK_STATE permission in the manifest.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline, as does a network that is present but not connected.
        return netInfo != null && netInfo.isConnected();
    }

    public final void showNoInternetDialog() {
        // Returning early while a dialog is visible keeps repeated offline events from stacking
        // dialogs.
        if (noInternetDialog != null && noInternetDialog.isShowing()) return;

        DialogBuilder builder =
                new DialogBuilder(this);
        DialogParams params = builder.params;
        params.title = "No Internet Connection";
        params.message = "Please check your internet connection and try again.";
        params.positiveText = "Retry";
        // When online, Retry loads apiUrl from the start, not the page that was open before the
        // connection dropped.
        params.positiveListener = (dialog, id) -> {
            if (isNetworkAvailable()) {
                webView.loadUrl(apiUrl);
            } else {
                // The clicked dialog is dismissed only after this listener; close it first so that a new one shows.
                dialog.dismiss();
                showNoInternetDialog();
            }
        };
        params.negativeText = "Exit";
        // Exit finishes the activity.
        params.negativeListener = (dialog, id) -> finish();
        params.cancelable = false;

        noInternetDialog = builder.create();
        noInternetDialog.show();
    }
}
