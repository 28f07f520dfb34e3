/*
 * Robolectric tests of HomeActivity's balance header, menu grid, side drawer, notification icon
 * and announcement dialog, plus the web, contact and agent-list screens it leads to. openHome
 * stores the subscription topic and waits for the balance text, which fills only once the server
 * has answered. The other helpers read what the screen did: drawer opens the drawer through its
 * toolbar toggle and clicks an entry, shown returns the fragment in the container, and next names
 * the started Intent. Each test signs in first, so the screens load that session's data.
 */
package com.evlelio.tamantaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlelio.tamantaw.activities.AgentCashInActivity;
import com.evlelio.tamantaw.activities.AgentListActivity;
import com.evlelio.tamantaw.activities.BalanceTransferCheckActivity;
import com.evlelio.tamantaw.activities.CashInActivity;
import com.evlelio.tamantaw.activities.ChangePinFragment;
import com.evlelio.tamantaw.activities.ContactUsActivity;
import com.evlelio.tamantaw.activities.ContactUsFragment;
import com.evlelio.tamantaw.activities.FAQActivity;
import com.evlelio.tamantaw.activities.HomeActivity;
import com.evlelio.tamantaw.activities.HomeFragment;
import com.evlelio.tamantaw.activities.LogoutFragment;
import com.evlelio.tamantaw.activities.NotificationActivity;
import com.evlelio.tamantaw.activities.ProfileFragment;
import com.evlelio.tamantaw.activities.PurchaseActivity;
import com.evlelio.tamantaw.activities.StaticsActivity;
import com.evlelio.tamantaw.activities.TermsFragment;
import com.evlelio.tamantaw.activities.TopUpTabContainerActivity;
import com.evlelio.tamantaw.activities.TransactionActivity;

import app.wallet.core.model.Agent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.DrawerMenuAdapter;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screen, menu grid and drawer of HomeActivity against the wallet server stand-in. */
public class HomeTest extends ServerTest {

    /** Opens the home screen as LoginActivity does after a sign-in, with the topic it stored. */
    static HomeActivity openHome(String subscribe, Intent intent) {
        // commit writes synchronously, so the topic is stored before setup creates the activity
        // that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("subscribed", Context.MODE_PRIVATE).edit()
                .putString("subscribe", subscribe).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The balance view stays empty until the server reply arrives, so its text marks the end
        // of loading.
        waitFor(() -> !text(home, R.id.txt_balance).isEmpty());
        return home;
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view gives an empty string rather than an exception, so the method can be
        // polled before the layout is ready; a view that is not a TextView still fails the cast.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Clicks the drawer entry with this label, as a tap in the open drawer does. */
    static void drawer(HomeActivity home, String label) {
        DuoDrawerLayout drawerLayout = home.findViewById(R.id.drawer);
        ArrayList<View> found = new ArrayList<>();
        // The toggle has no id, so it is found by its content description. Its match lands at
        // index 0 of the shared list.
        home.findViewById(R.id.toolbar).findViewsWithText(found, home.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertTrue(drawerLayout.isDrawerOpen());
        // This search appends to the same list, so the entry's label lands at index 1, after the
        // toggle.
        drawerLayout.getMenuView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(1).getParent()).performClick();
        // Idling the main looper runs the posted work (the drawer closing and the fragment
        // transaction) before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The dialog on screen once it holds a view with this id. */
    static AlertDialog dialogWith(int id) {
        // The latest dialog may be an older one still on record; requiring the view with this id
        // makes sure the expected dialog is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A page of the server as a web view gets it: GET, or POST of the given form data. */
    static String fetch(String url, byte[] post) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            // Enabling output makes HttpURLConnection send a POST with the form body; without a
            // body the request stays a GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(post);
        }
        // HttpURLConnection's getInputStream throws on an error status, so a failed page fails the
        // test instead of returning an error body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit Intent is named by its class. Any other Intent is named by its action and
        // data joined by a space, the form the drawer and contact tests compare against. This
        // throws if nothing was started.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void homeShowsAgentAndOpensEachMenuScreen() {
        signIn("Aung Aung", "09250000001", "111111");
        HomeActivity home = openHome("agent", new Intent());
        // The agent's starting balance is shown with thousands separators and no currency suffix.
        assertEquals("1,000,000", text(home, R.id.txt_balance));
        assertEquals("Aung Aung", text(home, R.id.txt_user_name));
        // The asserted phone text includes a trailing space.
        assertEquals("Ph-09250000001 ", text(home, R.id.txt_user_phone));
        assertTrue(text(home, R.id.txt_version_code).startsWith("version - "));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_agent).getVisibility());

