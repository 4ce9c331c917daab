/*
 * ORMLite row of banner_table: a generated key plus the banner's picture and tap target, both
 * read-only here.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A banner of the home page: cover is its picture, url where a tap leads (http... or
 * aiding://...).
 */
@DatabaseTable(tableName = "banner_table")
public class BannerEntity implements Serializable {
    /**
     * With generatedId, the database assigns this key on insert; this class never reads it.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField(columnName = "cover")
    private String cover;
    @DatabaseField(columnName = "url")
    private String url;

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
