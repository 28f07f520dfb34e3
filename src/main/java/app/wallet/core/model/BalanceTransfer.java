/*
 * Plain data holder for one transfer history row, read and written only through its getters and
 * setters.
 */
package app.wallet.core.model;

/**
 * One row of the balance transfer history.
 */
public class BalanceTransfer {
    private String transactionCode;
    /**
     * Source and destination ids are int here, while Transaction keeps destinationId as text.
     */
    private int sourceId;
    private int destinationId;
    private String transferType;
    /**
     * Closing balances of each side are int, so they hold at most 2,147,483,647, whereas
     * Transaction keeps the same fields as long.
     */
    private int sourceClosingBalance;
    private int destinationClosingBalance;
    /**
     * The amount is a whole number in the same int range as the balances.
     */
    private int transferAmount;
    private String status;
    /**
     * The date stays as the server's text and is never parsed here.
     */
    private String transactionDate;
    private String remark;

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(int destinationId) {
        this.destinationId = destinationId;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public int getSourceClosingBalance() {
        return sourceClosingBalance;
    }

    public void setSourceClosingBalance(int sourceClosingBalance) {
        this.sourceClosingBalance = sourceClosingBalance;
    }

    public int getDestinationClosingBalance() {
        return destinationClosingBalance;
    }

    public void setDestinationClosingBalance(int destinationClosingBalance) {
        this.destinationClosingBalance = destinationClosingBalance;
    }

    public int getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(int transferAmount) {
        this.transferAmount = transferAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
