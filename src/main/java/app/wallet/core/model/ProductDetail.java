/*
 * Plain holder for one product variant; its only derived value is the base price.
 */
package app.wallet.core.model;

/**
 * A variant of a product, with the earning its charge gives on the base price.
 */
public class ProductDetail {
    private int productId;
    private String variantName;
    private String variantCode;
    /**
     * Sell and purchase prices are int whole numbers.
     */
    private int sellPrice;
    private int purchasePrice;
    /**
     * Earning is a double, so fractional values such as 12.5 are kept.
     */
    private double earning;
    private String status;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public String getVariantCode() {
        return variantCode;
    }

    public void setVariantCode(String variantCode) {
        this.variantCode = variantCode;
    }

    public int getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(int sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(int purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public double getEarning() {
        return earning;
    }

    public void setEarning(double earning) {
        this.earning = earning;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The price a percentage charge is taken of: the sell price.
     */
    public int getBasePrice() {
        // Returns sellPrice, never purchasePrice; for example, a 5% charge on a variant with sell
        // price 1000 comes to 50.
        return sellPrice;
    }
}
