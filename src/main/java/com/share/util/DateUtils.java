/*
 * Returns today's day of the month (1 to 31) from the default Calendar, or 0 after reporting any
 * exception.
 */
package com.share.util;

import com.share.shareapp.log.EventReporter;

import java.util.Calendar;

public class DateUtils {
    public static int getDayOfMonth() {
        try {
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return 0;
    }
}
