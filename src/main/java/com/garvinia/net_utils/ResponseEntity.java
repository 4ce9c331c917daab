/*
 * Plain data holder for a reply whose content is a single value. It has only getters and setters,
 * so every field stays at its default (0 or null) until whatever reads the reply sets it.
 */
package com.garvinia.net_utils;

/**
 * The server's reply: {"status":0,"errmsg":"...","content":...}; status 0 means success and
 * content is read as T.
 */
public class ResponseEntity<T> {
    private int status;
    private String errmsg;
    private T content;
    /**
     * Only this reply type has a timestamp; the list reply does not.
     */
    private String timestamp;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
