package lk.bhasha.sdk.model;

/**
 * The push payload, read with Gson from the push data map. The field names are the data keys.
 */
public class NotificationData {

    private String title;
    private String body;
    private String desc;
    private String thumb;
    private String cover;
    private String icon;
    private String url;
    private String activity;
    /**
     * A JSON object of string extras for the launch intent.
     */
    private String parameters;
    private int push_id;
    /**
     * When true, the app's earlier notifications are cancelled first.
     */
    private boolean override;
    private boolean isDefault;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getActivity() {
        return activity;
    }

    public String getParameters() {
        return parameters;
    }

    public int getPush_id() {
        return push_id;
    }

    public boolean getOverride() {
        return override;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
