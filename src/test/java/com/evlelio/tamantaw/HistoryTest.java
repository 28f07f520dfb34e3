/*
 * Robolectric tests that drive the transaction history screen against the wallet server from
 * ServerTest. Each test signs in, creates wallet activity through WalletApi, then builds
 * TransactionActivity and switches tabs. It waits until a page's list holds an exact number of
 * rows, taps a row, and builds the detail screen from the Intent that the tap recorded. select,
 * list and tapFirstRow form the shared path: pick a tab, poll until the fragment's list is filled,
 * then read the next started activity. Order matters: sign in first, create the data next, and
 * build screens last, so the server reply the screen loads already holds the rows being asserted.
 */
package com.evlelio.tamantaw;

import static com.evlelio.tamantaw.Screens.clickInDialog;
import static com.evlelio.tamantaw.Screens.shownDialogWith;
import static com.evlelio.tamantaw.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.evlelio.tamantaw.activities.BalanceTransferFragment;
import com.evlelio.tamantaw.activities.BalanceTransferTransDetailActivity;
import com.evlelio.tamantaw.activities.CashInTransactionFragment;
import com.evlelio.tamantaw.activities.HomeActivity;
import com.evlelio.tamantaw.activities.PurchaseDetailActivity;
import com.evlelio.tamantaw.activities.PurchaseFragment;
import com.evlelio.tamantaw.activities.StatementDetailActivity;
import com.evlelio.tamantaw.activities.StatementFragment;
import com.evlelio.tamantaw.activities.TopupListFragment;
import com.evlelio.tamantaw.activities.TransactionActivity;
import com.evlelio.tamantaw.activities.TransactionDetailActivity;

