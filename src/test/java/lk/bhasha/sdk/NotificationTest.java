package lk.bhasha.sdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lk.bhasha.dina.fcm.FireBaseMessagingService;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.util.NotificationBuilder;
import stubs.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: notifications from push data, and the click report.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends ServerTest {

    /**
     * An app's own support screen: pushes that open it get a reply action.
     */
    public static class AppSupportActivity extends SupportActivity {
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE);
    /**
     * The shadow of the same system service the code under test posts to, so posted notifications
     * can be looked up by id and counted.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Advances the main looper by one second so delayed posting tasks run, then polls until a
     * notification with this id exists; waitFor fails the test after ten seconds, so a missing
     * notification shows as a timeout rather than a null.
     */
    private Notification shown(final int id) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> notifications.getNotification(id) != null);
        return notifications.getNotification(id);
    }

    /**
     * Robolectric keeps the intent each pending intent was made from; reading it back lets a test
     * check the target component and extras without firing anything.
     */
    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void pushBuildsAPictureNotificationWithAReplyAction() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("push_id", "7");
        data.put("title", "Poya day");
        data.put("body", "Tomorrow is a holiday");
        data.put("desc", "Full moon");
        data.put("thumb", "drawable://" + R.drawable.icon);
        data.put("cover", "drawable://" + R.drawable.ic_launcher);
        data.put("activity", AppSupportActivity.class.getName());
        // The JSON object's keys come back as extras on the open intent; the reply key is also
        // written to the chat history, as checked below.
        data.put("parameters", "{\"reply\":\"We fixed it\"}");
        SupportActivity.chatHandler = null; // no chat screen is open, so the reply goes to the history
        // setupService creates the service through its lifecycle, and RemoteMessage is built from
        // the same key-value map a push delivers.
        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Notification notification = shown(7);
        assertEquals("Poya day", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tomorrow is a holiday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        // The push names no channel, so it lands on the default channel, which is created with the
        // name Dina.
        assertEquals("lk.bhasha.dina", notification.getChannelId());
        assertEquals("Dina", manager.getNotificationChannel("lk.bhasha.dina").getName());

        Intent open = savedIntent(notification.contentIntent);
        assertEquals(AppSupportActivity.class.getName(), open.getComponent().getClassName());
        // The push id travels on the open intent, so the screen it opens can report the click for
        // push 7.
        assertEquals(7, open.getIntExtra("notification_push_id", 0));
        assertEquals("We fixed it", open.getStringExtra("reply"));
        assertEquals("We fixed it", AppHandler.readChatHistory(context).get(0).getMessage());

        // A reply action appears because the target activity is a SupportActivity subclass; its
        // remote input key is what the receiver reads the typed text from.
        Notification.Action reply = notification.actions[0];
        assertEquals("reply_message", reply.getRemoteInputs()[0].getResultKey());
        assertEquals(NotificationBroadcastReceiver.class.getName(), savedIntent(reply.actionIntent).getComponent().getClassName());
        assertEquals(7, savedIntent(reply.actionIntent).getIntExtra("notification_push_id", 0));
        // A shown push is reported with TYPE 1 and a click with TYPE 2, as in the last test; only
        // a prefix of the JSON is matched, so later fields may vary.
        waitFor(() -> StandInServer.kept("/stats/PushNotification").toString().contains("{\"AppData\":{\"PUSH_ID\":7,\"TYPE\":1,"));
    }

    @Test
    public void textOnlyPushesUseTheirChannelAndLink() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("push_id", "8");
        data.put("title", "Holidays");
        data.put("body", "The new list");
        data.put("desc", "All the holidays of next year");
        data.put("url", "http%3A%2F%2Fexample.com%2Fholidays");
        // Registers the news channel so the notification built next has a channel to be posted to.
        NotificationBuilder.addChannel(context, "news", "News", "Calendar news");
        new NotificationBuilder(context, data).setChannelId("news").build();

        Notification notification = shown(8);
        assertEquals("news", notification.getChannelId());
        // With no cover image, desc appears as the expanded big text.
        assertEquals("All the holidays of next year", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // No activity is named in this data, so no reply action is added.
        assertNull(notification.actions);
        Intent open = savedIntent(notification.contentIntent);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com/holidays", open.getDataString());

        // Without a title there is no notification; "override" clears the earlier ones first.
        data.remove("title");
        // This build lacks a title and posts nothing; notification 8 from above is still present.
        new NotificationBuilder(context, data).build();
        data.put("push_id", "9");
        data.put("title", "Only this one");
        data.put("override", "true");
        new NotificationBuilder(context, data).build();
        shown(9);
        // Override removed notification 8 before 9 was posted, and the titleless build added none,
        // leaving exactly one.
        assertEquals(1, notifications.size());
    }

    @Test
    public void settUtilMakesAPlainNotificationForATitle() {
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The thumb becomes the large icon and the given intent is kept as the content intent
        // unchanged.
        Notification notification = SettUtil.createNotification(context, thumb, "Vesak", "Full moon day", intent);
        assertEquals("Vesak", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full moon day", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        assertEquals(intent, notification.contentIntent);
        // A null title yields no notification at all, rather than one without a title.
        assertNull(SettUtil.createNotification(context, thumb, null, "No title", intent));
    }

    @Test
    public void openingFromANotificationReportsTheClick() throws Exception {
        ActivityController<BhashaActivity> controller = Robolectric.buildActivity(BhashaActivity.class,
                new Intent(context, BhashaActivity.class).putExtra("notification_push_id", 42));
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        // Opening with push id 42 sends a TYPE 2 report, the click counterpart of the TYPE 1
        // report sent when a push is shown.
        waitFor(() -> StandInServer.kept("/stats/PushNotification").toString().contains("{\"AppData\":{\"PUSH_ID\":42,\"TYPE\":2,"));
    }
}
