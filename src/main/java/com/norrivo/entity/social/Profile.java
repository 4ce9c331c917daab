/*
 * Wraps one UserProfile under profile; the getter returns it as held.
 */
package com.norrivo.entity.social;

public class Profile {
	private UserProfile profile;

	public UserProfile getProfile() {
		return profile;
	}
}
