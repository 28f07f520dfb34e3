/*
 * Plain data holder for one map list entry: a code and its names in two languages.
 */
package app.wallet.core.model;

/**
 * A state or region, or a township, of the Myanmar map lists.
 */
public class Region {
    /**
     * The code is text, so it is compared as a string.
     */
    private String code;
    /**
     * English and Myanmar names are set separately, and either can be null.
     */
    private String nameEn;
    private String nameMm;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameMm() {
        return nameMm;
    }

    public void setNameMm(String nameMm) {
        this.nameMm = nameMm;
    }
}
