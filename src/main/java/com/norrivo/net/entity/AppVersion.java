/*
 * Extends ResponseState, so one answer carries the status together with the read-only version
 * number and apk path.
 */
package com.norrivo.net.entity;

import com.norrivo.net.ResponseState;

/**
 * The latest version of the app on the server: its number and the path of its apk.
 */
public class AppVersion extends ResponseState {
	private String number;
	private String url;

	public String getNumber() {
		return number;
	}

	public String getUrl() {
		return url;
	}
}
