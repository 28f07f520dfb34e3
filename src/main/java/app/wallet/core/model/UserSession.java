/*
 * Holds the signed-in user's state, filled field by field through its setters, with code, title
 * and message set from the reply. getKey supplies the stored device key that WalletApi calls send,
 * so it returns null until login or verifyOtp sets uniqueDeviceKey. refresh is the one method that
 * talks to the server: it fetches the balance reply on a new thread and copies two of its fields
 * back into this object.
 */
package app.wallet.core.model;

import api.WalletApi;

/**
 * The signed-in user as login fills it (verifyOtp fills the phone, device key and user type);
 * register, verifyTemporaryPin, forgotPin and logout return one with only the reply's code, title
 * and message.
 */
public class UserSession {
    /**
     * Code, title and message are the only fields set when a register, temporary PIN, forgot PIN
     * or logout reply is returned.
     */
    private String code;
    private String title;
    private String message;
    private String appStoreUrl;
    private long userId;
    private String userName;
    private String phoneNumber;
    private String uniqueDeviceKey;
    /**
     * The balance is long, like ActionResponse's, so refresh copies it without conversion.
     */
    private long balance;
    /**
     * The bonus is a double here while ActionResponse's bonus is a long; refresh never copies the
     * bonus.
     */
    private double bonus;
    private String division;
    private String township;
    private String verifyType;
    private String address;
    private String userType;
    private boolean hasNewNotification;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUniqueDeviceKey() {
        return uniqueDeviceKey;
    }

    public void setUniqueDeviceKey(String uniqueDeviceKey) {
        this.uniqueDeviceKey = uniqueDeviceKey;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean getHasNewNotification() {
        return hasNewNotification;
    }

    public void setHasNewNotification(boolean hasNewNotification) {
        this.hasNewNotification = hasNewNotification;
    }

    /**
     * The key the calls send: the unique device key that login stored.
     */
    public String getKey() {
        return uniqueDeviceKey;
    }

    /**
     * Brings the balance and the new-notification flag up to date from the server's balance reply.
     * The caller is the UI thread, so the request runs on a thread of its own.
     */
    public void refresh() {
        // start returns at once, so balance and hasNewNotification change some time after refresh
        // returns, and a read straight after the call can still see the old values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the key stored at the time the thread runs.
                ActionResponse response = WalletApi.getBalance(getKey());
                // A null reply, or any code other than "200", leaves both fields unchanged.
                if (response != null && response.getCode().equals("200")) {
                    // Only the balance and the new-notification flag are copied; every other field
                    // of the session keeps its value.
                    balance = response.getBalance();
                    hasNewNotification = response.getHasNewNotification();
                }
            }
        }).start();
    }
}
