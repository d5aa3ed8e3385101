// Stand-in for the host platform: date helpers of the HR apps (days in the system time zone).
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {

    /** The system maximum date, 2999-12-31: an end date meaning "open-ended". */
    private static final LocalDate SYS_MAX_DATE = LocalDate.of(2999, 12, 31);
    /** Dates on or after this day count as the system maximum date. */
    private static final LocalDate SYS_MAX_DATE_THRESHOLD = LocalDate.of(2999, 1, 1);

    public static Date getSysMaxDate() {
        return toDate(SYS_MAX_DATE);
    }

    public static boolean isOverSysMaxDateThreshold(Date date) {
        return date != null && !toDay(date).isBefore(SYS_MAX_DATE_THRESHOLD);
    }

    /** The date moved by days (same time of day); null stays null. */
    public static Date addDay(Date date, long days) {
        return date == null ? null : Date.from(date.toInstant().atZone(ZoneId.systemDefault()).plusDays(days).toInstant());
    }

    /** True when both are empty or both fall on the same day. */
    public static boolean dayEquals(Date a, Date b) {
        if (a == null || b == null) {
            return a == b;
        }
        return toDay(a).isEqual(toDay(b));
    }

    /** True when a falls on a later day than b (false if either is empty). */
    public static boolean dayAfter(Date a, Date b) {
        return a != null && b != null && toDay(a).isAfter(toDay(b));
    }

    /** True when a falls on an earlier day than b (false if either is empty). */
    public static boolean dayBefore(Date a, Date b) {
        return a != null && b != null && toDay(a).isBefore(toDay(b));
    }

    public static boolean isBeforeOrEqualNow(Date date) {
        return date != null && !date.after(new Date());
    }

    /** The date in a SimpleDateFormat pattern; null stays null. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static LocalDate toDay(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
