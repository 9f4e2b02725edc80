/*
 * Formats dates with a pattern built from two flags and checks whether two dates fall on the same
 * local calendar day.
 */
package com.dorbetor.tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与比较
 */
public class DateUtils {

    /**
     * 格式化时间：withDate 时带 "yyyy-MM-dd"，withSeconds 时带秒，例如 (true, false) 得 "2017-07-14 10:40"
     */
    public static String format(Date date, boolean withDate, boolean withSeconds) {
        String pattern = (withDate ? "yyyy-MM-dd " : "") + (withSeconds ? "HH:mm:ss" : "HH:mm");
        // A new SimpleDateFormat per call means no formatter instance is shared between callers.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 两个时间是否在同一天（本地时区）
     */
    public static boolean isSameDay(Date first, Date second) {
        Calendar one = Calendar.getInstance();
        one.setTime(first);
        Calendar two = Calendar.getInstance();
        two.setTime(second);
        // Comparing the year plus the day of the year, not the day of the month, keeps 1 March and
        // 1 April apart. Both dates are read in the default time zone.
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }
}
