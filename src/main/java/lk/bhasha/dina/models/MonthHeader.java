/*
 * List header holding a month name; monthPosition is a zero-based index into months_long, and an
 * index outside that array throws.
 */
package lk.bhasha.dina.models;

import android.content.Context;

import lk.bhasha.dina.R;

public class MonthHeader extends BaseHoliday {

    private String title;

    public MonthHeader(Context context, int monthPosition) {
        this.title = context.getResources().getStringArray(R.array.months_long)[monthPosition];
    }

    public String getTitle() {
        return title;
    }
}
