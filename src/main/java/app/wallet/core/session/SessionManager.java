/*
 * Wraps one boolean, isLoggedIn, in the private "user" preferences file. Writes finish at once,
 * and reads return true while the key is unset.
 */
package app.wallet.core.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in flag in the "user" preferences that the other screens read. The flag is
 * true until setLoggedIn(false) is first called, so WelcomeActivity shows its slides on the first
 * start only.
 */
public class SessionManager {
    private SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void setLoggedIn(boolean loggedIn) {
        // commit() completes the write before it returns, so an isLoggedIn() call right after sees
        // the new value.
        preferences.edit().putBoolean("isLoggedIn", loggedIn).commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("isLoggedIn", true);
    }
}
