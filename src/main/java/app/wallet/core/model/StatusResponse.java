/*
 * Plain holder for a status-only reply, with no logic beyond its getters and setters.
 */
package app.wallet.core.model;

/**
 * Reply of updateProfile, cancelPurchase and createPurchase: the server's code (200 on success),
 * title and message.
 */
public class StatusResponse {
    /**
     * The code is numeric, so success is tested as code == 200, unlike the text codes of
     * ActionResponse and UserSession.
     */
    private int code;
    private String title;
    private String message;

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
}
