/*
 * One post of the forum index or a module list, also stored as a row of the local ORMLite table.
 * All fields are read-only. Only fields marked with @DatabaseField are written to the table, so a
 * post read back from it has a null attachments list, while a post from the serialized cache keeps
 * its images.
 */
package com.norrivo.entity.social;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A post in the forum index or a module's list. Serializable because SocialFragment caches the
 * list with CacheManager. The local table keeps the scalar fields; attachments live only in
 * memory.
 */
@DatabaseTable(tableName = "index_social_post_table")
public class IndexSocialPost implements Serializable {
	/**
	 * Generated by the table on insert; tid is the post's own id.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(columnName = "tid")
	private String tid;
	@DatabaseField(columnName = "subject")
	private String subject;
	@DatabaseField(columnName = "message")
	private String message;
	@DatabaseField(columnName = "author")
	private String author;
	@DatabaseField(columnName = "realname")
	private String realname;
	@DatabaseField(columnName = "avatar")
	private String avatar;
	@DatabaseField(columnName = "lastpost")
	private String lastpost;
	@DatabaseField(columnName = "views")
	private int views;
	/** pinned in its module */
	@DatabaseField(columnName = "top")
	private boolean top;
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

	public boolean isTop() {
		return top;
	}

	public List<Attachments> getAttachments() {
		return attachments;
	}
}
