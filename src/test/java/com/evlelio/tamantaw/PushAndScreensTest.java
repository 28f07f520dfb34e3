/*
 * Tests the push-message service and the app's smaller screens under Robolectric: how
 * MyFirebaseMessagingService stores, broadcasts and notifies a message, the splash delay, the
 * result, success and exception screens, and the two web-view screens. Every WebView here gets the
 * PostingWebView shadow through @Config, which records what a screen posts instead of loading it.
 * webView pulls that shadow out of a screen, and post replays the recorded request against the
 * test server to read the page a browser would receive. The application context and notification
 * manager are field values read from Robolectric's application for each test instance.
 */
package com.evlelio.tamantaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evlelio.tamantaw.activities.CashInActivity;
import com.evlelio.tamantaw.activities.ExceptionActivity;
import com.evlelio.tamantaw.activities.GamesActivity;
import com.evlelio.tamantaw.activities.GlobalExceptionActivity;
import com.evlelio.tamantaw.activities.HomeActivity;
import com.evlelio.tamantaw.activities.PinActivity;
import com.evlelio.tamantaw.activities.PurchaseActivity;
import com.evlelio.tamantaw.activities.ResultActivity;
import com.evlelio.tamantaw.activities.SpalshScreenActivity;
import com.evlelio.tamantaw.activities.StaticsActivity;
import com.evlelio.tamantaw.activities.StatisticsActivity;
import com.evlelio.tamantaw.activities.SuccessActivity;
import com.evlelio.tamantaw.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Installs PostingWebView for every WebView created in this class's tests.
 */
@Config(shadows = PushAndScreensTest.PostingWebView.class)
public class PushAndScreensTest extends ServerTest {

