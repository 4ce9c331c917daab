/*
 * Passes key and defValue straight to getString on the shared preferences; nothing is cached here.
 */
package com.norrivo.utils;

/**
 * Reads of the app's shared preferences (SharedPreferenceHelper's file).
 */
public class SPUtil {

    public static String get(String key, String defValue) {
        return SharedPreferenceHelper.getInstance().getSP().getString(key, defValue);
    }
}
