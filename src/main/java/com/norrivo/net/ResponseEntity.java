/*
 * Adds one typed content object to the status inherited from ResponseState.
 */
package com.norrivo.net;

/**
 * An answer of the older server API with one object as content: {"status":"0","content":{...}}.
 */
public class ResponseEntity<T> extends ResponseState {
	private T content;

	public T getContent() {
		return content;
	}
}
