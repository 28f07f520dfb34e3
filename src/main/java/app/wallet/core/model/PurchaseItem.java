/*
 * Plain data holder for one purchase history row, set and read through its getters and setters
 * with no checks.
 */
package app.wallet.core.model;

/**
 * One row of the purchase history.
 */
public class PurchaseItem {
    private long id;
    private String orderNumber;
    private String paymentTarget;
    /**
     * The price is a double, while cash back and closing balance are long whole numbers.
     */
    private double price;
    private String status;
    private String transactionDate;
    private long userCashBack;
    /**
     * Closing balance is long here, while Statement keeps its closing balance as int.
     */
    private long closingBalance;
    private String remark;
    /**
     * Payment value and serial number are kept as text, unparsed.
     */
    private String paymentValue;
    private String serialNumber;
    private String variantName;
    /**
     * Group text matches the field of the same name on Product.
     */
    private String group;
    /**
     * Named logoImage here, unlike Product's logoImageUrl.
     */
    private String logoImage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getPaymentTarget() {
        return paymentTarget;
    }

    public void setPaymentTarget(String paymentTarget) {
        this.paymentTarget = paymentTarget;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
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

    public long getUserCashBack() {
        return userCashBack;
    }

    public void setUserCashBack(long userCashBack) {
        this.userCashBack = userCashBack;
    }

    public long getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(long closingBalance) {
        this.closingBalance = closingBalance;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPaymentValue() {
        return paymentValue;
    }

    public void setPaymentValue(String paymentValue) {
        this.paymentValue = paymentValue;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }
}
