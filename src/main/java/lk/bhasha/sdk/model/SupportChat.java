package lk.bhasha.sdk.model;

import java.io.Serializable;

/**
 * One line of the support chat. The history is saved with ObjectOutputStream.
 */
public class SupportChat implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private long timeStamp;
    /**
     * SupportActivity.SUPPORT_USER or SupportActivity.APP_USER.
     */
    private int user;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
