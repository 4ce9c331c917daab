/*
 * Holds a post's tid and favtimes; only favtimes can change, through its setter.
 */
package com.norrivo.entity.social;

/**
 * The post a reply page belongs to: its id and like count.
 */
public class Thread {
	private int tid;
	private int favtimes;

	public int getTid() {
		return tid;
	}

	public int getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(int favtimes) {
		this.favtimes = favtimes;
	}
}
