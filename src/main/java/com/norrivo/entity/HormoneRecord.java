/*
 * Serializable value object for one hormone test record: user and timestamps as strings, seven
 * float readings and a delete flag. It is filled through a twelve-argument constructor and read
 * through plain getters and setters, with no unit handling.
 */
package com.norrivo.entity;

import java.io.Serializable;

/**
 * 女性病历列表中单条的数据实体，相当于传送数据的载体
 * HormoneRecord
 *
 */
public class HormoneRecord implements Serializable {

    private String userid;                 //(String, optional): 用户ID ,
    private String updatetime;             //(String, optional): 更新时间 ,
    private String createtime;              //(String, optional): 创建时间 ,
    private String recorddate;      //(String, optional): 记录日期 ,
    /**
     * The readings are primitive floats, so an unmeasured value can only be stored as 0.0 and
     * cannot be told apart from a measured zero.
     */
    private float fsh;                 //促卵泡生成激素
    private float e2;
    private float p;
    private float lh;
    private float prl;
    private float t;
    private float hcg;
    private int deletestate;       //(Integer, optional): 数据是否已经被删除 1是已经删除 0是没有删除

    /**
     * The argument order is updatetime then createtime, the reverse of BUltraRecord's constructor;
     * because both are Strings, swapping them compiles and stores the times in the wrong fields.
     */
    public HormoneRecord(String userid, String updatetime, String createtime,
                         String recorddate, float fsh, float e2,
                         float p, float lh, float prl, float t, float hcg, int deletestate) {

        // Values are stored exactly as passed; nothing checks that recorddate parses or that
        // readings are non-negative.
        this.userid = userid;
        this.updatetime = updatetime;
        this.createtime = createtime;
        this.recorddate = recorddate;
        this.fsh = fsh;
        this.e2 = e2;
        this.p = p;
        this.lh = lh;
        this.prl = prl;
        this.t = t;
        this.hcg = hcg;
        this.deletestate = deletestate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public float getFsh() {
        return fsh;
    }

    public void setFsh(float fsh) {
        this.fsh = fsh;
    }

    public float getE2() {
        return e2;
    }

    public void setE2(float e2) {
        this.e2 = e2;
    }

    public float getP() {
        return p;
    }

    public void setP(float p) {
        this.p = p;
    }

    public float getLh() {
        return lh;
    }

    public void setLh(float lh) {
        this.lh = lh;
    }

    public float getPrl() {
        return prl;
    }

    public void setPrl(float prl) {
        this.prl = prl;
    }

    public float getT() {
        return t;
    }

    public void setT(float t) {
        this.t = t;
    }

    public int getDeletestate() {
        return deletestate;
    }

    public void setDeletestate(int deletestate) {
        this.deletestate = deletestate;
    }

    public float getHcg() {
        return hcg;
    }

    public void setHcg(float hcg) {
        this.hcg = hcg;
    }
}
