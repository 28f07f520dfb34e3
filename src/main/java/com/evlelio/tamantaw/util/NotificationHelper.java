/*
 * Posts a high-priority notification whose sound is picked by file name from a fixed set of
 * bundled raw resources, and reports whether the app has a foreground process. Each sound gets its
 * own channel id, because on Android O and later the sound belongs to the channel rather than to
 * the notification.
 */
package com.evlelio.tamantaw.util;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evlelio.tamantaw.R;

import java.util.List;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Starts at true and turns false only when some process with foreground importance lists this
     * app's package; with no such match it stays true.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    public void showNotification(String heading, String body, String soundName) {
        // Default sound, kept when soundName matches none of the names below.
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_swiftly);
        String channelId;
        // Names are compared ignoring case, so "CashIn.MP3" selects the cashin sound and channel
        // "cashin".
        if(soundName.equalsIgnoreCase("goes_without_saying_608.mp3")) {
            alarmSound = Uri.parse( "android.resource://" + context.getPackageName() + "/" + R.raw.goeswithoutsaying_608);
            channelId = "goes_without_saying_608";
        } else if (soundName.equalsIgnoreCase("cashin.mp3")) {
            alarmSound = Uri.parse( "android.resource://" + context.getPackageName() + "/" + R.raw.cashin);
            channelId = "cashin";
        } else if (soundName.equalsIgnoreCase("system_fault_518.mp3")) {
            alarmSound = Uri.parse( "android.resource://" + context.getPackageName() + "/" + R.raw.system_fault_518);
            channelId = "system_fault_518";
        } else {
            channelId = "notification_swiftly";
        }


        // The builder's own sound is used below Android O; from O on, the channel's sound set
        // below is what plays.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context,channelId)
                        .setSmallIcon(R.drawable.tamantaw_logomark)
                        .setContentTitle(heading)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(alarmSound);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (alarmSound != null) {
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // The channel name is the id plus "_channel", e.g. "cashin_channel". A channel
                // that already exists keeps the sound it was created with, which is why each sound
                // needs a distinct id.
                NotificationChannel channel = new NotificationChannel(
                        channelId, channelId + "_channel", NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(alarmSound, attributes);
                notificationManager.createNotificationChannel(channel);
            }
        }


        // Every call uses id 0, so a new notification replaces any earlier one still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
