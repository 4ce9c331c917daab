/*
 * Holds one day's temperature record. The constructor takes every value but uuid, so a record made
 * on the phone has none until setUuid stores the server's. An edit changes value and updatetime
 * through their setters.
 */
package com.norrivo.entity;

import java.io.Serializable;

/**
 * 体温记录 of one day; value is the temperature in °C. uuid stays null on a new record until the
 * server returns one.
 */
public class Temperature implements Serializable {
    private String uuid;
    private String userid;
    private String createtime;
    private String updatetime;
    private String recorddate;
    /**
     * A float in °C, e.g. 36.5; no range is checked here.
     */
    private float value;

    public Temperature(String userid, String createtime, String updatetime, String recorddate,
            float value) {
        this.userid = userid;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.recorddate = recorddate;
        this.value = value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
