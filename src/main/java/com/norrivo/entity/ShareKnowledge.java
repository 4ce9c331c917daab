/*
 * Read-only share data of an article; a relative picurl needs the server address put in front
 * before it can be loaded.
 */
package com.norrivo.entity;

/**
 * Share title, text and picture of a knowledge article; picurl may be relative to the server.
 */
public class ShareKnowledge {
    private String title;
    private String description;
    private String picurl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPicurl() {
        return picurl;
    }
}
