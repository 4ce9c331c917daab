/*
 * Caches one treatment record entry as a row of the local ORMLite table for listing; uuid and
 * recordtime are read back, code is stored but not read here.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A treatment record as listed for one event (code), cached in the local table.
 */
@DatabaseTable(tableName = "treatment_history_brief_table")
public class TreatmentHistoryBrief implements Serializable {
    /**
     * Generated by the table on insert, separate from uuid, the record's own id.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "recordtime")
    private String recordtime;

    public String getUuid() {
        return uuid;
    }

    public String getRecordtime() {
        return recordtime;
    }
}
