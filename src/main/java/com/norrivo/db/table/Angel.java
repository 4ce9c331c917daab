/*
 * Server row of the angel list: only id is read back, and updatetime is kept as sent.
 */
package com.norrivo.db.table;

/**
 * 推广天使: one row of the spread-angel list the server sends (GET_ANGELS).
 */
public class Angel {
	private String id;
	private String updatetime;

	public String getId() {
		return id;
	}
}
