/*
 * Holds just the image url, read through getUrl.
 */
package com.norrivo.entity.social;

import java.io.Serializable;

/**
 * An image attached to a post or reply; url is either absolute (http...) or relative to
 * WebParams.SERVER_URL.
 */
public class Attachments implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}
}
