/*
 * Builds one pregnancy history event. The constructor sets updatetime to the same value as
 * createtime, so a fresh record starts with both times equal; an edit then changes recordtime and
 * stamps updatetime through the setters. deletestate is never set here, so it is 0 on every record
 * this code creates.
 */
package com.norrivo.entity;

/**
 * One pregnancy history event of the user: which behavior (the event code) and on which day;
 * deletestate 1 marks it deleted.
 */
public class PregnancyHistoryRecord {
    private String uuid;
    private String userid;
    private String behavior;
    private String recordtime;
    private String createtime;
    private String updatetime;
    private int deletestate;

    public PregnancyHistoryRecord(String uuid, String userid, String behavior, String recordtime,
            String createtime) {
        this.uuid = uuid;
        this.userid = userid;
        this.behavior = behavior;
        this.recordtime = recordtime;
        this.createtime = createtime;
        // updatetime starts equal to createtime; only setUpdatetime moves it on.
        this.updatetime = createtime;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
