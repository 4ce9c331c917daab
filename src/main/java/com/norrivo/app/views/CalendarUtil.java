/*
 * Static helpers for laying out a month grid. They give the number of days in a month, using
 * Gregorian leap-year rules, and the number of leading cells before the 1st.
 */
package com.norrivo.app.views;

import java.util.Calendar;

public class CalendarUtil {
    //获取本月有几天
    public static int getDaysByMonth(int year, int month) {
        Calendar.getInstance();
        int days = 0;
        // month is zero-based like Calendar.MONTH, so 1 means February. Any value outside 0 to 11
        // returns 0.
        switch (month + 1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                days = LeapYear(year) ? 29 : 28;
                break;
        }
        return days;
    }

    private static boolean LeapYear(int year) {
        // For example, 1900 gives false, while 2000 and 2024 give true.
        return (year % 100 == 0) ? (year % 400 == 0) : (year % 4 == 0);
    }

    /**
     * @return Calendar对象
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * @return 本月1号之前需要显示的上个月天数
     */
    public static int getPreDays(int y, int m) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(y, m, 1);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday, so a month that starts on Wednesday (4) gets 3 leading
        // days.
        return (day >= 1) ? day - 1 : 0;
    }

}
