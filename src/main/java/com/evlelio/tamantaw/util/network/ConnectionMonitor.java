/*
 * Runs one network check in its constructor for its side effect; the returned availability is
 * discarded, so the object itself reports nothing.
 */
package com.evlelio.tamantaw.util.network;

import android.content.Context;

import com.evlelio.tamantaw.util.ConnectionChecker;

/**
 * Checks the network once when a screen is created; with no connection ConnectionChecker shows
 * its "No Internet Connection" alert.
 */
public class ConnectionMonitor {

    public ConnectionMonitor(Context context) {
        ConnectionChecker.isNetworkAvailable(context);
    }
}
