/*
 * A page of a post's floors. The number of pages is total divided by perpage rounded up, e.g.
 * total 25 with perpage 10 gives 3 pages, and page is the current one.
 */
package com.norrivo.entity.social;

import java.util.List;

/**
 * One page of a post's floors; total counts all floors, perpage is the page size.
 */
public class PostAndReply {
	private Thread thread;
	private int page;
	private int perpage;
	private int total;
	private List<Reply> postlist;

	public Thread getThread() {
		return thread;
	}

	public int getPage() {
		return page;
	}

	public int getPerpage() {
		return perpage;
	}

	public int getTotal() {
		return total;
	}

	public List<Reply> getPostlist() {
		return postlist;
	}
}
