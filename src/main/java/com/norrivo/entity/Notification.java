/*
 * Caches one user message as a row of the local ORMLite table, where the server's usermsgid is
 * kept apart from the table's own _id. content is the only field with a setter, so code can
 * rewrite a message's text or link in place; the title, time and read flag are read-only here.
 * Serializable, so a whole message can be serialized.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A message to the user, cached in the local table. content is either text or a link such as
 * "http...", "aiding://post/TID" or "aiding://question/ID"; isread is 1 once read.
 */
@DatabaseTable(tableName = "notification_table")
public class Notification implements Serializable {
    /**
     * Generated by the table on insert; it is not the server's message id.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField(columnName = "usermsgid")
    private int usermsgid;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "updatetime")
    private String updatetime;
    /**
     * An int rather than a boolean; it reads 0 when never set.
     */
    @DatabaseField(columnName = "isread")
    private int isread;

    public int getUsermsgid() {
        return usermsgid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public int getIsread() {
        return isread;
    }
}
