/*
 * One chat message with a getter and a setter for nearly every field. A message built on the
 * device, such as one still sending, therefore has the same shape as one parsed from the server.
 * role, type and status are plain ints whose meanings the class comment lists.
 */
package com.norrivo.entity;

/**
 * One message of a question's chat. role 1 is the user, other roles the doctor; type 0 text, 1
 * picture, 2 a data link ("aiding://record/KEY"), 3 a WebHint as JSON; status 1 sending, 2 failed,
 * 0 sent.
 */
public class ChatDetail {
    private int questionid;
    private int role;
    private int type;
    private int status;
    private String content;
    /**
     * Sender's picture; it has only a setter, so nothing here reads it back.
     */
    private String avator;
    private String createtime;

    public int getQuestionid() {
        return questionid;
    }

    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
