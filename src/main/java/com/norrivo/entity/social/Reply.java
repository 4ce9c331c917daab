/*
 * One floor of a post's detail page, read-only; pid identifies the floor and tid the post it
 * belongs to.
 */
package com.norrivo.entity.social;

import java.util.List;

/**
 * One floor of a post's detail page; the first one is the post itself.
 */
public class Reply {
	private int pid;
	private int tid;
	/**
	 * The writer's numeric id, kept beside the author name and realname.
	 */
	private int authorid;
	private String author;
	private String realname;
	private String avatar;
	private String dateline;
	private String subject;
	private String message;
	private List<Attachments> attachments;

	public int getPid() {
		return pid;
	}

	public int getTid() {
		return tid;
	}

	public int getAuthorid() {
		return authorid;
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

	public String getDateline() {
		return dateline;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public List<Attachments> getAttachments() {
		return attachments;
	}
}
