/*
 * Keeps a process-wide application context and forces the light theme at startup. It also runs one
 * idle timer that calls the registered session listener after 180000 ms (three minutes) unless the
 * timer is restarted first.
 */
package com.evlelio.tamantaw.util;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application {
    /**
     * The timer reads this field when it fires, so a listener set after scheduling still gets the
     * call.
     */
    private static VoidCallback sessionListener;

    private static Timer idleTimer;


    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static void setSessionListener(VoidCallback listener) {
        sessionListener = listener;
    }


    public static void resetIdleTimer() {
        scheduleIdleTimeout();
    }

    /**
     * Cancelling the old timer before making a new one leaves only one countdown active, and each
     * call restarts the full three minutes.
     */
    public static void scheduleIdleTimeout() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }

        idleTimer = new Timer();
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The listener runs on the Timer's background thread, not on the UI thread.
                if (sessionListener != null) {
                    sessionListener.onComplete();
                }
            }
        }, 180000);
    }
}
