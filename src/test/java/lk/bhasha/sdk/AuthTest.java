/*
 * Tests the SDK's authentication against a server whose licence check refuses, and its promotion
 * and update alerts. The token-refresh service and AuthManager both store their outcome in the
 * "my_preference" shared preferences under pref_instant_token, pref_auth_key and pref_auth_code,
 * which the tests read back. A listener counts each reported failure and fails the test on any
 * success. WelcomeNotification's alerts appear only after main-looper time passes, so those tests
 * advance the clock by a second before looking for the dialog. activity() builds a themed
 * AppCompat activity that HtmlContentTest also uses.
 */
package lk.bhasha.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lk.bhasha.dina.fcm.FirebaseInstanceIDService;
import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.views.WelcomeNotification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13 and 14: token refresh and app authentication. The stand-in licence check always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends ServerTest {

    /**
     * A mutable count the listener below bumps on each refusal; the tests read it to see how often
     * the refusal was reported.
     */
    private final int[] failures = new int[1];
    private final AuthManager.OnAuthListener listener = new AuthManager.OnAuthListener() {
        @Override
        public void onAuthSuccess() {
            // With a refusing server any success is wrong, so it fails the test at once.
            throw new AssertionError("the licence check passed");
        }

        @Override
        public void onAuthFailed() {
            failures[0]++;
        }
    };

    /**
     * The theme is set before setup() runs onCreate, because an AppCompatActivity needs an
     * AppCompat theme by then.
     */
    static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static SharedPreferences preferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the file name must match the one the SDK writes.
        return context.getSharedPreferences("my_preference", 0);
    }

    @Test
    public void tokenRefreshAuthenticatesAndStoresTheRefusal() throws Exception {
        // setupService creates the service; the token it is given is expected to be stored and
        // then authenticated.
        FirebaseInstanceIDService service = Robolectric.setupService(FirebaseInstanceIDService.class);
        final SharedPreferences preferences = preferences(service);

        assertNotNull(FirebaseInstanceId.getInstance().getToken());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), preferences.getString("pref_instant_token", ""));
        // Authentication answers in the background, so the test waits until the refusal key lands
        // in the preferences.
        waitFor(() -> preferences.getString("pref_auth_key", "").equals("Unauthorized"));
        assertEquals(403, preferences.getInt("pref_auth_code", 0));
        // A service has no window, so the block alert is a toast.
        assertEquals("Unauthorized Version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAuthenticationBlocksTheAppForGood() throws Exception {
        final AppCompatActivity activity = activity();
        // A token is stored directly so init has one to authenticate with, without the refresh
        // service.
        preferences(activity).edit().putString("pref_instant_token", "token-1").commit();
        AuthManager authManager = new AuthManager();
        // The "test" key is the one removed in finally, so the listener does not outlive this
        // test.
        authManager.setAuthListener("test", listener);
        try {
            authManager.init(activity);
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                    .startsWith("You are using an unauthorized version of this app."));
            assertEquals("EXIT", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            // Not cancelable: back cannot dismiss the block, leaving only the EXIT button.
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals("Unauthorized", preferences(activity).getString("pref_auth_key", ""));
            assertEquals(403, preferences(activity).getInt("pref_auth_code", 0));
            // Exactly one failure reported by the first, server-backed check.
            assertEquals(1, failures[0]);

            // From now on the stored refusal answers at once, without the server.
            assertFalse(authManager.checkAuth(activity));
            assertTrue(failures[0] > 1);
            // A stored refusal shows a new dialog each time, and that new one must be showing.
            assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

            // With no key stored, checkAuth authenticates in the background; the refusal comes back.
            preferences(activity).edit().putString("pref_auth_key", "").commit();
            // With the key cleared checkAuth still returns false at once, while the server is
            // asked again in the background.
            assertFalse(authManager.checkAuth(activity));
            waitFor(() -> preferences(activity).getString("pref_auth_key", "").equals("Unauthorized"));
        } finally {
            authManager.removeAuthListener("test");
        }
    }

    @Test
    public void promotionAlertShowsOpensItsLinkAndCanBeHiddenForGood() {
        AppCompatActivity activity = activity();
        AuthenticationData.NotificationData promotion = new Gson().fromJson("{\"notificationData\":{\"id\":5,"
                + "\"title\":\"New calendar\",\"description\":\"Try the new look\",\"button\":\"Open\","
                + "\"buttonColor\":\"#FF0000\",\"icon\":\"drawable://" + R.drawable.icon + "\","
                + "\"URL\":\"http://example.com/promo\"}}", AuthenticationData.class).getNotificationData();

        new WelcomeNotification().createCustomPromotionAlert(activity, promotion);
        // Nothing is shown at first; the alert appears only after a second of main-looper time.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New calendar", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Try the new look", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        TextView button = (TextView) dialog.findViewById(R.id.btnActionButton);
        assertEquals("Open", button.getText().toString());

        ((CheckBox) dialog.findViewById(R.id.chk_nevershow)).setChecked(true);
        // With never-show ticked, the button opens the promotion's link and closes the dialog.
        button.performClick();
        assertEquals("http://example.com/promo", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        new WelcomeNotification().createCustomPromotionAlert(activity, promotion);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same promotion id is not shown again: the latest dialog is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // A promotion may open a screen of the app instead, with extras, one of them empty.
        promotion = new Gson().fromJson("{\"notificationData\":{\"id\":6,\"title\":\"Support\",\"description\":\"Ask us\","
                + "\"button\":\"Ask\",\"icon\":\"drawable://" + R.drawable.icon + "\","
                + "\"showActivity\":\"lk.bhasha.sdk.SupportActivity;topic=holidays&text=\"}}", AuthenticationData.class).getNotificationData();
        // showActivity holds a class name, then after ";" key=value pairs joined by "&"; here
        // topic becomes "holidays" and text, with nothing after "=", an empty string.
        new WelcomeNotification().createCustomPromotionAlert(activity, promotion);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionButton).performClick();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        assertEquals("holidays", support.getStringExtra("topic"));
        assertEquals("", support.getStringExtra("text"));
    }

    @Test
    public void updateAlertLeadsToThePlayStoreAndCannotBeHidden() {
        AppCompatActivity activity = activity();
        // The update alert is built from the SDK's own data, with the third argument false.
        new WelcomeNotification().createCustomPromotionAlert(activity, AppHandler.getUpdateAlertDataObject(activity), false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // The launcher icon grows in once the empty cover has slid up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the second of looper time the icon's grow animation has ended at full scale.
        assertEquals(1f, dialog.findViewById(R.id.img_appIcon).getScaleX(), 0);
        // The never-show box is hidden, so an update alert cannot be suppressed.
        assertEquals(View.GONE, dialog.findViewById(R.id.wrapper_nevershow).getVisibility());
        dialog.findViewById(R.id.btnActionButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=lk.bhasha.dina&hl=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
