/*
 * Bitmap helpers that make a rotated copy of a bitmap and re-encode an image file as JPEG with a
 * quality scaled to the source file's size.
 */
package jalbenia.commons.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

	public static final float DEFAULT_SIZE = 1024 * 1024f;

	private static final String TAG = "ImageUtil";

	public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		int width = b.getWidth();
		int height = b.getHeight();
		Bitmap rotaBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix,
				false);
		return rotaBitmap;
	}

	public static void compressdBitmapFile(String source, String dest) {
		// A file that can't be decoded gives null, and then nothing is written.
		Bitmap bitmap = BitmapFactory.decodeFile(source);
		if (bitmap != null) {
			File sourceFile = new File(source);
			try {
				FileOutputStream out = new FileOutputStream(dest);
				// Quality is 1 MiB over the file size, times 100: a 2 MiB file gives 50, and a 512
				// KiB file gives 200, which is capped to 100.
				float temp = DEFAULT_SIZE / sourceFile.length();
				// JPEG quality must not exceed 100
				int scale = Math.min(100, (int)(temp * 100));
				bitmap.compress(Bitmap.CompressFormat.JPEG, scale, out);
				out.flush();
				out.close();
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
