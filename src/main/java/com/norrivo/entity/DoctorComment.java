/*
 * Carries one doctor's-advice record for one day. userid, createtime and updatetime are written
 * through setters, while uuid has only a getter and is never set by this code. Serializable, so
 * all seven fields can be serialized together.
 */
package com.norrivo.entity;

import java.io.Serializable;

/**
 * 医嘱记录: content is the text, photos the image paths joined by commas.
 */
public class DoctorComment implements Serializable {
    private String uuid;
    private String userid;
    private String createtime;
    private String updatetime;
    private String recorddate;
    private String content;
    /**
     * All image paths share this one string, so adding or removing a photo means rebuilding the
     * joined text.
     */
    private String photos;

    public String getUuid() {
        return uuid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    /**
     * updatetime has both a getter and a setter while createtime can only be written, so an edit
     * can stamp a new updatetime and leave createtime as first set.
     */
    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }
}
