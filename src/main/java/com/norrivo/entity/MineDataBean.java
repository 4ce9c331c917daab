/*
 * A fixed entry of the menu of data the user can send; all four values are set once in the
 * constructor and only read afterwards.
 */
package com.norrivo.entity;

/**
 * An entry of the data the user can send a doctor: key names the kind (e.g. "menses"), lable is
 * its title, url the page that shows it and iconId its drawable.
 */
public class MineDataBean {
    private String key;
    private String lable;
    private String url;
    private int iconId;

    /**
     * No argument is checked, so a null key, lable or url is stored as given; iconId is expected
     * to be a drawable resource id.
     */
    public MineDataBean(String key, String lable, String url, int iconId) {
        this.key = key;
        this.lable = lable;
        this.url = url;
        this.iconId = iconId;
    }

    public String getKey() {
        return key;
    }

    public String getLable() {
        return lable;
    }

    public String getUrl() {
        return url;
    }

    public int getIconId() {
        return iconId;
    }
}
