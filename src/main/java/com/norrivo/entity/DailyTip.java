/*
 * Read-only view of one daily tip, its vote counts and the current user's vote; no setters exist,
 * so every value comes in from outside.
 */
package com.norrivo.entity;

import java.io.Serializable;

/**
 * 每日一贴. zan and cai are the like and dislike counts; flag is this user's vote: empty for none, "0"
 * for a like, anything else a dislike.
 */
public class DailyTip implements Serializable {
    private int id;
    private String content;
    private String pictureurl;
    /**
     * zan and cai are plain ints, so a count that was never filled in reads as 0.
     */
    private int zan;
    private int cai;
    private String flag;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getPictureurl() {
        return pictureurl;
    }

    public int getZan() {
        return zan;
    }

    public int getCai() {
        return cai;
    }

    public String getFlag() {
        return flag;
    }
}
