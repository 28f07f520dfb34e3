/*
 * A small stand-in for the wallet server the app calls (https://wallet.example/wallet-app/...),
 * written from the requests api/WalletApi.java sends and the replies it parses. This class holds
 * the state (accounts, PINs, OTPs, sessions, balances, histories, notifications) in memory and
 * computes every reply from the requests it got; catalogue data comes from stubs/server/catalog.json.
 */
package walletserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

class Wallet {
    static class User {
        long id, balance, lastSignIn;
        String name, phone, pin, type, verifyType = "otp", division = "", township = "", address = "",
                messenger = "", status = "active", deviceKey, otp, tempPin, fcmToken;
        boolean verified, allowNewDevice, loggedIn, newNoti;
        final List<JSONObject> statement = new ArrayList<>(), notifications = new ArrayList<>();
    }

    private final JSONObject catalog, settings;
    private final List<User> users = new ArrayList<>();
    private final List<JSONObject> topUps = new ArrayList<>(), purchases = new ArrayList<>(),
            transfers = new ArrayList<>(), cashIns = new ArrayList<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Long, Integer> announcementViews = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long seq;

    Wallet(JSONObject catalog) throws Exception {
        this.catalog = catalog;
        settings = catalog.optJSONObject("settings") != null ? catalog.getJSONObject("settings") : new JSONObject();
        JSONArray agents = catalog.optJSONArray("agents");
        for (int i = 0; agents != null && i < agents.length(); i++) {
            JSONObject a = agents.getJSONObject(i);
            User u = addUser(a.getString("name"), a.getString("phoneNumber"), a.getString("pin"), a.optString("userType", "Agent"));
            u.verified = true;
            u.status = a.optString("status", "active");
            u.division = a.optString("division");
            u.township = a.optString("township");
            u.address = a.optString("address");
            u.messenger = a.optString("contactMessenger");
            if (a.optLong("balance") > 0) {
                move(u, a.getLong("balance"), ref("OB"), "Opening balance", "opening", "Opening balance");
            }
        }
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Answers one API call; null when the path is not an API path of the server. */
    synchronized JSONObject handle(String path, Map<String, String> p) throws Exception {
        String s = path.replaceFirst("^/wallet-app/(pub|secure)/api/mobile/", "");
        switch (s) {
            case "auth/register": return register(p);
            case "auth/verify/otp": return verifyOtp(p);
            case "auth/verify/temporarypin": return verifyTemporaryPin(p);
            case "auth/login": return login(p);
            case "auth/logout": return logout(p);
            case "auth/forgotpin": return forgotPin(p);
            case "auth/check-pin-timer": return checkPinTimer(p);
            case "auth/balance": return balance(p);
            case "auth/update/profile": return updateProfile(p);
            case "change/pin": return changePin(p);
            case "topup": return topUp(p);
            case "topup/denominations": return denominations();
            case "transaction/topup/search/paging": return page(byUser(topUps, "userId", num(p, "userId")), p);
            case "product/search/summary": return productSummary(p);
            case "product/variants": return variants(p);
            case "purchase/payment/add": return purchase(p);
            case "transaction/purchase/search/paging": return page(byUser(purchases, "userId", num(p, "userId")), p);
            case "transaction/statement/search/paging": return statement(p);
            case "balance_transfer/check": return checkTransfer(p);
            case "balance_transfer/create": return createTransfer(p);
            case "transaction/balance_transfer/search/paging": return transferHistory(p);
            case "cashin/check": return checkCashIn(p);
            case "cashin/add": return addCashIn(p);
            case "cashin/pending": return pendingCashIn(p);
            case "cashin/cancel": return cancelCashIn(p);
            case "cashin/customer/approve": return decideCashIn(p, true);
            case "cashin/customer/reject": return decideCashIn(p, false);
            case "cashin/search/paging": return cashInPaging(p);
            case "agents": return agents(p);
            case "notifications": return notifications(p);
            case "mm_map/state_region": return regions();
            case "mm_map/township": return townships(p);
        }
        if (s.matches("purchase/payment/[^/]+/cancel")) {
            return cancelPurchase(s.split("/")[2], p);
        }
        return null;
    }

    // ---- accounts, OTPs and sessions ----

    private JSONObject register(Map<String, String> p) throws Exception {
        String name = p.get("name"), phone = p.get("phoneNumber"), pin = p.get("pinNumber");
        if (blank(name) || blank(phone) || blank(pin)) {
            return reply(400, "Missing details", "Name, phone number and PIN are required.");
        }
        if (byPhone(phone) != null) {
            return reply(409, "Already registered", "The phone number " + phone + " already has an account. Please log in.");
        }
        sms(addUser(name, phone, pin, "New User"), true);
        return reply(200, "Verify your phone", "We sent a 6-digit verification code by SMS to " + phone + ".");
    }

    private JSONObject verifyOtp(Map<String, String> p) throws Exception {
        User u = byPhone(p.get("phoneNumber"));
        if (u == null) return unknownPhone();
        // OTPActivity (the OTP screen of another version) verifies by the OTP alone and sends no PIN.
        if (p.containsKey("pinNumber") && !u.pin.equals(p.get("pinNumber"))) return wrongPin();
        if (u.otp == null || !u.otp.equals(p.get("otpCode"))) {
            return reply(433, "Wrong OTP", "The verification code is not correct. Please check the SMS and try again.");
        }
        u.otp = null;
        trustNextDevice(u, p);
        if (!u.verified) {
            u.verified = true;
            if (settings.optLong("newUserBalance") > 0) {
                move(u, settings.getLong("newUserBalance"), ref("WB"), "Welcome bonus", "bonus", "Welcome bonus");
            }
        }
        // The verified device is signed in: it keeps the key it sent (a device whose key went stale),
        // or gets a new one; the reply names the user as OTPActivity reads it.
        u.deviceKey = blank(p.get("uniqueDeviceKey")) ? hex(16) : p.get("uniqueDeviceKey");
        u.loggedIn = true;
        u.lastSignIn = System.currentTimeMillis();
        return reply(200, "Phone verified", "Your phone number is verified. You can now log in on this device.")
                .put("data", new JSONObject().put("phoneNumber", u.phone).put("uniqueDeviceKey", u.deviceKey).put("userType", u.type));
    }

    private JSONObject verifyTemporaryPin(Map<String, String> p) throws Exception {
        User u = byPhone(p.get("phoneNumber"));
        if (u == null) return unknownPhone();
        if (u.tempPin == null || !u.tempPin.equals(p.get("pinNumber"))) return wrongPin();
        u.pin = u.tempPin;
        u.tempPin = null;
        u.verified = true;
        trustNextDevice(u, p);
        return reply(200, "PIN updated", "The temporary PIN is now your PIN. You can change it from your profile.");
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String min = settings.optString("minAppVersion", "");
        if (!min.isEmpty() && older(p.get("appVersion"), min)) {
            return reply(3456, "Update required", "This version of the app is no longer supported. Please install the latest version.")
                    .put("app-store-url", settings.optString("appStoreUrl"));
        }
        User u = byPhone(p.get("phoneNumber"));
        if (u == null) return unknownPhone();
        if (!u.pin.equals(p.get("pinNumber"))) return wrongPin();
        String key = p.get("uniqueDeviceKey");
        boolean knownDevice = !blank(key) && key.equals(u.deviceKey);
        if (!u.verified || !knownDevice && !u.allowNewDevice) {
            sms(u, true);
            return reply(434, "Verify this device", "We sent a 6-digit verification code by SMS to " + u.phone + ".");
        }
        if (!knownDevice) {
            u.deviceKey = hex(16);
        }
        u.allowNewDevice = false;
        u.loggedIn = true;
        u.lastSignIn = System.currentTimeMillis();
        if (!blank(p.get("fcmToken"))) u.fcmToken = p.get("fcmToken");
        JSONObject data = new JSONObject().put("userId", u.id).put("userName", u.name).put("phoneNumber", u.phone)
                .put("uniqueDeviceKey", u.deviceKey).put("balance", u.balance).put("division", u.division)
                .put("township", u.township).put("verifyType", u.verifyType).put("address", u.address)
                .put("userType", u.type).put("hasNewNoti", u.newNoti).put("lastNotification", latestAnnouncement());
        return reply(200, "Welcome", "Logged in as " + u.name + ".").put("data", data);
    }

    private JSONObject logout(Map<String, String> p) throws Exception {
        User u = byPhone(p.get("phoneNumber"));
        if (u == null) return unknownPhone();
        u.loggedIn = false;
        return reply(200, "Logged out", "You have logged out.");
    }

    private JSONObject forgotPin(Map<String, String> p) throws Exception {
        User u = byPhone(p.get("phoneNumber"));
        if (u == null) return unknownPhone();
        sms(u, false);
        return reply(200, "Temporary PIN sent", "We sent a temporary PIN by SMS to " + u.phone + ". Enter it to continue.");
    }

    private JSONObject checkPinTimer(Map<String, String> p) throws Exception {
        User u = byPhone(p.get("phoneNumber"));
        if (u == null || !u.loggedIn) return reply(511, "Log in", "Please log in with your phone number and PIN.");
        if (System.currentTimeMillis() - u.lastSignIn <= settings.optLong("pinTimeoutSeconds", 300) * 1000) {
            return reply(200, "Signed in", "Your sign-in is still valid.");
        }
        return reply(404, "Enter PIN", "Please enter your PIN to continue.");
    }

    private JSONObject balance(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession();
        return reply(200, "Balance", "Your balance is " + u.balance + " Ks.")
                .put("data", new JSONObject().put("balance", u.balance).put("hasNewNoti", u.newNoti));
    }

    private JSONObject updateProfile(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession();
        if (!signed(p, p.get("key"), "key", "pin", "verifyType", "name", "phoneNumber", "division", "township", "address")) return badHash();
        if (!u.pin.equals(p.get("pin"))) return wrongPin();
        String phone = p.get("phoneNumber");
        if (!blank(phone) && !phone.equals(u.phone) && byPhone(phone) != null) {
            return reply(409, "Phone number in use", "Another account already uses " + phone + ".");
        }
        if (!blank(phone)) u.phone = phone;
        if (!blank(p.get("name"))) u.name = p.get("name");
        if (!blank(p.get("verifyType"))) u.verifyType = p.get("verifyType");
        if (!blank(p.get("division"))) u.division = p.get("division");
        if (!blank(p.get("township"))) u.township = p.get("township");
        if (!blank(p.get("address"))) u.address = p.get("address");
        return reply(200, "Profile updated", "Your profile has been saved.");
    }

    private JSONObject changePin(Map<String, String> p) throws Exception {
        User u = byId(num(p, "userId"));
        if (u == null || !u.loggedIn) return noSession();
        if (!signed(p, u.deviceKey, "userId", "oldPin", "newPin")) return badHash();
        if (!u.pin.equals(p.get("oldPin"))) return wrongPin();
        if (blank(p.get("newPin")) || !p.get("newPin").matches("\\d+")) return reply(400, "Invalid PIN", "The new PIN must be digits.");
        u.pin = p.get("newPin");
        return reply(200, "PIN changed", "Your PIN has been changed.");
    }

    // ---- top-ups and purchases ----

    private JSONObject denominations() throws Exception {
        JSONObject ops = catalog.getJSONObject("operators");
        return reply(200, "Denominations", "Top-up operators and amounts.")
                .put("eloadOperators", ops.getJSONArray("eload")).put("transferOperators", ops.getJSONArray("transfer"));
    }

    private JSONObject topUp(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession();
        if (!signed(p, p.get("key"), "key", "topUpType", "targetPhoneNumber", "operatorId", "amount")) return badHash().put("balance", u.balance);
        JSONObject op = null;
        JSONArray ops = catalog.getJSONObject("operators").optJSONArray(String.valueOf(p.get("topUpType")).toLowerCase());
        for (int i = 0; ops != null && i < ops.length(); i++) {
            if (ops.getJSONObject(i).getLong("operatorId") == num(p, "operatorId")) op = ops.getJSONObject(i);
        }
        if (op == null) return reply(404, "Unknown operator", "This operator is not available for " + p.get("topUpType") + " top-up.").put("balance", u.balance);
        long amount = num(p, "amount");
        if (!op.getJSONArray("denominations").toString().contains("\"" + amount + "\"") || blank(p.get("targetPhoneNumber"))) {
            return reply(400, "Invalid top-up", "Choose a phone number and one of the listed amounts.").put("balance", u.balance);
        }
        double rate = op.optDouble("rate", 0);
        long cost = amount - Math.round(amount * rate / 100);
        if (u.balance < cost) return lowBalance(cost).put("balance", u.balance);
        String code = ref("TU");
        move(u, -cost, code, "Top-up " + amount + " Ks to " + p.get("targetPhoneNumber") + " (" + op.getString("operatorName") + ")", "topup", "Top-up");
        topUps.add(0, new JSONObject().put("id", seq).put("transactionCode", code).put("operatorId", op.getLong("operatorId"))
                .put("topUpType", p.get("topUpType")).put("targetPhoneNumber", p.get("targetPhoneNumber")).put("commissionRate", rate)
                .put("amount", amount).put("closingBalance", u.balance).put("transactionDate", now()).put("status", "success").put("userId", u.id));
        return reply(200, "Top-up successful", amount + " Ks sent to " + p.get("targetPhoneNumber") + ". You paid " + cost + " Ks.").put("balance", u.balance);
    }

    private JSONObject productSummary(Map<String, String> p) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray products = catalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject pr = products.getJSONObject(i);
            if (!blank(p.get("processingMethod")) && !p.get("processingMethod").equals(pr.optString("processingMethod"))) continue;
            if (!out.has(pr.getString("category"))) out.put(pr.getString("category"), new JSONArray());
            out.getJSONArray(pr.getString("category")).put(new JSONObject(pr, new String[] {"id", "category", "group", "description",
                    "notes", "logoImageUrl", "needAccountId", "needZoneId", "needTargetPhone", "status"}));
        }
        return out;
    }

    private JSONObject variants(Map<String, String> p) throws Exception {
        JSONObject pr = product(num(p, "productId"));
        if (pr == null) return reply(404, "Unknown product", "No product " + p.get("productId") + ".");
        JSONArray data = new JSONArray();
        JSONArray vs = pr.getJSONArray("variants");
        for (int i = 0; i < vs.length(); i++) {
            data.put(new JSONObject(vs.getJSONObject(i).toString()).put("productId", pr.getLong("id")));
        }
        return reply(200, pr.getString("description"), data.length() + " variants.").put("data", data);
    }

    private JSONObject purchase(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession();
        if (!u.pin.equals(p.get("verifyPin"))) return wrongPin();
        JSONObject pr = product(num(p, "productId")), v = null;
        JSONArray vs = pr == null ? new JSONArray() : pr.getJSONArray("variants");
        for (int i = 0; i < vs.length(); i++) {
            if (vs.getJSONObject(i).getString("variantCode").equals(p.get("variantCode"))) v = vs.getJSONObject(i);
        }
        if (v == null) return reply(404, "Unknown product", "This product or variant does not exist.");
        if (!"available".equalsIgnoreCase(pr.optString("status")) || !"available".equalsIgnoreCase(v.optString("status"))) {
            return reply(400, "Not available", v.getString("variantName") + " is " + v.optString("status") + ".");
        }
        if (pr.optBoolean("needTargetPhone") && blank(p.get("targetPhone")) || pr.optBoolean("needAccountId") && blank(p.get("accountId"))
                || pr.optBoolean("needZoneId") && blank(p.get("zoneId"))) {
            return reply(400, "Missing details", "Please fill in every field this product needs.");
        }
        long price = v.getLong("sellPrice"), cashBack = 0;
        JSONArray charges = v.optJSONArray("charges");
        if (charges != null && charges.length() == 1) {
            double rate = charges.getJSONObject(0).getDouble("rate");
            cashBack = Math.round("Percentage".equalsIgnoreCase(charges.getJSONObject(0).getString("rateType")) ? price * rate / 100 : rate);
        }
        long cost = price - cashBack;
        if (u.balance < cost) return lowBalance(cost);
        boolean instant = "api".equals(pr.optString("processingMethod"));
        String target = !blank(p.get("targetPhone")) ? p.get("targetPhone") : p.get("accountId") + (blank(p.get("zoneId")) ? "" : " (" + p.get("zoneId") + ")");
        String order = ref("PO");
        move(u, -cost, order, "Purchase " + v.getString("variantName") + " for " + target, "purchase", "Purchase");
        purchases.add(0, new JSONObject().put("id", seq).put("orderNumber", order).put("paymentTarget", target).put("price", price)
                .put("status", instant ? "success" : "pending").put("transactionDate", now()).put("userCashBack", cashBack)
                .put("closingBalance", u.balance).put("remark", "").put("paymentValue", v.getString("variantCode"))
                .put("serialNumber", instant ? hex(6).toUpperCase() : "").put("userId", u.id).put("cost", cost)
                .put("variant", new JSONObject().put("variantName", v.getString("variantName"))
                        .put("product", new JSONObject().put("group", pr.getString("group")).put("logoImageUrl", pr.getString("logoImageUrl")))));
        return reply(200, instant ? "Purchase successful" : "Order placed", v.getString("variantName") + " for " + target
                + (instant ? " is done." : " will be processed soon.") + " Order " + order + ", paid " + cost + " Ks.");
    }

    private JSONObject cancelPurchase(String id, Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession();
        for (JSONObject o : purchases) {
            if ((o.getString("orderNumber").equals(id) || String.valueOf(o.getLong("id")).equals(id)) && o.getLong("userId") == u.id) {
                if (!"pending".equals(o.getString("status"))) {
                    return reply(400, "Cannot cancel", "Order " + o.getString("orderNumber") + " is " + o.getString("status") + ".");
                }
                move(u, o.getLong("cost"), o.getString("orderNumber"), "Refund of cancelled order " + o.getString("orderNumber"), "refund", "Refund");
                o.put("status", "cancelled").put("remark", "Cancelled by customer, " + o.getLong("cost") + " Ks refunded.");
                return reply(200, "Order cancelled", o.getLong("cost") + " Ks has been refunded to your wallet.");
            }
        }
        return reply(404, "Unknown order", "No order " + id + " of yours was found.");
    }

    private JSONObject statement(Map<String, String> p) throws Exception {
        User u = byId(num(p, "userId"));
        return page(u == null ? new ArrayList<JSONObject>() : u.statement, p);
    }

    // ---- balance transfers ----

    private JSONObject checkTransfer(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession();
        User t = byPhone(p.get("targetPhone"));
        if (t == null) return reply(404, "Unknown phone number", p.get("targetPhone") + " has no wallet account.");
        if (t == u) return reply(400, "Same account", "You cannot transfer to your own account.");
        return reply(200, "Account found", t.name + " (" + t.phone + ")").put("targetPhone", t.phone).put("targetUserName", t.name);
    }

    private JSONObject createTransfer(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession();
        if (!signed(p, p.get("key"), "pin", "targetPhone", "amount")) return badHash();
        if (!u.pin.equals(p.get("pin"))) return wrongPin();
        User t = byPhone(p.get("targetPhone"));
        if (t == null) return reply(404, "Unknown phone number", p.get("targetPhone") + " has no wallet account.");
        if (t == u) return reply(400, "Same account", "You cannot transfer to your own account.");
        long amount = num(p, "amount"), max = settings.optLong(isAgent(u) ? "transferMaxAgent" : "transferMaxUser", Long.MAX_VALUE);
        if (amount < Math.max(1, settings.optLong("transferMin")) || amount > max) {
            return reply(400, "Invalid amount", "A transfer must be from " + settings.optLong("transferMin") + " to " + max + " Ks.");
        }
        if (u.balance < amount) return lowBalance(amount);
        String code = ref("BT");
        move(u, -amount, code, "Transfer to " + t.name + " (" + t.phone + ")", "transfer", "Balance transfer");
        move(t, amount, code, "Transfer from " + u.name + " (" + u.phone + ")", "transfer", "Balance received");
        transfers.add(0, new JSONObject().put("transactionCode", code).put("sourceId", u.id).put("destinationId", t.id)
                .put("transferType", u.type + " to " + t.type).put("srcClosingBalance", u.balance).put("destClosingBalance", t.balance)
                .put("transferAmount", amount).put("status", "success").put("transactionDate", now()).put("remark", u.phone + " to " + t.phone));
        return reply(200, "Transfer successful", amount + " Ks sent to " + t.name + " (" + t.phone + ").");
    }

    private JSONObject transferHistory(Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : transfers) {
            if (t.getLong("sourceId") == num(p, "bothId") || t.getLong("destinationId") == num(p, "bothId")) rows.add(t);
        }
        return page(rows, p);
    }

    // ---- cash-ins ----

    private JSONObject addCashIn(Map<String, String> p) throws Exception {
        User u = byKey(p.get("sourceCode"));
        if (u == null) return noSession();
        if (!signed(p, u.pin, "sourceCode", "amount", "destinationId")) return wrongPin();
        long amount = num(p, "amount");
        if (amount <= 0) return reply(400, "Invalid amount", "Enter the amount to cash in.");
        for (JSONObject c : cashIns) {
            if (c.getLong("sourceId") == u.id && "pending".equals(c.getString("status"))) {
                return reply("METHOD_NOT_ALLOWED", "Request pending", "You already have a pending cash-in request (" + c.getString("transactionCode") + ").");
            }
        }
        User agent = blank(p.get("destinationId")) ? null : byId(num(p, "destinationId"));
        if (agent == null && !isAgent(u)) return reply(400, "Choose an agent", "Please choose the agent you pay.");
        if (agent != null && (!isAgent(agent) || agent == u)) return reply(404, "Unknown agent", "Agent " + p.get("destinationId") + " was not found.");
        String rate = agent == null ? bonusRate(u) : "0";
        String code = ref("CI");
        cashIns.add(0, new JSONObject().put("id", seq).put("transactionCode", code).put("sourceId", u.id)
                .put("destinationId", agent == null ? "" : String.valueOf(agent.id)).put("cashInType", agent == null ? "Agent CashIn" : "Customer CashIn")
                .put("bonusRate", rate).put("requestedAmount", amount).put("processedAmount", amount + Math.round(amount * Double.parseDouble(rate) / 100))
                .put("status", "pending").put("requestedDate", now()).put("approvedDate", JSONObject.NULL).put("closingBalance", u.balance)
                .put("destinationClosingBalance", agent == null ? 0 : agent.balance));
        return reply(200, "Request sent", "Cash-in request " + code + " of " + amount + " Ks sent" + (agent == null ? "." : " to " + agent.name + "."));
    }

    private JSONObject pendingCashIn(Map<String, String> p) throws Exception {
        for (JSONObject c : cashIns) {
            if (c.getLong("sourceId") == num(p, "userId") && "pending".equals(c.getString("status"))) {
                User agent = c.getString("destinationId").isEmpty() ? null : byId(Long.parseLong(c.getString("destinationId")));
                JSONObject dest = agent == null || !"true".equals(p.get("withDestinationUser")) ? null : new JSONObject()
                        .put("name", agent.name).put("phoneNumber", agent.phone).put("contactMessenger", agent.messenger);
                return reply(200, "Pending cash-in", "Request " + c.getString("transactionCode") + " is waiting for approval.")
                        .put("data", new JSONObject(c.toString()).put("destinationUser", dest == null ? JSONObject.NULL : dest));
            }
        }
        return reply(200, "No pending cash-in", "You have no pending cash-in request.").put("data", JSONObject.NULL);
    }

    private JSONObject cancelCashIn(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession();
        JSONObject c = cashIn(p.get("code"), "sourceId", u.id);
        if (c == null) return reply(404, "Unknown request", "No cash-in request " + p.get("code") + " of yours was found.");
        if (!"pending".equals(c.getString("status"))) return reply(400, "Cannot cancel", "The request is " + c.getString("status") + ".");
        c.put("status", "canceled");
        return reply(200, "Request canceled", "Cash-in request " + c.getString("transactionCode") + " is canceled.");
    }

    private JSONObject decideCashIn(Map<String, String> p, boolean approve) throws Exception {
        User agent = byKey(p.get("key"));
        if (agent == null) return noSession();
        JSONObject c = cashIn(p.get("code"), "destinationId", agent.id);
        if (c == null) return reply(404, "Unknown request", "No cash-in request " + p.get("code") + " to you was found.");
        if (!"pending".equals(c.getString("status"))) return reply(400, "Already decided", "The request is " + c.getString("status") + ".");
        User src = byId(c.getLong("sourceId"));
        if (!approve) {
            c.put("status", "rejected");
            return reply(200, "Request rejected", "Cash-in request " + c.getString("transactionCode") + " is rejected.");
        }
        long amount = c.getLong("processedAmount");
        if (agent.balance < amount) return lowBalance(amount);
        move(agent, -amount, c.getString("transactionCode"), "Cash-in to " + src.name + " (" + src.phone + ")", "cashin", "Cash-in");
        move(src, amount, c.getString("transactionCode"), "Cash-in by agent " + agent.name, "cashin", "Cash-in");
        if ("New User".equals(src.type)) src.type = "Normal";
        if ("New Agent".equals(agent.type)) agent.type = "Agent";
        c.put("status", "approved").put("approvedDate", now()).put("closingBalance", src.balance).put("destinationClosingBalance", agent.balance);
        return reply(200, "Request approved", amount + " Ks cashed in to " + src.name + " (" + src.phone + ").");
    }

    private JSONObject cashInPaging(Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : cashIns) {
            String dest = c.getString("destinationId");
            if (p.containsKey("sourceId") && c.getLong("sourceId") != num(p, "sourceId")
                    || p.containsKey("destinationId") && !dest.equals(String.valueOf(num(p, "destinationId")))
                    || p.containsKey("bothId") && c.getLong("sourceId") != num(p, "bothId") && !dest.equals(String.valueOf(num(p, "bothId")))
                    || p.containsKey("status") && !c.getString("status").equalsIgnoreCase(p.get("status"))
                    || p.containsKey("cashInType") && !c.getString("cashInType").equalsIgnoreCase(p.get("cashInType"))
                    || "true".equals(p.get("withoutPending")) && "pending".equals(c.getString("status"))) continue;
            User src = byId(c.getLong("sourceId"));
            rows.add(new JSONObject(c.toString()).put("sourceUser", !"true".equals(p.get("withSourceUser")) ? JSONObject.NULL
                    : new JSONObject().put("name", src.name).put("phoneNumber", src.phone)));
        }
        return page(rows, p);
    }

    private JSONObject checkCashIn(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) u = byPhone(p.get("key"));
        if (u == null) return noSession();
        return reply(200, "Cash-in summary", "Cash-in this month and bonus rate.")
                .put("data", new JSONObject().put("monthlyCashInAmount", monthlyCashIn(u)).put("bonusRate", bonusRate(u)));
    }

    private long monthlyCashIn(User u) throws Exception {
        long sum = 0;
        String month = now().substring(0, 7);
        for (JSONObject c : cashIns) {
            if ("approved".equals(c.getString("status")) && c.getString("approvedDate").startsWith(month)
                    && (c.getLong("sourceId") == u.id || c.getString("destinationId").equals(String.valueOf(u.id)))) {
                sum += c.getLong("processedAmount");
            }
        }
        return sum;
    }

    private String bonusRate(User u) throws Exception {
        String rate = "0";
        JSONArray tiers = settings.optJSONArray("cashInBonusTiers");
        long monthly = monthlyCashIn(u);
        for (int i = 0; isAgent(u) && tiers != null && i < tiers.length(); i++) {
            if (monthly >= tiers.getJSONObject(i).getLong("from")) rate = tiers.getJSONObject(i).getString("rate");
        }
        return rate;
    }

    private JSONObject cashIn(String code, String field, long userId) throws Exception {
        for (JSONObject c : cashIns) {
            if (c.getString("transactionCode").equals(code) && c.get(field).toString().equals(String.valueOf(userId))) return c;
        }
        return null;
    }

    // ---- agents, notifications, map ----

    private JSONObject agents(Map<String, String> p) throws Exception {
        JSONArray data = new JSONArray();
        for (User a : users) {
            if (!isAgent(a) || !"active".equals(a.status) || a.id == num(p, "userId")) continue;
            data.put(new JSONObject().put("id", String.valueOf(a.id)).put("name", a.name).put("userType", a.type)
                    .put("phoneNumber", a.phone).put("status", a.status).put("walletBalance", String.valueOf(a.balance))
                    .put("division", a.division).put("township", a.township).put("address", a.address).put("contactMessenger", a.messenger));
        }
        return reply(200, "Agents", data.length() + " agents.").put("data", data);
    }

    private JSONObject notifications(Map<String, String> p) throws Exception {
        User u = byKey(p.get("key"));
        if (u == null) return noSession().put("data", new JSONArray());
        u.newNoti = false;
        return reply(200, "Notifications", u.notifications.size() + " notifications.").put("data", new JSONArray(u.notifications));
    }

    private JSONObject regions() throws Exception {
        JSONArray data = new JSONArray(), regions = catalog.getJSONArray("regions");
        for (int i = 0; i < regions.length(); i++) {
            data.put(new JSONObject(regions.getJSONObject(i), new String[] {"stateRegionCode", "stateRegionDescEN", "stateRegionDescMM"}));
        }
        return reply(200, "State and regions", data.length() + " regions.").put("data", data);
    }

    private JSONObject townships(Map<String, String> p) throws Exception {
        JSONArray regions = catalog.getJSONArray("regions");
        for (int i = 0; i < regions.length(); i++) {
            if (regions.getJSONObject(i).getString("stateRegionCode").equals(p.get("stateRegionCode"))) {
                return reply(200, "Townships", regions.getJSONObject(i).getString("stateRegionDescEN"))
                        .put("data", regions.getJSONObject(i).getJSONArray("townships"));
            }
        }
        return reply(404, "Unknown region", "No state or region " + p.get("stateRegionCode") + ".").put("data", new JSONArray());
    }

    // ---- web-view pages ----

    /** The HTML page for a web-view path, or null when the path is not one. */
    synchronized String page(String path, Map<String, String> p) throws Exception {
        if (path.equals("/wallet-app/webview/authenticate")) {
            User u = byPhone(p.get("phoneNumber"));
            if (u == null || !u.pin.equals(p.get("pin")) || !String.valueOf(p.get("uniqueDeviceKey")).equals(u.deviceKey)) {
                return html("Sign-in needed", "<p>Please log in to the app again.</p>");
            }
            long in = 0, out = 0;
            Map<String, Integer> counts = new HashMap<>();
            StringBuilder rows = new StringBuilder();
            for (JSONObject s : u.statement) {
                long amount = s.getLong("amount");
                if (amount < 0) out -= amount; else in += amount;
                counts.put(s.getString("type"), counts.containsKey(s.getString("type")) ? counts.get(s.getString("type")) + 1 : 1);
                rows.append("<tr><td>").append(esc(s.getString("transactionDate"))).append("</td><td>").append(esc(s.getString("description")))
                        .append("</td><td>").append(amount).append("</td></tr>");
            }
            return html("Statistics " + esc(String.valueOf(p.get("requestUrl"))), "<p>" + esc(u.name) + " (" + esc(u.phone) + ")</p><p>Balance: "
                    + u.balance + " Ks</p><p>Money in: " + in + " Ks</p><p>Money out: " + out + " Ks</p><p>Movements by kind: " + esc(counts.toString())
                    + "</p><table><tr><th>Date</th><th>Description</th><th>Amount</th></tr>" + rows + "</table>");
        }
        if (path.equals("/wallet-app/pub/faq")) {
            StringBuilder answers = new StringBuilder();
            JSONArray faq = catalog.optJSONArray("faq");
            for (int i = 0; faq != null && i < faq.length(); i++) {
                answers.append("<h2>").append(esc(faq.getJSONObject(i).getString("question"))).append("</h2><p>")
                        .append(esc(faq.getJSONObject(i).getString("answer"))).append("</p>");
            }
            return html("FAQ", answers.toString());
        }
        if (path.equals("/wallet-app/pub/rules")) {
            StringBuilder rules = new StringBuilder();
            JSONArray all = catalog.optJSONArray("rules");
            for (int i = 0; all != null && i < all.length(); i++) {
                rules.append("<li>").append(esc(all.getString(i))).append("</li>");
            }
            return html("Terms and Conditions", "<ol>" + rules + "</ol>");
        }
        if (path.equals("/wallet-app/pub/game/home")) {
            User u = null;
            for (User x : users) if (!blank(x.deviceKey) && x.deviceKey.equals(p.get("uniqueDeviceKey"))) u = x;
            if (u == null) return html("Sign-in needed", "<p>Please log in to the app again.</p>");
            StringBuilder list = new StringBuilder();
            JSONArray games = catalog.optJSONArray("games");
            for (int i = 0; games != null && i < games.length(); i++) {
                list.append("<li><b>").append(esc(games.getJSONObject(i).getString("name"))).append("</b> ")
                        .append(esc(games.getJSONObject(i).optString("description"))).append("</li>");
            }
            return html("Games", "<p>Hello " + esc(u.name) + ", balance " + u.balance + " Ks</p><ul>" + list + "</ul>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers ----

    private User addUser(String name, String phone, String pin, String type) {
        User u = new User();
        u.id = users.size() + 1;
        u.name = name;
        u.phone = phone;
        u.pin = pin;
        u.type = type;
        users.add(u);
        return u;
    }

    /** One money movement: a statement row and a notification for the user. */
    private void move(User u, long amount, String ref, String description, String type, String title) throws Exception {
        u.balance += amount;
        u.statement.add(0, new JSONObject().put("referenceNumber", ref).put("closingBalance", u.balance).put("amount", amount)
                .put("transactionDate", now()).put("description", description).put("type", type));
        u.notifications.add(0, new JSONObject().put("title", title).put("transactionDate", now())
                .put("message", description + ": " + (amount > 0 ? "+" : "") + amount + " Ks. Balance " + u.balance + " Ks. Ref " + ref + "."));
        u.newNoti = true;
    }

    /** An OTP or temporary PIN, written to the log as the SMS gateway would send it. */
    private void sms(User u, boolean otp) {
        String code = String.format("%06d", random.nextInt(1000000));
        if (otp) u.otp = code; else u.tempPin = code;
        lastCodes.put(u.phone, code);
        System.out.println("[SMS to " + u.phone + "] " + (otp ? "Your wallet verification code is " : "Your temporary wallet PIN is ") + code);
    }

    private void trustNextDevice(User u, Map<String, String> p) {
        u.allowNewDevice = true;
        if (!blank(p.get("fcmToken"))) u.fcmToken = p.get("fcmToken");
    }

    private Object latestAnnouncement() throws Exception {
        JSONArray all = catalog.optJSONArray("announcements");
        JSONObject last = null;
        for (int i = 0; all != null && i < all.length(); i++) {
            if (last == null || all.getJSONObject(i).getLong("id") > last.getLong("id")) last = all.getJSONObject(i);
        }
        if (last == null) return JSONObject.NULL;
        Integer views = announcementViews.get(last.getLong("id"));
        announcementViews.put(last.getLong("id"), views == null ? 1 : views + 1);
        return new JSONObject(last.toString()).put("viewCount", announcementViews.get(last.getLong("id")));
    }

    /** The page of rows that pageNumber (1-based) and count (page size, default pageSize) select; count in the reply is the total. */
    private JSONObject page(List<JSONObject> rows, Map<String, String> p) throws Exception {
        long size = num(p, "count") > 0 ? num(p, "count") : settings.optLong("pageSize", 20);
        JSONArray data = new JSONArray();
        for (long i = (num(p, "pageNumber") - 1) * size; i >= 0 && i < rows.size() && i < num(p, "pageNumber") * size; i++) {
            data.put(rows.get((int) i));
        }
        return reply(200, "Page " + num(p, "pageNumber"), data.length() + " of " + rows.size() + " rows.").put("count", rows.size()).put("data", data);
    }

    private static List<JSONObject> byUser(List<JSONObject> rows, String field, long id) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) if (r.getLong(field) == id) out.add(r);
        return out;
    }

    private JSONObject product(long id) throws Exception {
        JSONArray products = catalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getLong("id") == id) return products.getJSONObject(i);
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    private User byId(long id) {
        return id > 0 && id <= users.size() ? users.get((int) id - 1) : null;
    }

    /** The signed-in user whose device key this is. */
    private User byKey(String key) {
        for (User u : users) if (u.loggedIn && !blank(key) && key.equals(u.deviceKey)) return u;
        return null;
    }

    private static boolean isAgent(User u) {
        return "Agent".equals(u.type) || "New Agent".equals(u.type);
    }

    /** The hashValue check: HMAC-SHA1 of the sorted, concatenated values, lowercase hex, as WalletApi signs. */
    static boolean signed(Map<String, String> p, String key, String... fields) throws Exception {
        List<String> values = new ArrayList<>();
        for (String f : fields) if (p.get(f) != null) values.add(p.get(f));
        Collections.sort(values);
        return !blank(key) && hmacSha1(String.join("", values), key).equals(p.get("hashValue"));
    }

    static String hmacSha1(String value, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static boolean older(String version, String min) {
        String[] a = String.valueOf(version).split("\\."), b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private String ref(String prefix) {
        return prefix + String.format("%08d", ++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    private String now() {
        return dateFormat.format(new Date());
    }

    static long num(Map<String, String> p, String field) {
        try {
            return (long) Double.parseDouble(p.get(field));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JSONObject reply(Object code, String title, String message) throws Exception {
        return new JSONObject().put("code", code).put("title", title).put("message", message);
    }

    private static JSONObject unknownPhone() throws Exception {
        return reply(500, "Account not found", "No account is registered with this phone number.");
    }

    private static JSONObject wrongPin() throws Exception {
        return reply(410, "Wrong PIN", "The PIN is not correct. Try again or use Forgot PIN.");
    }

    private static JSONObject noSession() throws Exception {
        return reply(404, "Session ended", "Please log in again.");
    }

    private static JSONObject badHash() throws Exception {
        return reply(401, "Invalid request", "The request signature (hashValue) does not match.");
    }

    private static JSONObject lowBalance(long needed) throws Exception {
        return reply(402, "Insufficient balance", "Your balance is not enough; " + needed + " Ks is needed.");
    }
}
