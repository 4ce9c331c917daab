/*
 * Read-only hint of a chat message; check matchcontent for null before using the matched words.
 */
package com.norrivo.entity;

/**
 * A hint message in a chat (type 3): the article it points to and the matched words, null when
 * nothing matched.
 */
public class WebHint {
    private String title;
    private String url;
    private String matchcontent;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getMatchcontent() {
        return matchcontent;
    }
}
