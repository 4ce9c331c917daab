/*
 * One day's record, made on the phone without a uuid; edits go through setValue and setUpdatetime.
 */
package com.norrivo.entity;

import java.io.Serializable;

/**
 * 白带记录 of one day; value is the index of the chosen kind as text, e.g. "2". uuid stays null on a
 * new record until the server returns one.
 */
public class WhiteRecord implements Serializable {
    /**
     * Has a getter but no setter, so it stays null on every object made by the constructor.
     */
    private String uuid;
    private String userid;
    private String createtime;
    private String updatetime;
    private String recorddate;
    /**
     * Text, so the index is read with Integer.parseInt, e.g. "2" gives 2.
     */
    private String value;

    public WhiteRecord(String userid, String createtime, String updatetime, String recorddate,
            String value) {
        this.userid = userid;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.recorddate = recorddate;
        this.value = value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
