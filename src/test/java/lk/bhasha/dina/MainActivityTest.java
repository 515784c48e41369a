/*
 * Checks MainActivity's month view. For the shown month, holidays and stored events are listed and
 * the day texts get decorator colours. Moving to the next month drops the earlier month's event.
 * The first day of week and the theme follow stored settings. The first start offers a language
 * choice whose English option saves the locale and restarts the screen, and the restart shows no
 * dialog.
 */
package lk.bhasha.dina;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.models.Event;
import lk.bhasha.dina.util.AppHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = Screens.TALL_SCREEN)
    public void theShownMonthsHolidaysAndEventsAreMarkedAndListed() {
        AppHandler.setLocale(app, "en");
        // The event is stored before the screen opens, so main loads it with the month.
        Event lunch = Screens.storeEvent("2026-12-10", "Team lunch");
        MainActivity main = Screens.openMain();
        View list = main.findViewById(R.id.recycler_view_activity_main);

        main.getCalendarView().setCurrentDate(CalendarDay.from(2026, Calendar.DECEMBER, 1));
        Screens.idle();
        String shown = Screens.texts(list);
        // December 2026 should list two holidays and the stored event together.
        assertTrue(shown, shown.contains("Christmas Day") && shown.contains("Unduvap") && shown.contains("Team lunch"));
        assertTrue(main.getHashMapEvent().containsKey(lunch.getId()));
        // Day 25 (a holiday) and day 6 (a Sunday in December 2026) share the Sunday colour. Day 10
        // (the event) gets black, and day 11 gets no colour.
        int sunday = AppHandler.getColor(app, R.color.color_sunday);
        assertEquals(List.of(sunday), colours(main, "25"));
        assertEquals(List.of(sunday), colours(main, "6"));
        assertEquals(List.of(AppHandler.getColor(app, R.color.color_black)), colours(main, "10"));
        assertEquals(List.of(), colours(main, "11"));

        main.getCalendarView().setCurrentDate(CalendarDay.from(2027, Calendar.JANUARY, 1));
        Screens.idle();
        shown = Screens.texts(list);
        assertTrue(shown, shown.contains("Thai Pongal") && !shown.contains("Christmas") && !shown.contains("Team lunch"));
        // Leaving December empties the event map, and day 10 of January loses its mark.
        assertTrue(main.getHashMapEvent().isEmpty());
        assertEquals(List.of(), colours(main, "10"));
    }

    @Test
    public void themeAndFirstDayOfWeekFollowTheSettings() {
        // The first-day setting "2" equals Calendar.MONDAY, and the theme setting is read from
        // "dina_preferences".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.first_day_of_week), "2").commit();
        app.getSharedPreferences("dina_preferences", 0).edit().putInt(app.getString(R.string.theme_of_app), 2).commit();

        MainActivity main = Screens.openMain();

        assertEquals(Calendar.MONDAY, main.getCalendarView().getFirstDayOfWeek());
        assertEquals(R.style.AppThemeDark, main.getThemeResId());
    }

    @Test
    public void theFirstStartOffersTheLanguagesAndEnglishRestartsTheScreenInEnglish() {
        // No locale is saved yet, so opening main must show the language dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's texts end with the two language choices, Sinhala then English.
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).endsWith("සිංහල|English"));

        ((View) Screens.find(dialog.getWindow().getDecorView(), "English").getParent()).performClick();

        // Choosing English closes the dialog, saves and applies "en", and finishes main to start
        // it again.
        assertFalse(dialog.isShowing());
        assertEquals("en", AppHandler.getSavedLocaleFromSharedPreference(app));
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        ShadowDialog.reset();
        // With a locale saved, the restarted screen shows no dialog.
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The colours that the calendar's decorators gave to the text of a day of the shown month.
     */
    private static List<Integer> colours(MainActivity main, String day) {
        // Reads the spans on the day cell's text; plain text without spans gives an empty list.
        CharSequence text = Screens.find(main.getCalendarView(), day).getText();
        List<Integer> colours = new ArrayList<>();
        if (text instanceof Spanned) {
            for (ForegroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)) {
                colours.add(span.getForegroundColor());
            }
        }
        return colours;
    }
}
