/*
 * Robolectric tests of cash-in from both sides against the test wallet server. A user asks an
 * agent for cash through CashInActivity, and an agent approves or rejects requests in
 * AgentCashInActivity. Setup steps call WalletApi directly, the screens are driven through their
 * buttons and dialogs, and results are checked both on screen and with balance or pending-request
 * queries. One helper restarts the server with a larger agent catalog.
 */
package com.evlelio.tamantaw;

import static com.evlelio.tamantaw.Screens.clickInDialog;
import static com.evlelio.tamantaw.Screens.row;
import static com.evlelio.tamantaw.Screens.shownDialogWith;
import static com.evlelio.tamantaw.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.evlelio.tamantaw.activities.AgentCashInActivity;
import com.evlelio.tamantaw.activities.CashInActivity;
import com.evlelio.tamantaw.activities.TransactionActivity;

import api.WalletApi;
import app.wallet.core.model.UserSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import walletserver.WalletServer;

/**
 * Cash-in tests on ServerTest, whose server holds the seeded agents and users that these tests
 * sign in as.
 */
public class CashInTest extends ServerTest {

    /** Waits until the agents are in the spinner, then picks the one with this name. */
    private static void pickAgent(CashInActivity screen, String name) {
        Spinner agents = screen.findViewById(R.id.sp_searchable);
        // The seeded catalog has two agents, so the wait ends only once the spinner holds both.
        waitFor(() -> agents.getAdapter() != null && agents.getAdapter().getCount() == 2);
        for (int i = 0; i < agents.getAdapter().getCount(); i++) {
            // When several entries share the name, the last match stays selected.
            if (agents.getAdapter().getItem(i).equals(name)) {
                agents.setSelection(i);
            }
        }
    }

    /** Waits for the dialog that shows a result (or an error) and returns it. */
    private static Dialog result(int titleId) {
        // The result dialog appears only after the background request returns, so the test polls
        // for it.
        waitFor(() -> shownDialogWith(titleId) != null);
        return shownDialogWith(titleId);
    }

    @Test
    public void userRequestsCashInFromAnAgentAndCancelsIt() {
        UserSession user = signIn("Mya Mya", "09420000001", "135790");
        // For a user account the home entry "Cash-In" starts CashInActivity; for an agent it
        // starts AgentCashInActivity, as checked below.
        Intent next = Screens.openFromHome("Cash-In");
        assertEquals(CashInActivity.class.getName(), next.getComponent().getClassName());
        CashInActivity screen = Robolectric.buildActivity(CashInActivity.class, next).setup().get();
        pickAgent(screen, "Aung Aung");
        ((EditText) screen.findViewById(R.id.edt_cashin_amount)).setText("20000");
        screen.findViewById(R.id.btn_request).performClick();
        clickInDialog(R.id.btn_user_cash_in_ok);
        Dialog sent = result(R.id.txt_result_title);
        assertEquals("Request sent", text(sent, R.id.txt_result_title));
        sent.findViewById(R.id.btn_result_finish).performClick();

        // Finishing the result starts CashInActivity again, which now shows the pending request
        // instead of the form.
        CashInActivity pending = Robolectric.buildActivity(CashInActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(() -> pending.findViewById(R.id.ll_cash_in_pending).getVisibility() == View.VISIBLE);
        // The pending card shows the agent's name, the agent's phone and the amount with a
        // thousands comma in these three views.
        assertEquals("Aung Aung", text(pending, R.id.tv_amount));
        assertEquals("09250000001", text(pending, R.id.tv_payment));
        assertEquals("20,000 Ks", text(pending, R.id.tv_account));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.ll_contact_messenger).getVisibility());

