/*
 * Write-only holder: callers set the records, the count and the update time. count is set apart
 * from content and is never checked against the list's size.
 */
package com.norrivo.net;

import java.util.List;

/**
 * Body of an upload to the older server API: the records, their count and the newest update time.
 */
public class RequestList<T> {
	private List<T> content;
	private int count;
	private String updatetime;

	public void setContent(List<T> content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
