/*
 * Plain data holder for one agent row, set and read through its getters and setters with no checks
 * or conversions.
 */
package app.wallet.core.model;

/**
 * A cash-in agent of the agent list.
 */
public class Agent {
    /**
     * The id is text here, unlike the numeric ids of the other models, so it is compared as a
     * string.
     */
    private String id;
    private String name;
    private String userType;
    private String phoneNumber;
    private String status;
    /**
     * The balance is kept as the server's text, not as a number, so any sum or comparison needs
     * parsing first; a null value stays null.
     */
    private String walletBalance;
    private String division;
    private String township;
    private String address;
    /**
     * Contact messenger is also carried on Transaction for cash-in records.
     */
    private String contactMessenger;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactMessenger() {
        return contactMessenger;
    }

    public void setContactMessenger(String contactMessenger) {
        this.contactMessenger = contactMessenger;
    }
}
