/*
 * Read-only title, text and link for sharing the app; with no setters, it is filled from outside.
 */
package com.norrivo.entity;

/**
 * What the app's own share shows: title, text and the link.
 */
public class AppShare {
    private String title;
    private String description;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
