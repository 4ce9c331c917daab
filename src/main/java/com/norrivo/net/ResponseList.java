/*
 * Like ResponseEntity, but the typed content is a list, kept beside the inherited status.
 */
package com.norrivo.net;

import java.util.List;

/**
 * An answer of the older server API whose content is a list: {"status":"0","content":[...]}.
 */
public class ResponseList<T> extends ResponseState {
	private List<T> content;

	public List<T> getContent() {
		return content;
	}
}
