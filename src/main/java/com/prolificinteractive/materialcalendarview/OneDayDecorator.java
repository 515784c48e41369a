/*
 * Decorates one day, today unless setDate picks another, with the today_decorator drawable.
 * shouldDecorate accepts a day only when its month equals the month given to the constructor and
 * the day equals the stored date. decorate then sets that drawable as the background.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;

import java.util.Date;

/**
 * Decorates today's date with a background drawable when it falls in the current month
 */
public class OneDayDecorator implements DayViewDecorator{

    private CalendarDay date= CalendarDay.today();
    private Context context;
    private  int currentMonth;
    public OneDayDecorator(Context context,int month) {
        this.context=context;
        currentMonth=month;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        // When the constructor's month differs from the stored date's month, no day is decorated
        // at all.
        if(currentMonth==day.getMonth()){
            return date != null && day.equals(date);
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.today_decorator));
    }

    public void setDate(Date date) {
        this.date = CalendarDay.from(date);
    }
}
