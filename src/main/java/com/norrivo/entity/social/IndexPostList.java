/*
 * Serializable holder for a list of SocialPost items, exposed as the threadlist property, with no
 * other state or logic.
 */
package com.norrivo.entity.social;

import com.norrivo.entity.SocialPost;

import java.io.Serializable;
import java.util.List;

public class IndexPostList implements Serializable {

	private List<SocialPost> threadlist;

	public List<SocialPost> getThreadlist() {
		return threadlist;
	}

	public void setThreadlist(List<SocialPost> threadlist) {
		this.threadlist = threadlist;
	}

}
