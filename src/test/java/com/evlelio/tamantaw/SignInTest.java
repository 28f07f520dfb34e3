/*
 * Covers sign-up, login, PIN and OTP flows end to end, driving the real activities against the
 * wallet server. A test clicks a view, then uses clickForDialog or typeForDialog to wait for the
 * next showing dialog that holds a given view, and next to wait for the intent the screen starts.
 * OTPs and temporary PINs are read from the server with lastCode. returningUser stores a signed-in
 * session in preferences so splash, PIN and Home screens treat the device as already used.
 * restartServer swaps in a server whose catalogue settings differ.
 */
package com.evlelio.tamantaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import api.WalletApi;

import com.evlelio.tamantaw.activities.ExceptionActivity;
import com.evlelio.tamantaw.activities.HomeActivity;
import com.evlelio.tamantaw.activities.LoginActivity;
import com.evlelio.tamantaw.activities.LoginSpalshScreenActivity;
import com.evlelio.tamantaw.activities.LoginSplashActivity;
import com.evlelio.tamantaw.activities.OTPActivity;
import com.evlelio.tamantaw.activities.PinActivity;
import com.evlelio.tamantaw.activities.RegisterActivity;
import com.evlelio.tamantaw.activities.WelcomeActivity;
import com.evlelio.tamantaw.util.MyApplication;
import com.evlelio.tamantaw.util.VoidCallback;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

public class SignInTest extends ServerTest {
    /**
     * PHONE starts unknown to the server, so login answers "500" until it is registered. AGENT is
     * already known and accepts AGENT_PIN.
     */
    private static final String NAME = "Mya Mya", PHONE = "09420000001", PIN = "123456";
    private static final String AGENT = "09250000001", AGENT_PIN = "111111";

    @Test
    public void registerOpensHomeWithNameAndBalance() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // start() asserts that the register button's intent names RegisterActivity before building
        // that screen from it.
        RegisterActivity register = start(RegisterActivity.class, next(login));
        fillRegistration(register, NAME);
        // Sign-up shows an OTP dialog. The code typed into it is the one the server has just sent
        // to PHONE.
        Dialog otp = clickForDialog(register.findViewById(R.id.btn_signup), R.id.firstPinView);
        ((TextView) otp.findViewById(R.id.firstPinView)).setText(server.lastCode(PHONE));
        Dialog verified = clickForDialog(otp.findViewById(R.id.pin_alert_ok), R.id.btn_result_finish);
        verified.findViewById(R.id.btn_result_finish).performClick();

