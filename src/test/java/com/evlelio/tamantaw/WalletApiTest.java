/*
 * Exercises WalletApi against the server that ServerTest provides and checks the codes and
 * balances it returns. A new user registers, verifies with the OTP the server last recorded for
 * the number, logs in and pays for a discounted top-up. An account signed in through the inherited
 * signIn is refused on a hand-built hash, a foreign key and a wrong PIN, and its 1000000 balance
 * never moves. Top-up history and the statement are fetched page by page, and the tests check the
 * totals and page sizes.
 */
package com.evlelio.tamantaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import api.HttpHelper;
import api.WalletApi;
import app.wallet.core.model.PagedResult;
import app.wallet.core.model.Statement;
import app.wallet.core.model.Transaction;
import app.wallet.core.model.UserSession;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

public class WalletApiTest extends ServerTest {
    /**
     * Phone number of the account most tests sign in with; wherever a test checks it, its balance
     * is 1000000 after sign-in.
     */
    private static final String AGENT = "09250000001";

    @Test
    public void registerVerifyLoginAndTopUp() {
        assertEquals("200", WalletApi.register("Mya Mya", "09420000001", "123456").getCode());
        // Verification needs the OTP the server recorded for this number when it registered, so it
        // must come after register.
        assertEquals("200", WalletApi.verifyOtp("09420000001", "123456", null, null, server.lastCode("09420000001")).getCode());
        UserSession session = WalletApi.login("09420000001", "123456", null, null);
        assertEquals("200", session.getCode());
        assertEquals("New User", session.getUserType());
        // A freshly registered account logs in as a New User holding 5000.
        assertEquals(5000, WalletApi.getBalance(session.getKey()).getBalance());

        // MPT (operator 2) gives 2.5%: a 1000 Ks top-up costs 975 Ks.
        assertEquals("200", WalletApi.topUp(session.getUserId(), session.getKey(), "Eload", "09420000009", 2, 1000).getCode());
        // 5000 - 975 = 4025: the top-up is charged at its discounted cost, not its face amount of
        // 1000.
        assertEquals(4025, WalletApi.getBalance(session.getKey()).getBalance());
    }

    @Test
    public void requestsWithAWrongHashAreRefused() throws Exception {
        UserSession session = signIn("Aung Aung", AGENT, "111111");
        // The order is built by hand and posted with HttpHelper rather than through WalletApi, so
        // its hashValue reaches the server exactly as written here.
        JSONObject order = new JSONObject().put("key", session.getKey()).put("topUpType", "Eload")
                .put("targetPhoneNumber", "09420000009").put("operatorId", "2").put("amount", "1000")
                .put("hashValue", "0000000000000000000000000000000000000000");
        JSONObject reply = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/topup",
                HttpHelper.HttpMethod.POST, order, HttpHelper.ContentType.URL_ENCODED);
        // The raw reply carries code as a JSON number, where WalletApi results give it as a
        // string.
        assertEquals(401, reply.getInt("code"));

        // changePin signs with the key it is given: another key than the device's is refused.
        assertEquals("401", WalletApi.changePin(session.getUserId(), "111111", "333333", "another-key").getCode());
        // Logging in again with the old PIN still works, so the refused changePin left the PIN at
        // 111111; the refused top-up did not touch the balance either.
        assertEquals("200", WalletApi.login(AGENT, "111111", session.getKey(), null).getCode());
        assertEquals(1000000, WalletApi.getBalance(session.getKey()).getBalance());
    }

    @Test
    public void historiesArePagedByPageNumber() {
        UserSession session = signIn("Aung Aung", AGENT, "111111");
        // Twenty-one top-ups are one more than a page holds, so page 2 gets exactly one row.
        for (int i = 0; i < 21; i++) {
            WalletApi.topUp(session.getUserId(), session.getKey(), "Eload", "09420000009", 2, 1000);
        }
        PagedResult<Transaction> first = WalletApi.getTopUpHistory(session.getUserId(), 1, 0);
        PagedResult<Transaction> second = WalletApi.getTopUpHistory(session.getUserId(), 2, 0);
        // getCount is the total over all pages, while getData holds only the requested page, at
        // most 20 rows.
        assertEquals(21, first.getCount());
        assertEquals(20, first.getData().size());
        assertEquals(1, second.getData().size());
        Set<String> codes = new HashSet<>();
        for (Transaction t : first.getData()) codes.add(t.getTransactionCode());
        // Set.add returns false for a code already in the set, so this fails if page 2 repeats a
        // row of page 1.
        assertTrue(codes.add(second.getData().get(0).getTransactionCode()));

        // The statement also holds the opening balance: 22 rows, the last page has 2.
        PagedResult<Statement> statement = WalletApi.getStatement(session.getUserId(), 2);
        assertEquals(22, statement.getCount());
        assertEquals(2, statement.getData().size());
    }

    @Test
    public void aWrongPinIsRefused() {
        UserSession refused = WalletApi.login(AGENT, "999999", null, null);
        // A wrong PIN gives code 410 and a session with no key; verifyOtp answers 410 for the same
        // PIN.
        assertEquals("410", refused.getCode());
        assertNull(refused.getKey());
        assertEquals("410", WalletApi.verifyOtp(AGENT, "999999", null, null, "123456").getCode());

        UserSession session = signIn("Aung Aung", AGENT, "111111");
        // These two calls return their code as an int, unlike the string codes elsewhere; both are
        // refused on PIN 999999, and the unchanged balance below shows neither charged the
        // account.
        assertEquals(410, WalletApi.createPurchase("1", "MLBB-86", "", "12345", "678", "999999").getCode());
        assertEquals(410, WalletApi.createBalanceTransfer("999999", "09790000002", "1000").getCode());
        assertEquals(1000000, WalletApi.getBalance(session.getKey()).getBalance());
    }
}
