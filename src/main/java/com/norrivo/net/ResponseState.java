/*
 * Status is kept as a string, so a success check compares text, not numbers.
 */
package com.norrivo.net;

/**
 * The status every answer of the older server API carries; "0" is success.
 */
public class ResponseState {
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
