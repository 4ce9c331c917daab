/*
 * Saves images and streams for the app into two folders. Files that are kept go under the external
 * files directory, and downloaded copies go under the cache directory. Both folders are named by
 * the folderName of the first getInstance call and are created then. The save methods pick a
 * folder by isCache, overwrite any file of the same name, and return the absolute path or null.
 * The single instance holds only the two File paths.
 */
package com.jalbenia.commons.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Image files of the app in two folders named folderName: one under the app's external files
 * directory for files that are kept, one under its cache directory for downloaded copies.
 */
public class MediaUtil {
    /**
     * JPEG quality, on a scale of 0 to 100, used for every bitmap saved here.
     */
    private static final int JPEG_QUALITY = 90;

    private static MediaUtil instance;
    private final File fileDir;
    private final File cacheDir;

    private MediaUtil(Context context, String folderName) {
        // getExternalFilesDir(null) is the root of the app's external files folder.
        fileDir = new File(context.getExternalFilesDir(null), folderName);
        cacheDir = new File(context.getCacheDir(), folderName);
        // Both folders are created up front, so the save methods open files in them directly.
        fileDir.mkdirs();
        cacheDir.mkdirs();
    }

    /**
     * One instance for the app; the folder name of the first call is kept.
     */
    public static synchronized MediaUtil getInstance(Context context, String folderName) {
        if (instance == null) {
            instance = new MediaUtil(context.getApplicationContext(), folderName);
        }
        return instance;
    }

    private String createFilePath(String fileName) {
        return new File(fileDir, fileName).getAbsolutePath();
    }

    public String createCacheFilePath(String fileName) {
        return new File(cacheDir, fileName).getAbsolutePath();
    }

    /**
     * Path of a "name.jpg" in the kept folder.
     */
    public String createJpgFilePath(String name) {
        return createFilePath(name + ".jpg");
    }

    /**
     * Names of the files now in the cache folder.
     */
    public Vector<String> getCachedFiles() {
        Vector<String> names = new Vector<String>();
        // list returns null when the folder is missing or unreadable, and that gives an empty
        // Vector.
        String[] files = cacheDir.list();
        if (files != null) {
            for (String name : files) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Writes the bitmap as JPEG under fileName, in the cache folder when isCache is true and in the
     * kept folder otherwise. Returns the path, or null when the file can't be written.
     */
    public String saveToSd(Bitmap bitmap, String fileName, boolean isCache) {
        File file = new File(isCache ? createCacheFilePath(fileName) : createFilePath(fileName));
        // Delegates with recycle false, so the caller's bitmap stays usable afterwards.
        return saveToSd(bitmap, file, false) ? file.getAbsolutePath() : null;
    }

    /**
     * Copies the stream to a file under fileName, in the cache folder when isCache is true and in
     * the kept folder otherwise. The stream is read to its end but not closed. Returns the path,
     * or null when the file can't be written.
     */
    public String saveToSd(InputStream is, String fileName, boolean isCache) {
        File file = new File(isCache ? createCacheFilePath(fileName) : createFilePath(fileName));
        OutputStream os = null;
        try {
            // Opening the stream truncates any file already there with this name.
            os = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int length;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((length = is.read(buf)) != -1) {
                os.write(buf, 0, length);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file, so a failed copy leaves no file behind.
            file.delete();
            return null;
        } finally {
            // Only the output is closed here; the input stream stays open for the caller.
            close(os);
        }
    }

    /**
     * Writes the bitmap to file as JPEG, over any file already there; recycles the bitmap
     * afterwards when recycle is true. Returns whether the file was written.
     */
    public boolean saveToSd(Bitmap bitmap, File file, boolean recycle) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // The result of compress is what this method returns.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed before the bitmap is recycled, and recycling happens even when
            // writing failed.
            close(os);
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Errors on close are only printed, so a save that already produced its path keeps it.
     */
    private static void close(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
