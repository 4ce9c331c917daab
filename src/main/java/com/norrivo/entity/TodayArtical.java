/*
 * Read-only row of the topic list. id is an Integer, so it can be null, and unboxing a null id to
 * int throws NullPointerException.
 */
package com.norrivo.entity;

/**
 * A topic as a row of the topic list: typecode "type01" is a vote, any other a question;
 * starttime begins with its date (yyyy-MM-dd).
 */
public class TodayArtical {
    private Integer id;
    private String title;
    private String picurl;
    /**
     * Its first ten characters are the date, e.g. substring(0, 10) gives the yyyy-MM-dd part.
     */
    private String starttime;
    private int joinamount;
    private String typecode;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getStarttime() {
        return starttime;
    }

    public int getJoinamount() {
        return joinamount;
    }

    public String getTypecode() {
        return typecode;
    }
}
