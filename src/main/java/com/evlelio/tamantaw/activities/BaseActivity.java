/*
 * Ties every subclass into app-wide idle and session handling. The idle timer is reset on
 * creation, on stop and on each user interaction. On resume the activity registers itself as the
 * session listener, so onComplete, which finishes the activity's task affinity, runs on the most
 * recently resumed activity. It also starts a connection monitor and forces day mode.
 */
package com.evlelio.tamantaw.activities;

import android.app.UiModeManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlelio.tamantaw.util.MyApplication;
import com.evlelio.tamantaw.util.VoidCallback;
import com.evlelio.tamantaw.util.network.ConnectionMonitor;

public class BaseActivity extends AppCompatActivity implements VoidCallback {

    @Override
    public void onComplete() {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me.myatminsoe.mdetect.MDetect.INSTANCE.init(this);
        MyApplication.resetIdleTimer();
        new ConnectionMonitor(this);
        // Force the non-night UI mode.
        ((UiModeManager)getSystemService(UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_NO);
    }

    @Override
    protected void onResume() {
        MyApplication.setSessionListener(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MyApplication.resetIdleTimer();
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        MyApplication.resetIdleTimer();
        super.onUserInteraction();
    }
}
