/*
 * Checks the top-up screens against the wallet server. The tabbed container's e-load and transfer
 * fragments confirm in an AlertDialog, while TopupActivity passes its choice by intent to
 * ConfirmTopupActivity and then ResultActivity. Each test signs in a new phone so
 * WalletApi.session starts at 5000. It then drives a form and checks the confirm text, the result
 * title, the session balance and the history the server records. Tests clear
 * WalletApi.topUpDenominations so TopupActivity must fetch its operators again. Some point
 * wallet.server at a local socket to hold the request or to find nothing bound.
 */
package com.evlelio.tamantaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evlelio.tamantaw.activities.ConfirmTopupActivity;
import com.evlelio.tamantaw.activities.ELoadTopUpFragment;
import com.evlelio.tamantaw.activities.ResultActivity;
import com.evlelio.tamantaw.activities.TopUpTabContainerActivity;
import com.evlelio.tamantaw.activities.TopupActivity;
import com.evlelio.tamantaw.activities.TransferTopUpFragment;

import api.WalletApi;
import app.wallet.core.model.Transaction;
import app.wallet.core.model.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class TopUpTest extends ServerTest {

    /**
     * Returns the view of the first fragment of the type that already has one. It stays null until
     * that fragment creates its view, which is why tests wait on it.
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String text(AlertDialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A null result, rather than an exception, lets waitFor poll until the latest dialog is
        // the one holding the id.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void eLoadTopUpPaysFromTheBalance() {
        // The phone is new to each test's server, so signIn registers it and the balance starts at
        // 5000.
        UserSession user = signIn("Mya Mya", "09420000011", "123456");
        TopUpTabContainerActivity screen = Robolectric.buildActivity(TopUpTabContainerActivity.class).setup().get();
        waitFor(() -> page(screen, ELoadTopUpFragment.class) != null);
        View eload = page(screen, ELoadTopUpFragment.class);

        ((EditText) eload.findViewById(R.id.edt_mobile)).setText("09791234567");
        GridView amounts = eload.findViewById(R.id.gridView);
        // Position 1 here is the amount recorded as 3000, with a net charge of 2,910 Ks. Trace:
        // 5000 - 2910 leaves 2090 in the session.
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        eload.findViewById(R.id.btn_submit).performClick();
        // The confirm dialog is read straight after the click with no wait, so it is the latest
        // AlertDialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("09791234567", text(confirm, R.id.txt_tp_phone_no));
        assertEquals("2,910 Ks", text(confirm, R.id.txt_tp_confirm_net_amount));
        confirm.findViewById(R.id.loading_btn_confirm).performClick();

        waitFor(() -> text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_title) != null);
        assertEquals("Top-up successful", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_title));
        assertEquals(5000 - 2910, WalletApi.session.getBalance());
        // This user's only top-up is the first entry of history page 1, with 20 entries per page.
        Transaction topUp = WalletApi.getTopUpHistory(user.getUserId(), 1, 20).getData().get(0);
        assertEquals(3000, topUp.getAmount());
        assertEquals("09791234567", topUp.getTargetPhoneNumber());
    }

    @Test
    public void transferTopUpUsesTheTelcoRates() {
        UserSession user = signIn("Mya Mya", "09420000011", "123456");
        TopUpTabContainerActivity screen = Robolectric.buildActivity(TopUpTabContainerActivity.class).setup().get();
        waitFor(() -> page(screen, TransferTopUpFragment.class) != null);
        View transfer = page(screen, TransferTopUpFragment.class);

        ((EditText) transfer.findViewById(R.id.edt_mobile)).setText("09251234567");
        GridView amounts = transfer.findViewById(R.id.gridView);
        // For this transfer, position 1 costs 1,960 Ks net, so the balance becomes 5000 - 1960 =
        // 3040. Its history entry records type "transfer" and operator id 6.
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        transfer.findViewById(R.id.btn_submit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1,960 Ks", text(confirm, R.id.txt_tp_confirm_net_amount));
        confirm.findViewById(R.id.loading_btn_confirm).performClick();

        waitFor(() -> text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_title) != null);
        assertEquals("Top-up successful", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_title));
        assertEquals(5000 - 1960, WalletApi.session.getBalance());
        Transaction topUp = WalletApi.getTopUpHistory(user.getUserId(), 1, 20).getData().get(0);
        assertEquals("transfer", topUp.getTopUpType());
        assertEquals(6, topUp.getOperatorId());
    }

    @Test
    public void topUpRefusesNoNumberAndAnAmountAboveTheBalance() {
        signIn("Mya Mya", "09420000011", "123456");
        TopUpTabContainerActivity screen = Robolectric.buildActivity(TopUpTabContainerActivity.class).setup().get();
        waitFor(() -> page(screen, ELoadTopUpFragment.class) != null);
        View eload = page(screen, ELoadTopUpFragment.class);

        // Submitting without a number shows the custom alert, not the confirm dialog.
        eload.findViewById(R.id.btn_submit).performClick();
        assertEquals("Phone number is required !", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.custom_alert_title));

        ((EditText) eload.findViewById(R.id.edt_mobile)).setText("09251234567");
        GridView amounts = eload.findViewById(R.id.gridView);
        // The amount at position 3 is refused only after confirming. The session balance stays at
        // 5000.
        amounts.performItemClick(amounts.getChildAt(3), 3, 3);
        eload.findViewById(R.id.btn_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.loading_btn_confirm).performClick();
        waitFor(() -> text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_error_title) != null);
        assertEquals("Insufficient balance", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_error_title));
        assertEquals(5000, WalletApi.session.getBalance());
    }

    /** Answers the one request held on this socket with the wallet server's reply to it. */
    private static void answer(ServerSocket held, String walletServer) throws Exception {
        // Accepts a single connection and takes the path from the request line, the second
        // space-separated token. It skips the headers up to the blank line, then fetches that path
        // from the wallet server. Whatever comes back is written as a 200 reply with
        // Content-Length set and the connection closed.
        try (Socket request = held.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
            String path = in.readLine().split(" ")[1];
            while (!in.readLine().isEmpty()) {
                // the request's headers
            }
            byte[] body = new URL(walletServer + path).openStream().readAllBytes();
            OutputStream out = request.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
        }
    }

    @Test
    public void topupScreenLoadsItsOperatorsAndConfirmsOnItsOwnScreen() throws Exception {
        signIn("Mya Mya", "09420000011", "123456");
        // Nothing has loaded the operators yet, and the server holds its reply until setup() has returned.
        WalletApi.topUpDenominations = null;
        String walletServer = System.getProperty("wallet.server");
        TopupActivity form;
        // The socket is bound on loopback with a backlog of 5, so the activity's request connects
        // but gets no answer until answer() accepts it.
        try (ServerSocket held = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("wallet.server", "http://127.0.0.1:" + held.getLocalPort());
            form = Robolectric.buildActivity(TopupActivity.class).setup().get();
            // Requests made during setup go to the held socket. Restoring the property right away
            // sends every later call straight to the server.
            System.setProperty("wallet.server", walletServer);
            // Until the held reply arrives, the operator images stay hidden.
            assertFalse(form.findViewById(R.id.img_mpt).isShown());
            // This blocks in accept until the activity's request arrives, then relays the server's
            // reply to it.
            answer(held, walletServer);
        }
        waitFor(() -> form.findViewById(R.id.img_mpt).isShown());
        form.findViewById(R.id.img_mpt).performClick();
        GridView amounts = form.findViewById(R.id.gridView);
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        ((EditText) form.findViewById(R.id.edt_mobile)).setText("09251234567");
        form.findViewById(R.id.btn_submit).performClick();

        // Submitting starts ConfirmTopupActivity at once, so no wait is needed before reading the
        // intent.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ConfirmTopupActivity.class.getName(), next.getComponent().getClassName());
        ConfirmTopupActivity confirm = Robolectric.buildActivity(ConfirmTopupActivity.class, next).setup().get();
        assertEquals("1,960 Ks", ((TextView) confirm.findViewById(R.id.txt_tp_confirm_net_amount)).getText().toString());
        confirm.findViewById(R.id.loading_btn_confirm).performClick();

        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent result = shadowOf(confirm).getNextStartedActivity();
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("Top-up successful", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        // The result screen joins the top-up type and the operator, giving "transfer , mpt".
        assertEquals("transfer , mpt", ((TextView) shown.findViewById(R.id.txt_provider_type)).getText().toString());
        assertEquals(5000 - 1960, WalletApi.session.getBalance());
    }

    /** The top-up form with its operators loaded, transfer shown. */
    private static TopupActivity topupForm() {
        // Clearing the cached denominations makes the form fetch its operators. The method returns
        // only once they are shown.
        WalletApi.topUpDenominations = null;
        TopupActivity form = Robolectric.buildActivity(TopupActivity.class).setup().get();
        waitFor(() -> form.findViewById(R.id.img_mpt).isShown());
        return form;
    }

    /** Types the number on a top-up page, submits, and returns the number the confirm dialog shows. */
    private static String confirmedNumber(View page, String typed) {
        ((EditText) page.findViewById(R.id.edt_mobile)).setText(typed);
        page.findViewById(R.id.btn_submit).performClick();
        return text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_tp_phone_no);
    }

    /** Types the number on the top-up form, submits, and returns what it hands the confirm screen. */
    private static Intent submitted(TopupActivity form, String typed) {
        // A null number leaves the field as the form restored it from its intent.
        if (typed != null) {
            ((EditText) form.findViewById(R.id.edt_mobile)).setText(typed);
        }
        form.findViewById(R.id.btn_submit).performClick();
        // Returns null if submitting started nothing.
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void topUpScreensTakeNumbersWithSpacesAndTheCountryCode() {
        signIn("Mya Mya", "09420000011", "123456");
        TopUpTabContainerActivity screen = Robolectric.buildActivity(TopUpTabContainerActivity.class).setup().get();
        waitFor(() -> page(screen, TransferTopUpFragment.class) != null);
        View eload = page(screen, ELoadTopUpFragment.class);
        assertEquals("09791234567", confirmedNumber(eload, "+95 9 791 234 567"));
        assertEquals("09791234567", confirmedNumber(eload, "791 234 567"));
        View transfer = page(screen, TransferTopUpFragment.class);
        assertEquals("09251234567", confirmedNumber(transfer, "+959 251 234 567"));
        assertEquals("09251234567", confirmedNumber(transfer, "251 234 567"));

        TopupActivity form = topupForm();
        Intent next = submitted(form, "+959 251 234 567");
        // The null guard makes a missing start fail as an assertion rather than as a
        // NullPointerException.
        assertEquals("09251234567", next == null ? null : next.getStringExtra("phone_number"));
        assertEquals("09251234567", submitted(form, "251 234 567").getStringExtra("phone_number"));
    }

    @Test
    public void topupFormComesBackWithTheChosenOperatorsAmounts() {
        signIn("Mya Mya", "09420000011", "123456");
        TopupActivity form = topupForm();
        // Choosing e-load, then Mytel, then position 1 should come back as the amount "2000" with
        // provider id 3.
        form.findViewById(R.id.btn_eload).performClick();
        form.findViewById(R.id.img_mytel).performClick();
        GridView amounts = form.findViewById(R.id.gridView);
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        ConfirmTopupActivity confirm = Robolectric.buildActivity(ConfirmTopupActivity.class, submitted(form, "09691234567")).setup().get();
        confirm.findViewById(R.id.loading_btn_cancel).performClick();
        // Cancelling starts a TopupActivity intent that carries the choices back to the form.
        Intent back = shadowOf(confirm).getNextStartedActivity();

        Intent again = submitted(Robolectric.buildActivity(TopupActivity.class, back).setup().get(), null);
        assertEquals("2000", again.getStringExtra("amount"));
        assertEquals(3, again.getLongExtra("provider_id", 0));
        // A position one past Mytel's four amounts falls back to the first.
        back.putExtra("amount_position", 4);
        again = submitted(Robolectric.buildActivity(TopupActivity.class, back).setup().get(), null);
        assertEquals("1000", again.getStringExtra("amount"));
        // After the fallback, the position handed on is reset to 0, with the first amount "1000".
        assertEquals(0, again.getIntExtra("amount_position", -1));
    }

    @Test
    public void topUpScreensShowTheServiceAlertWhenTheServerCannotBeReached() throws Exception {
        signIn("Mya Mya", "09420000011", "123456");
        // The port is bound only long enough to learn it. On leaving the block nothing is bound
        // there, so both screens fail to reach a server.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("wallet.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        TopUpTabContainerActivity screen = Robolectric.buildActivity(TopUpTabContainerActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.ll_alert_service).isShown());
        // Cleared so the form must make its own request instead of reusing denominations.
        WalletApi.topUpDenominations = null;
        TopupActivity form = Robolectric.buildActivity(TopupActivity.class).setup().get();
        waitFor(() -> form.findViewById(R.id.ll_alert_service).isShown());
    }

    @Test
    public void contactIconAsksForThePermissionAgainAfterADenial() {
        signIn("Mya Mya", "09420000011", "123456");
        // Denied once: the system now reports that a rationale is due.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        TopUpTabContainerActivity screen = Robolectric.buildActivity(TopUpTabContainerActivity.class).setup().get();
        waitFor(() -> page(screen, TransferTopUpFragment.class) != null);
        page(screen, ELoadTopUpFragment.class).findViewById(R.id.img_contact).performClick();
        // Even with a rationale due, the e-load contact icon still requests the permission.
        ShadowActivity.PermissionsRequest eloadRequest = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(eloadRequest);
        page(screen, TransferTopUpFragment.class).findViewById(R.id.img_contact).performClick();
        // The transfer icon makes a request of its own, so the last request is a new object.
        assertNotSame(eloadRequest, shadowOf(screen).getLastRequestedPermission());

        TopupActivity form = topupForm();
        form.findViewById(R.id.img_contact).performClick();
        // The top-up form's contact icon must also request the permission.
        assertNotNull(shadowOf(form).getLastRequestedPermission());
    }
}
