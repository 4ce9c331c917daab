/*
 * Read-only bounds and default for a date picker; a null minDate or maxDate must be treated as no
 * limit on that side.
 */
package com.norrivo.entity;

/**
 * The dates a period start may be moved between (yyyy-MM-dd) and the one to preselect; minDate and
 * maxDate are null when unbounded.
 */
public class Range {
    private String minDate;
    private String maxDate;
    private String selectDate;

    public String getMinDate() {
        return minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public String getSelectDate() {
        return selectDate;
    }
}
