/*
 * ORMLite row of chat_list_table. _id is the local key the database makes; id is the question's
 * own id, returned by getId. The other columns are read-only copies used to draw the list.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A question the user asked a doctor, as listed on the ask-doctor page and cached in the local
 * table. newmessage is 0 before the doctor's first answer, 1 when the answers are read and another
 * value (2) when the doctor replied since the user last opened it.
 */
@DatabaseTable(tableName = "chat_list_table")
public class ChatList {
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField(columnName = "id")
    private int id;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "createtime")
    private String createtime;
    /**
     * A plain int, so any value other than 0 and 1 falls into the replied-since-last-open case.
     */
    @DatabaseField(columnName = "newmessage")
    private int newmessage;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getNewmessage() {
        return newmessage;
    }
}
