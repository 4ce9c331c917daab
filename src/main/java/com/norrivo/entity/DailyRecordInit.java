/*
 * Serializable state of one day's record form, holding flags for which parts were filled and the
 * entered text values. With no constructor declared, the booleans start false, the strings null
 * and _id 0 until set. Accessor names use the "is" prefix unevenly: isMakeLove() reads the flag,
 * but its setter is setIsMakeLove.
 */
package com.norrivo.entity;

import java.io.Serializable;

public class DailyRecordInit implements Serializable {

    private boolean isMakeLove;//房事与其他状态
    private String ovulatory;
    private String leucorrhea;
    private boolean is_B_Ultrasonic;
    private boolean isDoctorRecord;
    private String physicalCondition;
    private String physicalDescription;
    /**
     * Temperature is kept as text here, whereas DailyRecordStatus keeps only a boolean for it.
     */
    private String temperature;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Declared after its accessors; field order has no effect on how they work.
     */
    private int _id;

    public String getPhysicalDescription() {
        return physicalDescription;
    }

    public void setPhysicalDescription(String physicalDescription) {
        this.physicalDescription = physicalDescription;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }


    public boolean isMakeLove() {
        return isMakeLove;
    }

    public void setIsMakeLove(boolean isMakeLove) {
        this.isMakeLove = isMakeLove;
    }

    public String getOvulatory() {
        return ovulatory;
    }

    public void setOvulatory(String ovulatory) {
        this.ovulatory = ovulatory;
    }

    public boolean is_B_Ultrasonic() {
        return is_B_Ultrasonic;
    }

    public void setIs_B_Ultrasonic(boolean is_B_Ultrasonic) {
        this.is_B_Ultrasonic = is_B_Ultrasonic;
    }

    public String getLeucorrhea() {
        return leucorrhea;
    }

    public void setLeucorrhea(String leucorrhea) {
        this.leucorrhea = leucorrhea;
    }

    public String getPhysicalCondition() {
        return physicalCondition;
    }

    public void setPhysicalCondition(String physicalCondition) {
        this.physicalCondition = physicalCondition;
    }

    public boolean isDoctorRecord() {
        return isDoctorRecord;
    }

    public void setIsDoctorRecord(boolean isDoctorRecord) {
        this.isDoctorRecord = isDoctorRecord;
    }
}
