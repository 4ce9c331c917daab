package com.jalbenia.commons.util;

public class StringUtil {
	public static boolean isEmpty(String s) {
		// Only null or zero length counts as empty; whitespace does not.
		return s == null || s.length() < 1;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

}
