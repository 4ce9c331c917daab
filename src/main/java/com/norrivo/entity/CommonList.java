/*
 * A comment row of a topic list. As an Entity it is Serializable, so it can be listed and cached.
 * Getters and setters let praising update amount and hadpraised in place.
 */
package com.norrivo.entity;

import com.norrivo.bases.Entity;

import java.io.Serializable;

/**
 * A comment on a topic. hadpraised is 1 once this user praised it, amount the praise count.
 */
public class CommonList extends Entity implements Serializable {
    private int id;
    /**
     * An Integer, not an int, so it can be null; it has a setter but no getter.
     */
    private Integer patientid;
    private String realName;
    private String icon;
    private String content;
    private String createtime;
    /**
     * Stored separately from hadpraised; changing one does not change the other, so a praise must
     * update both.
     */
    private int amount;
    private int hadpraised;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPatientid(Integer patientid) {
        this.patientid = patientid;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getHadpraised() {
        return hadpraised;
    }

    public void setHadpraised(int hadpraised) {
        this.hadpraised = hadpraised;
    }
}
