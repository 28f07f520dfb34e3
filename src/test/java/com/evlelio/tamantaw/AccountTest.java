/*
 * Robolectric tests that drive the account screens of HomeActivity against the test wallet server.
 * Each test then confirms the change through a direct WalletApi call, such as a fresh login or a
 * balance query. Two tests point the "wallet.server" property at an address that gives no reply,
 * to check how the screens behave without one.
 */
package com.evlelio.tamantaw;

import static com.evlelio.tamantaw.HomeTest.dialogWith;
import static com.evlelio.tamantaw.HomeTest.drawer;
import static com.evlelio.tamantaw.HomeTest.next;
import static com.evlelio.tamantaw.HomeTest.openHome;
import static com.evlelio.tamantaw.HomeTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import api.WalletApi;
import app.wallet.core.model.UserSession;

import com.evlelio.tamantaw.activities.HomeActivity;
import com.evlelio.tamantaw.activities.LoginActivity;
import com.evlelio.tamantaw.activities.PinActivity;
import com.evlelio.tamantaw.PushAndScreensTest.PostingWebView;
import com.evlelio.tamantaw.activities.StaticsActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Profile, Change PIN, statistics and logout, reached from the home screen. */
public class AccountTest extends ServerTest {

    /** Picks an entry of a dropdown field as a tap in its open list does. */
    static void pick(AutoCompleteTextView field, String entry) {
        // Opening the dropdown creates the popup list, which ShadowListPopupWindow then returns as
        // the latest one.
        field.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every row whose item equals entry, which fires the field's item-click
            // handling as a tap would. If nothing matches, nothing is clicked and the field keeps
            // its text.
            if (list.getAdapter().getItem(i).equals(entry)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
    }

    /**
     * Sets the text directly, without key events; TextWatchers on the field still run.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void profileSavesThroughPinConfirmationAndNewLoginReturnsIt() {
        UserSession session = signIn("Aung Aung", "09250000001", "111111");
        HomeActivity home = openHome("agent", new Intent());
        drawer(home, "Profile");
        View profile = shown(home).getView();
        AutoCompleteTextView division = profile.findViewById(R.id.edt_profile_division);
        AutoCompleteTextView township = profile.findViewById(R.id.edt_profile_township);
        // The township adapter appears only after the profile screen has loaded its regions, so
        // the prefilled values are read after that.
        waitFor(() -> township.getAdapter() != null);
        assertEquals("Yangon Region", division.getText().toString());
        assertEquals("Kamayut", township.getText().toString());

        pick(division, "Mandalay Region");
        // Picking a division reloads the townships. Waiting for the three-entry list with
        // "Chanayethazan" second keeps the next pick from landing on the old list.
        waitFor(() -> township.getAdapter().getCount() == 3 && township.getAdapter().getItem(1).equals("Chanayethazan"));
        pick(township, "Mahaaungmye");
        type(profile, R.id.edt_profile_user_name, "Aung Aung Two");
        type(profile, R.id.edt_profile_phone_num, "09250000009");
        type(profile, R.id.edt_profile_address, "No. 7, 78th Street");
        // This button is what makes the later login report the verify type "admins".
        profile.findViewById(R.id.radioBtnAdmin).performClick();
        profile.findViewById(R.id.btn_profile).performClick();

        // Saving asks for the PIN in a dialog before the result dialog appears.
        AlertDialog pin = dialogWith(R.id.firstPinView);
        type(pin.getWindow().getDecorView(), R.id.firstPinView, "111111");
        pin.findViewById(R.id.pin_alert_ok).performClick();
        dialogWith(R.id.btn_result_finish).findViewById(R.id.btn_result_finish).performClick();
        // Closing the result leads to LoginActivity, so the test checks the saved profile with its
        // own login.
        assertEquals(LoginActivity.class.getName(), next(home));

        // Signing in with the new phone number and the same device key shows that the server
        // stored the change.
        UserSession again = WalletApi.login("09250000009", "111111", session.getUniqueDeviceKey(), null);
        assertEquals("200", again.getCode());
        assertEquals("Aung Aung Two", again.getUserName());
        assertEquals("Mandalay Region", again.getDivision());
        assertEquals("Mahaaungmye", again.getTownship());
        assertEquals("No. 7, 78th Street", again.getAddress());
        assertEquals("admins", again.getVerifyType());
    }

    @Test
    public void profileLoaderClosesWithoutRegionsAndAnUnsetDivisionSendsNoTownship() {
        UserSession session = signIn("Aung Aung", "09250000001", "111111");
        HomeActivity home = openHome("agent", new Intent());
        // Set after the home screen has opened, so only the profile's loading runs against the
        // unreachable address.
        System.setProperty("wallet.server", "http://127.0.0.1:1");
        drawer(home, "Profile");
        // no server answers, so the region list is empty: the loader still closes
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Restores the live server before the second, working opening of the profile.
        System.setProperty("wallet.server", server.address());
        drawer(home, "Profile");
        View profile = shown(home).getView();
        AutoCompleteTextView division = profile.findViewById(R.id.edt_profile_division);
        AutoCompleteTextView township = profile.findViewById(R.id.edt_profile_township);
        waitFor(() -> township.getAdapter() != null);
        pick(division, "Mandalay Region");
        waitFor(() -> township.getAdapter().getCount() == 3 && township.getAdapter().getItem(1).equals("Chanayethazan"));
        pick(township, "Mahaaungmye");
        // Resetting the division also resets the township field to the same placeholder.
        pick(division, "-- Not Selected --");
        assertEquals("-- Not Selected --", township.getText().toString());
        profile.findViewById(R.id.btn_profile).performClick();
        AlertDialog pin = dialogWith(R.id.firstPinView);
        type(pin.getWindow().getDecorView(), R.id.firstPinView, "111111");
        pin.findViewById(R.id.pin_alert_ok).performClick();
        dialogWith(R.id.btn_result_finish).findViewById(R.id.btn_result_finish).performClick();

        UserSession again = WalletApi.login("09250000001", "111111", session.getUniqueDeviceKey(), null);
        // The earlier values remain, so the save sent no new division or township.
        assertEquals("Yangon Region", again.getDivision());
        assertEquals("Kamayut", again.getTownship());
    }

    @Test
    public void changePinMakesTheOldPinFailAndTheNewOneSignIn() {
        UserSession session = signIn("Ma Ma", "09420000011", "123456");
        HomeActivity home = openHome("user", new Intent());
        drawer(home, "Change PIN");
        View form = shown(home).getView();
        type(form, R.id.edt_old_pin, "123456");
        type(form, R.id.edt_new_pin, "654321");
        type(form, R.id.edt_re_new_pin, "654321");
        form.findViewById(R.id.btn_changepin).performClick();
        dialogWith(R.id.btn_result_finish).findViewById(R.id.btn_result_finish).performClick();
        // A PIN change leads to PinActivity instead of back to the home screen.
        assertEquals(PinActivity.class.getName(), next(home));

        // The server answers "410" to the old PIN and "200" to the new one.
        assertEquals("410", WalletApi.login("09420000011", "123456", session.getUniqueDeviceKey(), null).getCode());
        assertEquals("200", WalletApi.login("09420000011", "654321", session.getUniqueDeviceKey(), null).getCode());
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void statisticsPostsTheSignedInUserToTheirPage() throws Exception {
        // The phone number carries a "+" so the test can check that it is URL-encoded as %2B in
        // the posted form.
        UserSession session = signIn("Ma Ma", "+959420000011", "123456");
        StaticsActivity statistics = Robolectric.buildActivity(StaticsActivity.class).setup().get();
        // The PostingWebView shadow records the URL and body of the page's POST.
        PostingWebView page = Shadow.extract(statistics.findViewById(R.id.web_view));
        assertEquals(server.address() + "/wallet-app/webview/authenticate", page.postedUrl);
        assertEquals("uniqueDeviceKey=" + session.getUniqueDeviceKey() + "&phoneNumber=%2B959420000011&pin=123456&requestUrl=/general/statistics",
                new String(page.postedData, StandardCharsets.UTF_8));
        // Posts the same body to the server to check the page it serves for this user.
        String html = HomeTest.fetch(page.postedUrl, page.postedData);
        assertTrue(html.contains("Ma Ma (+959420000011)") && html.contains("Balance: 5000 Ks"));
    }

    @Test
    public void logoutEndsTheServerSessionAndReturnsToLogin() {
        UserSession session = signIn("Ma Ma", "09420000011", "123456");
        HomeActivity home = openHome("user", new Intent());
        drawer(home, "Logout");
        // The logout confirmation uses the dialog that has the btn_user_cash_in_ok button.
        dialogWith(R.id.btn_user_cash_in_ok).findViewById(R.id.btn_user_cash_in_ok).performClick();
        // Logout finishes only when a background reply arrives, so the test waits for the next
        // started activity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(home));
        // Logout removes the stored device key from the "user" preferences.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("uniqueDeviceKey", null));
        // The server answers "404" for the old key, so the server session ended as well.
        assertEquals("404", WalletApi.getBalance(session.getUniqueDeviceKey()).getCode());
    }

    @Test
    public void withoutServerRepliesHomeStaysOpenAndLogoutKeepsTheUserSignedIn() {
        UserSession session = signIn("Ma Ma", "09420000011", "123456");
        System.setProperty("wallet.server", "http://127.0.0.1:1");
        // Built directly after the server address was made unreachable, so the home screen's own
        // loading also gets no reply.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawer(home, "Logout");
        dialogWith(R.id.btn_user_cash_in_ok).findViewById(R.id.btn_user_cash_in_ok).performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With no reply, no screen is opened and the balance text is left as an empty string.
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertEquals("", HomeTest.text(home, R.id.txt_balance));
        // The device key stays stored, so the user is still signed in on the device.
        assertEquals(session.getUniqueDeviceKey(),
                RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("uniqueDeviceKey", null));
    }
}
