package com.priveza.parseutility;

import android.text.format.DateUtils;

import java.util.Date;

public class DateHelper {

    /** How long ago, e.g. "5 minutes ago", "2 days ago"; older than a week, the date. */
    public static String getDateDiffPretty(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
