/*
 * A forum post as shown in the older index lists, with author, counts, flags and images. Every
 * field is read-only except favtimes, whose setter lets a like change the shown count in place.
 * Being Serializable, all fields, including the attachments list, must be serializable too, and
 * Attachments is.
 */
package com.norrivo.entity;

import com.norrivo.entity.social.Attachments;

import java.io.Serializable;
import java.util.List;

/**
 * A post in the older index lists; favtimes (the like count) is kept as text.
 */
public class SocialPost implements Serializable {
    private String tid;
    private String subject;
    private String message;
    private String author;
    private String realname;
    private String avatar;
    private String lastpost;
    private int views;
    /**
     * Held as text, so changing the count means parsing and writing back, e.g. "12" is parsed to
     * 12, becomes 13 and is set as "13".
     */
    private String favtimes;
    /**
     * top and digest are false when never set.
     */
    private boolean top;
    private boolean digest;
    private List<Attachments> attachments;

    public String getTid() {
        return tid;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getAuthor() {
        return author;
    }

    public String getRealname() {
        return realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastpost() {
        return lastpost;
    }

    public int getViews() {
        return views;
    }

    public String getFavtimes() {
        return favtimes;
    }

    public void setFavtimes(String favtimes) {
        this.favtimes = favtimes;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isDigest() {
        return digest;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }
}
