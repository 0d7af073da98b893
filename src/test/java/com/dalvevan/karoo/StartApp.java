package com.dalvevan.karoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvevan.karoo.ui.activities.MainActivity;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Starts the app under Robolectric the way Android does and prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Android starts the manifest's providers before the first activity; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dalvevan.karoo.firebaseinitprovider");
        // setup() drives the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The window manager makes the activity's window visible.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs the work that the visibility change and the start posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Loaded URL: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("WebView visible: " + (activity.webView.getVisibility() == View.VISIBLE));
        System.out.println("Progress bar visible: " + (activity.progressBar.getVisibility() == View.VISIBLE));
        System.out.println("Loader visible: " + (activity.loaderAnimation.getVisibility() == View.VISIBLE));
        // Only a dialog that is still showing counts. The latest dialog may be null or already
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("Dialog: " + message.getText());
        } else {
            System.out.println("Dialog: none");
        }
    }
}
