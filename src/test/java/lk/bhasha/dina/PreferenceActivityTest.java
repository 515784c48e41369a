/*
 * Drives the settings screen as a user does from the main screen's menu, under Robolectric, and
 * checks what it hands back. Each test opens the main screen with Screens.openMain, clicks the
 * settings item, and builds PreferenceActivity from the intent the main screen started for a
 * result. Settings are changed by writing straight into the default shared preferences and idling
 * the main looper. The result intent's "restart_status" extra is then passed back to the main
 * screen with receiveResult, which decides whether the main screen finishes and starts a fresh
 * copy of itself.
 */
package lk.bhasha.dina;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.activities.PreferenceActivity;
import lk.bhasha.dina.util.AppHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * change() writes into this default store, and every assertion after a change depends on the
     * settings and main screens reacting to what is stored here.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void changedSettingsComeBackAsRestartStatusAndRestartTheMainScreen() {
        MainActivity main = Screens.openMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Under Robolectric the menu click does not bring up the settings screen by itself; the
        // intent it asked a result for is taken here and the activity is built from it by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The request code is pinned, so a changed code fails here rather than as a silently
        // ignored result.
        assertEquals(222, request.requestCode);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        ActivityController<PreferenceActivity> settingsScreen = Robolectric.buildActivity(PreferenceActivity.class, request.intent).setup();
        // Turned and left for a while, the screen shows one settings list and still takes changes.
        settingsScreen.recreate().pause().stop().restart().start().resume();
        PreferenceActivity screen = settingsScreen.get();
        // Exactly one child in the content frame: a recreate that added the settings list again on
        // top of the restored one would leave two.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.frame_layout_content_activity_preference)).getChildCount());

        // Values are the stored list values as strings: language "2" is expected to give the "en"
        // locale, and week start "2" a calendar that starts on Calendar.MONDAY.
        change(R.string.language, "2");
        change(R.string.first_day_of_week, "2");
        // The back press is what sets the result; it is read afterwards from the shadow of the
        // finished screen.
        screen.onBackPressed();

        assertEquals("en", AppHandler.getSavedLocaleFromSharedPreference(app));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("restart_status", false));
        // Delivers the result as the framework would, under the same request intent the main
        // screen sent.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // A true restart status makes the main screen finish and start its successor, which is
        // built next to check it picks up the saved week start and locale.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(Calendar.MONDAY, again.getCalendarView().getFirstDayOfWeek());
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aThemeChangeClosesTheSettingsAndRestartsTheMainScreenDark() {
        MainActivity main = Screens.openMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PreferenceActivity screen = Robolectric.buildActivity(PreferenceActivity.class, request.intent).setup().get();

        // A theme change alone, with no back press, is expected to finish the settings screen at
        // once.
        change(R.string.theme_of_app, "2");

        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(main.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The restarted main screen must be using the dark style resource.
        assertEquals(R.style.AppThemeDark, again.getThemeResId());
    }

    @Test
    public void unchangedSettingsLeaveTheMainScreenAsItIs() {
        MainActivity main = Screens.openMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PreferenceActivity screen = Robolectric.buildActivity(PreferenceActivity.class, request.intent).setup().get();

        // Each setting is set away and back again, so the status must follow the final values and
        // not merely whether a change was seen.
        change(R.string.first_day_of_week, "2");
        change(R.string.first_day_of_week, "1");
        change(R.string.language, "2");
        change(R.string.language, "1");
        screen.onBackPressed();

        // The default of true means a missing extra fails this check too, not just a true one.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("restart_status", true));
        assertEquals("si", app.getResources().getConfiguration().locale.getLanguage());
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertFalse(main.isFinishing());
    }

    /**
     * commit() writes at once, unlike apply(), and Screens.idle() then runs whatever the write
     * posted to the main looper before the test goes on.
     */
    private void change(int key, String value) {
        settings.edit().putString(app.getString(key), value).commit();
        Screens.idle();
    }
}
