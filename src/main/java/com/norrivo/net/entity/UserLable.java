/*
 * Two read-only lists of label strings, one per partner, with no setters.
 */
package com.norrivo.net.entity;

import java.util.List;

/**
 * The labels the doctors gave the couple: the man's and the woman's.
 */
public class UserLable {
	private List<String> male;
	private List<String> female;

	public List<String> getMale() {
		return male;
	}

	public List<String> getFemale() {
		return female;
	}
}
