/*
 * A post or reply of one user, read-only. tid is an int here, while IndexSocialPost and SocialPost
 * keep tid as a String, so moving an id between them needs a conversion.
 */
package com.norrivo.entity.social;

import java.util.List;

/**
 * A post or reply of one user, as listed on PersonActivity.
 */
public class MyPost {
	private int tid;
	private String subject;
	private String message;
	private String author;
	private String realname;
	private String avatar;
	private String lastpost;
	private int views;
	private List<Attachments> attachments;

	public int getTid() {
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

	public List<Attachments> getAttachments() {
		return attachments;
	}
}
