/*
 * One period from the user's history, read-only; newest picks out the current period in a list of
 * them.
 */
package com.norrivo.entity;

/**
 * One past period: start date (yyyy-MM-dd), length in days; newest is 1 for the latest period, 0
 * for older ones.
 */
public class MensesHistory {
    private int id;
    private String startdate;
    private int duration;
    /**
     * An int flag rather than a boolean, so a check compares it with 1.
     */
    private int newest;

    public int getId() {
        return id;
    }

    public String getStartdate() {
        return startdate;
    }

    public int getDuration() {
        return duration;
    }

    public int getNewest() {
        return newest;
    }
}
