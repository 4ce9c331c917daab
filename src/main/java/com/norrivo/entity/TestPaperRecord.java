/*
 * Holds one test-paper reading as a Serializable bean with string times, up to two string values,
 * an order number, the source type and a photo name; a Summary keeps a list of these. There is
 * only the ten-argument constructor, so code that builds one must supply every value except uuid
 * and recordorder. Those two start as null and 0 and are set afterwards through their setters.
 */
package com.norrivo.entity;

import java.io.Serializable;

public class TestPaperRecord implements Serializable{

    private String uuid;//记录id
    private String createtime;//创建时间
    private String recordvalue;//记录值 与时间对应
    private String recordvaluetwo;//第二个值
    private String updatetime;//更新时间
    /**
     * The constructor does not set this, so it reads 0 until setRecordorder is called, and new
     * records all share order 0 until they are numbered.
     */
    private int recordorder;//记录顺序
    private String userid;//用户id
    private String recordtime;//记录时间
    private String recorddate;//记录日期
    private String recordtype;//记录类型 手动 识别
    private String photo;//图片名称
    private int deletestate;//删除状态

    /**
     * Nine of the ten parameters are Strings, so arguments passed in the wrong position still
     * compile. Here deletestate comes before photo, the reverse of the field order. For example,
     * new TestPaperRecord(c, v, v2, u, uid, t, d, type, 0, "p.jpg") stores 0 as deletestate and
     * "p.jpg" as photo.
     */
    public TestPaperRecord(String createtime, String recordvalue, String recordvaluetwo, String updatetime, String userid, String recordtime, String recorddate, String recordtype , int deletestate, String photo) {
        this.createtime = createtime;
        this.recordvalue = recordvalue;
        this.recordvaluetwo = recordvaluetwo;
        this.updatetime = updatetime;
        this.userid = userid;
        this.recordtime = recordtime;
        this.recorddate = recorddate;
        this.recordtype = recordtype;
        this.deletestate = deletestate;
        this.photo = photo;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getRecordvalue() {
        return recordvalue;
    }

    public void setRecordvalue(String recordvalue) {
        this.recordvalue = recordvalue;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getRecordorder() {
        return recordorder;
    }

    public void setRecordorder(int recordorder) {
        this.recordorder = recordorder;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public String getRecordvaluetwo() {
        return recordvaluetwo;
    }

    public void setRecordvaluetwo(String recordvaluetwo) {
        this.recordvaluetwo = recordvaluetwo;
    }

    public String getRecordtype() {
        return recordtype;
    }

    public void setRecordtype(String recordtype) {
        this.recordtype = recordtype;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getDeletestate() {
        return deletestate;
    }

    public void setDeletestate(int deletestate) {
        this.deletestate = deletestate;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
