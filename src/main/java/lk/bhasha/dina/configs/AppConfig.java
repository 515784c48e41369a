/*
 * Holds fixed settings as static constants: the calendar service base address and holiday path,
 * request key, token and type, the push statistics endpoints, the platform code and an ad unit id.
 */
package lk.bhasha.dina.configs;

public class AppConfig {
    public static final String BASE_URL = "https://tv.calendar-app.example/ws/calander/";
    public static final String RELATIVE_URL_HOLIDAY = "holiday-list.php";
    public static final String KEY = "YOUR_API_KEY";
    public static final String JSON_TOKEN = "YOUR_JSON_TOKEN";
    public static final String JSON_TYPE_MOBILE = "mobile";
    public static final String PUSH_MSG_STATS_BASE_URL = "http://stats.calendar-app.example/PushServices_2.0/";
    public static final String ANDROID_PLATFORM = "1";
    /**
     * Joined once at class load, so the base must keep its trailing slash for the path to land
     * under it.
     */
    public static final String SEND_PUSH_MSG_STATS = PUSH_MSG_STATS_BASE_URL+"index.php/analytics/PushMessage";
    public static final String ADMOB_ID_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
}
