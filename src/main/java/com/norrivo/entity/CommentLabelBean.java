/*
 * Read-only label: id identifies it, content is its text, and rate ties it to one star count.
 */
package com.norrivo.entity;

/**
 * A label the user can tick when rating an answer; rate is the star count it belongs to.
 */
public class CommentLabelBean {
    private int id;
    private int rate;
    private String content;

    public int getId() {
        return id;
    }

    public int getRate() {
        return rate;
    }

    public String getContent() {
        return content;
    }
}
