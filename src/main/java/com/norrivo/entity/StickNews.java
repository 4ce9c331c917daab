/*
 * Holds one news item as a plain Serializable bean with no database mapping, so it can be passed
 * whole where Java serialization is used. There is no constructor taking values, so every field
 * starts null and is filled only through its setter.
 */
package com.norrivo.entity;

import java.io.Serializable;

public class StickNews implements Serializable {

    /**
     * The numeric fields are boxed Integers, so a missing value stays null. Unboxing getReadcount,
     * getId or getFavour into an int throws NullPointerException when that value was never set.
     */
    private String picurl;
    private Integer readcount;
    private String createtime;
    private String originurl;
    private Integer id;
    private String title;
    private String newsabstract;
    private Integer favour;

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setReadcount(Integer readcount) {
        this.readcount = readcount;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setOriginurl(String originurl) {
        this.originurl = originurl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNewsabstract(String newsabstract) {
        this.newsabstract = newsabstract;
    }

    public String getPicurl() {
        return picurl;
    }

    public Integer getReadcount() {
        return readcount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getOriginurl() {
        return originurl;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNewsabstract() {
        return newsabstract;
    }

    public Integer getFavour() {
        return favour;
    }

    public void setFavour(Integer favour) {
        this.favour = favour;
    }
}
