/*
 * A body-state record for one date. The constructor sets every field except uuid, which only the
 * server supplies. value and comment stay editable, so a record can be changed and saved again
 * with a new updatetime.
 */
package com.norrivo.entity;

import java.io.Serializable;

/**
 * 身体状况记录: value is the comma list of ticked state indices, e.g. "0,2,5"; comment is free text.
 * uuid stays null on a new record, so its first upload is a POST and the server gives the uuid.
 */
public class DailyRecord implements Serializable {
    private String uuid;
    private String userid;
    private String createtime;
    private String updatetime;
    private String recorddate;
    private String value;
    private String comment;

    /**
     * The parameter order differs from the field order: createtime, comment, updatetime, userid,
     * recorddate, value. All six are Strings, so swapped arguments still compile.
     */
    public DailyRecord(String createtime, String comment, String updatetime, String userid,
            String recorddate, String value) {
        this.createtime = createtime;
        this.comment = comment;
        this.updatetime = updatetime;
        this.userid = userid;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