    /** Robolectric's WebView keeps no POST; this one keeps the address and body a page was posted with. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Null until the screen calls postUrl; a later call overwrites both fields.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Replaces postUrl, so no page is ever loaded; only the request is kept for post to send.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Takes alternating keys and values: ("title", "Cash in") adds one data entry, and an odd
     * count throws ArrayIndexOutOfBoundsException on keysAndValues[i + 1]. The builder needs a
     * recipient, which is "to" here.
     */
    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("to");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void pushMessageIsStoredBroadcastAndNotifiedOnItsSoundsChannel() {
        List<Intent> broadcasts = new ArrayList<>();
        // Collects every local "pushNotification" broadcast so the title the service sends can be
        // checked.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("pushNotification"));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // The text comes from "body" here; the second test shows "message" is taken when both are
        // present.
        service.onMessageReceived(message("title", "Cash in", "body", "5000 Ks received", "sound", "cashin.mp3", "notiType", "cashin"));
        // The new token is stored under regId in the "tamantaw" preferences, apart from the
        // message in "MyPref".
        service.onNewToken("token-1");
        // LocalBroadcastManager delivers on the main looper, so broadcasts is empty until it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5000 Ks received", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("message_notification", null));
        assertEquals("token-1", app.getSharedPreferences("tamantaw", Context.MODE_PRIVATE).getString("regId", null));
        assertEquals("Cash in", broadcasts.get(0).getStringExtra("title"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("cashin", notification.getChannelId());
        assertEquals("5000 Ks received", shadowOf(notification).getContentText());
        // With cashin.mp3 the channel is "cashin" and plays R.raw.cashin; the next test shows that
        // other.mp3 falls back to notification_swiftly.
        assertEquals("android.resource://com.evlelio.tamantaw/" + R.raw.cashin, notifications.getNotificationChannel("cashin").getSound().toString());

        // The app goes to the background: a message is still stored and notified.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        // IMPORTANCE_CACHED makes the process look as if it runs in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // The background message carries its text under "message" instead of "body".
        service.onMessageReceived(message("title", "Offer", "message", "New games", "sound", "other.mp3", "notiType", "promo"));
        assertEquals("New games", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("message_notification", null));
        // The notification posted under id 0 now shows the new text.
        assertEquals("New games", shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
    }

    @Test
    public void pushWithoutTitleSoundTypeOrTextIsDroppedAndUnknownSoundUsesTheDefaultChannel() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Each of these four lacks one of title, sound, notiType, or text (message or body), and
        // each is dropped entirely.
        service.onMessageReceived(message("message", "m", "sound", "cashin.mp3", "notiType", "t"));
        service.onMessageReceived(message("title", "t", "message", "m", "notiType", "t"));
        service.onMessageReceived(message("title", "t", "message", "m", "sound", "cashin.mp3"));
        service.onMessageReceived(message("title", "t", "sound", "cashin.mp3", "notiType", "t"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertNull(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("message_notification", null));

        // Both "message" and "body" are present, and "message" wins.
        service.onMessageReceived(message("title", "Offer", "message", "New games", "body", "ignored", "sound", "other.mp3", "notiType", "promo"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("notification_swiftly", notification.getChannelId());
        assertEquals("New games", shadowOf(notification).getContentText());
    }

    @Test
    public void splashOpensPurchaseOrStatisticsAfterItsDelay() throws Exception {
        signIn("Stats User", "09400000002", "123456");
        Intent next = null;
        // Each pass gives the activityName extra and the class the splash must open for it.
        for (String[] target : new String[][] {{"purchase", PurchaseActivity.class.getName()}, {"statistics", StaticsActivity.class.getName()}}) {
            SpalshScreenActivity splash = Robolectric.buildActivity(SpalshScreenActivity.class,
                    new Intent(app, SpalshScreenActivity.class).putExtra("activityName", target[0])).setup().get();
            // Nothing starts at 2900 ms, and the next 100 ms reach 3000 ms, which pins the delay
            // between those two points.
            shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
            assertEquals(target[1], next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            if (target[0].equals("purchase")) {
                PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, next).setup().get();
                assertEquals("Purchase", purchase.getSupportActionBar().getTitle().toString());
            }
        }
        // next still holds the intent from the last pass, the statistics one, so StaticsActivity
        // is built from it.
        PostingWebView statics = webView(Robolectric.buildActivity(StaticsActivity.class, next).setup().get(), R.id.web_view);
        assertTrue(post(statics).contains("Stats User (09400000002)"));
    }

    @Test
    public void resultAndSuccessShowTheirExtrasAndLeadOn() {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, new Intent(app, ResultActivity.class)
                .putExtra("title", "Top-up done").putExtra("message", "Thank you").putExtra("amount", 1000f)
                .putExtra("provider", "MPT").putExtra("providerName", "MPT Mobile")).setup().get();
        assertEquals("Top-up done", ((TextView) result.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Thank you", ((TextView) result.findViewById(R.id.txt_message)).getText().toString());
        // The float extra 1000f is shown through its float text, "1000.0".
        assertEquals("1000.0", ((TextView) result.findViewById(R.id.txt_amount)).getText().toString());
        // The provider and providerName extras are joined with " , ".
        assertEquals("MPT , MPT Mobile", ((TextView) result.findViewById(R.id.txt_provider_type)).getText().toString());
        result.findViewById(R.id.btn_finish).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // The "activity" extra chooses where the button leads, and a value the screen does not
        // know, "Other", falls back to HomeActivity.
        for (String[] target : new String[][] {{"changePin", PinActivity.class.getName()}, {"cashIn", CashInActivity.class.getName()},
                {"Other", HomeActivity.class.getName()}}) {
            SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, new Intent(app, SuccessActivity.class)
                    .putExtra("title", "Done").putExtra("message", "All set").putExtra("activity", target[0])).setup().get();
            assertEquals("Done", ((TextView) success.findViewById(R.id.txt_success_title)).getText().toString());
            assertEquals("All set", ((TextView) success.findViewById(R.id.txt_success_message)).getText().toString());
            success.findViewById(R.id.btn_success).performClick();
            assertEquals(target[1], shadowOf(success).getNextStartedActivity().getComponent().getClassName());
            assertTrue(success.isFinishing());
        }
    }

    @Test
    public void exceptionScreensShowTheErrorAndResetClosesTheApp() {
        Activity exception = Robolectric.buildActivity(ExceptionActivity.class).setup().get();
        assertEquals(app.getString(R.string.error_title), ((TextView) exception.findViewById(R.id.txt_exception_title)).getText().toString());
        assertEquals(app.getString(R.string.error_body), ((TextView) exception.findViewById(R.id.txt_exception_message)).getText().toString());
        exception.findViewById(R.id.btn_reset).performClick();
        // The reset button finishes the screen.
        assertTrue(exception.isFinishing());

        Activity global = Robolectric.buildActivity(GlobalExceptionActivity.class).setup().get();
        assertEquals(app.getString(R.string.global_error_title), ((TextView) global.findViewById(R.id.txt_global_exception_title)).getText().toString());
        assertEquals(app.getString(R.string.global_error_body), ((TextView) global.findViewById(R.id.txt_global_exception_message)).getText().toString());
        global.findViewById(R.id.btn_reset).performClick();
        assertTrue(global.isFinishing());
    }

    @Test
    public void gamesAndStatisticsPostTheSignedInUserToTheServersPages() throws Exception {
        signIn("Games User", "09400000001", "123456");

        // The game page is posted to with a body that greets the signed-in user by name.
        PostingWebView games = webView(Robolectric.buildActivity(GamesActivity.class).setup().get(), R.id.web_view);
        assertEquals(server.address() + "/wallet-app/pub/game/home", games.postedUrl);
        assertTrue(post(games).contains("Hello Games User"));

        PostingWebView statistics = webView(Robolectric.buildActivity(StatisticsActivity.class).setup().get(), R.id.web_view);
        // The statistics screen posts the user's phone number as a form field to the authenticate
        // page.
        assertEquals(server.address() + "/wallet-app/webview/authenticate", statistics.postedUrl);
        assertTrue(new String(statistics.postedData, "UTF-8").contains("phoneNumber=09400000001"));
        assertTrue(post(statistics).contains("Games User (09400000001)"));
    }

    private static PostingWebView webView(Activity activity, int id) {
        // Shadow.extract returns the PostingWebView because @Config installed it for WebView.
        return org.robolectric.shadow.api.Shadow.extract(activity.findViewById(id));
    }

    /** The page the server answers to what the web view posted, as a browser would fetch it. */
    private static String post(PostingWebView webView) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the recorded body.
        HttpURLConnection connection = (HttpURLConnection) new URL(webView.postedUrl).openConnection();
        connection.setDoOutput(true);
        // The body is marked as form data, like the url-encoded body a WebView's postUrl sends.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(webView.postedData);
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            // Copies the answer byte by byte until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) != -1; ) {
                page.write(b);
            }
        }
        // The bytes are decoded as UTF-8 so that names with non-ASCII characters compare
        // correctly.
        return page.toString("UTF-8");
    }
}
