/*
 * Calendar decorator drawing the Sundays of one month in bold with the Sunday colour.
 */
package lk.bhasha.dina.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

import lk.bhasha.dina.R;

public class HighlightSundayDecorator implements DayViewDecorator {

    /**
     * Static, so every instance uses the colour set by the most recently constructed one.
     */
    private static int color;
    /**
     * Reused by each shouldDecorate call, so one instance should not be queried from two threads
     * at once.
     */
    private final Calendar calendar = Calendar.getInstance();
    private int currentMonth;

    public HighlightSundayDecorator(Context context, int currentMonth) {
        color = AppHandler.getColor(context, R.color.color_sunday);
        this.currentMonth = currentMonth;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        if(currentMonth == day.getMonth()) {
            // Days shown from neighbouring months fail the month test and stay plain.
            day.copyTo(calendar);
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            return weekDay == Calendar.SUNDAY;
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new ForegroundColorSpan(color));
    }
}
