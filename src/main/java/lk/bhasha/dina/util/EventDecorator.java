/*
 * Calendar decorator that paints one day of the given month with black text and the event
 * background drawable. The day is today unless setDate replaces it.
 */
package lk.bhasha.dina.util;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

import lk.bhasha.dina.R;

public class EventDecorator implements DayViewDecorator {

    private Context context;
    private CalendarDay date;
    private int color;
    private int currentMonth;

    public EventDecorator(Context context, int month) {
        this.date = CalendarDay.today();
        this.context = context;
        this.currentMonth = month;
        color = AppHandler.getColor(context, R.color.color_black);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The month must use CalendarDay.getMonth's numbering; days of other months shown in the
        // grid are skipped, and a null date matches nothing.
        return currentMonth == day.getMonth() && (date != null && day.equals(date));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(color));
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.event_background_drawable));
    }

    public void setDate(Date date) {
        // Replaces the day that is matched from now on.
        this.date = CalendarDay.from(date);
    }
}
