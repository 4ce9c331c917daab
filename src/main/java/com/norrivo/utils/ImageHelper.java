/*
 * Thin wrappers over the commons library's BitmapUtil, a different class from this package's
 * BitmapUtil, that return an image file decoded either rounded or sized to the screen.
 */
package com.norrivo.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalbenia.commons.util.BitmapUtil;

import java.io.IOException;

/**
 * Decodes the images the older download tasks keep on the SD card.
 */
public class ImageHelper {

    public static Bitmap getRoundBitmapFromFile(String file) {
        return BitmapUtil.getRoundBitmapFromFile(file);
    }

    /** The picture scaled down to about the screen's width; null when it can't be read. */
    public static Bitmap getScreenWidthBitmapFromSDcard(Context context, String file) {
        try {
            // The display width in pixels is passed on as the target width.
            return BitmapUtil.getCompressedBitmap(context.getResources().getDisplayMetrics().widthPixels, file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
