/*
 * Plain holder for a list of MyPost items under threadlist; unlike IndexPostList it is not
 * Serializable.
 */
package com.norrivo.entity.social;

import java.util.List;

public class MyPostList {

	private List<MyPost> threadlist;

	public List<MyPost> getThreadlist() {
		return threadlist;
	}

	public void setThreadlist(List<MyPost> threadlist) {
		this.threadlist = threadlist;
	}
}
