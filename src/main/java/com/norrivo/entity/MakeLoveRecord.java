/*
 * Maps one make-love record to a row of make_love_record_table through ORMLite annotations. Every
 * time is kept as a String, and the two int flags are stored as 0 or 1 codes. Rows are created
 * with the seven-argument constructor and read back by ORMLite through the no-argument one. A
 * Summary can carry one of these records.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "make_love_record_table")
public class MakeLoveRecord {

    /**
     * ORMLite fills this in when the row is inserted. It has no getter or setter, so only the
     * annotation reaches it, and it stays 0 on an object that was never saved.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Neither constructor sets this, so it stays null unless setUuid is called before saving.
     */
    @DatabaseField(columnName = "uuid")
    private String uuid;

    @DatabaseField(columnName = "userid")
    private String userid;//用户id

    @DatabaseField(columnName = "createtime")
    private String createtime;//创建时间

    @DatabaseField(columnName = "updatetime")
    private String updatetime;//更新时间

    @DatabaseField(columnName = "recordtime")
    private String recordtime;//记录时间

    @DatabaseField(columnName = "sextime")
    private String sextime;//同房时间

    @DatabaseField(columnName = "iscontracept")
    private int iscontracept;//是否避孕 0不是 1是

    @DatabaseField(columnName = "deletestate")
    private int deletestate;//删除状态 0是未删除1是已删除

    /**
     * Sets every column except _id and uuid; callers must pass iscontracept and deletestate as the
     * 0/1 codes noted on those fields.
     */
    public MakeLoveRecord(String userid, String createtime,
                          String updatetime, String recordtime, String sextime,
                          int iscontracept, int deletestate) {
        this.userid = userid;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.recordtime = recordtime;
        this.sextime = sextime;
        this.iscontracept = iscontracept;
        this.deletestate = deletestate;
    }

    /**
     * ORMLite needs this empty constructor to create an object for each row it reads before it
     * fills the fields.
     */
    public MakeLoveRecord() {

    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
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

    public String getSextime() {
        return sextime;
    }

    public void setSextime(String sextime) {
        this.sextime = sextime;
    }

    public int getIscontracept() {
        return iscontracept;
    }

    public void setIscontracept(int iscontracept) {
        this.iscontracept = iscontracept;
    }

    public int getDeletestate() {
        return deletestate;
    }

    public void setDeletestate(int deletestate) {
        this.deletestate = deletestate;
    }
}
