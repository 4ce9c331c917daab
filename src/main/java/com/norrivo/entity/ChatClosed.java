/*
 * One page of closed questions: total counts all of them, and list holds this page's ChatList
 * items.
 */
package com.norrivo.entity;

import java.util.List;

/**
 * One page of the user's closed questions.
 */
public class ChatClosed {
    private int total;
    private List<ChatList> list;

    public int getTotal() {
        return total;
    }

    public List<ChatList> getList() {
        return list;
    }
}
