/*
 * Calendar decorator marking one holiday in one month. shouldDecorate picks that single day, and
 * decorate gives it bold Sunday-coloured text, the holiday_circle background and a dot in the
 * colour passed in. One instance is needed per holiday day.
 */
package lk.bhasha.dina.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import lk.bhasha.dina.R;

public class HolidayDecorator implements DayViewDecorator {

    private Context context;
    private int color, textColor ,length;
    private CalendarDay calendarDay;
    private int currentMonth;

    /**
     * length is kept but not drawn, as DotSpan takes only a radius and a colour. The text colour
     * is always the Sunday colour, whatever color is given.
     */
    public HolidayDecorator(Context context, int color, CalendarDay calendarDay, int length, int currentMonth) {
        this.context = context;
        this.color = color;
        this.calendarDay = calendarDay;
        this.length = length;
        textColor = AppHandler.getColor(context, R.color.color_sunday);
        this.currentMonth = currentMonth;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Days are compared through their toString forms, so equal year, month and day match;
        // calendarDay must not be null.
        return currentMonth == day.getMonth() && calendarDay.toString().equals(day.toString());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new ForegroundColorSpan(textColor));
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.holiday_circle));
        // The dot radius comes from the integer resource named radius.
        int radius = context.getResources().getInteger(R.integer.radius);
        view.addSpan(new DotSpan(radius, color));
    }
}
