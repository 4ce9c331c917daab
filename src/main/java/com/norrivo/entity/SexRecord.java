/*
 * Maps a table with a generated key and one free-text sex_record column through ORMLite. The
 * implicit no-argument constructor lets ORMLite build each row, and the key has no accessor.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sex_record_table")
public class SexRecord {

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(columnName = "sex_record")
    private String sex_record;

    public String getSex_record() {
        return sex_record;
    }

    public void setSex_record(String sex_record) {
        this.sex_record = sex_record;
    }
}
