/*
 * Gives each Robolectric test a wallet server of its own. Before every test it sets up the
 * manifest providers, starts the server and points the wallet.server property at its port. The
 * server is stopped after the test. signIn reproduces a finished login without the UI, writing the
 * same preferences. waitFor pumps the main looper while background requests complete. Subclasses
 * share the protected server field, which a test may replace by restarting it.
 */
package com.evlelio.tamantaw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import api.WalletApi;
import app.wallet.core.model.UserSession;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import walletserver.WalletServer;

/** Runs each test against a fresh wallet server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected WalletServer server;

    @Before
    public void startServer() throws Exception {
        // What the platform does at process start: the manifest's providers initialise the
        // FirebaseApp and Picasso.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.evlelio.tamantaw.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The port actually used is read back from port() rather than assumed from the argument.
        server = WalletServer.start(0);
        System.setProperty("wallet.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        // Each test therefore begins against a freshly started server, so state made in one test
        // never reaches the next.
        server.stop();
    }

    /**
     * Signs a user in through WalletApi as LoginActivity does and keeps what it stores: a new phone
     * is registered and verified with the OTP the server sent first (seeded agents only verify).
     */
    protected UserSession signIn(String name, String phone, String pin) {
        // Only a "500" answer is treated as an unknown phone and leads to registration. Any other
        // code goes straight on to the OTP step.
        if (WalletApi.login(phone, pin, null, null).getCode().equals("500")) {
            WalletApi.register(name, phone, pin);
        }
        // A code pending for the phone, whether from the registration or from the first login
        // attempt, is spent on verifyOtp before the final login.
        if (server.lastCode(phone) != null) {
            WalletApi.verifyOtp(phone, pin, null, null, server.lastCode(phone));
        }
        // This last login supplies the device key, user type and name written below. The PIN is
        // stored as typed because the session is not read for it.
        UserSession session = WalletApi.login(phone, pin, null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("phoneNumber", session.getPhoneNumber())
                .putString("uniqueDeviceKey", session.getUniqueDeviceKey())
                .putString("pinNumber", pin)
                .putString("userType", session.getUserType())
                .putString("userName", session.getUserName())
                .commit();
        // Any user type containing "Agent" is stored as "agent", and every other type as "user".
        RuntimeEnvironment.getApplication().getSharedPreferences("subscribed", 0).edit()
                .putString("subscribe", session.getUserType().contains("Agent") ? "agent" : "user").commit();
        return session;
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 15 seconds: background threads keep running in real time, so
        // the looper's own clock cannot measure them.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the work posted to the main thread, such as callbacks of finished
            // requests, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check after the deadline turns a timeout into a failed assertion with a
        // message, rather than a silent return.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
