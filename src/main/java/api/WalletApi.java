/*
 * Static client for a mobile wallet backend: each request method builds a JSONObject of
 * parameters, sends it through HttpHelper.request and copies fields of the JSON reply into model
 * objects. State shared between calls lives in static fields: the sign-in style methods replace
 * session with a new UserSession, while many other calls read its key or user id, so session must
 * be populated before them. Calls that move money or change the profile or PIN add a hashValue. It
 * is built by hmacSha1 and toHex: an HMAC-SHA1 hex digest of the request's values, sorted and
 * joined. Request methods catch exceptions raised inside their try block, print the stack trace
 * and return what was filled so far, which is an empty list, a default object, or null where the
 * response is created only after the reply arrives.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.wallet.core.model.BalanceTransfer;
import app.wallet.core.model.Transaction;
import app.wallet.core.model.ServicesResponse;
import app.wallet.core.model.EloadOperator;
import app.wallet.core.model.StatusResponse;
import app.wallet.core.model.Notification;
import app.wallet.core.model.PagedResult;
import app.wallet.core.model.Product;
import app.wallet.core.model.PurchaseItem;
import app.wallet.core.model.ActionResponse;
import app.wallet.core.model.Region;
import app.wallet.core.model.Statement;
import app.wallet.core.model.UserSession;
import app.wallet.core.model.TelcoRate;
import app.wallet.core.model.ProductDetail;
import app.wallet.core.model.Agent;
import app.wallet.core.model.ApiResponse;

import com.evlelio.tamantaw.util.MyApplication;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletApi {
    /**
     * Shared session. register, forgotPin, verifyOtp, verifyTemporaryPin, login and logout each
     * assign a fresh UserSession before sending, so even a failed call leaves a new, mostly empty
     * session in place. updateProfile and the cash-in, transfer, purchase, variant, agent and
     * notification calls read its key or user id, and topUp writes the returned balance back into
     * it.
     */
    public static UserSession session;
    /**
     * Replaced by a new object on every getTopUpDenominations call, which also returns it, so
     * readers of this field see the latest fetch even when that fetch failed part way.
     */
    public static ServicesResponse topUpDenominations;
    /**
     * Overwritten by both checkCashIn and getPendingCashIn; whichever of them ran last decides
     * what this holds.
     */
    public static Transaction cashInDetails;
    /**
     * Written only by getBalance, and only when its reply carries a data object; login records the
     * same flag on the session instead of here.
     */
    public static boolean hasNewNotification;
    /**
     * Lookup table for toHex: index n, from 0 to 15, gives the lowercase hex digit for n.
     */
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Sends a profile update signed with the session key. session.getKey() is called before the
     * try block, so a null session throws NullPointerException to the caller instead of returning
     * null. Empty optional fields are still sent as empty strings but are left out of the hash, so
     * the server must skip them the same way when it checks the hash.
     */
    public static StatusResponse updateProfile(String pinNumber, String phNumber, String userName, String division, String townShip, String verifyType, String address) {
        JSONObject userProfileObject = null;
        StatusResponse apiResponse = null;
        // Key, PIN and verify type are always hashed; each of the five optional fields is added
        // only when it is non-empty.
        List<String> targetSortingList = new ArrayList<>();
        targetSortingList.add(session.getKey());
        targetSortingList.add(pinNumber);
        targetSortingList.add(verifyType);

        // A null optional argument throws NullPointerException on this equals call, outside the
        // try block, so the exception reaches the caller.
        if (!userName.equals("")) {
            targetSortingList.add(userName);
        }

        if (!phNumber.equals("")) {
            targetSortingList.add(phNumber);
        }

        if (!division.equals("")){
            targetSortingList.add(division);
        }
        if (!townShip.equals("")) {
            targetSortingList.add(townShip);
        }
        if (!address.equals("")) {
            targetSortingList.add(address);
        }

        // the hash is computed over the sorted, concatenated non-empty values
        Collections.sort(targetSortingList);
        // Sorting uses String natural order by UTF-16 code unit: digits come before uppercase and
        // uppercase before lowercase. For example, "abc", "0912" and "Ann" sort to "0912", "Ann",
        // "abc" and join to "0912Annabc".
        StringBuffer targetSortedData = new StringBuffer();
        for (String sortingData: targetSortingList) {
            targetSortedData.append(sortingData);
        }
        try {
            userProfileObject = new JSONObject();
            userProfileObject.put("key", session.getKey());
            userProfileObject.put("pin", pinNumber);
            userProfileObject.put("verifyType", verifyType);
            userProfileObject.put("phoneNumber", phNumber);
            userProfileObject.put("name", userName);
            userProfileObject.put("division", division);
            userProfileObject.put("township", townShip);
            userProfileObject.put("address", address);
            // The digest is keyed by the session key, which is also one of the hashed values.
            userProfileObject.put("hashValue", hmacSha1(targetSortedData.toString(), session.getKey()));
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/update/profile", HttpHelper.HttpMethod.POST, userProfileObject, HttpHelper.ContentType.URL_ENCODED);
            // The response object is created only after a reply arrives. A failure in the request
            // or before this point returns null, while a missing title or message after it returns
            // a partly filled response.
            apiResponse = new StatusResponse();
            apiResponse.setCode(jsonObject.getInt("code"));
            apiResponse.setTitle(jsonObject.getString("title"));
            apiResponse.setMessage(jsonObject.getString("message"));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Fetches products for one processing method and groups them under the reply's top-level keys,
     * parsing each key's array with parseProducts. The HashMap keeps no order of those keys. A
     * non-array value under any key throws and ends the loop, keeping only the groups already
     * added.
     */
    public static Map<String, List<Product>> getProductSummary(String processingMethod) {
        Map<String, List<Product>> summary = new HashMap<String, List<Product>>();
        JSONObject paramsObject = null;
        try {
            paramsObject = new JSONObject();
            paramsObject.put("processingMethod", processingMethod);
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/product/search/summary", HttpHelper.HttpMethod.GET, paramsObject, null);
            Iterator<String> keys = jsonObject.keys();

            while( keys.hasNext() ) {
                String key = keys.next();
                // getJSONArray throws for any value that is not an array, so every top-level key
                // of the reply must hold one.
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                List<Product> productArrayList = WalletApi.parseProducts(jsonArray);
                summary.put(key, productArrayList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return summary;
    }

    /**
     * Reads one page of purchases for userId, with both arguments sent as JSON numbers. Data and
     * count are set only when count is positive; otherwise, or on any failure, the default
     * PagedResult is returned.
     */
    public static PagedResult<PurchaseItem> getPurchaseHistory(long userId, long pageNumber) {
        JSONObject paramsObject = null;
        PagedResult<PurchaseItem> purchaseResult = new PagedResult<PurchaseItem>();
        try {
            paramsObject = new JSONObject();

            paramsObject.put("userId", userId);
            paramsObject.put("pageNumber", pageNumber);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/transaction/purchase/search/paging", HttpHelper.HttpMethod.POST, paramsObject, HttpHelper.ContentType.JSON);
            int count =  jsonObject.getInt("count");
            if (count > 0) {
                JSONArray currentArray = jsonObject.getJSONArray("data");
                PurchaseItem purchaseItem = null;

                ArrayList<PurchaseItem> dataList = new ArrayList<>();
                // A required field missing from any item throws and drops the whole page, because
                // setData and setCount are reached only after the loop completes.
                for( int index = 0; index < currentArray.length(); ++index ) {
                    JSONObject currentObject =  currentArray.getJSONObject(index);
                    purchaseItem = new PurchaseItem();
                    purchaseItem.setId(currentObject.getLong("id"));
                    purchaseItem.setOrderNumber(currentObject.getString("orderNumber"));
                    purchaseItem.setPaymentTarget(currentObject.getString("paymentTarget"));
                    purchaseItem.setPrice(currentObject.getDouble("price"));
                    purchaseItem.setStatus(currentObject.getString("status"));
                    purchaseItem.setTransactionDate(currentObject.getString("transactionDate"));
                    purchaseItem.setUserCashBack(currentObject.getLong("userCashBack"));
                    purchaseItem.setClosingBalance(currentObject.getLong("closingBalance"));
                    // isNull is true both for JSON null and for an absent key, so remark, payment
                    // value and serial number fall back to an empty string in either case.
                    purchaseItem.setRemark(currentObject.isNull("remark") ? "" : currentObject.getString("remark"));
                    purchaseItem.setPaymentValue(currentObject.isNull("paymentValue") ? "": currentObject.getString("paymentValue"));
                    purchaseItem.setSerialNumber(currentObject.isNull("serialNumber")  ?  "" : currentObject.getString("serialNumber"));
                    // There are three outcomes. No variant gives a placeholder name, image and
                    // group. A variant without a product gives a placeholder image and group. A
                    // product with a null or absent logo URL leaves image and group unset.
                    if(!currentObject.isNull("variant")){
                        JSONObject variantJson = currentObject.getJSONObject("variant");
                        purchaseItem.setVariantName(variantJson.getString("variantName").trim());
                        if(!variantJson.isNull("product")){
                            JSONObject productJson = variantJson.getJSONObject("product");
                            if(!productJson.isNull("logoImageUrl")) {
                                // The group is matched in lowercase but stored with its original
                                // case. The tests run in order and the first match wins. The
                                // fourth test accepts either of two substrings, so both map to one
                                // marker, and a group matching none keeps the remote logoImageUrl.
                                String lowerGroup = productJson.getString("group").toLowerCase();
                                String group = productJson.getString("group");
                                purchaseItem.setGroup(group);
                                // known operators use a bundled local image instead of the remote logo
                                purchaseItem.setLogoImage(lowerGroup.contains("mpt") ? "L0c@L1imG_mpt" : lowerGroup.contains("supernet") ? "L0c@L1imG_supernet" : lowerGroup.contains("ooredoo") ? "L0c@L1imG_ooredoo" : lowerGroup.contains("telenor") || lowerGroup.contains("atom") ? "L0c@L1imG_atom" :  lowerGroup.contains("mytel") ? "L0c@L1imG_mytel" : lowerGroup.contains("mlbb") ? "L0c@L1imG_mlbb" : productJson.getString("logoImageUrl"));
                            }
                        } else {
                            purchaseItem.setLogoImage("unavailable_image");
                            purchaseItem.setGroup("-");
                        }
                    } else {
                        purchaseItem.setVariantName("Item information not available.");
                        purchaseItem.setLogoImage("unavailable_image");
                        purchaseItem.setGroup("-");
                    }

                    dataList.add(purchaseItem);
                }
                purchaseResult.setData(dataList);
                purchaseResult.setCount(count);
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return purchaseResult;
    }

    /**
     * Replaces the shared session, then copies only code, title and message from the reply;
     * nothing else is set on the new session here.
     */
    public static UserSession register(String name, String phoneNumber, String pinNumber) {
        JSONObject loginObject = null;
        session = new UserSession();
        try {
            loginObject = new JSONObject();
            loginObject.put("name", name);
            loginObject.put("phoneNumber", phoneNumber);
            loginObject.put("pinNumber", pinNumber);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/register", HttpHelper.HttpMethod.POST, loginObject, HttpHelper.ContentType.JSON);
            session.setCode(jsonObject.getString("code"));
            session.setTitle(jsonObject.getString("title"));
            session.setMessage(jsonObject.getString("message"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return session;
    }

    /**
     * Lists the variants of a product for the session's user. A reply with data absent or null
     * gives an empty list. A null session or a variant without a charges array throws inside the
     * try, ending parsing with the variants already added.
     */
    public static List<ProductDetail> getProductVariants(int productId) {
        List<ProductDetail> productDetailList = new ArrayList<>();
        JSONObject paramsObject = null;
        try {
            paramsObject = new JSONObject();
            paramsObject.put("productId", productId);
            paramsObject.put("userId", session.getUserId());
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/product/variants", HttpHelper.HttpMethod.POST, paramsObject, HttpHelper.ContentType.URL_ENCODED);
            if(jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONArray productArray = jsonObject.getJSONArray("data");
                JSONObject variantObject = null;
                for (int index = 0; index < productArray.length(); ++index) {
                    variantObject = productArray.getJSONObject(index);
                    ProductDetail productDetail = new ProductDetail();
                    productDetail.setProductId(variantObject.getInt("productId"));
                    productDetail.setVariantName(variantObject.getString("variantName"));
                    productDetail.setVariantCode(variantObject.getString("variantCode"));
                    productDetail.setSellPrice(variantObject.getInt("sellPrice"));
                    productDetail.setPurchasePrice(variantObject.getInt("purchasePrice"));

                    // earning is only derived when exactly one charge is defined
                    double earning = 0.0;
                    JSONArray chargesArray = variantObject.getJSONArray("charges");
                    // For a case-insensitive "Percentage" rate, a rate of 5 on a base price of
                    // 2000 gives 2000 * 5 / 100 = 100.0. Any other rate type uses the rate itself,
                    // so a rate of 50 gives 50.0. The base price is read from productDetail after
                    // the setters above.
                    if(chargesArray.length() == 1) {
                        JSONObject chargesObject = chargesArray.getJSONObject(0);
                        String rateType = chargesObject.getString("rateType");
                        double rate = chargesObject.getDouble("rate");
                        earning = rateType.equalsIgnoreCase("Percentage") ? (productDetail.getBasePrice() * rate / 100) : rate;
                    }

                    productDetail.setEarning(earning);
                    productDetail.setStatus(variantObject.getString("status"));
                    productDetailList.add(productDetail);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return productDetailList;
    }

    /**
     * Reads one page of statement lines, with balances and amounts read as ints. As in the other
     * paged calls, data and count are set only for a positive count and only after every item has
     * parsed.
     */
    public static PagedResult<Statement> getStatement(long userId, long pageNumber) {
        JSONObject paramsObject = null;
        PagedResult<Statement> statementResult = new PagedResult<Statement>();
        try {
            paramsObject = new JSONObject();

            paramsObject.put("userId", userId);
            paramsObject.put("pageNumber", pageNumber);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/transaction/statement/search/paging", HttpHelper.HttpMethod.POST, paramsObject, HttpHelper.ContentType.JSON);
            int count =  jsonObject.getInt("count");
            JSONArray currentArray = null;
            JSONObject currentObject = null;
            if (count > 0) {
                currentArray = jsonObject.getJSONArray("data");
                Statement statement = null;

                ArrayList<Statement> dataList = new ArrayList<>();
                for( int index = 0; index < currentArray.length(); ++index ) {
                    currentObject =  currentArray.getJSONObject(index);
                    statement = new Statement();
                    statement.setReferenceNumber(currentObject.getString("referenceNumber"));
                    statement.setClosingBalance(currentObject.getInt("closingBalance"));
                    statement.setAmount(currentObject.getInt("amount"));
                    statement.setTransactionDate(currentObject.getString("transactionDate"));
                    statement.setDescription(currentObject.getString("description"));
                    dataList.add(statement);
                }
                statementResult.setData(dataList);
                statementResult.setCount(count);
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return statementResult;
    }

    /**
     * Requests a PIN reset for a phone number. It sends the same fields as verifyOtp, with the
     * PIN, device key, FCM token and OTP left as empty strings. The shared session is replaced
     * first and receives only code, title and message.
     */
    public static UserSession forgotPin(String phoneNumber) {
        JSONObject apiRequest = null;
        session = new UserSession();
        try {
            apiRequest = new JSONObject();
            apiRequest.put("phoneNumber", phoneNumber);
            apiRequest.put("pinNumber", "");
            apiRequest.put("uniqueDeviceKey", "");
            apiRequest.put("fcmToken", "");
            apiRequest.put("otpCode", "");
            apiRequest.put("language", "en");
            apiRequest.put("appVersion", "5.6");
            // Device details come from android.os.Build: the model name, the SDK level as an int
            // and the release string of the OS.
            apiRequest.put("device", Build.MODEL);
            apiRequest.put("sdkVersion", Build.VERSION.SDK_INT);
            apiRequest.put("os", Build.VERSION.RELEASE);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/forgotpin", HttpHelper.HttpMethod.POST, apiRequest, HttpHelper.ContentType.JSON);
            session.setCode(jsonObject.getString("code"));
            session.setTitle(jsonObject.getString("title"));
            session.setMessage(jsonObject.getString("message"));

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return session;
    }

    /**
     * Places a top-up signed with apiKey, which is both one of the hashed values and the HMAC key.
     * operatorId and amount are sent as strings, the same text that was hashed, so the server can
     * rebuild the identical sorted string.
     */
    public static ActionResponse topUp(long userId, String apiKey, String topUpType, String targetPhoneNumber, long operatorId, long amount) {
        JSONObject orderData = null;
        ActionResponse apiResponse = null;
        List<String> targetSortingList = new ArrayList<>();
        targetSortingList.add(apiKey);
        targetSortingList.add(topUpType);
        targetSortingList.add(targetPhoneNumber);
        targetSortingList.add(String.valueOf(operatorId));
        targetSortingList.add(String.valueOf(amount));
        // Example: apiKey "abc", type "PREPAID", phone "0912345", operator 3 and amount 1000 sort
        // to "0912345", "1000", "3", "PREPAID", "abc", joined as "091234510003PREPAIDabc".
        Collections.sort(targetSortingList);
        StringBuffer targetSortedData = new StringBuffer();
        for (String sortingData: targetSortingList) {
            targetSortedData.append(sortingData);
        }
        try {
            orderData = new JSONObject();
            orderData.put("key", apiKey);
            orderData.put("topUpType", topUpType);
            orderData.put("targetPhoneNumber", targetPhoneNumber);
            orderData.put("operatorId", String.valueOf(operatorId));
            orderData.put("amount", String.valueOf(amount));
            orderData.put("hashValue", hmacSha1(targetSortedData.toString(), apiKey));
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/topup", HttpHelper.HttpMethod.POST, orderData, HttpHelper.ContentType.URL_ENCODED);
            apiResponse = new ActionResponse();
            apiResponse.setCode(jsonObject.getString("code"));
            apiResponse.setMessage(jsonObject.getString("message"));
            apiResponse.setTitle(jsonObject.getString("title"));
            // The new balance goes into the shared session. If the reply has no balance, the
            // exception comes after code, message and title are set, so the caller gets a filled
            // response while the session balance stays unchanged.
            session.setBalance(jsonObject.getLong("balance"));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Reads one page of top-up transactions for userId. Data and count are set only for a positive
     * count; otherwise, or on failure, the default PagedResult is returned.
     */
    public static PagedResult<Transaction> getTopUpHistory(long userId, long pageNumber, long count) {
        JSONObject paramsObject = null;
        PagedResult<Transaction> topUpHistory = new PagedResult<Transaction>();
        try {
            paramsObject = new JSONObject();

            paramsObject.put("userId", userId);
            paramsObject.put("pageNumber", pageNumber);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/transaction/topup/search/paging", HttpHelper.HttpMethod.POST, paramsObject, HttpHelper.ContentType.JSON);
            int totalCount = jsonObject.getInt("count");
            if (totalCount > 0) {
                JSONArray currentArray = jsonObject.getJSONArray("data");
                Transaction transaction = null;

                ArrayList<Transaction> dataList = new ArrayList<>();
                for( int index = 0; index < currentArray.length(); ++index ) {
                    JSONObject currentObject =  currentArray.getJSONObject(index);
                    transaction = new Transaction();
                    transaction.setId(currentObject.getLong("id"));
                    transaction.setTransactionCode(currentObject.getString("transactionCode"));
                    transaction.setOperatorId(currentObject.getLong("operatorId"));
                    transaction.setTopUpType(currentObject.getString("topUpType"));
                    transaction.setTargetPhoneNumber(currentObject.getString("targetPhoneNumber"));
                    transaction.setCommissionRate(currentObject.getDouble("commissionRate"));
                    transaction.setAmount(currentObject.getLong("amount"));
                    transaction.setClosingBalance(currentObject.getLong("closingBalance"));
                    transaction.setTransactionDate(currentObject.getString("transactionDate"));
                    transaction.setStatus(currentObject.getString("status"));
                    // The closing balance and the source closing balance are both filled from the
                    // same closingBalance field.
                    transaction.setSourceClosingBalance(currentObject.getLong("closingBalance"));

                    dataList.add(transaction);
                }
                topUpHistory.setCount(totalCount);
                topUpHistory.setData(dataList);
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return topUpHistory;
    }

    /**
     * Replaces the shared session before the request. The returned session carries the code, title
     * and message, and the phone, device key and user type of the device the reply signs in.
     */
    public static UserSession verifyOtp(String phoneNumber, String pinNumber, String uniqueDeviceKey, String fcmToken, String otpCode) {
        JSONObject apiRequest = null;
        session = new UserSession();
        try {
            apiRequest = new JSONObject();
            apiRequest.put("phoneNumber", phoneNumber);
            apiRequest.put("pinNumber", pinNumber);
            // A null device key or OTP is sent as an empty string, but a null FCM token leaves the
            // fcmToken field out of the request entirely.
            if (uniqueDeviceKey != null) {
                apiRequest.put("uniqueDeviceKey", uniqueDeviceKey);
            } else {
                apiRequest.put("uniqueDeviceKey", "");
            }
            if(fcmToken != null) {
                apiRequest.put("fcmToken", fcmToken);
            }
            if(otpCode != null) {
                apiRequest.put("otpCode", otpCode);
            } else {
                apiRequest.put("otpCode", "");
            }
            apiRequest.put("language", "en");
            apiRequest.put("appVersion", "5.6");
            apiRequest.put("device", Build.MODEL);
            apiRequest.put("sdkVersion", Build.VERSION.SDK_INT);
            apiRequest.put("os", Build.VERSION.RELEASE);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/verify/otp", HttpHelper.HttpMethod.POST, apiRequest, HttpHelper.ContentType.JSON);
            session.setCode(jsonObject.getString("code"));
            session.setTitle(jsonObject.getString("title"));
            session.setMessage(jsonObject.getString("message"));
            // The data object is optional; without it only code, title and message are set. If
            // data lacks one of its three fields, the fields read before it stay set and the rest
            // are skipped.
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                session.setPhoneNumber(dataObject.getString("phoneNumber"));
                session.setUniqueDeviceKey(dataObject.getString("uniqueDeviceKey"));
                session.setUserType(dataObject.getString("userType"));
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return session;
    }

    /**
     * Checks a temporary PIN with the same request fields as login, after replacing the shared
     * session. Only code, title and message are read back, so the new session carries no user data
     * even on success.
     */
    public static UserSession verifyTemporaryPin(String phoneNumber, String pinNumber, String uniqueDeviceKey, String fcmToken) {
        JSONObject apiRequest = null;
        session = new UserSession();
        try {
            apiRequest = new JSONObject();
            apiRequest.put("phoneNumber", phoneNumber);
            apiRequest.put("pinNumber", pinNumber);
            if (uniqueDeviceKey != null) {
                apiRequest.put("uniqueDeviceKey", uniqueDeviceKey);
            } else {
                apiRequest.put("uniqueDeviceKey", "");
            }
            if(fcmToken != null) {
                apiRequest.put("fcmToken", fcmToken);
            }
            apiRequest.put("language", "en");
            apiRequest.put("appVersion", "5.6");
            apiRequest.put("device", Build.MODEL);
            apiRequest.put("sdkVersion", Build.VERSION.SDK_INT);
            apiRequest.put("os", Build.VERSION.RELEASE);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/verify/temporarypin", HttpHelper.HttpMethod.POST, apiRequest, HttpHelper.ContentType.JSON);
            session.setCode(jsonObject.getString("code"));
            session.setTitle(jsonObject.getString("title"));
            session.setMessage(jsonObject.getString("message"));

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return session;
    }

    /**
     * Lists agents with every field read as a string, including id and wallet balance, and the
     * address trimmed. session.getUserId() is called inside the try, so a null session yields an
     * empty list. A reply without a data array, or an agent missing any field, stops the loop with
     * the agents parsed so far.
     */
    public static List<Agent> getAgents() {
        List<Agent> agentList = new ArrayList<>();
        JSONObject apiRequest = null;
        try {
            apiRequest = new JSONObject();
            apiRequest.put("userId", session.getUserId());
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/agents", HttpHelper.HttpMethod.GET, apiRequest, null);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            JSONObject agentObject = null;
            for (int index = 0; index < dataArray.length(); ++index) {
                agentObject = dataArray.getJSONObject(index);
                Agent agent = new Agent();
                agent.setId(agentObject.getString("id"));
                agent.setName(agentObject.getString("name"));
                agent.setUserType(agentObject.getString("userType"));
                agent.setPhoneNumber(agentObject.getString("phoneNumber"));
                agent.setStatus(agentObject.getString("status"));
                agent.setWalletBalance(agentObject.getString("walletBalance"));
                agent.setDivision(agentObject.getString("division"));
                agent.setTownship(agentObject.getString("township"));
                agent.setAddress(agentObject.getString("address").trim());
                agent.setContactMessenger(agentObject.getString("contactMessenger"));
                agentList.add(agent);
            }
        }catch (Exception ex ) {
            ex.printStackTrace();
        }
        return agentList;
    }

    /**
     * Reads one page of balance transfers, selected by bothId and pageNumber. The count is
     * recorded before the positive check, so a zero count is kept in the result, and it is set
     * again after parsing. Ids and all balances are read as ints.
     */
    public static PagedResult<BalanceTransfer> getBalanceTransfers(long bothId, long pageNumber) {
        JSONObject paramsObject = null;
        PagedResult<BalanceTransfer> balanceTransferResult = new PagedResult<BalanceTransfer>();
        try {
            paramsObject = new JSONObject();

            paramsObject.put("bothId", bothId);
            paramsObject.put("pageNumber", pageNumber);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/transaction/balance_transfer/search/paging", HttpHelper.HttpMethod.POST, paramsObject, HttpHelper.ContentType.JSON);
            int count =  jsonObject.getInt("count");
            balanceTransferResult.setCount(count);
            if (count > 0) {
                JSONArray currentArray = jsonObject.getJSONArray("data");
                JSONObject currentObject = null;
                BalanceTransfer balanceTransfer = null;
                ArrayList<BalanceTransfer> balanceTransferList = new ArrayList<>();
                for( int index = 0; index < currentArray.length(); ++index ) {
                    currentObject = currentArray.getJSONObject(index);
                    balanceTransfer = new BalanceTransfer();
                    balanceTransfer.setTransactionCode(currentObject.getString("transactionCode"));
                    balanceTransfer.setSourceId(currentObject.getInt("sourceId"));
                    balanceTransfer.setDestinationId(currentObject.getInt("destinationId"));
                    balanceTransfer.setTransferType(currentObject.getString("transferType"));
                    balanceTransfer.setSourceClosingBalance(currentObject.getInt("srcClosingBalance"));
                    balanceTransfer.setDestinationClosingBalance(currentObject.getInt("destClosingBalance"));
                    balanceTransfer.setTransferAmount(currentObject.getInt("transferAmount"));
                    balanceTransfer.setStatus(currentObject.getString("status"));
                    balanceTransfer.setTransactionDate(currentObject.getString("transactionDate"));
                    balanceTransfer.setRemark(currentObject.getString("remark"));
                    balanceTransferList.add(balanceTransfer);
                }
                balanceTransferResult.setData(balanceTransferList);
                balanceTransferResult.setCount(count);
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return balanceTransferResult;
    }

    // lowercase hexadecimal encoding of the given bytes
    private static String toHex (byte[] bytes) {
        // Each byte becomes two characters, so the 20 bytes of an HMAC-SHA1 digest give 40 hex
        // characters.
        final char[] ret = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0 to 255; without it, byte -1 would
            // stay -1 and -1 >>> 4 would index far past DIGITS. Example: 0xff gives b = 255, high
            // nibble 15 and low nibble 15, so "ff", while 0x3c gives "3c".
            final int b = bytes[i] & 0xff;
            ret[i * 2] = DIGITS[b >>> 4];
            ret[i * 2 + 1] = DIGITS[b & 0x0f];
        }

        return new String(ret);
    }

    /**
     * Cancels a cash-in by its code, with the session key sent alongside. It returns null when the
     * request fails or the session is null, since the response is created only after a reply.
     */
    public static ActionResponse cancelCashIn(String code) {
        ActionResponse apiResponse = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("key", session.getKey());
            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/cashin/cancel", HttpHelper.HttpMethod.GET, jsonObject, null);
            apiResponse = new ActionResponse();
            apiResponse.setCode(jsonResponse.getString("code"));
            apiResponse.setTitle(jsonResponse.getString("title"));
            apiResponse.setMessage(jsonResponse.getString("message"));

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Cancels a purchase whose id is placed in the request path, while only the session key goes
     * as a parameter. The StatusResponse is created up front, so the caller always gets an object,
     * empty on failure.
     */
    public static StatusResponse cancelPurchase(String purchaseId) {
        StatusResponse apiResponse = new StatusResponse();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", session.getKey());

            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/purchase/payment/" + purchaseId + "/cancel", HttpHelper.HttpMethod.GET, jsonObject, null);
            apiResponse.setCode(jsonResponse.getInt("code"));
            apiResponse.setTitle(jsonResponse.getString("title"));
            apiResponse.setMessage(jsonResponse.getString("message"));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Reads one page of cash-ins with pending entries excluded and source user details requested,
     * since both flags are always true. bothId is sent only for a positive sourceId; zero or less
     * leaves it out.
     */
    public static PagedResult<Transaction> getCashInHistory(long sourceId, long pageNumber, long count) {
        JSONObject paramsObject = null;
        PagedResult<Transaction> cashInHistory = new PagedResult<Transaction>();
        try {
            paramsObject = new JSONObject();
            if (sourceId > 0) {
                paramsObject.put("bothId", sourceId);
            }

            paramsObject.put("withoutPending", true);
            paramsObject.put("pageNumber", pageNumber);
            paramsObject.put("withSourceUser", true);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/cashin/search/paging", HttpHelper.HttpMethod.POST, paramsObject, HttpHelper.ContentType.JSON);
            int totalCount = jsonObject.getInt("count");
            if (totalCount > 0) {
                JSONArray currentArray = jsonObject.getJSONArray("data");
                Transaction transaction = null;

                ArrayList<Transaction> dataList = new ArrayList<>();
                for( int index = 0; index < currentArray.length(); ++index ) {
                    JSONObject currentObject =  currentArray.getJSONObject(index);
                    transaction = new Transaction();
                    transaction.setId(currentObject.getLong("id"));
                    transaction.setTransactionCode(currentObject.getString("transactionCode"));
                    transaction.setRequestedAmount(currentObject.getLong("requestedAmount"));
                    transaction.setStatus(currentObject.getString("status"));
                    transaction.setCashInType(currentObject.getString("cashInType"));
                    transaction.setSourceClosingBalance(currentObject.getLong("closingBalance"));
                    transaction.setDestinationClosingBalance(currentObject.getLong("destinationClosingBalance"));
                    transaction.setRequestedDate(currentObject.getString("requestedDate"));
                    transaction.setApprovedDate(currentObject.getString("approvedDate"));
                    transaction.setProcessedAmount(currentObject.getLong("processedAmount"));
                    transaction.setBonusRate(currentObject.getString("bonusRate"));

                    // A sourceUser that is null or absent leaves the source name and phone unset.
                    if(!currentObject.isNull("sourceUser")) {
                        JSONObject sourceObject = currentObject.getJSONObject("sourceUser");
                        transaction.setSourceUserName(sourceObject.getString("name"));
                        transaction.setSourceUserPhone(sourceObject.getString("phoneNumber"));
                    }

                    dataList.add(transaction);
                }
                cashInHistory.setCount(totalCount);
                cashInHistory.setData(dataList);
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return cashInHistory;
    }

    /**
     * Searches cash-ins on the same endpoint as getCashInHistory with optional filters. sourceId
     * and destId are sent only when positive, while cashInType and pageNumber are always sent.
     */
    public static PagedResult<Transaction> getCashInRequests(long sourceId, long destId, String cashInType, String status, long pageNumber, long count) {
        JSONObject paramsObject = null;
        PagedResult<Transaction> requestCashIn = new PagedResult<Transaction>();
        try {
            paramsObject = new JSONObject();
            if(sourceId > 0) {
                paramsObject.put("sourceId", sourceId);
            }

            if(destId > 0) {
                paramsObject.put("destinationId", destId);
            }

            if(status != "null") {
                paramsObject.put("status", status);
                paramsObject.put("withSourceUser", true);
            }

            paramsObject.put("pageNumber", pageNumber);
            paramsObject.put("cashInType", cashInType);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/cashin/search/paging", HttpHelper.HttpMethod.POST, paramsObject, HttpHelper.ContentType.JSON);
            int totalCount = jsonObject.getInt("count");
            if (totalCount > 0) {
                JSONArray currentArray = jsonObject.getJSONArray("data");
                Transaction transaction = null;

                ArrayList<Transaction> dataList = new ArrayList<>();
                for( int index = 0; index < currentArray.length(); ++index ) {
                    JSONObject currentObject =  currentArray.getJSONObject(index);
                    transaction = new Transaction();
                    transaction.setId(currentObject.getLong("id"));
                    transaction.setTransactionCode(currentObject.getString("transactionCode"));
                    transaction.setRequestedAmount(currentObject.getLong("requestedAmount"));
                    transaction.setStatus(currentObject.getString("status"));
                    transaction.setCashInType(currentObject.getString("cashInType"));
                    // Here the closing balance goes to currentBalance, not to the source closing
                    // balance that getCashInHistory fills.
                    transaction.setCurrentBalance(currentObject.getLong("closingBalance"));
                    transaction.setRequestedDate(currentObject.getString("requestedDate"));
                    transaction.setApprovedDate(currentObject.getString("approvedDate"));

                    if(!currentObject.isNull("sourceUser")) {
                        JSONObject sourceObject = currentObject.getJSONObject("sourceUser");
                        transaction.setSourceUserName(sourceObject.getString("name"));
                        transaction.setSourceUserPhone(sourceObject.getString("phoneNumber"));
                    }

                    dataList.add(transaction);
                }
                requestCashIn.setCount(totalCount);
                requestCashIn.setData(dataList);
            } else {
                // A zero or negative count is stored explicitly as 0, while data stays unset.
                requestCashIn.setCount(0);
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return requestCashIn;
    }

    /**
     * Approves a cash-in by transaction code plus session key. The reply is handled as in
     * cancelCashIn, so a failure before the response is created gives null.
     */
    public static ActionResponse approveCashIn(String transactionCode) {
        ActionResponse apiResponse = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", transactionCode);
            jsonObject.put("key", session.getKey());
            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/cashin/customer/approve", HttpHelper.HttpMethod.GET, jsonObject, null);
            apiResponse = new ActionResponse();
            apiResponse.setCode(jsonResponse.getString("code"));
            apiResponse.setTitle(jsonResponse.getString("title"));
            apiResponse.setMessage(jsonResponse.getString("message"));

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Rejects a cash-in by transaction code plus session key, with the same request shape and
     * null-on-failure result as approveCashIn.
     */
    public static ActionResponse rejectCashIn(String transactionCode) {
        ActionResponse apiResponse = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", transactionCode);
            jsonObject.put("key", session.getKey());
            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/cashin/customer/reject", HttpHelper.HttpMethod.GET, jsonObject, null);
            apiResponse = new ActionResponse();
            apiResponse.setCode(jsonResponse.getString("code"));
            apiResponse.setTitle(jsonResponse.getString("title"));
            apiResponse.setMessage(jsonResponse.getString("message"));

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Changes the PIN, signed with the caller-supplied key rather than the session key. userId is
     * sent as a JSON number but hashed as its decimal text. Example: userId 42, old "1234" and new
     * "5678" sort to "1234", "42", "5678" and join to "1234425678".
     */
    public static ActionResponse changePin(long userId, String oldPin, String newPin, String key) {
        JSONObject orderData = null;
        ActionResponse apiResponse = null;
        List<String> targetSortingList = new ArrayList<String>();
        targetSortingList.add(String.valueOf(userId));
        targetSortingList.add(oldPin);
        targetSortingList.add(newPin);

        Collections.sort(targetSortingList);
        StringBuffer targetSortedData = new StringBuffer();
        for (String sortingData: targetSortingList) {
            targetSortedData.append(sortingData);
        }
        try {
            orderData = new JSONObject();
            orderData.put("userId", userId);
            orderData.put("oldPin", oldPin);
            orderData.put("newPin", newPin);
            orderData.put("hashValue", hmacSha1(targetSortedData.toString(), key));
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/change/pin", HttpHelper.HttpMethod.POST, orderData, HttpHelper.ContentType.URL_ENCODED);
            apiResponse = new ActionResponse();
            apiResponse.setCode(jsonObject.getString("code"));
            apiResponse.setMessage(jsonObject.getString("message"));
            apiResponse.setTitle(jsonObject.getString("title"));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Fetches the balance and the new-notification flag for a key. A reply without data returns
     * only code, title and message and leaves the static flag as it was. With data, the bonus is
     * set to 0 and the flag is copied both to the response and to hasNewNotification.
     */
    public static ActionResponse getBalance(String key) {
        JSONObject orderData = null;
        ActionResponse apiResponse = null;
        try {
            orderData = new JSONObject();
            orderData.put("key", key);
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/balance", HttpHelper.HttpMethod.GET, orderData, null);
            apiResponse = new ActionResponse();
            apiResponse.setCode(jsonObject.getString("code"));
            apiResponse.setTitle(jsonObject.getString("title"));
            apiResponse.setMessage(jsonObject.getString("message"));
            if(jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                apiResponse.setBalance(data.getLong("balance"));
                apiResponse.setBonus(0L);
                apiResponse.setHasNewNotification(data.getBoolean("hasNewNoti"));
                WalletApi.hasNewNotification = data.getBoolean("hasNewNoti");
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Checks a target phone together with the session key. It always returns a non-null
     * ApiResponse: a null reply or an early failure leaves it empty, and a reply lacking
     * targetUserName leaves the fields read before it set.
     */
    public static ApiResponse checkBalanceTransfer(String targetPhone) {
        ApiResponse apiResponse = new ApiResponse();
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("key", session.getKey());
            data.put("targetPhone", targetPhone);
            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/balance_transfer/check", HttpHelper.HttpMethod.POST, data, HttpHelper.ContentType.URL_ENCODED);

            if(jsonResponse != null) {
                apiResponse.setCode(jsonResponse.getInt("code"));
                apiResponse.setTitle(jsonResponse.getString("title"));
                apiResponse.setMessage(jsonResponse.getString("message"));
                apiResponse.setTargetPhone(jsonResponse.getString("targetPhone"));
                apiResponse.setTargetUserName(jsonResponse.getString("targetUserName"));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Fetches the monthly cash-in amount and bonus rate into the shared cashInDetails, replacing
     * it first. The phone argument is sent under the "key" parameter. If data is absent, code,
     * title and message are still set but the amount and rate are not.
     */
    public static Transaction checkCashIn(String agentPhoneNumber) {
        JSONObject data = null;
        cashInDetails = new Transaction();
        try {
            data = new JSONObject();
            data.put("key", agentPhoneNumber);
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/cashin/check", HttpHelper.HttpMethod.GET, data, null);

            cashInDetails.setCode(jsonObject.getString("code"));
            cashInDetails.setTitle(jsonObject.getString("title"));
            cashInDetails.setMessage(jsonObject.getString("message"));
            JSONObject cashInInfo = jsonObject.getJSONObject("data");
            cashInDetails.setMonthlyCashInAmount(cashInInfo.getLong("monthlyCashInAmount"));
            cashInDetails.setBonusRate(cashInInfo.getString("bonusRate"));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return cashInDetails;
    }

    /**
     * Fetches a pending cash-in for userId into a fresh cashInDetails, optionally with destination
     * user details. The reply's sourceId is stored as the transaction id, and destinationId is
     * read as a string.
     */
    public static Transaction getPendingCashIn(long userId, boolean withDestUser) {
        JSONObject data = null;
        cashInDetails = new Transaction();
        try {
            data = new JSONObject();
            data.put("userId", userId);
            data.put("withDestinationUser", withDestUser);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/cashin/pending", HttpHelper.HttpMethod.GET, data, null);

            cashInDetails.setCode(jsonObject.getString("code"));
            cashInDetails.setTitle(jsonObject.getString("title"));
            cashInDetails.setMessage(jsonObject.getString("message"));

            if (jsonObject.getString("data") != "null")
            {
                JSONObject cashInInfo = jsonObject.getJSONObject("data");
                cashInDetails.setId(cashInInfo.getLong("sourceId"));
                cashInDetails.setTransactionCode(cashInInfo.getString("transactionCode"));
                cashInDetails.setDestinationId(cashInInfo.getString("destinationId"));
                cashInDetails.setCashInType(cashInInfo.getString("cashInType"));
                cashInDetails.setBonusRate(cashInInfo.getString("bonusRate"));
                cashInDetails.setRequestedAmount(cashInInfo.getLong("requestedAmount"));
                cashInDetails.setProcessedAmount(cashInInfo.getLong("processedAmount"));
                cashInDetails.setStatus(cashInInfo.getString("status"));
                cashInDetails.setRequestedDate(cashInInfo.getString("requestedDate"));


                // Destination name, phone and messenger contact are filled only when
                // destinationUser is present and non-null.
                if(!cashInInfo.isNull("destinationUser")) {
                    JSONObject destUserInfo = cashInInfo.getJSONObject("destinationUser");
                    cashInDetails.setDestinationUserName(destUserInfo.getString("name"));
                    cashInDetails.setDestinationUserPhone(destUserInfo.getString("phoneNumber"));
                    cashInDetails.setContactMessenger(destUserInfo.getString("contactMessenger"));
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return cashInDetails;
    }

    /**
     * Queries the PIN timer for a phone number. It returns null both when the reply is null and
     * when the request or parsing fails before the response is created.
     */
    public static ActionResponse checkPinTimer(String phoneNumber) {
        ActionResponse apiResponse = null;
        try {
            JSONObject inputParams = new JSONObject();
            inputParams.put("phoneNumber", phoneNumber);
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/check-pin-timer", HttpHelper.HttpMethod.POST, inputParams, HttpHelper.ContentType.URL_ENCODED);

            if (jsonObject != null) {
                apiResponse = new ActionResponse();
                apiResponse.setCode(jsonObject.getString("code"));
                apiResponse.setTitle(jsonObject.getString("title"));
                apiResponse.setMessage(jsonObject.getString("message"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }
    /**
     * Sends a balance transfer signed with the session key. Unlike updateProfile, the key is not
     * among the hashed values, only PIN, target phone and amount. Example: PIN "1234", phone
     * "0911" and amount "500" sort to "0911", "1234", "500", giving "09111234500". The returned
     * ApiResponse is never null.
     */
    public static ApiResponse createBalanceTransfer(String pinNumber, String targetPhone, String amount) {
        ApiResponse apiResponse = new ApiResponse();
        JSONObject data = null;
        List<String> targetSortingList = new ArrayList<String>();
        targetSortingList.add(pinNumber);
        targetSortingList.add(targetPhone);
        targetSortingList.add(amount);

        Collections.sort(targetSortingList);
        StringBuffer targetSortedData = new StringBuffer();
        for (String sortingData: targetSortingList) {
            targetSortedData.append(sortingData);
        }
        try {
            data = new JSONObject();
            data.put("key", session.getKey());
            data.put("pin", pinNumber);
            data.put("targetPhone", targetPhone);
            data.put("amount", amount);
            data.put("hashValue", hmacSha1(targetSortedData.toString(), session.getKey()));

            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/balance_transfer/create", HttpHelper.HttpMethod.POST, data, HttpHelper.ContentType.JSON);
            apiResponse.setCode(jsonResponse.getInt("code"));
            apiResponse.setMessage(jsonResponse.getString("message"));
            apiResponse.setTitle(jsonResponse.getString("title"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Requests a cash-in from the session key to an optional destination. session.getKey() is
     * called outside the try, so a null session throws to the caller. The PIN is the HMAC key and
     * is neither hashed nor sent. For example, amount 5000, no destination and key "abc" hash
     * "5000abc".
     */
    public static ActionResponse addCashIn(long sourceId, String destinationCode, long amount, String pinNumber) {
        JSONObject orderData = null;
        ActionResponse apiResponse = null;
        List<String> targetSortingList = new ArrayList<String>();
        targetSortingList.add(session.getKey());
        targetSortingList.add(String.valueOf(amount));
        // destinationCode is added to both the hash and the body only when non-null, so both sides
        // agree on whether it takes part.
        if (destinationCode != null) {
            targetSortingList.add(destinationCode);
        }

        Collections.sort(targetSortingList);
        StringBuffer targetSortedData = new StringBuffer();
        for (String sortingData: targetSortingList) {
            targetSortedData.append(sortingData);
        }
        try {
            orderData = new JSONObject();
            orderData.put("sourceCode", session.getKey());
            if(destinationCode != null) {
                orderData.put("destinationId", destinationCode);
            }

            orderData.put("amount", String.valueOf(amount));
            orderData.put("hashValue", hmacSha1(targetSortedData.toString(), pinNumber));
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/cashin/add", HttpHelper.HttpMethod.POST, orderData, HttpHelper.ContentType.URL_ENCODED);
            apiResponse = new ActionResponse();
            apiResponse.setCode(jsonObject.getString("code"));
            apiResponse.setMessage(jsonObject.getString("message"));
            apiResponse.setTitle(jsonObject.getString("title"));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Submits a purchase with the PIN sent as verifyPin and no hash. productId is parsed inside
     * the try, so non-numeric text throws NumberFormatException, nothing is sent, and an empty
     * StatusResponse comes back.
     */
    public static StatusResponse createPurchase(String productId, String variantCode, String targetPhone, String accountId, String zoneId, String pinNumber) {
        StatusResponse apiResponse = new StatusResponse();
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("key", session.getKey());
            data.put("productId", Long.parseLong(productId));
            data.put("variantCode", variantCode);
            data.put("targetPhone", targetPhone);
            // JSONObject.put with a null value removes the key, so a null account or zone id is
            // left out of the request.
            data.put("accountId", accountId);
            data.put("zoneId", zoneId);
            data.put("verifyPin", pinNumber);

            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/purchase/payment/add", HttpHelper.HttpMethod.POST, data, HttpHelper.ContentType.JSON);

            apiResponse.setCode(jsonResponse.getInt("code"));
            apiResponse.setTitle(jsonResponse.getString("title"));
            apiResponse.setMessage(jsonResponse.getString("message"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * Fetches the operators for both top-up kinds into the shared topUpDenominations, replacing it
     * first; denomination arrays are kept as JSON text. The eload list is stored before the
     * transfer operators are read, so a failure in the second part still leaves it in place.
     */
    public static ServicesResponse getTopUpDenominations() {
        topUpDenominations = new ServicesResponse();
        ArrayList<EloadOperator> eloadList = new ArrayList<EloadOperator>();
        ArrayList<TelcoRate> transferRateList = new ArrayList<TelcoRate>();
        try {
            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/secure/api/mobile/topup/denominations", HttpHelper.HttpMethod.GET, null, null);
            topUpDenominations.setCode(jsonResponse.getString("code"));
            topUpDenominations.setTitle(jsonResponse.getString("title"));
            topUpDenominations.setMessage(jsonResponse.getString("message"));

            //get eloadOperators list
            JSONArray eloadOperators = jsonResponse.getJSONArray("eloadOperators");

            for(int index = 0; index < eloadOperators.length(); ++ index) {
                JSONObject operator = eloadOperators.getJSONObject(index);
                EloadOperator eloadOperator = new EloadOperator();
                eloadOperator.setOperatorId(operator.getLong("operatorId"));
                eloadOperator.setOperatorName(operator.getString("operatorName"));
                // optDouble returns NaN when rate is absent or not numeric, so an eload rate can
                // be NaN. Transfer rates below use getLong, which throws instead.
                eloadOperator.setRate((float)operator.optDouble("rate"));
                // toString re-serialises the array, so [1000,3000] is stored as the text
                // "[1000,3000]".
                eloadOperator.setDenominations(operator.getJSONArray("denominations").toString());
                eloadList.add(eloadOperator);
            }
            topUpDenominations.setEloadOperators(eloadList);

            //get transferOperators list
            JSONArray transferOperators = jsonResponse.getJSONArray("transferOperators");
            for(int index = 0; index < transferOperators.length(); ++index) {
                TelcoRate telcoRate = new TelcoRate();
                JSONObject transferOperator = transferOperators.getJSONObject(index);
                telcoRate.setOperatorId(transferOperator.getLong("operatorId"));
                telcoRate.setOperatorName(transferOperator.getString("operatorName"));
                telcoRate.setRate(transferOperator.getLong("rate"));
                telcoRate.setDenominations(transferOperator.getJSONArray("denominations").toString());
                transferRateList.add(telcoRate);
            }
            topUpDenominations.setTransferOperators(transferRateList);

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return topUpDenominations;
    }

    /**
     * Fetches state and region codes with their EN and MM descriptions, sending no parameters or
     * content type. A reply without a data array gives an empty list.
     */
    public static List<Region> getStateRegions() {
        List<Region> regionList = new ArrayList<Region>();
        try {
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/mm_map/state_region", HttpHelper.HttpMethod.GET, null, null);
            JSONArray regionArray = jsonObject.getJSONArray("data");
            JSONObject regionObject = null;
            for(int index = 0; index < regionArray.length(); ++index ) {
                regionObject = regionArray.getJSONObject(index);
                Region region = new Region();
                region.setCode(regionObject.getString("stateRegionCode"));
                region.setNameEn(regionObject.getString("stateRegionDescEN"));
                region.setNameMm(regionObject.getString("stateRegionDescMM"));
                regionList.add(region);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return regionList;
    }
    /**
     * Fetches the townships of one state or region code, each with its EN and MM descriptions. A
     * failure on any item returns the townships before it.
     */
    public static List<Region> getTownships(String stateRegionCode) {
        List<Region> townshipList = new ArrayList<Region>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("stateRegionCode", stateRegionCode);
            JSONObject jsonResponse = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/mm_map/township", HttpHelper.HttpMethod.GET, jsonObject, null);
            JSONArray townshipArray = jsonResponse.getJSONArray("data");
            for(int index = 0;  index < townshipArray.length(); ++index) {
                JSONObject currentObject = townshipArray.getJSONObject(index);
                Region township = new Region();
                township.setCode(currentObject.getString("townshipCode"));
                township.setNameEn(currentObject.getString("townshipDescEN"));
                township.setNameMm(currentObject.getString("townshipDescMM"));
                townshipList.add(township);
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return townshipList;
    }

    /**
     * Returns the lowercase hex HMAC-SHA1 of value under keyString, 40 characters long. Both
     * strings become bytes in the platform default charset, so the server must use the same
     * encoding for non-ASCII input. A null value or key throws NullPointerException. Key and
     * algorithm exceptions propagate to the callers, whose catch blocks handle them.
     */
    private static String hmacSha1(String value, String keyString)
            throws InvalidKeyException, NoSuchAlgorithmException  {
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        byte[] rawHmac = mac.doFinal(value.getBytes());
        return toHex(rawHmac);
    }

    /**
     * Signs in and fills the freshly created shared session. The reply's code, title and message
     * are always read, the store URL only for the update code, and the user fields and
     * announcement only when data is present.
     */
    public static UserSession login(String phoneNumber, String pinNumber, String uniqueDeviceKey, String fcmToken) {
        session = new UserSession();
        JSONObject loginObject = new JSONObject();
        try {
            loginObject.put("phoneNumber", phoneNumber);
            loginObject.put("pinNumber", pinNumber);
            // As in verifyOtp, a null device key becomes an empty string while a null FCM token
            // omits the field.
            if (uniqueDeviceKey != null) {
                loginObject.put("uniqueDeviceKey", uniqueDeviceKey);
            } else {
                loginObject.put("uniqueDeviceKey", "");
            }
            if (fcmToken != null) {
                loginObject.put("fcmToken", fcmToken);
            }
            loginObject.put("language", "en");
            loginObject.put("appVersion", "5.6");
            loginObject.put("device", Build.MODEL);
            loginObject.put("sdkVersion", Build.VERSION.SDK_INT);
            loginObject.put("os", Build.VERSION.RELEASE);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/login", HttpHelper.HttpMethod.POST, loginObject, HttpHelper.ContentType.JSON);
            session.setCode(jsonObject.getString("code"));
            session.setTitle(jsonObject.getString("title"));
            session.setMessage(jsonObject.getString("message"));

            // this code carries the store link for a required update
            if (jsonObject.getString("code").equals(String.valueOf(3456))) {
                // If the reply has this code but no app-store-url, the exception also skips the
                // data block below.
                session.setAppStoreUrl(jsonObject.getString("app-store-url"));
            }

            if(jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");

                // A missing field here ends parsing, leaving the later fields and the announcement
                // unset.
                session.setUserId(dataObject.getLong("userId"));
                session.setUserName(dataObject.getString("userName"));
                session.setPhoneNumber(dataObject.getString("phoneNumber"));
                session.setUniqueDeviceKey(dataObject.getString("uniqueDeviceKey"));
                session.setBalance(dataObject.getLong("balance"));
                // Bonus is always 0.0, whatever the reply holds.
                session.setBonus(0.0);
                session.setDivision(dataObject.getString("division"));
                session.setTownship(dataObject.getString("township"));
                session.setVerifyType(dataObject.getString("verifyType"));
                session.setAddress(dataObject.getString("address"));
                session.setUserType(dataObject.getString("userType"));
                session.setHasNewNotification(dataObject.getBoolean("hasNewNoti"));

                // store the latest announcement when it differs from the saved one
                if(dataObject.has("lastNotification") && !dataObject.isNull("lastNotification")) {
                    JSONObject notification = dataObject.getJSONObject("lastNotification");
                    long id = notification.getLong("id");
                    String timeStamp = notification.getString("timeStamp");
                    String title = notification.getString("title");
                    String message = notification.getString("message");

                    SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("announcement", Context.MODE_PRIVATE);
                    // 0 is the default for a missing entry, so the first announcement seen is
                    // always stored. A new id replaces all stored fields and resets the view count
                    // to 0, while a repeated id keeps the stored count.
                    long currentId = sharedPreferences.getLong("announceId", 0L);
                    if (currentId == 0 || currentId != id) {
                        sharedPreferences = MyApplication.getAppContext().getSharedPreferences("announcement", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("announceId", id);
                        editor.putString("announceTitle", title);
                        editor.putString("announceMessage", message);
                        editor.putInt("announceViewCount", 0);
                        editor.putString("announceTime", timeStamp);
                        // commit writes synchronously, so the announcement is saved before login
                        // returns.
                        editor.commit();
                    }
                }
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return session;
    }

    /**
     * Signs out a phone number. The shared session is replaced before sending, so the previous
     * session's data is gone whatever the reply.
     */
    public static UserSession logout(String phoneNumber) {
        JSONObject apiRequest = null;
        session = new UserSession();
        try {
            apiRequest = new JSONObject();
            apiRequest.put("phoneNumber", phoneNumber);

            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/auth/logout", HttpHelper.HttpMethod.POST, apiRequest, HttpHelper.ContentType.URL_ENCODED);
            session.setCode(jsonObject.getString("code"));
            session.setTitle(jsonObject.getString("title"));
            session.setMessage(jsonObject.getString("message"));

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return session;
    }

    /**
     * Lists notifications for the session key, sent form-encoded by POST. Any failure, including a
     * null session, returns the notifications parsed so far.
     */
    public static ArrayList<Notification> getNotifications() {
        ArrayList<Notification> notificationList = new ArrayList<Notification>();
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("key", session.getKey());
            JSONObject jsonObject = HttpHelper.request("https://wallet.example/wallet-app/pub/api/mobile/notifications", HttpHelper.HttpMethod.POST, params, HttpHelper.ContentType.URL_ENCODED);
            JSONArray notifications = jsonObject.getJSONArray("data");
            for(int index = 0; index < notifications.length(); ++index) {
                JSONObject notiJson = notifications.getJSONObject(index);
                Notification notification = new Notification();
                notification.setTitle(notiJson.getString("title"));
                notification.setMessage(notiJson.getString("message"));
                notification.setTransactionDate(notiJson.getString("transactionDate"));
                notificationList.add(notification);
            }


        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return notificationList;
    }

    /**
     * Turns a product array into Product objects; getProductSummary calls it for each group. Every
     * field is required, so one product lacking a field ends the loop and returns the products
     * before it.
     */
    public static List<Product> parseProducts(JSONArray productArray) {
        List<Product> productList = new ArrayList<>();
        try {
            for (int index = 0; index < productArray.length(); ++index) {
                JSONObject currentObject = productArray.getJSONObject(index);
                Product product = new Product();
                product.setId(currentObject.getInt("id"));
                product.setCategory(currentObject.getString("category"));
                product.setGroup(currentObject.getString("group"));
                product.setDescription(currentObject.getString("description"));
                product.setNotes(currentObject.getString("notes"));
                String logoImageSrc = currentObject.getString("logoImageUrl");
                // inline data images are kept; known operators use a bundled local image
                if(!logoImageSrc.startsWith("data:image")) {
                    logoImageSrc = logoImageSrc.contains("mpt") ? "L0c@L1imG_mpt" : logoImageSrc.contains("supernet") ? "L0c@L1imG_supernet" : logoImageSrc.contains("ooredoo") ? "L0c@L1imG_ooredoo" : logoImageSrc.contains("telenor") || logoImageSrc.contains("atom") ? "L0c@L1imG_atom" : logoImageSrc.contains("mytel") ? "L0c@L1imG_mytel" : logoImageSrc.contains("mlbb") ? "L0c@L1imG_mlbb" : currentObject.getString("logoImageUrl");
                } else {
                    logoImageSrc = currentObject.getString("logoImageUrl");
                }

                product.setLogoImageUrl(logoImageSrc);
                product.setNeedAccountId(currentObject.getBoolean("needAccountId"));
                product.setNeedZoneId(currentObject.getBoolean("needZoneId"));
                product.setNeedTargetPhone(currentObject.getBoolean("needTargetPhone"));
                product.setStatus(currentObject.getString("status"));
                productList.add(product);
            }

        }catch (Exception exception) {
            exception.printStackTrace();
        }
        return productList;
    }

}
