/*
 * Callback pair for asynchronous requests: onSuccess receives the result, and onFail signals that
 * the request failed.
 */
package com.norrivo.core;

public interface RequestListener<T> {
	public void onSuccess(T t);

	public void onFail();
}