        pending.findViewById(R.id.btn_cancel).performClick();
        clickInDialog(R.id.btn_user_cash_in_ok);
        assertEquals("Request canceled", text(result(R.id.txt_result_title), R.id.txt_result_title));
        // After the cancel, the pending query returns an id of 0.
        assertEquals(0, WalletApi.getPendingCashIn(user.getUserId(), false).getId());
    }

    @Test
    public void requestNeedsAnAgentAnAmountAndTheRightPin() {
        UserSession user = signIn("Mya Mya", "09420000001", "135790");
        CashInActivity screen = Robolectric.buildActivity(CashInActivity.class).setup().get();
        // The clicks start only after the agent list loads, so the checks see a loaded spinner.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.sp_searchable)).getAdapter() != null);
        screen.findViewById(R.id.btn_request).performClick();
        // The checks come in order: agent first, then amount, then the PIN at the server.
        assertEquals("Choose agent!", text(shownDialogWith(R.id.custom_alert_title), R.id.custom_alert_title));
        clickInDialog(R.id.custom_alert_ok);

        pickAgent(screen, "Su Su");
        screen.findViewById(R.id.btn_request).performClick();
        assertEquals("Amount is required !", text(shownDialogWith(R.id.custom_alert_title), R.id.custom_alert_title));
        clickInDialog(R.id.custom_alert_ok);

        // Replaces the stored PIN, so the request carries a PIN the server refuses and the error
        // dialog shows with its own title view.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("pinNumber", "000000").commit();
        ((EditText) screen.findViewById(R.id.edt_cashin_amount)).setText("20000");
        screen.findViewById(R.id.btn_request).performClick();
        clickInDialog(R.id.btn_user_cash_in_ok);
        assertEquals("Wrong PIN", text(result(R.id.txt_result_error_title), R.id.txt_result_error_title));
        // The refused request left nothing pending.
        assertEquals(0, WalletApi.getPendingCashIn(user.getUserId(), false).getId());
    }

    @Test
    public void agentApprovesOneRequestAndRejectsAnother() {
        UserSession first = signIn("Kyaw Kyaw", "09420000002", "246801");
        // Two pending requests are made through the API, each with its own user's PIN.
        WalletApi.addCashIn(first.getUserId(), "1", 20000, "246801");
        UserSession second = signIn("Hla Hla", "09420000003", "975310");
        WalletApi.addCashIn(second.getUserId(), "1", 30000, "975310");
        UserSession agent = signIn("Aung Aung", "09250000001", "111111");

        Intent next = Screens.openFromHome("Cash-In");
        assertEquals(AgentCashInActivity.class.getName(), next.getComponent().getClassName());
        AgentCashInActivity screen = Robolectric.buildActivity(AgentCashInActivity.class, next).setup().get();
        RecyclerView requests = screen.findViewById(R.id.cash_in_recycler);
        // Waits for both tabs: two request rows in tab 0 and the bonus rate in tab 1, which
        // ViewPager already builds as the page next to the current one.
        waitFor(() -> requests.getChildCount() == 2 && "0 %".equals(text(screen, R.id.tv_bonus_rate)));
        assertEquals("0", text(screen, R.id.tv_monthly_cashin));

        row(requests, R.id.tv_requested_user_name, "Kyaw Kyaw").findViewById(R.id.btn_request_confirm).performClick();
        clickInDialog(R.id.btn_user_cash_in_ok);
        assertEquals("Request approved", text(result(R.id.txt_result_title), R.id.txt_result_title));
        // Approval moves 20000: Kyaw Kyaw goes from 5000 to 25000 and the agent ends at 980000.
        assertEquals(25000, WalletApi.getBalance(first.getUniqueDeviceKey()).getBalance());
        assertEquals(980000, WalletApi.getBalance(agent.getUniqueDeviceKey()).getBalance());

        row(requests, R.id.tv_requested_user_name, "Hla Hla").findViewById(R.id.btn_request_ignore).performClick();
        clickInDialog(R.id.btn_user_cash_in_ok);
        assertEquals("Request rejected", text(result(R.id.txt_result_title), R.id.txt_result_title));
        // Rejecting moves nothing: Hla Hla stays at 5000 and the agent stays at 980000.
        assertEquals(5000, WalletApi.getBalance(second.getUniqueDeviceKey()).getBalance());
        assertEquals(980000, WalletApi.getBalance(agent.getUniqueDeviceKey()).getBalance());

        // A fresh screen has no pending requests left and counts the approved 20,000 in the
        // monthly total.
        AgentCashInActivity again = Robolectric.buildActivity(AgentCashInActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.tv_nothing).getVisibility() == View.VISIBLE
                && "20,000".equals(text(again, R.id.tv_monthly_cashin)));
    }

    @Test
    public void cashInHistoryListsTheRequestsWithTheirStatus() {
        UserSession user = signIn("Mya Mya", "09420000001", "135790");
        WalletApi.addCashIn(user.getUserId(), "1", 20000, "135790");
        signIn("Aung Aung", "09250000001", "111111");
        // Signed in as the agent, takes the transaction code of the first pending request and
        // approves it.
        WalletApi.approveCashIn(WalletApi.getCashInRequests(0, 1, "Customer CashIn", "pending", 1, 0).getData().get(0).getTransactionCode());
        signIn("Mya Mya", "09420000001", "135790");
        // The second request, for 15000, stays pending.
        WalletApi.addCashIn(user.getUserId(), "2", 15000, "135790");

        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(3).select();
        RecyclerView rows = screen.findViewById(R.id.cash_in_recycler);
        waitFor(() -> rows.getChildCount() == 2);
        // Newest first: the pending 15,000 row sits above the approved 20,000 one.
        assertEquals("Pending", text(rows.getChildAt(0), R.id.txt_trans_id));
        assertEquals("15,000 Ks", text(rows.getChildAt(0), R.id.txt_trans_amount));
        assertEquals("Approved", text(rows.getChildAt(1), R.id.txt_trans_id));
        assertEquals("20,000 Ks", text(rows.getChildAt(1), R.id.txt_trans_amount));

        signIn("Aung Aung", "09250000001", "111111");
        TransactionActivity agentScreen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        ((TabLayout) agentScreen.findViewById(R.id.tabs)).getTabAt(3).select();
        RecyclerView agentRows = agentScreen.findViewById(R.id.cash_in_recycler);
        // The agent sees only the request it approved, with the user's name in the row.
        waitFor(() -> agentRows.getChildCount() == 1);
        assertEquals("Approved", text(agentRows.getChildAt(0), R.id.txt_trans_id));
        assertEquals("Mya Mya", text(agentRows.getChildAt(0), R.id.txt_trans_phone_no));
    }

    /** Restarts the server with two more agents after the seeded ones: a second "Aung Aung" and "Su Su Mon". */
    private void addAgentsWithLikeNames() throws Exception {
        // The running server is stopped first. The new one reads a copy of the catalog with the
        // two agents appended after the seeded ones.
        server.stop();
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")), StandardCharsets.UTF_8));
        catalog.getJSONArray("agents")
                .put(new JSONObject().put("name", "Aung Aung").put("phoneNumber", "09250000003").put("pin", "333333"))
                .put(new JSONObject().put("name", "Su Su Mon").put("phoneNumber", "09250000004").put("pin", "444444"));
        // A temporary file, deleted when the JVM exits.
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("wallet.catalog", file.getPath());
        // Port 0 lets the system pick a free port, so "wallet.server" is updated to match.
        // "wallet.catalog" is set only around the start call.
        server = WalletServer.start(0);
        System.clearProperty("wallet.catalog");
        System.setProperty("wallet.server", "http://127.0.0.1:" + server.port());
    }

    /** Opens the cash-in screen and returns its agent spinner once the four agents are in it. */
    private static Spinner agentsOf(CashInActivity screen) {
        Spinner agents = screen.findViewById(R.id.sp_searchable);
        // The two seeded agents plus the two added ones give four entries.
        waitFor(() -> agents.getAdapter() != null && agents.getAdapter().getCount() == 4);
        return agents;
    }

    @Test
    public void requestGoesToThePickedAgentWhoIsPreselectedNextTime() throws Exception {
        addAgentsWithLikeNames();
        UserSession user = signIn("Mya Mya", "09420000001", "135790");
        CashInActivity screen = Robolectric.buildActivity(CashInActivity.class).setup().get();
        // Positions are used because two agents share the name "Aung Aung". Position 0 is the one
        // with 09250000001, as the pending query shows.
        agentsOf(screen).setSelection(0);
        ((EditText) screen.findViewById(R.id.edt_cashin_amount)).setText("20000");
        screen.findViewById(R.id.btn_request).performClick();
        clickInDialog(R.id.btn_user_cash_in_ok);
        assertEquals("Request sent", text(result(R.id.txt_result_title), R.id.txt_result_title));
        assertEquals("09250000001", WalletApi.getPendingCashIn(user.getUserId(), true).getDestinationUserPhone());
        // Uses the transaction code held in WalletApi.cashInDetails after the pending query.
        WalletApi.cancelCashIn(WalletApi.cashInDetails.getTransactionCode());

        CashInActivity again = Robolectric.buildActivity(CashInActivity.class).setup().get();
        Spinner agents = agentsOf(again);
        // A new screen preselects the agent of the last request.
        assertEquals(0, agents.getSelectedItemPosition());
        agents.setSelection(1);
        ((EditText) again.findViewById(R.id.edt_cashin_amount)).setText("20000");
        again.findViewById(R.id.btn_request).performClick();
        clickInDialog(R.id.btn_user_cash_in_ok);
        assertEquals("Request sent", text(result(R.id.txt_result_title), R.id.txt_result_title));
        // After a request to position 1, a fresh screen preselects position 1.
        assertEquals(1, agentsOf(Robolectric.buildActivity(CashInActivity.class).setup().get()).getSelectedItemPosition());
    }

    @Test
    public void amountsBeyondTheNumberRangeAreRefusedOnBothRequestScreens() {
        signIn("Mya Mya", "09420000001", "135790");
        CashInActivity screen = Robolectric.buildActivity(CashInActivity.class).setup().get();
        pickAgent(screen, "Su Su");
        ((EditText) screen.findViewById(R.id.edt_cashin_amount)).setText("99999999999999999999");
        screen.findViewById(R.id.btn_request).performClick();
        assertEquals("Invalid amount !", text(shownDialogWith(R.id.custom_alert_title), R.id.custom_alert_title));

        signIn("Aung Aung", "09250000001", "111111");
        // selectedTab 1 opens the agent's own-request tab, whose form uses the same amount field
        // and button ids.
        Intent ownRequest = new Intent(RuntimeEnvironment.getApplication(), AgentCashInActivity.class).putExtra("selectedTab", 1);
        AgentCashInActivity agent = Robolectric.buildActivity(AgentCashInActivity.class, ownRequest).setup().get();
        // Waits until the summary and the empty list have loaded before typing.
        waitFor(() -> "0 %".equals(text(agent, R.id.tv_bonus_rate)) && agent.findViewById(R.id.tv_nothing).getVisibility() == View.VISIBLE);
        ((EditText) agent.findViewById(R.id.edt_cashin_amount)).setText("99999999999999999999");
        agent.findViewById(R.id.btn_request).performClick();
        assertEquals("Invalid amount !", text(shownDialogWith(R.id.custom_alert_title), R.id.custom_alert_title));
    }
}
