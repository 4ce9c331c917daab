/*
 * Process-wide bitmap cache keyed by string, kept in one static LruCache whose size is counted in
 * bytes; putBitmap ignores empty keys, null bitmaps and keys already present.
 */
package com.norrivo.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.jalbenia.commons.util.StringUtil;

public class ImageCache {

	/**
	 * Capacity in bytes: half of the maximum heap, matching the byte count sizeOf returns.
	 */
	private static int MAX_SIZE = (int) (Runtime.getRuntime().maxMemory() >> 1);

	private static LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(MAX_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			int size = 0;
			if (value != null)
				size = value.getRowBytes() * value.getHeight();
			return size;
		}
	};

	public static void putBitmap(String key, Bitmap bitmap) {
		if (StringUtil.isEmpty(key) || bitmap == null || getBitmap(key) != null)
			return;
		mLruCache.put(key, bitmap);
	}

	public static Bitmap getBitmap(String key) {
		return mLruCache.get(key);
	}

}
