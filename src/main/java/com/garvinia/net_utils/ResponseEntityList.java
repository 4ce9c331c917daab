/*
 * Same holder as ResponseEntity, except that content is a List of T and there is no timestamp.
 * Fields stay 0 or null until set, so getContent returns null when no content was set.
 */
package com.garvinia.net_utils;

import java.util.List;

/**
 * The server's reply when content is an array: {"status":0,"errmsg":"...","content":[...]}.
 */
public class ResponseEntityList<T> {
    private int status;
    private String errmsg;
    private List<T> content;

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

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }
}
