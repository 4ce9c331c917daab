/*
 * Generic wrapper that puts a list under content for upload; content can only be written.
 */
package com.norrivo.entity;

import java.util.List;

/**
 * Body of a batch upload: {"content":[...]}.
 */
public class RequestList<E> {
    private List<E> content;

    public void setContent(List<E> content) {
        this.content = content;
    }
}
