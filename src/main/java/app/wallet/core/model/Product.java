/*
 * Plain data holder for one product of the summary, with no logic beyond its getters and setters.
 */
package app.wallet.core.model;

/**
 * A product of the product summary.
 */
public class Product {
    private int id;
    private String category;
    /**
     * Group text is also carried on PurchaseItem rows.
     */
    private String group;
    private String description;
    private String notes;
    /**
     * Named logoImageUrl here, whereas PurchaseItem names its image field logoImage.
     */
    private String logoImageUrl;
    /**
     * These three flags default to false until a setter sets them; their getters use the get
     * prefix, not is.
     */
    private boolean needAccountId;
    private boolean needZoneId;
    private boolean needTargetPhone;
    /**
     * Status is the server's text, with no fixed set of values checked here.
     */
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

    public boolean getNeedAccountId() {
        return needAccountId;
    }

    public void setNeedAccountId(boolean needAccountId) {
        this.needAccountId = needAccountId;
    }

    public boolean getNeedZoneId() {
        return needZoneId;
    }

    public void setNeedZoneId(boolean needZoneId) {
        this.needZoneId = needZoneId;
    }

    public boolean getNeedTargetPhone() {
        return needTargetPhone;
    }

    public void setNeedTargetPhone(boolean needTargetPhone) {
        this.needTargetPhone = needTargetPhone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
