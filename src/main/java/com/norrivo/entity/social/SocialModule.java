/*
 * A forum module with its counts and the user's membership. isjoined is the only writable field,
 * so joining or leaving updates it in place. A copy that arrived through Intent extras or the
 * cache is a separate object, so a change made to one copy does not reach the others.
 */
package com.norrivo.entity.social;

import java.io.Serializable;

/**
 * A forum module (board). Serializable: it goes in Intent extras and in the CacheManager cache.
 */
public class SocialModule implements Serializable {
	private int fid;
	private String name;
	private String description;
	private String icon;
	private int persons;
	private int threads;
	private boolean isjoined;
	private boolean isrecommended;

	public int getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public int getPersons() {
		return persons;
	}

	public int getThreads() {
		return threads;
	}

	public boolean isjoined() {
		return isjoined;
	}

	public void setIsjoined(boolean isjoined) {
		this.isjoined = isjoined;
	}

	public boolean isrecommended() {
		return isrecommended;
	}
}
