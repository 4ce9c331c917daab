/*
 * Serializable holder pairing a topic's detail with its comment page; both fields are null until
 * set, and the class has no logic beyond getters and setters.
 */
package com.norrivo.entity;

import java.io.Serializable;

public class ArticalDetail implements Serializable {
    private TopicalDetail topicDetail;
    private CommentContent commentList;

    public TopicalDetail getTopicDetail() {
        return topicDetail;
    }

    public void setTopicDetail(TopicalDetail topicDetail) {
        this.topicDetail = topicDetail;
    }

    public CommentContent getCommentList() {
        return commentList;
    }

    public void setCommentList(CommentContent commentList) {
        this.commentList = commentList;
    }
}
