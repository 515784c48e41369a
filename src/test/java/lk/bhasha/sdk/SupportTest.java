package lk.bhasha.sdk;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.views.EditTextPlus;
import stubs.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15: the support chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends ServerTest {

    /**
     * Written by the chat itself as user 0, on first open and after a sent message respectively.
     */
    private static final String WELCOME = "Welcome to Dina support! How can we help you?";
    private static final String WAIT = "Thank you for your message. Our support team will reply soon.";

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void registerSound() {
        // Robolectric's media player rejects data sources it has no info for, so the notification
        // sound's resource URI is registered before each test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://lk.bhasha.dina/"
                + R.raw.sound_notification_active), new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Flattens each entry to user:message; user 0 is the support side and user 1 the app's user,
     * shown below as Support Team and You.
     */
    private static List<String> messages(List<SupportChat> chats) {
        List<String> messages = new ArrayList<>();
        for (SupportChat chat : chats)
            messages.add(chat.getUser() + ":" + chat.getMessage());
        return messages;
    }

    /**
     * The message field. Its mirror, added beside it, carries the same id.
     */
    private static EditTextPlus editor(SupportActivity activity) {
        // The mirror may share the field's id, so the field is found by scanning the parent's
        // children for the first EditTextPlus; the parent must contain one.
        ViewGroup box = (ViewGroup) activity.findViewById(R.id.edt_support_message).getParent();
        for (int i = 0; ; i++) {
            if (box.getChildAt(i) instanceof EditTextPlus)
                return (EditTextPlus) box.getChildAt(i);
        }
    }

    /**
     * Builds the results bundle the system attaches when someone types into a notification's reply
     * box, under the reply_message key that the reply action declares.
     */
    private static Intent withReply(Intent intent, String text) {
        Bundle results = new Bundle();
        results.putCharSequence("reply_message", text);
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("reply_message").build()}, intent, results);
        return intent;
    }

    @Test
    public void chatWelcomesSendsListsAndKeepsTheHistory() throws Exception {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // One second of looper time lets the welcome be written to the history.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("0:" + WELCOME), messages(AppHandler.readChatHistory(activity)));

        EditTextPlus edit = editor(activity);
        edit.setText("Poya dates & more");
        activity.findViewById(R.id.img_send).performClick();
        // The field is cleared as soon as the send is clicked, before the server answers.
        assertEquals("", edit.getText().toString());
        // The text reaches the server URL-encoded, so the check encodes it too: the spaces become
        // %20 and the ampersand %26.
        waitFor(() -> StandInServer.kept("/support/PostMsg").contains(Uri.encode("Poya dates & more")));
        // Five seconds of looper time lets the follow-up message from the support side be added
        // after the sent one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> expected = List.of("0:" + WELCOME, "1:Poya dates & more", "0:" + WAIT);
        assertEquals(expected, messages(AppHandler.readChatHistory(activity)));

        RecyclerView list = activity.findViewById(R.id.recycler_messages);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row shows the user label, the message and a relative time; all three were
            // created moments ago, so each reads Just now.
            shown.add(((TextView) row.findViewById(R.id.txt_user)).getText() + ":" + ((TextView) row.findViewById(R.id.txt_message)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.txt_time)).getText() + ")");
        }
        assertEquals(List.of("Support Team:" + WELCOME + " (Just now)", "You:Poya dates & more (Just now)",
                "Support Team:" + WAIT + " (Just now)"), shown);

        // Opened again, the chat lists its history and does not welcome twice.
        list = Robolectric.buildActivity(SupportActivity.class).setup().get().findViewById(R.id.recycler_messages);
        // A second screen reads the same stored history.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list.getAdapter().getItemCount());
        // Still three entries: opening again did not add another welcome.
        assertEquals(expected, messages(AppHandler.readChatHistory(activity)));
    }

    @Test
    public void offlineMessageIsNeitherSentNorKept() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no networks the screen takes its offline path; the kept count is taken first so any
        // new request would show as growth.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        int sent = StandInServer.kept("/support/PostMsg").size();

        editor(activity).setText("Anyone there?");
        activity.findViewById(R.id.img_send).performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        // Only the welcome is in the history and the list: the offline message was neither stored
        // nor shown.
        assertEquals(1, AppHandler.readChatHistory(activity).size());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_messages)).getAdapter().getItemCount());
        assertEquals(sent, StandInServer.kept("/support/PostMsg").size());
    }

    @Test
    public void notificationReplyIsSentAndKept() throws Exception {
        // From Android N on, the reply action goes to the broadcast receiver.
        PendingIntent action = AppHandler.createActionPendingIntent(context, 7);
        // The reply is added to a copy, leaving the pending intent's own saved intent untouched.
        Intent broadcast = withReply(new Intent(shadowOf(action).getSavedIntent()), "Thanks");
        assertEquals(NotificationBroadcastReceiver.class.getName(), broadcast.getComponent().getClassName());
        // onReceive is called directly, so no broadcast has to be dispatched.
        new NotificationBroadcastReceiver().onReceive(context, broadcast);
        waitFor(() -> StandInServer.kept("/support/PostMsg").contains("Thanks"));

        // Before N, it opens the chat with the reply.
        Intent open = withReply(new Intent(context, SupportActivity.class).setAction("reply_action")
                .putExtra("notification_push_id", 8), "On my way");
        // Opening the chat with this intent sends the reply carried in its results.
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class, open).setup().get();
        waitFor(() -> StandInServer.kept("/support/PostMsg").contains(Uri.encode("On my way")));
        // The history holds just the two replies, in the order sent, and no welcome message.
        assertEquals(List.of("1:Thanks", "1:On my way"), messages(AppHandler.readChatHistory(context)));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_messages)).getAdapter().getItemCount());
    }
}
