/*
 * Plain holder for a transfer reply, with no logic beyond its getters and setters.
 */
package app.wallet.core.model;

/**
 * Reply of checkBalanceTransfer and createBalanceTransfer: the server's code (200 on success),
 * title and message, and for a check the target's phone and name.
 */
public class ApiResponse {
    /**
     * The code is numeric, unlike ActionResponse's text code, so success is tested as code == 200.
     */
    private int code;
    private String title;
    private String message;
    /**
     * A create reply carries no target fields, so these stay null after createBalanceTransfer.
     */
    private String targetPhone;
    private String targetUserName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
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

    public String getTargetPhone() {
        return targetPhone;
    }

    public void setTargetPhone(String targetPhone) {
        this.targetPhone = targetPhone;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }
}
