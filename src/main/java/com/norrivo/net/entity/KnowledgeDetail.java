/*
 * Read-only holder of title, content and thumb; with no setters, its values come only from filling
 * the fields directly.
 */
package com.norrivo.net.entity;

/**
 * An article of a knowledge book: its title, text and picture (a path on the server).
 */
public class KnowledgeDetail {
	private String title;
	private String content;
	private String thumb;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getThumb() {
		return thumb;
	}
}
