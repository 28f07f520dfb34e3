/*
 * Handles Firebase Cloud Messaging callbacks. Each data message becomes a JSON object and is
 * broadcast locally as pushNotification when the app is not in the background. It is also saved to
 * shared preferences and shown as a system notification. Each new token is stored under regId and
 * announced to the UI with a registrationComplete local broadcast.
 */
package com.evlelio.tamantaw.service;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evlelio.tamantaw.activities.HomeActivity;
import com.evlelio.tamantaw.util.NotificationHelper;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Title, sound and notiType must be present. The message text falls back to body when the
     * message key is missing or null. If a required key is missing, a JSONException jumps straight
     * to the catch, so that message gets no broadcast, no storage and no notification.
     */
    private void showNotification(JSONObject data) {

        try {
            String title = data.getString("title");
            String message = data.isNull("message") ? data.getString("body") : data.getString("message");
            String sound = data.getString("sound");
            String notiType = data.getString("notiType");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

            // Only a screen in the foreground listens for the local broadcast
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                // Create and send a local broadcast
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                pushNotification.putExtra("title", title);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            }

            Intent resultIntent = new Intent(getApplicationContext(), HomeActivity.class);
            resultIntent.putExtra("message", message);

            // store notification message in shared preferences
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // MyPref keeps only the latest message and title, and each notification overwrites
            // them.
            editor.putString("message_notification", message);
            editor.putString("title", title);
            editor.apply();

            // Show a system notification
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.showNotification(title, message, sound);

        } catch (Exception e) {
        }
    }


    private void saveRegId(String regId) {
        // The token goes to a separate preferences file, tamantaw, not to MyPref.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("tamantaw", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map do nothing here.
        if (remoteMessage.getData().size() > 0) {
            try {
                // The data map holds only strings, so every value read from this JSON later is a
                // string.
                JSONObject json = new JSONObject(remoteMessage.getData());
                showNotification(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Saving reg id to shared preferences
        saveRegId(token);

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        // Receivers registered for registrationComplete read the token from this extra.
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
