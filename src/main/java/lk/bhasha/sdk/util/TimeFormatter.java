package lk.bhasha.sdk.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Locale;

/**
 * Short relative times for the chat rows.
 */
public class TimeFormatter {

    /**
     * "Just now" under a minute, then "5m", "3h" and "2d" up to a week, and the short date after
     * that.
     */
    public static String getRelativeShort(Context context, long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;
        if (diff < DateUtils.MINUTE_IN_MILLIS)
            return "Just now";
        if (diff < DateUtils.HOUR_IN_MILLIS)
            return String.format(Locale.getDefault(), "%dm", diff / DateUtils.MINUTE_IN_MILLIS);
        if (diff < DateUtils.DAY_IN_MILLIS)
            return String.format(Locale.getDefault(), "%dh", diff / DateUtils.HOUR_IN_MILLIS);
        if (diff < DateUtils.WEEK_IN_MILLIS)
            return String.format(Locale.getDefault(), "%dd", diff / DateUtils.DAY_IN_MILLIS);
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