        // A newly verified user starts with 5,000. The wait is needed because the balance is
        // filled in after setup returns.
        HomeActivity home = start(HomeActivity.class, next(register));
        waitFor(() -> text(home, R.id.txt_balance).equals("5,000"));
        assertEquals(NAME, text(home, R.id.txt_user_name));
    }

    @Test
    public void registerRefusesAnEmptyNameAndAWrongOtp() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty name is refused before any request is made: the layout shows an error, and
        // login still answers "500" because nothing was registered.
        fillRegistration(register, "");
        register.findViewById(R.id.btn_signup).performClick();
        assertNotNull(((TextInputLayout) register.findViewById(R.id.text_input_layout_user_name)).getError());
        assertEquals("500", WalletApi.login(PHONE, PIN, null, null).getCode());

        ((TextView) register.findViewById(R.id.edt_user_name)).setText(NAME);
        // The terms box is found as the first CheckBox in the view tree, not by id.
        // fillRegistration left it checked, so this click unchecks it.
        View terms = find(register.getWindow().getDecorView(), CheckBox.class, null);
        terms.performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        register.findViewById(R.id.btn_signup).performClick();
        // The same latest dialog before and after the click proves that sign-up showed nothing
        // with the terms unchecked.
        assertSame("no sign-up without the terms", before, ShadowDialog.getLatestDialog());
        terms.performClick();
        Dialog otp = clickForDialog(register.findViewById(R.id.btn_signup), R.id.firstPinView);
        ((TextView) otp.findViewById(R.id.firstPinView)).setText(wrongCode(PHONE));
        Dialog error = clickForDialog(otp.findViewById(R.id.pin_alert_ok), R.id.txt_result_error_title);
        assertEquals("Wrong OTP", text(error, R.id.txt_result_error_title));
    }

    @Test
    public void loginStoresTheUserAndOpensHome() {
        // Registered and verified on this device, so the server lets it sign in.
        WalletApi.register(NAME, PHONE, PIN);
        WalletApi.verifyOtp(PHONE, PIN, null, null, server.lastCode(PHONE));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, PHONE, PIN);
        login.findViewById(R.id.btn_login).performClick();

        // next() pumps the looper until a start is recorded, then consumes it.
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        SharedPreferences user = prefs("user");
        assertEquals(PHONE, user.getString("phoneNumber", null));
        // A freshly registered user has the type "New User", and the stored device key must be
        // accepted by getBalance.
        assertEquals("New User", user.getString("userType", null));
        assertEquals("200", WalletApi.getBalance(user.getString("uniqueDeviceKey", null)).getCode());
    }

    @Test
    public void loginShowsTheDialogsOfTheServersAnswers() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the screen answers with the custom alert rather than a result
        // dialog.
        Dialog empty = clickForDialog(login.findViewById(R.id.btn_login), R.id.custom_alert_title);
        assertEquals("Incorrect Authentication !", text(empty, R.id.custom_alert_title));

        typeLogin(login, PHONE, PIN);
        // An unregistered phone brings the result error dialog.
        Dialog unknown = clickForDialog(login.findViewById(R.id.btn_login), R.id.txt_result_error_title);
        assertEquals("Account not found", text(unknown, R.id.txt_result_error_title));

        typeLogin(login, AGENT, "999999");
        // A wrong PIN for a known phone brings the PIN dialog with a Retry button.
        Dialog wrongPin = clickForDialog(login.findViewById(R.id.btn_login), R.id.pin_alert_ok);
        assertEquals("Wrong PIN", text(wrongPin, R.id.pin_alert_title));
        assertEquals("Retry", text(wrongPin, R.id.pin_alert_ok));

        // The seeded agent has no verified device yet: the OTP dialog opens.
        typeLogin(login, AGENT, AGENT_PIN);
        Dialog verify = clickForDialog(login.findViewById(R.id.btn_login), R.id.pin_alert_ok);
        assertEquals("Verify", text(verify, R.id.pin_alert_ok));

        // A server that no longer supports this app version asks for the update.
        restartServer("minAppVersion", "9.0", "appStoreUrl", "https://store.example/wallet");
        // The agent's credentials stay typed in. Only the restarted server's settings change its
        // answer to the update dialog. Clicking OK on that dialog starts an intent whose data is
        // the catalogue's appStoreUrl.
        Dialog update = clickForDialog(login.findViewById(R.id.btn_login), R.id.pin_alert_ok);
        assertEquals("Update required", text(update, R.id.pin_alert_title));
        update.findViewById(R.id.pin_alert_ok).performClick();
        assertEquals("https://store.example/wallet", next(login).getDataString());
    }

    @Test
    public void forgotPinFromLoginSignsInWithTheTemporaryPin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, AGENT, "999999");
        // Waiting on pin_alert_cancel selects the wrong-PIN dialog. Its cancel button opens the
        // dialog for updating the PIN.
        Dialog wrongPin = clickForDialog(login.findViewById(R.id.btn_login), R.id.pin_alert_cancel);
        Dialog update = clickForDialog(wrongPin.findViewById(R.id.pin_alert_cancel), R.id.firstPinView);
        assertEquals("Update", text(update, R.id.pin_alert_ok));
        // The temporary PIN is the last code the server sent to the agent, and it replaces
        // AGENT_PIN.
        String temporaryPin = server.lastCode(AGENT);
        ((TextView) update.findViewById(R.id.firstPinView)).setText(temporaryPin);
        Dialog updated = clickForDialog(update.findViewById(R.id.pin_alert_ok), R.id.btn_result_finish);
        updated.findViewById(R.id.btn_result_finish).performClick();

        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        String key = prefs("user").getString("uniqueDeviceKey", null);
        // With the stored device key, the old PIN is now answered with 410 while the temporary PIN
        // logs in with 200.
        assertEquals("410", WalletApi.login(AGENT, AGENT_PIN, key, null).getCode());
        assertEquals("200", WalletApi.login(AGENT, temporaryPin, key, null).getCode());
    }

    @Test
    public void forgotPinFromThePinScreenSignsInWithTheTemporaryPin() {
        returningUser(AGENT, AGENT_PIN);
        prefs("subscribed").edit().clear().commit(); // no topic subscription stored on this device
        PinActivity pinScreen = Robolectric.buildActivity(PinActivity.class).setup().get();
        // Typing a wrong PIN on the keypad brings the wrong-PIN dialog. Here its cancel button is
        // labelled Forgot PIN.
        Dialog wrongPin = typeForDialog(pinScreen, "999999", R.id.pin_alert_cancel);
        assertEquals("Forgot PIN", text(wrongPin, R.id.pin_alert_cancel));
        Dialog update = clickForDialog(wrongPin.findViewById(R.id.pin_alert_cancel), R.id.firstPinView);
        String temporaryPin = server.lastCode(AGENT);
        ((TextView) update.findViewById(R.id.firstPinView)).setText(temporaryPin);
        Dialog updated = clickForDialog(update.findViewById(R.id.pin_alert_ok), R.id.btn_result_finish);
        updated.findViewById(R.id.btn_result_finish).performClick();

        assertEquals(HomeActivity.class.getName(), next(pinScreen).getComponent().getClassName());
        // The PIN screen writes the temporary PIN to preferences, so later PIN checks on the
        // device compare against it.
        assertEquals(temporaryPin, prefs("user").getString("pinNumber", null));
        assertEquals("200", WalletApi.login(AGENT, temporaryPin, prefs("user").getString("uniqueDeviceKey", null), null).getCode());
    }

    @Test
    public void returningUserIsSentOnByThePinTimer() throws Exception {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With no user stored yet, skipping the welcome screen leads to login.
        first.findViewById(R.id.btn_skip).performClick();
        assertEquals(LoginActivity.class.getName(), next(first).getComponent().getClassName());
        returningUser(AGENT, AGENT_PIN);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Once a session is stored, the welcome screen goes to LoginSplashActivity instead.
        assertEquals(LoginSplashActivity.class.getName(), next(welcome).getComponent().getClassName());

        // Both splash screens are checked on every answer. A fresh session routes to Home, and the
        // session ended by logout routes to login.
        assertRoute(HomeActivity.class);
        WalletApi.logout(AGENT);
        assertRoute(LoginActivity.class);

        // With pinTimeoutSeconds set to 0, the 20 ms sleep lets time pass after the fresh sign-in.
        // The zero timeout has then elapsed, so the splash asks for the PIN.
        restartServer("pinTimeoutSeconds", 0);
        returningUser(AGENT, AGENT_PIN);
        Thread.sleep(20);
        assertRoute(PinActivity.class);

        // Once wallet.server names an address without the wallet server, the splash routes to
        // ExceptionActivity.
        System.setProperty("wallet.server", "http://127.0.0.1:1");
        assertEquals(ExceptionActivity.class.getName(), route(LoginSplashActivity.class));
    }

    @Test
    public void pinScreenSignsInTheStoredPhone() {
        returningUser(AGENT, AGENT_PIN);
        prefs("subscribed").edit().clear().commit(); // no topic subscription stored on this device
        PinActivity pinScreen = Robolectric.buildActivity(PinActivity.class).setup().get();
        typePin(pinScreen, AGENT_PIN);
        // Typing the stored PIN starts Home, and the intent asks Home to show the announcement.
        Intent home = next(pinScreen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("showAnnouncement", false));

        // Home signs in again with no topic stored, then shows the announcement.
        prefs("announcement").edit().putInt("announceViewCount", 0).commit();
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitFor(() -> Screens.shownDialogWith(R.id.custom_alert_timestamp) != null);
    }

    @Test
    public void pinScreenVerifiesADeviceThatNeedsIt() {
        returningUser(AGENT, AGENT_PIN);
        prefs("subscribed").edit().clear().commit(); // no topic subscription stored on this device
        // Signing in on another device moves the session there, so this device must verify again;
        // the PIN is changed there too.
        WalletApi.login(AGENT, AGENT_PIN, null, null);
        WalletApi.verifyOtp(AGENT, AGENT_PIN, null, null, server.lastCode(AGENT));
        WalletApi.login(AGENT, AGENT_PIN, null, null);
        // changePin uses the user id and device key that the last login left in WalletApi.session.
        WalletApi.changePin(WalletApi.session.getUserId(), AGENT_PIN, "222222", WalletApi.session.getUniqueDeviceKey());

        PinActivity pinScreen = Robolectric.buildActivity(PinActivity.class).setup().get();
        // The new PIN is accepted, but the session now belongs to the other login, so an OTP
        // dialog with Verify opens instead of Home.
        Dialog otp = typeForDialog(pinScreen, "222222", R.id.firstPinView);
        assertEquals("Verify", text(otp, R.id.pin_alert_ok));
        ((TextView) otp.findViewById(R.id.firstPinView)).setText(server.lastCode(AGENT));
        Dialog verified = clickForDialog(otp.findViewById(R.id.pin_alert_ok), R.id.btn_result_finish);
        verified.findViewById(R.id.btn_result_finish).performClick();

        assertEquals(HomeActivity.class.getName(), next(pinScreen).getComponent().getClassName());
        assertEquals("200", WalletApi.getBalance(prefs("user").getString("uniqueDeviceKey", null)).getCode());
        // After verification the new PIN, not AGENT_PIN, is the one stored on the device.
        assertEquals("222222", prefs("user").getString("pinNumber", null));
    }

    @Test
    public void otpScreenVerifiesThePhoneAndOpensHome() {
        WalletApi.register(NAME, PHONE, PIN);
        // OTPActivity takes the phone to verify from its phoneNumber extra.
        OTPActivity otpScreen = Robolectric.buildActivity(OTPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OTPActivity.class).putExtra("phoneNumber", PHONE)).setup().get();
        TextView otpField = otpScreen.findViewById(R.id.otp_view);
        // Offline: nothing is sent, and the code can be submitted again once back online.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        otpField.setText(server.lastCode(PHONE));
        otpScreen.findViewById(R.id.btn_confirm).performClick();
        // The confirm button stays clickable after the offline attempt, so the same code can be
        // sent again.
        assertTrue(otpScreen.findViewById(R.id.btn_confirm).isClickable());
        // The alert shown for the offline attempt is closed so that the next dialog awaited is the
        // server's answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_ok).performClick();
        network.setActiveNetworkInfo(online);

        otpField.setText(wrongCode(PHONE));
        otpScreen.findViewById(R.id.btn_confirm).performClick();
        // The progress dialog is an AlertDialog too: wait for the answer's dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The answer is a plain AlertDialog, so its title is read through the shadow rather than
        // from a custom view.
        assertEquals("Wrong OTP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        otpField.setText(server.lastCode(PHONE));
        otpScreen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(HomeActivity.class.getName(), next(otpScreen).getComponent().getClassName());
        assertEquals(PHONE, prefs("user").getString("phoneNumber", null));
        assertEquals("200", WalletApi.getBalance(prefs("user").getString("uniqueDeviceKey", null)).getCode());
        // A non-agent user is stored as subscribed with "user".
        assertEquals("user", prefs("subscribed").getString("subscribe", null));
    }

    @Test
    public void idleTimeoutClosesTheForegroundScreen() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // Any interaction restarts the timer: a new 3-minute timer replaces the cancelled one.
        Timer before = (Timer) staticField("idleTimer");
        register.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNotSame(before, staticField("idleTimer"));
        // A cancelled Timer refuses new tasks with IllegalStateException. This proves the old
        // timer was cancelled, not merely replaced.
        assertThrows(IllegalStateException.class, () -> before.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));

        // Three minutes cannot pass in a test (java.util.Timer runs on a real thread): make the call
        // the timer makes when it fires, on the listener the foreground screen registered.
        VoidCallback listener = (VoidCallback) staticField("sessionListener");
        // The listener is the screen set up last, the RegisterActivity in the foreground.
        assertSame(register, listener);
        listener.onComplete();
        assertTrue(register.isFinishing());
    }

    // ---- helpers ----

    private void fillRegistration(RegisterActivity register, String name) {
        ((TextView) register.findViewById(R.id.edt_user_name)).setText(name);
        ((TextView) register.findViewById(R.id.edt_phone_num)).setText(PHONE);
        ((TextView) register.findViewById(R.id.edt_pin_num)).setText(PIN);
        ((TextView) register.findViewById(R.id.edt_pin_num2)).setText(PIN);
        // The box is clicked only when unchecked, so it always ends checked whatever its starting
        // state.
        View terms = find(register.getWindow().getDecorView(), CheckBox.class, null);
        if (!((CheckBox) terms).isChecked()) terms.performClick();
    }

    private static void typeLogin(LoginActivity login, String phone, String pin) {
        ((TextView) login.findViewById(R.id.edt_phone_num)).setText(phone);
        ((TextView) login.findViewById(R.id.edt_pin)).setText(pin);
    }

    /** Types the PIN on the PIN screen's keypad. */
    private static void typePin(PinActivity pinScreen, String pin) {
        View pad = pinScreen.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            // Each key is the first TextView in the pad showing that digit. A missing key gives a
            // NullPointerException on the next line.
            View key = find(pad, TextView.class, String.valueOf(digit));
            Rect shown = new Rect();
            // A visible rectangle as tall as the key proves it is fully on screen and not clipped,
            // which performClick alone would not check.
            assertTrue("key " + digit + " is on screen", key.getGlobalVisibleRect(shown) && shown.height() == key.getHeight());
            key.performClick();
        }
    }

    private static Dialog typeForDialog(PinActivity pinScreen, String pin, int viewId) {
        // The latest dialog is captured before typing so that awaitDialog waits for a different
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        typePin(pinScreen, pin);
        return awaitDialog(before, viewId);
    }

    /** Clicks the view and waits for the next dialog that holds the view id. */
    private static Dialog clickForDialog(View view, int viewId) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        return awaitDialog(before, viewId);
    }

    /**
     * The awaited dialog must be a new instance, showing, and contain viewId. A dialog reused from
     * before the click never counts.
     */
    private static Dialog awaitDialog(Dialog before, int viewId) {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != before && latest.isShowing() && latest.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static View find(View view, Class<?> type, String text) {
        // Matching is depth-first and returns the first hit. When text is given, type must be a
        // TextView kind or the cast fails.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        // peek waits without consuming. get then removes the intent, so the next call sees the
        // following start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent must name the expected class before an activity is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A user signed in on this device earlier, with what LoginActivity stores. */
    private void returningUser(String phone, String pin) {
        String type = signIn("", phone, pin).getUserType();
        prefs("subscribed").edit().putString("subscribe", type.contains("Agent") ? "agent" : "user").commit();
    }

    private String wrongCode(String phone) {
        // The result is "000000" unless the server's code is exactly that, in which case it is
        // "000001". Either way it never matches.
        return server.lastCode(phone).equals("000000") ? "000001" : "000000";
    }

    /** The screen each splash screen opens for the server's current answer. */
    private void assertRoute(Class<? extends Activity> expected) {
        // Both splash classes must route the same way for the same server answer.
        assertEquals(expected.getName(), route(LoginSplashActivity.class));
        assertEquals(expected.getName(), route(LoginSpalshScreenActivity.class));
    }

    private static String route(Class<? extends Activity> splash) {
        // Setting up the splash triggers its routing, and next() waits for the start it makes.
        return next(Robolectric.buildActivity(splash).setup().get()).getComponent().getClassName();
    }

    /** Restarts the server with a copy of the catalogue whose settings are changed (name, value, ...). */
    private void restartServer(Object... settings) throws Exception {
        // The catalogue is read relative to the working directory. Settings come as name and value
        // pairs, so an odd count throws. For example, ("pinTimeoutSeconds", 0) puts the number 0
        // under settings.pinTimeoutSeconds.
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < settings.length; i += 2) {
            catalog.getJSONObject("settings").put((String) settings[i], settings[i + 1]);
        }
        Path copy = Files.createTempFile("catalog", ".json");
        Files.write(copy, catalog.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is stopped before the new one starts, and the field is reassigned so that
        // stopServer stops the new one.
        server.stop();
        // wallet.catalog is set only for this start and cleared in finally, so later starts, even
        // after a failure here, read the default catalogue.
        System.setProperty("wallet.catalog", copy.toString());
        try {
            server = WalletServer.start(0);
        } finally {
            System.clearProperty("wallet.catalog");
        }
        // The new server may take another port, so wallet.server is updated.
        System.setProperty("wallet.server", "http://127.0.0.1:" + server.port());
    }

    private static Object staticField(String name) throws Exception {
        // getDeclaredField sees only fields declared on MyApplication itself. The null receiver
        // works because the fields are static.
        Field field = MyApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
