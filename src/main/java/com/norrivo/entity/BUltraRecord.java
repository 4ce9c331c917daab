/*
 * Serializable value object for one ultrasound record, filled through an eleven-argument
 * constructor and read or changed through plain accessors. There is no no-argument constructor, so
 * every creation site must pass all eleven values. The fields iconpath and uuid are not among
 * those values and stay null until their setters run.
 */
package com.norrivo.entity;

import java.io.Serializable;

/**
 * B超记录实体，用来接受数据，和传送数据
 * BUltraRecord
 */
public class BUltraRecord implements Serializable {
    private String userid;
    private String createtime;
    private String updatetime;
    private String recorddate;
    private String leftovary;
    private String rightovary;
    private String intima;
    /**
     * hasovulate, lufs and deletestate are primitive ints with no null state, so an unset value
     * reads as 0 and cannot be told apart from a real 0.
     */
    private int hasovulate;
    private int lufs;
    private int deletestate;
    /**
     * The empty default is always replaced by the constructor argument, so passing null there
     * leaves other as null.
     */
    private String other = "";
    /**
     * Not set by the constructor; setIconpath and setUuid are the only way to fill these two
     * fields.
     */
    private String iconpath;
    private String uuid;

    /**
     * 新增B超
     *
     * @param userid
     * @param createtime
     * @param updatetime
     * @param recorddate
     * @param leftovary
     * @param rightovary
     * @param intima
     * @param hasovulate
     * @param lufs
     * @param deletestate
     * @param other
     */
    public BUltraRecord(String userid, String createtime, String updatetime,
                        String recorddate, String leftovary, String rightovary,
                        String intima, int hasovulate, int lufs, int deletestate, String other) {
        // Stores each argument as given; the date and time strings are not parsed or checked, so
        // any format the caller supplies is kept.
        this.userid = userid;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.recorddate = recorddate;
        this.leftovary = leftovary;
        this.rightovary = rightovary;
        this.intima = intima;
        this.hasovulate = hasovulate;
        this.lufs = lufs;
        this.deletestate = deletestate;
        this.other = other;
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

    public String getLeftovary() {
        return leftovary;
    }

    public void setLeftovary(String leftovary) {
        this.leftovary = leftovary;
    }

    public String getRightovary() {
        return rightovary;
    }

    public void setRightovary(String rightovary) {
        this.rightovary = rightovary;
    }

    public String getIntima() {
        return intima;
    }

    public void setIntima(String intima) {
        this.intima = intima;
    }

    public int getHasovulate() {
        return hasovulate;
    }

    public void setHasovulate(int hasovulate) {
        this.hasovulate = hasovulate;
    }

    public int getLufs() {
        return lufs;
    }

    public void setLufs(int lufs) {
        this.lufs = lufs;
    }

    public int getDeletestate() {
        return deletestate;
    }

    public void setDeletestate(int deletestate) {
        this.deletestate = deletestate;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
