/*
 * Feeds push messages to FireBaseMessagingService and counts the posted notifications. A message
 * with "push_id", "title" and "body" is shown with its title. A message without a push id adds
 * none, and after the notifications setting is turned off a full message adds none either. The
 * final count of one covers both cases.
 */
package lk.bhasha.dina;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lk.bhasha.dina.fcm.FireBaseMessagingService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushMessageIsNotifiedUnlessNotificationsAreOff() throws Exception {
        FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        service.onMessageReceived(new RemoteMessage(message("7", "Poya day tomorrow")));
        // Posting may happen after onMessageReceived returns, so the test waits for the first
        // notification.
        Screens.await(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Poya day tomorrow", notification.extras.getString(Notification.EXTRA_TITLE));

        // A message carrying only a title should not add a notification, as the final count
        // confirms.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(Map.of("title", "No push id"))));
        // commit() writes the setting at once, so the next message already sees notifications as
        // off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.is_notifications_enabled), false).commit();
        service.onMessageReceived(new RemoteMessage(message("8", "Not shown")));
        // Running the main looper two seconds ahead lets any delayed posting happen before the
        // count is taken.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, notifications.size());
    }

    private static Map<String, String> message(String pushId, String title) {
        Map<String, String> data = new HashMap<>();
        data.put("push_id", pushId);
        data.put("title", title);
        data.put("body", "Full moon");
        return data;
    }
}