        GridView grid = home.findViewById(R.id.gridView);
        // The targets are listed in grid order. Positions 1 and 2 both open PurchaseActivity and
        // differ only by their processingMethod extra.
        Class<?>[] screens = {TopUpTabContainerActivity.class, PurchaseActivity.class, PurchaseActivity.class,
                BalanceTransferCheckActivity.class, AgentCashInActivity.class, TransactionActivity.class,
                AgentListActivity.class, FAQActivity.class, ContactUsActivity.class};
        assertEquals(screens.length, grid.getAdapter().getCount());
        View row = null;
        for (int i = 0; i < screens.length; i++) {
            // as a scrolling grid does, each row after the first gets the row that went off screen
            row = grid.getAdapter().getView(i, row, grid);
            assertEquals(grid.getAdapter().getItem(i), ((TextView) row.findViewById(R.id.txt_category)).getText().toString());
        }
        for (int i = 0; i < screens.length; i++) {
            // A null view is passed; the grid's click listener gets only the position and id (both
            // i) to pick the screen.
            grid.performItemClick(null, i, i);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(grid.getAdapter().getItem(i).toString(), screens[i].getName(), intent.getComponent().getClassName());
            if (i == 1 || i == 2) assertEquals(i == 1 ? "manual" : "api", intent.getStringExtra("processingMethod"));
        }
        // The commission text on the header also starts a screen, separate from the grid.
        home.findViewById(R.id.txt_commission).performClick();
        assertEquals(StaticsActivity.class.getName(), next(home));
    }

    @Test
    public void userHomeHidesAgentBadgeAndCashInOpensUserCashIn() {
        signIn("Ma Ma", "09420000011", "123456");
        HomeActivity home = openHome("user", new Intent());
        assertEquals("5,000", text(home, R.id.txt_balance));
        assertEquals(View.GONE, home.findViewById(R.id.img_agent).getVisibility());
        GridView grid = home.findViewById(R.id.gridView);
        // Position 4 opens the user cash-in screen here, whereas the agent's grid opens
        // AgentCashInActivity at the same position.
        grid.performItemClick(null, 4, 4);
        assertEquals(CashInActivity.class.getName(), next(home));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturnsHome() {
        signIn("Ma Ma", "09420000011", "123456");
        HomeActivity home = openHome("user", new Intent());
        DuoDrawerLayout drawerLayout = home.findViewById(R.id.drawer);
        String[] labels = home.getResources().getStringArray(R.array.menuOptions);
        // This array is aligned with the menuOptions array. A class entry is the fragment expected
        // in the container; a string entry is the "action data" of an external Intent, as next
        // formats it.
        Object[] opens = {HomeFragment.class, ProfileFragment.class, ChangePinFragment.class, TermsFragment.class, ContactUsFragment.class,
                "android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.evlelio.tamantaw",
                "android.intent.action.VIEW https://www.facebook.com/examplewalletpage", LogoutFragment.class};
        for (int i = 0; i < labels.length; i++) {
            drawer(home, labels[i]);
            assertFalse(drawerLayout.isDrawerOpen());
            // Every entry, including the external ones, closes the drawer and sets the title to
            // its label.
            assertEquals(labels[i], home.getTitle().toString());
            assertEquals(opens[i], opens[i] instanceof String ? next(home) : shown(home).getClass());
        }

        drawer(home, "Profile");
        // Back from any fragment other than home returns to HomeFragment instead of leaving the
        // activity.
        home.onBackPressed();
        waitFor(() -> shown(home) instanceof HomeFragment);
        assertEquals("Home", home.getTitle().toString());
        // On the home fragment, the first back only shows a toast; the second back within the
        // check finishes the activity.
        home.onBackPressed();
        assertEquals("Click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** The drawer's adapter as a list view that draws its options again calls it, then a selection. */
    @Test
    public void drawerOptionSelectedAfterARedrawIsTheOneAtItsPosition() {
        // The adapter is tested without an activity; a bare LinearLayout is enough as the parent
        // view.
        DrawerMenuAdapter adapter = new DrawerMenuAdapter(new ArrayList<>(Arrays.asList("Home", "Profile", "Logout")));
        ViewGroup list = new LinearLayout(RuntimeEnvironment.getApplication());
        View[] options = new View[3];
        for (int draw = 0; draw < 2; draw++) {
            // The second pass hands each earlier view back as convertView, as a redrawing list
            // view does. Selection must still mark the view at the chosen position.
            for (int i = 0; i < options.length; i++) options[i] = adapter.getView(i, options[i], list);
        }
        adapter.setSelectedPosition(1, true);
        assertFalse(options[0].isSelected());
        assertTrue(options[1].isSelected());
        assertFalse(options[2].isSelected());
    }

    static int notificationIcon(HomeActivity home) {
        // Item id 100 is the notification entry. It returns 0 while the item or its icon is not
        // there yet, so waitFor keeps polling.
        MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(100);
        return item == null ? 0 : shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void notificationIconOpensTheUsersNotifications() {
        signIn("Ma Ma", "09420000011", "123456");
        HomeActivity home = openHome("user", new Intent());
        // The icon turns to noti_new only after the server reports an unread notification.
        waitFor(() -> notificationIcon(home) == R.drawable.noti_new);
        shadowOf(home).clickMenuItem(100);
        assertEquals(NotificationActivity.class.getName(), next(home));

        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView recycler = notifications.findViewById(R.id.noti_recycler);
        waitFor(() -> recycler.getAdapter() != null && recycler.getChildCount() > 0);
        // The new user's only notification is the welcome bonus.
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("Welcome bonus", ((TextView) recycler.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        HomeActivity again = openHome("user", new Intent());
        // After the notification list has been opened, a fresh home screen shows the default icon,
        // so viewing the list counts as reading it.
        waitFor(() -> notificationIcon(again) == R.drawable.noti_default);
    }

    @Test
    public void latestAnnouncementShowsUntilSeenTwice() {
        signIn("Ma Ma", "09420000011", "123456");
        Intent afterPin = new Intent().putExtra("showAnnouncement", true);
        // The announcement dialog appears on each of the first two home screens opened with
        // showAnnouncement set.
        for (int i = 0; i < 2; i++) {
            openHome("user", afterPin);
            AlertDialog dialog = dialogWith(R.id.custom_alert_ok);
            assertEquals("Cash-in agents", ((TextView) dialog.findViewById(R.id.custom_alert_title)).getText().toString());
            dialog.findViewById(R.id.custom_alert_ok).performClick();
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        openHome("user", afterPin);
        // On the third opening no new dialog is created, so the latest dialog is still the one
        // from the second round.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void termsContactUsAndFaqShowTheirContent() throws Exception {
        signIn("Ma Ma", "09420000011", "123456");
        HomeActivity home = openHome("user", new Intent());
        drawer(home, "Terms and Conditions");
        WebView terms = shown(home).getView().findViewById(R.id.web_view);
        // The terms page loads from the configured server, and the same URL is fetched directly to
        // check its content.
        assertEquals(server.address() + "/wallet-app/pub/rules", shadowOf(terms).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(terms).getLastLoadedUrl(), null).contains("<h1>Terms and Conditions</h1><ol><li>"));

        drawer(home, "Contact Us");
        Activity contactUs = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        String[] pages = {"https://www.facebook.com/examplewallet", "https://m.me/examplewallet", "https://wallet.example",
                "https://www.facebook.com/examplewallet", "https://m.me/examplewallet", "https://examplewallet.example"};
        int[] cards = {R.id.contact_us_facebook, R.id.contact_us_messenger, R.id.contact_us_phone};
        for (int i = 0; i < pages.length; i++) {
            // Indexes 0 to 2 click the cards of the contact fragment inside home, and 3 to 5 click
            // the same cards in ContactUsActivity; i % 3 picks the card. The phone card's page
            // differs between the two screens.
            Activity screen = i < 3 ? home : contactUs;
            View root = i < 3 ? shown(home).getView() : contactUs.getWindow().getDecorView();
            root.findViewById(cards[i % 3]).performClick();
            assertEquals("android.intent.action.VIEW " + pages[i], next(screen));
        }

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        String faqUrl = shadowOf((WebView) faq.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The FAQ screen loads its page from the same server as the terms page.
        assertEquals(server.address() + "/wallet-app/pub/faq", faqUrl);
        assertTrue(fetch(faqUrl, null).contains("<h1>FAQ</h1>"));
    }

    @Test
    public void agentListShowsServerAgentsAndFiltersByName() {
        signIn("Ma Ma", "09420000011", "123456");
        AgentListActivity agents = Robolectric.buildActivity(AgentListActivity.class).setup().get();
        ListView list = agents.findViewById(R.id.list_agent);
        // The adapter is set only after the server's agent list arrives.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) agents.findViewById(R.id.edt_search_agent)).setText("su");
        // The lowercase query matches the capitalised name, so the filter ignores case for this
        // input and leaves one agent.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Su Su", ((TextView) row.findViewById(R.id.txt_agent_name)).getText().toString());
        // The list item is the Agent model itself, not only its name text.
        assertEquals("Su Su", ((Agent) list.getItemAtPosition(0)).getName());
        ((EditText) agents.findViewById(R.id.edt_search_agent)).setText("");
        // Clearing the query restores the full list of two agents.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }
}
