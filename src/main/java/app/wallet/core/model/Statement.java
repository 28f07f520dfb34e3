/*
 * Plain data holder for one statement row, set and read through its getters and setters.
 */
package app.wallet.core.model;

/**
 * One row of the account statement.
 */
public class Statement {
    private String referenceNumber;
    /**
     * Closing balance and amount are int, limited to 2,147,483,647.
     */
    private int closingBalance;
    private int amount;
    /**
     * The date is the server's text, unparsed.
     */
    private String transactionDate;
    private String description;

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public int getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(int closingBalance) {
        this.closingBalance = closingBalance;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
