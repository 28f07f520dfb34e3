/*
 * Plain data holder for one notification, set and read through its getters and setters.
 */
package app.wallet.core.model;

/**
 * A notification of the user's notification list.
 */
public class Notification {
    private String title;
    private String message;
    /**
     * The date is the server's text and is never parsed here.
     */
    private String transactionDate;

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

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }
}
