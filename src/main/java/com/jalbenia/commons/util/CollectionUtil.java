/*
 * Null-safe emptiness checks for lists, where null counts as empty.
 */
package com.jalbenia.commons.util;

import java.util.List;

public class CollectionUtil {
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNotEmpty(List<?> list) {
		return !isEmpty(list);
	}
}
