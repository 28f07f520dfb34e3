/*
 * Reports whether the device has an active network that is connected or connecting. As a side
 * effect it shows a "No Internet Connection" alert whenever it returns false, so callers only need
 * to stop when they get false.
 */
package com.evlelio.tamantaw.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionChecker {

    public static boolean isNetworkAvailable(Context context) {
        boolean status = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both leave status
        // false.
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            status = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }

        if (!status) {
            AlertDialogs.showCustomAlert(context, "No Internet Connection", "Make sure Wi-Fi or cellular data is turned on,then try again.", "Try again");
        }

        return status;
    }

}
