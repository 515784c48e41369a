/*
 * Calendar decorator giving today's cell in one month a background that follows the app theme.
 * Theme 1, as in AppHandler.setAppTheme, gets the light drawable, and any other value gets the
 * dark one.
 */
package lk.bhasha.dina.util;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import lk.bhasha.dina.R;

public class OneDayDecoratorWithTheme implements DayViewDecorator {

    private Context context;
    private CalendarDay date;
    private int currentMonth, theme;

    public OneDayDecoratorWithTheme(Context context, int month, int theme) {
        // Today is fixed at construction, so an instance kept past midnight still marks the
        // earlier day.
        this.date = CalendarDay.today();
        this.context = context;
        this.currentMonth = month;
        this.theme = theme;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return currentMonth == day.getMonth() && (date != null && day.equals(date));
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (theme == 1) {
            view.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.today_decorator));
        } else {
            view.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.today_decorator_dark));
        }
    }
}
