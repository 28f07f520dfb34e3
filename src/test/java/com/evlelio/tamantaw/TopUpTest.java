package com.evlelio.tamantaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowAlertDialog;

public class TopUpTest extends ServerTest {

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
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void eLoadTopUpPaysFromTheBalance() {
        UserSession user = signIn("Mya Mya", "09420000011", "123456");
        TopUpTabContainerActivity screen = Robolectric.buildActivity(TopUpTabContainerActivity.class).setup().get();
        waitFor(() -> page(screen, ELoadTopUpFragment.class) != null);
        View eload = page(screen, ELoadTopUpFragment.class);

        ((EditText) eload.findViewById(R.id.edt_mobile)).setText("09791234567");
        GridView amounts = eload.findViewById(R.id.gridView);
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        eload.findViewById(R.id.btn_submit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("09791234567", text(confirm, R.id.txt_tp_phone_no));
        assertEquals("2,910 Ks", text(confirm, R.id.txt_tp_confirm_net_amount));
        confirm.findViewById(R.id.loading_btn_confirm).performClick();

        waitFor(() -> text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_title) != null);
        assertEquals("Top-up successful", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_title));
        assertEquals(5000 - 2910, WalletApi.session.getBalance());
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

        eload.findViewById(R.id.btn_submit).performClick();
        assertEquals("Phone number is required !", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.custom_alert_title));

        ((EditText) eload.findViewById(R.id.edt_mobile)).setText("09251234567");
        GridView amounts = eload.findViewById(R.id.gridView);
        amounts.performItemClick(amounts.getChildAt(3), 3, 3);
        eload.findViewById(R.id.btn_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.loading_btn_confirm).performClick();
        waitFor(() -> text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_error_title) != null);
        assertEquals("Insufficient balance", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_result_error_title));
        assertEquals(5000, WalletApi.session.getBalance());
    }

    /** Answers the one request held on this socket with the wallet server's reply to it. */
    private static void answer(ServerSocket held, String walletServer) throws Exception {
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
        try (ServerSocket held = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("wallet.server", "http://127.0.0.1:" + held.getLocalPort());
            form = Robolectric.buildActivity(TopupActivity.class).setup().get();
            System.setProperty("wallet.server", walletServer);
            assertFalse(form.findViewById(R.id.img_mpt).isShown());
            answer(held, walletServer);
        }
        waitFor(() -> form.findViewById(R.id.img_mpt).isShown());
        form.findViewById(R.id.img_mpt).performClick();
        GridView amounts = form.findViewById(R.id.gridView);
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        ((EditText) form.findViewById(R.id.edt_mobile)).setText("09251234567");
        form.findViewById(R.id.btn_submit).performClick();

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ConfirmTopupActivity.class.getName(), next.getComponent().getClassName());
        ConfirmTopupActivity confirm = Robolectric.buildActivity(ConfirmTopupActivity.class, next).setup().get();
        assertEquals("1,960 Ks", ((TextView) confirm.findViewById(R.id.txt_tp_confirm_net_amount)).getText().toString());
        confirm.findViewById(R.id.loading_btn_confirm).performClick();

        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent result = shadowOf(confirm).getNextStartedActivity();
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("Top-up successful", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("transfer , mpt", ((TextView) shown.findViewById(R.id.txt_provider_type)).getText().toString());
        assertEquals(5000 - 1960, WalletApi.session.getBalance());
    }
}
