/*
 * Static bitmap helpers: fetch one over HTTP, shrink its JPEG encoding toward a size limit, and
 * scale it to fixed dimensions.
 */
package com.norrivo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

    /**
     * Downloads and decodes the image; null when the body is not an image.
     */
    public static Bitmap getBitmapFromUrl(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream is = conn.getInputStream();
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            // Stream and connection are both released whether decoding succeeds or throws.
            is.close();
            conn.disconnect();
        }
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality in steps of 10 until it takes at most
     * maxKB kilobytes (or the quality reaches 10), and returns the decoded result.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxKB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Bytes are divided by 1024 as integers, so 100.9 KB counts as 100. With maxKB 100 and a
        // 250 KB first encoding, it retries at quality 90, 80 and so on until the result is at
        // most 100 KB. The attempt at quality 10 is the last one and is kept even if it is still
        // too large.
        while (baos.size() / 1024 > maxKB && quality > 10) {
            // reset drops the previous attempt, so each measured size is only the new encoding.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Scales the bitmap to exactly width x height.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
