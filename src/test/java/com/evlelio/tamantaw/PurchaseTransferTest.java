/*
 * Drives the wallet's purchase and balance-transfer screens under Robolectric against the test
 * server from ServerTest, then checks both what the screens show and what WalletApi reports
 * afterwards. The helpers chain the usual path. openFirstProduct starts PurchaseActivity, waits
 * for its list, clicks the first product and builds ProductDetailActivity from the recorded
 * intent. order picks a variant and submits, and confirm fills the PIN dialog and reads the next
 * dialog's title. Every dialog is read through ShadowAlertDialog.getLatestAlertDialog, so each
 * assert sees only the newest dialog and must directly follow the click that opened it.
 */
package com.evlelio.tamantaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evlelio.tamantaw.activities.BalanceTransferCheckActivity;
import com.evlelio.tamantaw.activities.BalanceTransferCreateActivity;
import com.evlelio.tamantaw.activities.ProductDetailActivity;
import com.evlelio.tamantaw.activities.PurchaseActivity;
import com.evlelio.tamantaw.activities.TransactionActivity;


import api.WalletApi;
import app.wallet.core.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PurchaseTransferTest extends ServerTest {

    /**
     * Returns null instead of throwing when no dialog exists yet or the dialog lacks this view, so
     * it works as a waitFor condition that keeps polling until the awaited layout is the latest
     * dialog.
     */
    private static String text(AlertDialog dialog, int id) {
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Opens Home's Purchase screen, taps the first product of the first category and returns its detail screen. */
    private ProductDetailActivity openFirstProduct(String processingMethod) {
        // The processingMethod extra chooses which products appear: the tests get an MPT product
        // first with "manual" and an MLBB product with "api".
        Intent home = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra("processingMethod", processingMethod);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, home).setup().get();
        ViewGroup categories = purchase.findViewById(R.id.rv_purchase);
        // Categories load in the background, so the view tree is walked only once the first row
        // exists.
        waitFor(() -> categories.getChildCount() > 0);
        // The grid is reached by position: the second child of the first child of a category row,
        // so a change to the row layout breaks this cast.
        GridView products = (GridView) ((ViewGroup) ((ViewGroup) categories.getChildAt(0)).getChildAt(0)).getChildAt(1);
        waitFor(() -> products.getChildCount() > 0);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View grid = ((ViewGroup) ((ViewGroup) categories.getChildAt(i)).getChildAt(0)).getChildAt(1);
            // getGlobalVisibleRect returns false for a view with no visible area, so this catches
            // any category whose grid collapsed to nothing, not only the first.
            assertTrue("the products of category " + i + " are on screen", grid.getGlobalVisibleRect(new Rect()));
        }
        products.getChildAt(0).findViewById(R.id.product_image).performClick();
        // The click only records the intent, because Robolectric starts no activity by itself, so
        // the detail screen is built here from that intent.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ProductDetailActivity screen = Robolectric.buildActivity(ProductDetailActivity.class, detail).setup().get();
        ListView variants = screen.findViewById(R.id.product_detail_recycler_view);
        // Variants arrive asynchronously, and until the adapter is set order would find no child
        // to click.
        waitFor(() -> variants.getAdapter() != null);
        return screen;
    }

    /** Picks a variant, fills the field with this value and submits the order. */
    private static void order(ProductDetailActivity screen, int variant, int fieldId, String value) {
        ListView variants = screen.findViewById(R.id.product_detail_recycler_view);
        // The position also serves as the row id, and the item view comes from the visible
        // children, so the chosen variant must be on screen.
        variants.performItemClick(variants.getChildAt(variant), variant, variant);
        ((EditText) screen.findViewById(fieldId)).setText(value);
        screen.findViewById(R.id.btn_submit_order).performClick();
    }

    /** Types the PIN into the open PIN dialog, confirms and returns the answer dialog's title. */
    private static String confirm(String pin, int titleId) {
        // Read before typing, so this is the PIN dialog that the preceding submit click opened;
        // confirm only works right after such a click.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.firstPinView)).setText(pin);
        ask.findViewById(R.id.pin_alert_ok).performClick();
        // The PIN check answers asynchronously, and polling on titleId also tells success
        // (txt_result_title) from failure (txt_result_error_title), since only the awaited layout
        // contains that view.
        waitFor(() -> text(ShadowAlertDialog.getLatestAlertDialog(), titleId) != null);
        return text(ShadowAlertDialog.getLatestAlertDialog(), titleId);
    }

    @Test
    public void purchaseBuysAProductAndShowsTheOrder() {
        // The balance asserts below show this user starting every test at 5000 Ks.
        UserSession user = signIn("Mya Mya", "09420000011", "123456");
        ProductDetailActivity screen = openFirstProduct("manual");
        assertEquals("MPT", ((TextView) screen.findViewById(R.id.txt_group)).getText().toString());
        assertEquals(R.drawable.mpt, shadowOf(((ImageView) screen.findViewById(R.id.img_product_detail)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.til_target_phone_number).getVisibility());

        order(screen, 0, R.id.edt_phone_number, "09251234567");
        // The PIN dialog shows the variant's price of 3,000 Ks, while the balance below drops by
        // only 2,910.
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog(), R.id.pin_alert_title).contains("( 3,000 Ks )"));
        assertEquals("Order placed", confirm("123456", R.id.txt_result_title));
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_message).contains("Order PO"));
        // 5000 - 2910 leaves 2090 Ks.
        assertEquals(5000 - 2910, WalletApi.getBalance(user.getUniqueDeviceKey()).getBalance());
        // The stored order keeps the typed phone number as its payment target.
        assertEquals("09251234567", WalletApi.getPurchaseHistory(user.getUserId(), 1).getData().get(0).getPaymentTarget());
    }

    @Test
    public void giftCardRefusesAnEmptyAccountAWrongPinAndAnAmountAboveTheBalance() {
        UserSession user = signIn("Mya Mya", "09420000011", "123456");
        ProductDetailActivity screen = openFirstProduct("api");
        // The api method leads to a game product that asks for account and zone ids rather than a
        // phone number.
        assertEquals("MLBB", ((TextView) screen.findViewById(R.id.txt_group)).getText().toString());

        // An empty account id is refused on the screen, with the plain alert layout and before any
        // PIN dialog.
        order(screen, 0, R.id.edt_account_id, "");
        assertEquals("Account ID is required !", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.custom_alert_title));
        ((EditText) screen.findViewById(R.id.edt_zone_id)).setText("2001");
        order(screen, 0, R.id.edt_account_id, "12345678");
        assertEquals("Wrong PIN", confirm("654321", R.id.txt_result_error_title));
        order(screen, 0, R.id.edt_account_id, "12345678");
        // A PIN that is right still fails because the product costs more than the 5000 Ks balance.
        assertEquals("Insufficient balance", confirm("123456", R.id.txt_result_error_title));
        // Neither refusal charged anything.
        assertEquals(5000, WalletApi.getBalance(user.getUniqueDeviceKey()).getBalance());
    }

    @Test
    public void balanceTransferMovesMoneyToTheCheckedAccount() {
        signIn("Mya Mya", "09420000011", "123456");
        BalanceTransferCheckActivity check = Robolectric.buildActivity(BalanceTransferCheckActivity.class).setup().get();
        ((EditText) check.findViewById(R.id.edt_balance_transfer_phone)).setText("09790000002");
        check.findViewById(R.id.btn_continue).performClick();
        // The lookup goes to the server, so the next screen is awaited with peek, which leaves the
        // intent queued for getNextStartedActivity below.
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        BalanceTransferCreateActivity create = Robolectric.buildActivity(BalanceTransferCreateActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        assertEquals("Su Su", ((TextView) create.findViewById(R.id.txt_target_user_name)).getText().toString());
        // The target phone is shown with a "Ph-" prefix.
        assertEquals("Ph-09790000002", ((TextView) create.findViewById(R.id.txt_target_phone)).getText().toString());

        ((EditText) create.findViewById(R.id.edt_transfer_amount)).setText("1000");
        create.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Transfer successful", confirm("123456", R.id.txt_result_title));
        // The finish button of the result dialog leads to the transaction history.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_result_finish).performClick();
        Intent history = shadowOf(create).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), history.getComponent().getClassName());
        TransactionActivity transactions = Robolectric.buildActivity(TransactionActivity.class, history).setup().get();
        // The history opens on pager page index 4.
        assertEquals(4, ((ViewPager) transactions.findViewById(R.id.viewpager)).getCurrentItem());

        // Unlike a purchase, the transfer takes exactly the amount: 5000 - 1000 = 4000.
        assertEquals(4000, WalletApi.getBalance(WalletApi.session.getKey()).getBalance());
        // This comes last because it signs in as the receiver, whose 301000 is 300000 before the
        // transfer plus the 1000 sent.
        assertEquals(301000, signIn("Su Su", "09790000002", "222222").getBalance());
    }

    @Test
    public void balanceTransferRefusesAnEmptyOrUnknownPhoneAWrongPinAndAnAmountAboveTheBalance() {
        signIn("Mya Mya", "09420000011", "123456");
        BalanceTransferCheckActivity check = Robolectric.buildActivity(BalanceTransferCheckActivity.class).setup().get();
        // With the phone field empty, the screen refuses before any server call.
        check.findViewById(R.id.btn_continue).performClick();
        assertEquals("Phone number is required !", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.custom_alert_title));
        ((EditText) check.findViewById(R.id.edt_balance_transfer_phone)).setText("09790000999");
        check.findViewById(R.id.btn_continue).performClick();
        // An unknown number is refused only after the server answers, so the result dialog is
        // awaited.
        waitFor(() -> text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_error_title) != null);
        assertEquals("Unknown phone number", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_error_title));

        // Builds the create screen directly with the targetPhone and targetUserName extras,
        // skipping the lookup tested above.
        Intent target = new Intent(check, BalanceTransferCreateActivity.class).putExtra("targetPhone", "09790000002").putExtra("targetUserName", "Su Su");
        BalanceTransferCreateActivity create = Robolectric.buildActivity(BalanceTransferCreateActivity.class, target).setup().get();
        ((EditText) create.findViewById(R.id.edt_transfer_amount)).setText("1000");
        create.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Wrong PIN", confirm("654321", R.id.txt_result_error_title));
        ((EditText) create.findViewById(R.id.edt_transfer_amount)).setText("6000");
        create.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Insufficient balance", confirm("123456", R.id.txt_result_error_title));
        // Neither refused transfer moved money.
        assertEquals(5000, WalletApi.getBalance(WalletApi.session.getKey()).getBalance());
    }

    @Test
    public void purchaseScreenClosedWhileLoadingDropsItsDialogAndItsLoad() {
        signIn("Mya Mya", "09420000011", "123456");
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work is queued rather than run, so the load is still pending when the screen
        // is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent home = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra("processingMethod", "manual");
        ActivityController<PurchaseActivity> purchase = Robolectric.buildActivity(PurchaseActivity.class, home).setup();
        // The loading dialog that setup opened while the load waits.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        purchase.destroy();
        assertFalse("the loading dialog is dismissed with its screen", loading.isShowing());
        // The load finishes only now, after its screen is gone, and idling the main looper
        // delivers its result.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The late result added no rows to the destroyed screen.
        assertEquals(0, ((ViewGroup) purchase.get().findViewById(R.id.rv_purchase)).getChildCount());
    }

    @Test
    public void transferAmountBeyondTheNumberRangeIsRefused() {
        signIn("Mya Mya", "09420000011", "123456");
        Intent target = new Intent(RuntimeEnvironment.getApplication(), BalanceTransferCreateActivity.class).putExtra("targetPhone", "09790000002").putExtra("targetUserName", "Su Su");
        BalanceTransferCreateActivity create = Robolectric.buildActivity(BalanceTransferCreateActivity.class, target).setup().get();
        ((EditText) create.findViewById(R.id.edt_transfer_amount)).setText("99999999999999999999");
        create.findViewById(R.id.btn_transfer).performClick();
        // The out-of-range amount ends in the on-screen alert, not a crash or a PIN dialog.
        assertEquals("Invalid amount !", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.custom_alert_title));
    }

    @Test
    public void contactButtonAsksForContactsAgainAfterTheUserDeniedThem() {
        signIn("Mya Mya", "09420000011", "123456");
        BalanceTransferCheckActivity check = Robolectric.buildActivity(BalanceTransferCheckActivity.class).setup().get();
        // What the platform answers once the user has denied the permission.
        shadowOf(check.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // The contact button asks for READ_CONTACTS again even though a rationale is due.
        check.findViewById(R.id.img_balance_transfer_contact).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(check).getLastRequestedPermission();
        // A missing request gives null here, so the test fails on the assert rather than throwing
        // a NullPointerException.
        assertEquals(Manifest.permission.READ_CONTACTS, ask == null ? null : ask.requestedPermissions[0]);
    }
}
