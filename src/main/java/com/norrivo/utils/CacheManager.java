/*
 * Stores and loads one Serializable object per key, as a file named by the key in the cache
 * directory, and reports whether that file exists and whether it is older than the expiry time.
 * Saving overwrites any file under the same key. Reading returns the object typed only as
 * Serializable, so the caller casts it. Age comes from the file's last-modified time, so each save
 * restarts the clock.
 */
package com.norrivo.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps list data as serialized objects, one file per key in the app's cache directory.
 */
public class CacheManager {

    /** Cached data older than this (12 hours) is out of date. */
    private static final long CACHE_TIME = 12 * 60 * 60 * 1000L;

    private static File getCacheFile(Context context, String key) {
        return new File(context.getCacheDir(), key);
    }

    public static boolean saveObject(Context context, Serializable ser, String key) {
        ObjectOutputStream oos = null;
        try {
            // FileOutputStream truncates an existing file, so a new save fully replaces the old
            // object.
            oos = new ObjectOutputStream(new FileOutputStream(getCacheFile(context, key)));
            oos.writeObject(ser);
            // Flushed before true is returned; the finally close runs on success and on failure
            // alike.
            oos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(oos);
        }
    }

    /**
     * Returns null when nothing is cached under the key or the file can't be read back; an
     * unreadable file is deleted.
     */
    public static Serializable readObject(Context context, String key) {
        File file = getCacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            return (Serializable) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // Once the broken file is deleted, the next read returns null at once through the
            // exists check instead of failing again.
            file.delete();
            return null;
        } finally {
            close(ois);
        }
    }

    public static boolean isExistDataCache(Context context, String key) {
        return getCacheFile(context, key).exists();
    }

    /**
     * True when the data under the key was saved more than CACHE_TIME ago.
     */
    public static boolean isCacheDataFailure(Context context, String key) {
        // A missing file reports lastModified 0, so the difference is huge and the data counts as
        // expired.
        File file = getCacheFile(context, key);
        return System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
