/*
 * Wraps one page of StickNews; the getter returns the list as held, which may be null.
 */
package com.norrivo.entity;

import java.util.List;

/**
 * One page of news.
 */
public class StickNewsContent {
    private List<StickNews> list;

    public List<StickNews> getList() {
        return list;
    }
}
