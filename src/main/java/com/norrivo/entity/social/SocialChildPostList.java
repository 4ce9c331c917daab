/*
 * One page of a module's posts; more remain while page is below pages, e.g. page 2 of 5.
 */
package com.norrivo.entity.social;

import java.util.List;

/**
 * One page of a module's posts; page runs from 1 to pages.
 */
public class SocialChildPostList {
	private int page;
	private int pages;
	private List<IndexSocialPost> threadlist;

	public int getPage() {
		return page;
	}

	public int getPages() {
		return pages;
	}

	public List<IndexSocialPost> getThreadlist() {
		return threadlist;
	}
}
