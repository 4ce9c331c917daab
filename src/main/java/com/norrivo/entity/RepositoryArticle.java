/*
 * One knowledge-base article, read-only; categoryid holds the id of its category.
 */
package com.norrivo.entity;

/**
 * An article of a knowledge-base category; articlecolor is a colour string such as "#ff9900" and
 * url already has a query string.
 */
public class RepositoryArticle {
    private int id;
    private int categoryid;
    private String title;
    /**
     * Because url already carries a query string, any further parameter has to be joined with &
     * rather than ?.
     */
    private String url;
    private String articlecolor;

    public int getId() {
        return id;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getArticlecolor() {
        return articlecolor;
    }
}
