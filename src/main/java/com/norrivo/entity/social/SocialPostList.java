/*
 * Wraps a list of IndexSocialPost under threadlist, with only a getter.
 */
package com.norrivo.entity.social;

import java.util.List;

public class SocialPostList {
	private List<IndexSocialPost> threadlist;

	public List<IndexSocialPost> getThreadlist() {
		return threadlist;
	}
}
