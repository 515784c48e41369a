package lk.bhasha.sdk.model;

import java.util.List;

/**
 * The "Data" object of the SDK server's authentication and update answers, read with Gson. The
 * field names are the JSON keys.
 */
public class AuthenticationData {

    private String authKey;
    private String authMode;
    /**
     * IDs of the ad slots that may show ads, handed to AdManager.saveAdData.
     */
    private List<Integer> adData;
    private AppData appData;
    private NotificationData notificationData;

    public String getAuthKey() {
        return authKey;
    }

    public String getAuthMode() {
        return authMode;
    }

    public List<Integer> getAdData() {
        return adData;
    }

    public AppData getAppData() {
        return appData;
    }

    public NotificationData getNotificationData() {
        return notificationData;
    }

    public static class AppData {
        /**
         * The newest versionCode of the app on the server.
         */
        private int appVersion;

        public int getAppVersion() {
            return appVersion;
        }
    }

    /**
     * A promotion or update alert shown by WelcomeNotification.
     */
    public class NotificationData {
        private int id;
        private String title;
        private String description;
        private String button;
        private String buttonColor;
        private String icon;
        private String cover;
        private String URL;
        private String showActivity;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }

        public String getButtonColor() {
            return buttonColor;
        }

        public void setButtonColor(String buttonColor) {
            this.buttonColor = buttonColor;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * An alert without a cover, such as the update alert, gives "", which the image loader
         * shows as an empty image.
         */
        public String getCover() {
            return cover != null ? cover : "";
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getShowActivity() {
            return showActivity;
        }
    }
}
