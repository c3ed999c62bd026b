package com.valnerio.helpdesk.utility;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss") and as the screens show them. Months are
 * 1 to 12 everywhere here.
 */
public class DateUtils {
    public static final String PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** Null when the text is empty or does not fit the pattern. */
    public static Date stringtoDate(String str, String pattern) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToString(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getNow() {
        return dateToString(new Date(), PATTERN_FULL);
    }

    public static Date nextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** Now moved by the given days, formatted. */
    public static String nextDay(int days, String pattern) {
        return dateToString(nextDay(new Date(), days), pattern);
    }

    /** Whether the first date is not after the second ("yyyy/MM/dd"). */
    public static boolean compareDate(String first, String second) {
        return compareDate(first, second, "yyyy/MM/dd");
    }

    public static boolean compareDate(String first, String second, String pattern) {
        Date d1 = stringtoDate(first, pattern);
        Date d2 = stringtoDate(second, pattern);
        return d1 != null && d2 != null && !d1.after(d2);
    }

    /**
     * Whether the first server time is later than the second; an empty second time means now.
     */
    public static boolean compareTime(String first, String second) {
        Date d1 = stringtoDate(first, PATTERN_FULL);
        Date d2 = TextUtils.isEmpty(second) ? new Date() : stringtoDate(second, PATTERN_FULL);
        return d1 != null && d2 != null && d1.after(d2);
    }

    /** Milliseconds from the server time until now; Long.MAX_VALUE when it does not parse. */
    public static long compareSecondForNow(String time) {
        Date date = stringtoDate(time, PATTERN_FULL);
        return date == null ? Long.MAX_VALUE : System.currentTimeMillis() - date.getTime();
    }

    /** Seconds from the first server time to the second; 0 when either does not parse. */
    public static long timeSub(String first, String second) {
        Date d1 = stringtoDate(first, PATTERN_FULL);
        Date d2 = stringtoDate(second, PATTERN_FULL);
        return d1 == null || d2 == null ? 0 : (d2.getTime() - d1.getTime()) / 1000;
    }

    /** E.g. 125 gives "2小时5分钟". */
    public static String getHmTimeForMinutes(long minutes) {
        return minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }

    /**
     * How long ago: "刚刚", "5分钟前", "3小时前", then the date and time.
     */
    public static String getIntervalTime(String time) {
        Date date = stringtoDate(time, PATTERN_FULL);
        if (date == null) {
            return time == null ? "" : time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < 24 * HOUR) {
            return diff / HOUR + "小时前";
        }
        return dateToString(date, getYear(date) == getToYear() ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /**
     * Chat time: "HH:mm" today, "昨天 HH:mm" yesterday, otherwise with the date.
     */
    public static String getIntervalTimeForChat(String time) {
        Date date = stringtoDate(time, PATTERN_FULL);
        if (date == null) {
            return time == null ? "" : time;
        }
        String day = dateToString(date, "yyyy-MM-dd");
        if (day.equals(dateToString(new Date(), "yyyy-MM-dd"))) {
            return dateToString(date, "HH:mm");
        } else if (day.equals(nextDay(-1, "yyyy-MM-dd"))) {
            return "昨天 " + dateToString(date, "HH:mm");
        }
        return dateToString(date, getYear(date) == getToYear() ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    public static int getToYear() {
        return getYear(new Date());
    }

    public static int getToMonth() {
        return getMonth(new Date());
    }

    public static int getToday() {
        return getDay(new Date());
    }

    private static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
