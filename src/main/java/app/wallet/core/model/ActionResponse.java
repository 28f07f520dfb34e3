/*
 * Plain holder for an action reply, filled through its setters and read through its getters, with
 * no logic of its own; fields a reply does not carry keep their defaults.
 */
package app.wallet.core.model;

/**
 * Reply of topUp, changePin, getBalance, checkPinTimer, addCashIn and the cash-in approve, reject
 * and cancel calls; getBalance also fills the balance, bonus and new-notification flag.
 */
public class ActionResponse {
    /**
     * Kept as text, so success is tested as code.equals("200"), as UserSession.refresh does.
     */
    private String code;
    private String title;
    private String message;
    /**
     * balance, bonus and hasNewNotification stay 0 or false for every call except getBalance.
     */
    private long balance;
    private long bonus;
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

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getBonus() {
        return bonus;
    }

    public void setBonus(long bonus) {
        this.bonus = bonus;
    }

    public boolean getHasNewNotification() {
        return hasNewNotification;
    }

    public void setHasNewNotification(boolean hasNewNotification) {
        this.hasNewNotification = hasNewNotification;
    }
}
