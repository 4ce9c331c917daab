/*
 * ORMLite entity for the per-day calendar markers: one row in daily_record_status_table holding a
 * date string and eight boolean flags. Rows are built either with the eight-flag constructor or
 * empty and then filled through setters. ORMLite itself uses the no-argument constructor when it
 * loads rows. Several columns are named differently from their fields, so queries must use the
 * column names, for example record_time rather than recordtime.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * desc 日历日记状态
 */

@DatabaseTable(tableName = "daily_record_status_table")
public class DailyRecordStatus implements Serializable {

    /**
     * ORMLite generates the id on insert, so it stays 0 on new objects; it has no getter or setter
     * here.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * The column is neither unique nor indexed, so the table itself does not enforce one row per
     * day.
     */
    @DatabaseField(columnName = "record_time")
    private String recordtime;
    @DatabaseField(columnName = "menses")
    private boolean menses;
    @DatabaseField(columnName = "make_love")
    private boolean make_love;
    @DatabaseField(columnName = "test_paper")
    private boolean test_paper;
    @DatabaseField(columnName = "ultrasonic")
    private boolean ultrasonic;
    @DatabaseField(columnName = "record")
    private boolean record;
    @DatabaseField(columnName = "draw_blood")
    private boolean draw_blood;
    @DatabaseField(columnName = "temperature")
    private boolean temperature;
    @DatabaseField(columnName = "white")
    private boolean white;

    /**
     * @param menses      月经
     * @param make_love   房事
     * @param test_paper  试纸
     * @param ultrasonic  B超
     * @param record      记录
     * @param draw_blood  检血
     * @param temperature 体温
     * @param white       白带
     */
    public DailyRecordStatus(boolean menses, boolean make_love, boolean test_paper, boolean ultrasonic, boolean record, boolean draw_blood, boolean temperature, boolean white) {
        // recordtime is not a parameter, so it must be set with setRecordtime before saving if the
        // row is to identify a day.
        this.menses = menses;
        this.make_love = make_love;
        this.test_paper = test_paper;
        this.ultrasonic = ultrasonic;
        this.record = record;
        this.draw_blood = draw_blood;
        this.temperature = temperature;
        this.white = white;
    }

    /**
     * Needed by ORMLite, which creates an empty object and fills its fields from the columns when
     * reading.
     */
    public DailyRecordStatus() {
    }

    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }

    public boolean isMenses() {
        return menses;
    }

    public void setMenses(boolean menses) {
        this.menses = menses;
    }

    public boolean isMake_love() {
        return make_love;
    }

    public void setMake_love(boolean make_love) {
        this.make_love = make_love;
    }

    public boolean isTest_paper() {
        return test_paper;
    }

    public void setTest_paper(boolean test_paper) {
        this.test_paper = test_paper;
    }

    public boolean isUltrasonic() {
        return ultrasonic;
    }

    public void setUltrasonic(boolean ultrasonic) {
        this.ultrasonic = ultrasonic;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isDraw_blood() {
        return draw_blood;
    }

    public void setDraw_blood(boolean draw_blood) {
        this.draw_blood = draw_blood;
    }

    public boolean isTemperature() {
        return temperature;
    }

    public void setTemperature(boolean temperature) {
        this.temperature = temperature;
    }

    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }
}
