/*
 * A read-only book entry with an id, a display name and an icon; it has no setters, so it is
 * filled from outside.
 */
package com.norrivo.db.table;

/**
 * 书籍目录: one book of the knowledge library.
 */
public class KnowledgeDirectory {
	private String id;
	private String name;
	private String icon;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
