/*
 * Turns bytes into Base64 text, wrapped into lines by Base64.DEFAULT.
 */
package com.norrivo.utils.dialog;

import android.util.Base64;

/**
 * Base64 text of a file's bytes, as GetImageStr sends an image.
 */
class BASE64Encoder {
	String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
