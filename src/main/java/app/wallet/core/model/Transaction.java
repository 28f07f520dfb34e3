/*
 * One flat holder shared by several reply shapes: top-up rows, cash-in rows, and the cash-in check
 * and pending request. Each shape fills only the fields it carries, and the rest keep their
 * defaults: null for text, 0 for numbers. The class has no logic beyond getters and setters, so a
 * caller must know which shape it holds before reading a field. For example, a top-up row leaves
 * requestedAmount at 0, and a history row leaves code, title and message null.
 */
package app.wallet.core.model;

/**
 * A top-up or cash-in record: a row of the top-up and cash-in histories, or the cash-in check and
 * pending request (with the reply's code, title and message).
 */
public class Transaction {
    /**
     * The code is text, as in ActionResponse, so success is tested by string comparison; history
     * rows leave it null.
     */
    private String code;
    private String title;
    private String message;
    private long id;
    private String transactionCode;
    /**
     * The operator id is long, matching EloadOperator and TelcoRate ids.
     */
    private long operatorId;
    private String topUpType;
    private String targetPhoneNumber;
    /**
     * Commission rate is a double, while bonusRate below is kept as text.
     */
    private double commissionRate;
    /**
     * Amounts and balances here are long, wider than the int fields of BalanceTransfer and
     * Statement.
     */
    private long amount;
    private long closingBalance;
    private String transactionDate;
    private String status;
    /**
     * Source and destination closing balances mirror the int fields of BalanceTransfer, but as
     * long.
     */
    private long sourceClosingBalance;
    private long destinationClosingBalance;
    /**
     * Current balance is separate from closingBalance, and each stays 0 unless its reply fills it.
     */
    private long currentBalance;
    /**
     * Requested and processed amounts are held apart, so they can differ; the class never checks
     * them against each other.
     */
    private long requestedAmount;
    private long processedAmount;
    private String cashInType;
    /**
     * Requested and approved dates are server text; approvedDate stays null until a reply sets it.
     */
    private String requestedDate;
    private String approvedDate;
    /**
     * The bonus rate is text, so it needs parsing before any arithmetic.
     */
    private String bonusRate;
    private long monthlyCashInAmount;
    /**
     * The destination id is text here, while BalanceTransfer's destinationId is an int.
     */
    private String destinationId;
    /**
     * Source and destination names and phones are plain text, never checked against each other.
     */
    private String sourceUserName;
    private String sourceUserPhone;
    private String destinationUserName;
    private String destinationUserPhone;
    /**
     * Contact messenger is the same kind of field Agent carries.
     */
    private String contactMessenger;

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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public String getTopUpType() {
        return topUpType;
    }

    public void setTopUpType(String topUpType) {
        this.topUpType = topUpType;
    }

    public String getTargetPhoneNumber() {
        return targetPhoneNumber;
    }

    public void setTargetPhoneNumber(String targetPhoneNumber) {
        this.targetPhoneNumber = targetPhoneNumber;
    }

    public double getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(double commissionRate) {
        this.commissionRate = commissionRate;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(long closingBalance) {
        this.closingBalance = closingBalance;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getSourceClosingBalance() {
        return sourceClosingBalance;
    }

    public void setSourceClosingBalance(long sourceClosingBalance) {
        this.sourceClosingBalance = sourceClosingBalance;
    }

    public long getDestinationClosingBalance() {
        return destinationClosingBalance;
    }

    public void setDestinationClosingBalance(long destinationClosingBalance) {
        this.destinationClosingBalance = destinationClosingBalance;
    }

    public long getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(long currentBalance) {
        this.currentBalance = currentBalance;
    }

    public long getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(long requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public long getProcessedAmount() {
        return processedAmount;
    }

    public void setProcessedAmount(long processedAmount) {
        this.processedAmount = processedAmount;
    }

    public String getCashInType() {
        return cashInType;
    }

    public void setCashInType(String cashInType) {
        this.cashInType = cashInType;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(String approvedDate) {
        this.approvedDate = approvedDate;
    }

    public String getBonusRate() {
        return bonusRate;
    }

    public void setBonusRate(String bonusRate) {
        this.bonusRate = bonusRate;
    }

    public long getMonthlyCashInAmount() {
        return monthlyCashInAmount;
    }

    public void setMonthlyCashInAmount(long monthlyCashInAmount) {
        this.monthlyCashInAmount = monthlyCashInAmount;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public String getSourceUserPhone() {
        return sourceUserPhone;
    }

    public void setSourceUserPhone(String sourceUserPhone) {
        this.sourceUserPhone = sourceUserPhone;
    }

    public String getDestinationUserName() {
        return destinationUserName;
    }

    public void setDestinationUserName(String destinationUserName) {
        this.destinationUserName = destinationUserName;
    }

    public String getDestinationUserPhone() {
        return destinationUserPhone;
    }

    public void setDestinationUserPhone(String destinationUserPhone) {
        this.destinationUserPhone = destinationUserPhone;
    }

    public String getContactMessenger() {
        return contactMessenger;
    }

    public void setContactMessenger(String contactMessenger) {
        this.contactMessenger = contactMessenger;
    }
}
