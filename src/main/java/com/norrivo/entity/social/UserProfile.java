/*
 * Read-only holder of a user's avatar, real name, signature and two counts; with no setters, its
 * values come only from filling the fields directly.
 */
package com.norrivo.entity.social;

/**
 * A forum user's profile: threads and posts are the user's post and reply counts.
 */
public class UserProfile {
	private String avatar;
	private String realname;
	private String signature;
	private int threads;
	private int posts;

	public String getAvatar() {
		return avatar;
	}

	public String getRealname() {
		return realname;
	}

	public String getSignature() {
		return signature;
	}

	public int getThreads() {
		return threads;
	}

	public int getPosts() {
		return posts;
	}
}
