/*
 * Opens HolidayListActivity by tapping a holiday row on MainActivity and checks the year's list.
 * There is one header per month and one row per holiday of that year with its badges, and back
 * closes the screen. A second case opens the list directly for 2027 and expects Sinhala text.
 */
package lk.bhasha.dina;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;

import lk.bhasha.dina.activities.HolidayListActivity;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.configs.CalendarApplication;
import lk.bhasha.dina.models.Holiday;
import lk.bhasha.dina.util.AppHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TALL_SCREEN)
public class HolidayListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aHolidayRowOpensTheYearsHolidaysByMonthWithTheirBadges() {
        // English labels make the row text " 25 - Christmas Day" findable.
        AppHandler.setLocale(app, "en");
        MainActivity main = Screens.openMain();
        main.getCalendarView().setCurrentDate(CalendarDay.from(2026, Calendar.DECEMBER, 1), false);
        Screens.idle();
        // The found view is the row's text; climbing to the row layout reaches the view whose
        // click opens the list.
        View row = Screens.find(main.findViewById(R.id.recycler_view_activity_main), " 25 - Christmas Day");
        while (row.getId() != R.id.parent_layout_component_holiday_row) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tapped row's year, 2026, must travel in "extras_current_year".
        assertEquals(2026, intent.getIntExtra("extras_current_year", 0));

        HolidayListActivity list = Robolectric.buildActivity(HolidayListActivity.class, intent).setup().get();
        Screens.idle();
        RecyclerView rows = list.findViewById(R.id.recycler_view_holiday_list_activity_holiday_list);
        // Counts the application's holidays whose date ends in "2026", the year the list shows.
        int holidaysOf2026 = 0;
        for (ArrayList<Holiday> month : ((CalendarApplication) app).getMainHolidayList()) {
            for (Holiday holiday : month) {
                holidaysOf2026 += holiday.getDate().endsWith("2026") ? 1 : 0;
            }
        }
        // Twelve month headers plus one row per holiday of the year.
        assertEquals(12 + holidaysOf2026, rows.getAdapter().getItemCount());
        String shown = Screens.texts(rows);
        // Expected order: full month name, then each holiday as short month, day and name,
        // followed by its badges such as Public, Bank, Poya or Mercantile.
        assertTrue(shown, shown.startsWith("January|Jan| 03 - Duruthu Full Moon Poya Day|Public|Bank|Poya|Jan| 15 - Tamil Thai Pongal Day|Public|Bank|Mercantile|February|"));

        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theHolidaysShowInSinhalaWhenItIsChosen() {
        // No locale is set by this test, and the list for 2027 is expected in Sinhala, starting
        // with the 15 January holiday.
        HolidayListActivity list = Robolectric.buildActivity(HolidayListActivity.class, new Intent().putExtra("extras_current_year", 2027)).setup().get();
        Screens.idle();
        String shown = Screens.texts((View) list.findViewById(R.id.recycler_view_holiday_list_activity_holiday_list));
        assertTrue(shown, shown.startsWith("ජනවාරි|ජන| 15 - දෙමළ තෛපොංගල් දිනය|"));
    }
}
