/*
 * Holds the state of one calendar grid cell: the day number, its date, and flags for period,
 * ovulation window, ovulation day, selection and sex. Every field is a plain getter/setter pair
 * with no logic.
 */
package com.norrivo.app.views;

import java.util.Date;

/**
 * One cell of the month grid of CalendarView.
 */
public class CustomDate {

    /**
     * -1: filler cell of the previous month, 0: a day of the month shown, 1: filler cell of the
     * next month. Filler cells carry no date.
     */
    private int tag;
    /** 几号 */
    private int time;
    /**
     * The cell's full date; null for filler cells.
     */
    private Date date;
    /** 排卵期 */
    private boolean isPLPeriod;
    /** 月经期 */
    private boolean isYJ;
    /** 排卵日 */
    private boolean isPLDate;
    /**
     * Set for the cell the user picked.
     */
    private boolean isSelected;
    /** 爱爱 */
    private boolean isSex;

    /**
     * Read together with the values documented on the field: -1, 0 or 1.
     */
    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isPLPeriod() {
        return isPLPeriod;
    }

    public void setIsPLPeriod(boolean isPLPeriod) {
        this.isPLPeriod = isPLPeriod;
    }

    public boolean isYJ() {
        return isYJ;
    }

    public void setIsYJ(boolean isYJ) {
        this.isYJ = isYJ;
    }

    public boolean isPLDate() {
        return isPLDate;
    }

    public void setIsPLDate(boolean isPLDate) {
        this.isPLDate = isPLDate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSex() {
        return isSex;
    }

    public void setIsSex(boolean isSex) {
        this.isSex = isSex;
    }
}
