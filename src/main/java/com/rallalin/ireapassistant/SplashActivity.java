/*
 * Shows the splash layout, then from onPostCreate posts three runnables, each given this activity,
 * to the main thread. One runs at once, one after UI_DELAY_MILLIS (300 ms) and one after
 * NAVIGATE_DELAY_MILLIS (1500 ms). navigate then opens LoginActivity and closes the splash.
 */
package com.rallalin.ireapassistant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: a full-screen splash that shows its controls, then opens the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int UI_DELAY_MILLIS = 300;
    private static final int NAVIGATE_DELAY_MILLIS = 1500;

    /**
     * Package-private so same-package runnables can reach them; both are looked up in onCreate,
     * which always runs before onPostCreate posts anything.
     */
    View contentView, controlsView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        contentView = findViewById(R.id.fullscreen_content);
        controlsView = findViewById(R.id.fullscreen_content_controls);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handler.post(new SplashFullscreenRunnable(this));
        handler.postDelayed(new SplashUiRunnable(this), UI_DELAY_MILLIS);
        handler.postDelayed(new SplashNavigateRunnable(this), NAVIGATE_DELAY_MILLIS);
    }

    void navigate() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish takes the splash off the back stack, so Back from the login screen does not
        // return here.
        finish();
    }
}
