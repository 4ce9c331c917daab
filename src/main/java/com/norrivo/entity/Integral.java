/*
 * Maps one points rule to a row of the local ORMLite table; only paramname and value are read back
 * through getters.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A points rule kept in the local table: paramcode names the action (e.g. "askdoctor", "avatar"),
 * paramname is its title, value the points it is worth (it may carry a sign).
 */
@DatabaseTable(tableName = "integral_table")
public class Integral {
    /**
     * Assigned by the table on insert and separate from paramcode, which is what identifies the
     * rule.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * paramcode has no getter, so a rule is found by querying this column rather than by reading
     * the field.
     */
    @DatabaseField(columnName = "paramcode")
    private String paramcode;
    @DatabaseField(columnName = "paramname")
    private String paramname;
    @DatabaseField(columnName = "value")
    private int value;

    public String getParamname() {
        return paramname;
    }

    public int getValue() {
        return value;
    }
}