import api.WalletApi;
import app.wallet.core.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HistoryTest extends ServerTest {
    /**
     * One PIN is used both to sign in and to authorise the purchase and transfer calls, so it must
     * stay the same in both places.
     */
    private static final String PIN = "112233";

    /** A new user spends the welcome bonus on a top-up, a manual purchase and a transfer to an agent. */
    private UserSession spend() {
        // The purchase and transfer calls below carry no user id, so they run only after this
        // sign-in has set up the session.
        UserSession user = signIn("Thida", "09420000005", PIN);
        // The balances asserted in rowsOpenDetailsShowingTheirValues trace this order. The top-up
        // costs 970, leaving 4,030 (so the user starts at 5,000). The purchase then takes 2,910,
        // down to 1,120, and the 500 transfer leaves 620.
        WalletApi.topUp(user.getUserId(), user.getUniqueDeviceKey(), "eload", "09420000099", 1, 1000);
        WalletApi.createPurchase("3", "MPT-1.5GB", "09420000099", "", "", PIN);
        WalletApi.createBalanceTransfer(PIN, "09250000001", "500");
        return user;
    }

    /** The list of the history page this fragment shows, once it holds rows. */
    private static ViewGroup list(FragmentActivity screen, Class<? extends Fragment> page, int listId, int rows) {
        // A one-element array lets the lambda hand the found view back, because a lambda may only
        // capture effectively final locals.
        ViewGroup[] list = new ViewGroup[1];
        waitFor(() -> {
            // All fragments are scanned on every poll because the page's fragment and its view may
            // be attached only after the tab is selected; the last matching fragment wins.
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(listId);
                }
            }
            // This is an exact count, not a minimum, so a page that shows more rows than expected
            // never satisfies the wait.
            return list[0] != null && list[0].getChildCount() == rows;
        });
        return list[0];
    }

    /**
     * The tab indexes used here are 0 for the statement, 2 for purchases, 3 for cash-in and 4 for
     * transfers; the top-up page is the one shown when no tab is selected. An index with no tab
     * makes getTabAt return null, and the select call then throws.
     */
    private static void select(Activity screen, int tab) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    /** Taps the first row of a history page and returns the detail screen it starts. */
    private static Intent tapFirstRow(Activity screen, ViewGroup list, int rowId) {
        // rowId is the clickable view inside the row layout, and it differs per page: rl_purchase
        // for purchases, ll_item_list elsewhere.
        list.getChildAt(0).findViewById(rowId).performClick();
        // getNextStartedActivity takes the Intent off the shadow's queue, so each tap's Intent can
        // be read only once; it is null if the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void historyTabsListWhatTheUserDidPageByPage() {
        spend();
        // Building the screen from the Intent that the home menu produces also checks that the
        // "Transactions" entry leads to this activity.
        Intent next = Screens.openFromHome("Transactions");
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class, next).setup().get();
        // The top-up page is checked without selecting a tab, so it is the page shown on first
        // load.
        ViewGroup topUps = list(screen, TopupListFragment.class, R.id.recyclerView, 1);
        assertEquals("09420000099", text(topUps.getChildAt(0), R.id.txt_trans_phone_no));
        assertEquals("1,000 Ks", text(topUps.getChildAt(0), R.id.txt_trans_amount));

        select(screen, 2);
        assertEquals("pending", text(list(screen, PurchaseFragment.class, R.id.recyclerView, 1).getChildAt(0), R.id.txt_order_status));
        select(screen, 4);
        assertEquals("500 Ks", text(list(screen, BalanceTransferFragment.class, R.id.recyclerView, 1).getChildAt(0), R.id.txt_balancetransfer_amount));

        // This transfer is made after the screen was built, so the rows below only appear if the
        // pages reload when a tab is selected again.
        WalletApi.createBalanceTransfer(PIN, "09790000002", "600");
        select(screen, 0);
        // Five rows: the welcome bonus, the top-up, the purchase and the two transfers. The newest
        // (-600) is at index 0 and the oldest (welcome bonus) at index 4.
        ViewGroup statement = list(screen, StatementFragment.class, R.id.statementrecyclerView, 5);
        assertEquals("-600 Ks", text(statement.getChildAt(0), R.id.txt_statement_amount));
        assertEquals("Welcome bonus", text(statement.getChildAt(4), R.id.txt_statement_description));
        select(screen, 4);
        // The transfer page now has 2 rows, which proves it fetched again rather than keeping its
        // first result.
        list(screen, BalanceTransferFragment.class, R.id.recyclerView, 2);
    }

    @Test
    public void tabsStillLoadAfterTheScreenIsRecreated() {
        spend();
        ActivityController<TransactionActivity> controller = Robolectric.buildActivity(TransactionActivity.class).setup();
        list(controller.get(), TopupListFragment.class, R.id.recyclerView, 1);
        // recreate replaces the activity instance, so the screen is read again from the
        // controller. The old reference would find only the destroyed fragments.
        TransactionActivity screen = controller.recreate().get();
        select(screen, 2);
        assertEquals("pending", text(list(screen, PurchaseFragment.class, R.id.recyclerView, 1).getChildAt(0), R.id.txt_order_status));
    }

    /** Scrolls the page holding this list to its bottom. */
    private static void scrollToBottom(ViewGroup list) {
        // The list is assumed to sit two levels below a NestedScrollView; a change to the page
        // layout breaks this cast.
        NestedScrollView page = (NestedScrollView) list.getParent().getParent();
        // Scrolling to the child's full measured height reaches the bottom; scrollTo clamps any
        // overshoot to the last scroll position.
        page.scrollTo(0, page.getChildAt(0).getMeasuredHeight());
    }

    @Test
    public void longListsLoadTheNextPageAtTheBottom() {
        signIn("Thida", "09420000005", PIN);
        // The second sign-in leaves the agent's session active, so the 21 transfers and the
        // history screen below are the agent's.
        signIn("Aung Aung", "09250000001", "111111");
        for (int i = 0; i < 21; i++) {
            WalletApi.createBalanceTransfer("111111", "09420000005", "1000");
        }
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        select(screen, 0);
        // A first page holds 20 rows. The statement grows to 22 after the scroll: the 21 transfers
        // plus one more row. The transfer page grows to 21, so only the bottom scroll triggers the
        // next page.
        scrollToBottom(list(screen, StatementFragment.class, R.id.statementrecyclerView, 20));
        list(screen, StatementFragment.class, R.id.statementrecyclerView, 22);
        select(screen, 4);
        scrollToBottom(list(screen, BalanceTransferFragment.class, R.id.recyclerView, 20));
        list(screen, BalanceTransferFragment.class, R.id.recyclerView, 21);
    }

    @Test
    public void rowsOpenDetailsShowingTheirValues() {
        spend();
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        Intent topUp = tapFirstRow(screen, list(screen, TopupListFragment.class, R.id.recyclerView, 1), R.id.ll_item_list);
        TransactionDetailActivity topUpDetail = Robolectric.buildActivity(TransactionDetailActivity.class, topUp).setup().get();
        assertEquals("1,000 Ks", text(topUpDetail, R.id.tv_topup_amount));
        // The price is 970, below the 1,000 amount, and 5,000 − 970 gives the 4,030 closing
        // balance.
        assertEquals("970 Ks", text(topUpDetail, R.id.tv_topup_price));
        assertEquals("4,030 Ks", text(topUpDetail, R.id.tv_topup_closing_balance));
        assertEquals("ATOM", text(topUpDetail, R.id.tv_topup_operatorId));

        select(screen, 2);
        Intent purchase = tapFirstRow(screen, list(screen, PurchaseFragment.class, R.id.recyclerView, 1), R.id.rl_purchase);
        PurchaseDetailActivity purchaseDetail = Robolectric.buildActivity(PurchaseDetailActivity.class, purchase).setup().get();
        assertEquals("3,000 Ks", text(purchaseDetail, R.id.purchase_detail_amount));
        // The purchase shows 3,000 as its amount, but the balance falls from 4,030 to 1,120, so
        // 2,910 was taken.
        assertEquals("1,120 Ks", text(purchaseDetail, R.id.purchase_detail_closing_balance));
        assertEquals("09420000099", text(purchaseDetail, R.id.purchase_detail_account_phone));

        select(screen, 4);
        Intent transfer = tapFirstRow(screen, list(screen, BalanceTransferFragment.class, R.id.recyclerView, 1), R.id.ll_item_list);
        BalanceTransferTransDetailActivity transferDetail = Robolectric.buildActivity(BalanceTransferTransDetailActivity.class, transfer).setup().get();
        assertEquals("500 Ks", text(transferDetail, R.id.txt_balanceTransfer_detail_amount));
        // 1,120 − 500 = 620. The statement row for the same transfer shows this closing balance as
        // well.
        assertEquals("620 Ks", text(transferDetail, R.id.txt_balanceTransfer_detail_closing_balance));

        select(screen, 0);
        // Four statement rows (welcome bonus, top-up, purchase, transfer), with the transfer as
        // the newest at index 0.
        Intent statement = tapFirstRow(screen, list(screen, StatementFragment.class, R.id.statementrecyclerView, 4), R.id.ll_item_list);
        StatementDetailActivity statementDetail = Robolectric.buildActivity(StatementDetailActivity.class, statement).setup().get();
        assertEquals("-500 Ks", text(statementDetail, R.id.txt_statement_detail_amount));
        assertEquals("620 Ks", text(statementDetail, R.id.txt_statement_detail_closing_balance));
        assertEquals("Transfer to Aung Aung (09250000001)", text(statementDetail, R.id.txt_statement_detail_description));
    }

    @Test
    public void cashInDetailsShowTheRowsClosingBalanceAndApproval() {
        UserSession user = signIn("Thida", "09420000005", PIN);
        // The user asks for a 20,000 cash-in, which stays pending until the agent approves it
        // below.
        WalletApi.addCashIn(user.getUserId(), "1", 20000, PIN);
        UserSession agent = signIn("Aung Aung", "09250000001", "111111");
        // After the agent signs in, the first pending customer request in the returned page is the
        // one just made, and it is approved by its transaction code.
        WalletApi.approveCashIn(WalletApi.getCashInRequests(0, agent.getUserId(), "Customer CashIn", "pending", 1, 0).getData().get(0).getTransactionCode());
        // The agent then makes and cancels a cash-in of their own, giving the agent two rows: the
        // cancelled one (newest) and the approved customer one.
        WalletApi.addCashIn(agent.getUserId(), null, 50000, "111111");
        WalletApi.cancelCashIn(WalletApi.getPendingCashIn(agent.getUserId(), false).getTransactionCode());
        TransactionActivity agentScreen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        select(agentScreen, 3);
        Intent own = tapFirstRow(agentScreen, list(agentScreen, CashInTransactionFragment.class, R.id.cash_in_recycler, 2), R.id.ll_item_list);
        TransactionDetailActivity ownDetail = Robolectric.buildActivity(TransactionDetailActivity.class, own).setup().get();
        assertEquals("Canceled", text(ownDetail, R.id.txt_cashin_detail));
        // 1,000,000 − 20,000 given out for the approved customer cash-in = 980,000. A cancelled
        // row shows no approval date.
        assertEquals("980,000 Ks", text(ownDetail, R.id.cash_in_detail_closing_balance));
        assertEquals(View.GONE, ownDetail.findViewById(R.id.ll_approval_date).getVisibility());

        // Signing in again switches the session back to the user, so the next screen lists the
        // user's cash-ins.
        signIn("Thida", "09420000005", PIN);
        // A second request of 15,000 stays pending and becomes the user's newest row, pushing the
        // approved one to index 1.
        WalletApi.addCashIn(user.getUserId(), "2", 15000, PIN);
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        select(screen, 3);
        ViewGroup rows = list(screen, CashInTransactionFragment.class, R.id.cash_in_recycler, 2);
        // The row at index 1 is tapped directly, because tapFirstRow only taps index 0.
        rows.getChildAt(1).findViewById(R.id.ll_item_list).performClick();
        TransactionDetailActivity approved = Robolectric.buildActivity(TransactionDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("20,000 Ks", text(approved, R.id.cash_in_detail_amount));
        // 5,000 + 20,000 = 25,000. The pending 15,000 has not changed the balance.
        assertEquals("25,000 Ks", text(approved, R.id.cash_in_detail_closing_balance));
        assertEquals(View.VISIBLE, approved.findViewById(R.id.ll_approval_date).getVisibility());
        // The earlier Intent was already taken off the queue, so this tap's Intent is the next one
        // read.
        TransactionDetailActivity pending = Robolectric.buildActivity(TransactionDetailActivity.class, tapFirstRow(screen, rows, R.id.ll_item_list)).setup().get();
        assertEquals("Pending", text(pending, R.id.txt_cashin_detail));
        assertEquals(View.GONE, pending.findViewById(R.id.ll_approval_date).getVisibility());
    }

    @Test
    public void pendingPurchaseIsCancelledAndRefunded() {
        UserSession user = spend();
        // The selectedTab extra opens the purchases page directly, without calling select.
        Intent purchases = new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class).putExtra("selectedTab", 2);
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class, purchases).setup().get();
        Intent row = tapFirstRow(screen, list(screen, PurchaseFragment.class, R.id.recyclerView, 1), R.id.rl_purchase);
        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class, row).setup().get();
        // The cancel button opens a confirmation dialog, and the cancel runs only once that
        // dialog's OK is clicked.
        detail.findViewById(R.id.btn_discuss).performClick();
        clickInDialog(R.id.btn_user_cash_in_ok);
        // The result dialog appears only after the server replies, so it is awaited rather than
        // read at once.
        waitFor(() -> shownDialogWith(R.id.txt_result_title) != null);
        assertEquals("Order cancelled", text(shownDialogWith(R.id.txt_result_title), R.id.txt_result_title));
        // 620 + the 2,910 the purchase took = 3,530, so the whole charge came back.
        assertEquals(3530, WalletApi.getBalance(user.getUniqueDeviceKey()).getBalance());

        clickInDialog(R.id.btn_result_finish);
        // Finishing the result dialog starts the history screen again in a new task. The screen
        // built from that Intent opens on the purchases tab and lists the purchase as cancelled.
        Intent afterCancel = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, afterCancel.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        TransactionActivity again = Robolectric.buildActivity(TransactionActivity.class, afterCancel).setup().get();
        assertEquals("cancelled", text(list(again, PurchaseFragment.class, R.id.recyclerView, 1).getChildAt(0), R.id.txt_order_status));
    }

    /** Shares the receipt of this detail screen and checks the screenshot reaches the share intent through the provider. */
    private static void assertSharesScreenshot(Class<? extends Activity> type, Intent row) {
        Activity detail = Robolectric.buildActivity(type, row).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_camera);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The screen's class name is the failure message, so a failing assertion names the detail
        // screen. A null chooser compares as null instead of throwing.
        assertEquals(type.getSimpleName(), Intent.ACTION_CHOOSER, chooser == null ? null : chooser.getAction());
        // The chooser wraps the actual send Intent, which carries the type and the image stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type.getSimpleName(), "image/png", send.getType());
        Uri screenshot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot must be served through the app's own content provider authority, not as a
        // raw file path.
        assertEquals("com.evlelio.tamantaw.provider", screenshot.getAuthority());
        try (Cursor file = detail.getContentResolver().query(screenshot, null, null, null, null)) {
            // Querying the URI through the provider and finding a SIZE above zero proves the
            // screenshot file was written and can be read.
            assertTrue(file.moveToFirst() && file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void detailScreensShareAScreenshotOfTheReceipt() {
        spend();
        // Storage permissions are granted up front, because the test does not answer any
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        assertSharesScreenshot(TransactionDetailActivity.class, tapFirstRow(screen, list(screen, TopupListFragment.class, R.id.recyclerView, 1), R.id.ll_item_list));
        select(screen, 2);
        assertSharesScreenshot(PurchaseDetailActivity.class, tapFirstRow(screen, list(screen, PurchaseFragment.class, R.id.recyclerView, 1), R.id.rl_purchase));
        select(screen, 4);
        assertSharesScreenshot(BalanceTransferTransDetailActivity.class, tapFirstRow(screen, list(screen, BalanceTransferFragment.class, R.id.recyclerView, 1), R.id.ll_item_list));
        select(screen, 0);
        assertSharesScreenshot(StatementDetailActivity.class, tapFirstRow(screen, list(screen, StatementFragment.class, R.id.statementrecyclerView, 4), R.id.ll_item_list));
    }

    private static void assertStartsHomeInAClearedTask(Intent next) {
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The mask checks that both flags are set and ignores any others the Intent carries.
        int clearTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(clearTask, next.getFlags() & clearTask);
    }

    @Test
    public void backAndHomeGoHomeOnlyWhenToActivityIsGiven() {
        signIn("Thida", "09420000005", PIN);
        Intent afterTransfer = new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class)
                .putExtra("selectedTab", 4).putExtra("toActivity", "goHome");
        TransactionActivity toHome = Robolectric.buildActivity(TransactionActivity.class, afterTransfer).setup().get();
        // With toActivity set to goHome, both back and the toolbar's up item must start Home in a
        // cleared new task.
        toHome.onBackPressed();
        assertStartsHomeInAClearedTask(shadowOf(toHome).getNextStartedActivity());
        shadowOf(toHome).clickMenuItem(android.R.id.home);
        assertStartsHomeInAClearedTask(shadowOf(toHome).getNextStartedActivity());

        TransactionActivity plain = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        // Without the extra, back only finishes the screen.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        // A fresh screen is built because the previous one is already finishing after back.
        TransactionActivity plainHome = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        shadowOf(plainHome).clickMenuItem(android.R.id.home);
        assertTrue(plainHome.isFinishing());
        // Up without the extra finishes the screen and starts nothing, not even Home.
        assertNull(shadowOf(plainHome).getNextStartedActivity());
    }
}
