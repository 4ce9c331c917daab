/*
 * Caches one pregnancy history entry as a row of the local ORMLite table for listing; only uuid
 * and recordtime are read back.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A pregnancy history record as listed for one behavior (the event code), cached in the local table.
 */
@DatabaseTable(tableName = "pregnancy_brief_table")
public class PregnancyBrief {
    /**
     * Generated by the table on insert, separate from uuid, which is the record's own id.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField(columnName = "uuid")
    private String uuid;
    /**
     * Stored as a column but has no getter here.
     */
    @DatabaseField(columnName = "behavior")
    private String behavior;
    @DatabaseField(columnName = "recordtime")
    private String recordtime;

    public String getUuid() {
        return uuid;
    }

    public String getRecordtime() {
        return recordtime;
    }
}
