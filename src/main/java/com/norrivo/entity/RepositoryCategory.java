/*
 * Keeps one knowledge-base category, with its visibility, as a row of the local ORMLite table.
 * state is the only field with a setter, so showing or hiding a tab rewrites just that value.
 * retainflag is read to tell whether a category may be removed.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A knowledge-base category, kept in the local table. state is "T" when its tab is shown, "F" when
 * hidden; retainflag 1 marks a category that cannot be removed.
 */
@DatabaseTable(tableName = "repository_category_table")
public class RepositoryCategory {
    /**
     * Local id generated by the table; the category's own id is the separate id column.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField(columnName = "id")
    private int id;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "state")
    private String state;
    @DatabaseField(columnName = "retainflag")
    private int retainflag;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    /**
     * Takes any string; nothing here limits it to "T" or "F".
     */
    public void setState(String state) {
        this.state = state;
    }

    public int getRetainflag() {
        return retainflag;
    }
}
