/*
 * One server page of messages; list holds only this page while total counts them all, so a total
 * above the number loaded means more pages remain.
 */
package com.norrivo.entity;

import java.util.List;

/**
 * One page of messages; total counts all of them.
 */
public class NotificationList {
    private int total;
    private List<Notification> list;

    public int getTotal() {
        return total;
    }

    public List<Notification> getList() {
        return list;
    }
}
