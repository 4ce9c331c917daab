/*
 * Formats and parses date strings with SimpleDateFormat in the China locale, using a new formatter
 * on each call. parseDate tries the full form and then the day form. getDateString, appendMinTime,
 * compare and getLongFromString all rely on it and throw NullPointerException on text in neither
 * form. formateCustomDate combines an exact millisecond gap with compare's day count.
 */
package com.norrivo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates travel as strings in two forms: "yyyy-MM-dd" for a day and "yyyy-MM-dd HH:mm:ss" for a
 * moment. Both sort in date order when compared as strings.
 */
public class DateUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String FULL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** "yyyy-MM-dd" */
    public static String formatDate(Date date) {
        return formatDate(DATE_FORMAT, date);
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String formatFullDate(Date date) {
        return formatDate(FULL_DATE_FORMAT, date);
    }

    public static String formatDate(String format, Date date) {
        // A new SimpleDateFormat per call means no formatter is shared across threads;
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /** "HH:mm" */
    public static String formatTime(Date date) {
        return formatDate("HH:mm", date);
    }

    /** e.g. "3月5日" */
    public static String formatChineseDate(Date date) {
        return formatDate("M月d日", date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". Returns null when the text is in neither form.
     */
    public static Date parseDate(String date) {
        // The order matters: parsing with the day pattern reads only a leading prefix, so
        // "2016-03-05 08:30:00" would become midnight if that pattern went first. The full pattern
        // fails on "2016-03-05", which then falls through to the day pattern.
        Date result = parseDate(FULL_DATE_FORMAT, date);
        if (result == null) {
            result = parseDate(DATE_FORMAT, date);
        }
        return result;
    }

    public static Date parseDate(String format, String date) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The day part of a date string: "2016-03-05 08:30:00" gives "2016-03-05".
     */
    public static String getDateString(String date) {
        // Parsing and then formatting drops the time; unparseable text hands null to format, which
        // throws NullPointerException.
        return formatDate(parseDate(date));
    }

    /** "2016-03-05" gives "2016-03-05 00:00:00". */
    public static String appendMinTime(String date) {
        // Either input form works, because getDateString cuts the time away first: "2016-03-05
        // 08:30:00" also gives "2016-03-05 00:00:00".
        return getDateString(date) + " 00:00:00";
    }

    /** Milliseconds of a date string in either form. */
    public static long getLongFromString(String date) {
        return parseDate(date).getTime();
    }

    /** "yyyy-MM-dd" of a time in milliseconds. */
    public static String getStringFromLong(long time) {
        return formatDate(new Date(time));
    }

    /**
     * Days from the day of date2 to the day of date1; positive when date1 is later. The times of
     * day are ignored, so "2016-03-05 23:00:00" and "2016-03-06 01:00:00" are one day apart.
     */
    public static int compare(String date1, String date2) {
        long day1 = parseDate(getDateString(date1)).getTime();
        long day2 = parseDate(getDateString(date2)).getTime();
        // Rounding counts a 23- or 25-hour day, as across a daylight-saving change, as one day:
        // 23/24 is 0.958, which rounds to 1. For example, "2016-03-06" against "2016-03-05" gives
        // 86400000 / 86400000, which is 1.
        return (int) Math.round((double) (day1 - day2) / DAY);
    }

    /** "星期一" ... "星期日" */
    public static String DateToWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes WEEK_DAYS from Sunday at
        // 0.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 1 for Sunday to 7 for Saturday, as Calendar counts. */
    public static int getCurrentDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The day-of-month numbers of the seven days of this week, Sunday first.
     */
    public static List<String> getCurrentWeekDate() {
        Calendar calendar = Calendar.getInstance();
        // Steps back to this week's Sunday: on a Wednesday DAY_OF_WEEK is 4, so 1 - 4 moves back
        // three days. add rolls over month ends, so the numbers can run 30, 31, 1, and so on.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        List<String> dates = new ArrayList<String>(7);
        for (int i = 0; i < 7; i++) {
            dates.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Shows a time relative to now: "刚刚", "5分钟前", "3小时前", "昨天 08:30", "03-05 08:30" this
     * year, "2015-03-05" before. The full form and the forum's "2016-3-5 08:30" are read; other
     * text comes back unchanged.
     */
    public static String formateCustomDate(String date) {
        // A plain "yyyy-MM-dd" day matches neither pattern and is returned unchanged.
        Date time = parseDate(FULL_DATE_FORMAT, date);
        if (time == null) {
            time = parseDate("yyyy-M-d HH:mm", date);
        }
        if (time == null) {
            return date;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        long diff = now.getTimeInMillis() - time.getTime();
        // Both measures are needed. At 00:30, a time of 23:00 the day before has a diff of 90
        // minutes but a dayDiff of 1, so it shows "昨天 23:00". A future time has a negative diff
        // and shows "刚刚".
        int dayDiff = compare(formatDate(now.getTime()), formatDate(time));
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (dayDiff == 0) {
            // Same day and at least an hour ago; hours are truncated, so 1h59m shows "1小时前".
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if (dayDiff == 1) {
            return "昨天 " + formatTime(time);
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return formatDate("MM-dd HH:mm", time);
        }
        return formatDate(time);
    }
}
