/*
 * Read-only reply to a praise request; check isSuccess first and show msg when it is false.
 */
package com.norrivo.entity;

/**
 * Reply to praising a comment: success, or the message to show.
 */
public class MsgContent {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
