/*
 * Read-only reply after posting a comment; check getSuccess before using commentid, which reads 0
 * when never set.
 */
package com.norrivo.entity;

/**
 * Reply to a new comment: whether it was stored, and its id.
 */
public class SuccessBool {
    private boolean success;
    private int commentid;

    public boolean getSuccess() {
        return success;
    }

    public int getCommentid() {
        return commentid;
    }
}
