/*
 * One page of a question's chat plus the answering doctor. Comparing total with the messages
 * loaded so far tells a caller whether older pages remain.
 */
package com.norrivo.entity;

import java.util.List;

/**
 * One page of a question's chat, newest message first. total counts all messages; lastupdatetime
 * is passed back when loading further pages.
 */
public class ChatDetailList {
    private int total;
    private List<ChatDetail> list;
    private UserEntity user;
    private String lastupdatetime;

    public int getTotal() {
        return total;
    }

    public List<ChatDetail> getList() {
        return list;
    }

    public UserEntity getUser() {
        return user;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    /**
     * The doctor answering the question.
     */
    public static class UserEntity {
        /**
         * Only the doctor's icon is taken from user.
         */
        private String doctoricon;

        public String getDoctoricon() {
            return doctoricon;
        }
    }
}
