package com.dalvevan.karoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    // Starts the app as Android does: the manifest's FirebaseInitProvider first, then MainActivity.
    private MainActivity launch() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dalvevan.karoo.firebaseinitprovider");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void startLoadsThePortal() {
        MainActivity activity = launch();

        assertEquals("https://portal.example/", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
