/*
 * Head of one treatment record, built by a single constructor call with all seven values. Only
 * recordtime and updatetime can change afterwards, so an edit can move the record's date and stamp
 * a new update time. uuid, owner, event code, createtime and deletestate stay as constructed.
 */
package com.norrivo.entity;

/**
 * The head of one treatment record: which event it is (code), whose, and when; deletestate 1 marks
 * it deleted.
 */
public class TreatmentHistoryHead {
    private String uuid;
    private String userid;
    private String code;
    private String createtime;
    private String updatetime;
    private String recordtime;
    private int deletestate;

    /**
     * Nothing is checked; a new record might pass createtime and updatetime equal and deletestate
     * 0.
     */
    public TreatmentHistoryHead(String uuid, String userid, String code, String createtime,
            String updatetime, String recordtime, int deletestate) {
        this.uuid = uuid;
        this.userid = userid;
        this.code = code;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.recordtime = recordtime;
        this.deletestate = deletestate;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserid() {
        return userid;
    }

    public String getCode() {
        return code;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public int getDeletestate() {
        return deletestate;
    }
}
