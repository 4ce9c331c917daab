/*
 * Decodes image files into reduced-size bitmaps, rotates them upright from their EXIF orientation,
 * and makes rounded-corner copies. Each decoder first reads only the bounds to choose a sample
 * size, then decodes in RGB_565, then rotates. Intermediate bitmaps are recycled once a
 * replacement exists. A file whose bounds cannot be read yields null.
 */
package com.jalbenia.commons.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.IOException;

public class BitmapUtil
{
    /**
     * Fits the image inside width×height, matching width against the long edge and height against
     * the short edge, so the same box serves both portrait and landscape images.
     */
    public static Bitmap getCompressedBitmap(int width, int height, String filePath) throws IOException
    {
        Options tempOpt = new Options();
        tempOpt.inJustDecodeBounds = true;
        // The bounds-only decode returns null and just fills outWidth and outHeight; that null is
        // returned when the size cannot be read.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, tempOpt);
        if ((tempOpt.outHeight > 0) && (tempOpt.outWidth > 0))
        {
            int long_edge;
            int short_edge;
            if (tempOpt.outWidth > tempOpt.outHeight)
            {
                long_edge = tempOpt.outWidth;
                short_edge = tempOpt.outHeight;
            }
            else
            {
                long_edge = tempOpt.outHeight;
                short_edge = tempOpt.outWidth;
            }
            int scale = 1;
            // Halving while both edges are still at least twice the target keeps the sampled image
            // no smaller than the box: a 4000×3000 file with target 800×600 halves twice to scale
            // 4, giving about 1000×750.
            while (((long_edge >= width * 2) && (short_edge >= height * 2)))
            {
                long_edge >>= 1;
                short_edge >>= 1;
                scale <<= 1;
            }
            tempOpt.inSampleSize = scale;
            tempOpt.inPreferredConfig = Config.RGB_565;
            tempOpt.inJustDecodeBounds = false;

            bitmap=BitmapFactory.decodeFile(filePath, tempOpt);

            Matrix matrix = new Matrix();
            float scale_long;
            float scale_short;
            if (bitmap.getWidth() > bitmap.getHeight())
            {
                scale_long = (float) width / bitmap.getWidth();
                scale_short = (float) height / bitmap.getHeight();
            }
            else
            {
                scale_long = (float) width / bitmap.getHeight();
                scale_short = (float) height / bitmap.getWidth();
            }

            // The smaller ratio keeps both edges inside the box; in the 1000×750 example both
            // ratios are 0.8, giving 800×600. Scaling only shrinks, since ratios of 1 or more skip
            // this step.
            float scale_final = scale_long > scale_short ? scale_short : scale_long;
            if (scale_final < 1.0f)
            {
                matrix.setScale(scale_final, scale_final);
                // With a scale below 1 the matrix is not the identity, so a new bitmap comes back
                // and the source can be recycled.
                Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
                bitmap = bm;
            }
            // Rotation comes after scaling, so the edge matching above uses the stored, unrotated
            // dimensions.
            int degree = getImageDegree(filePath);
            if (degree > 0)
            {
                Bitmap rotated = getRotateBitmap(bitmap, degree);
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    public static Bitmap getCompressedBitmap(int scalePixel, String filePath) throws IOException
    {

        Bitmap bitmap = null;
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if ((options.outHeight > 0) && (options.outWidth > 0))
        {
            // The sample size is the width divided by scalePixel: a 4000-wide image with
            // scalePixel 1000 samples by 4. Values below 1 decode at full size.
            options.inSampleSize = options.outWidth / scalePixel;
            options.inPreferredConfig = Config.RGB_565;

            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(filePath, options);
            int degree = getImageDegree(filePath);
            if (degree > 0)
            {
                Bitmap rotated = getRotateBitmap(bitmap, degree);
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    //获取方形压缩图
    public static Bitmap getSquareCompressedBitmap(int compressedSideLength, String filePath) throws IOException
    {

        Bitmap bitmap = null;
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if ((options.outHeight > 0) && (options.outWidth > 0))
        {
            // Samples by width only; extractThumbnail then center-crops and scales the result to a
            // compressedSideLength square.
            options.inSampleSize = options.outWidth / compressedSideLength;
            options.inPreferredConfig = Config.RGB_565;

            options.inJustDecodeBounds = false;

            Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
            bitmap = ThumbnailUtils.extractThumbnail(decoded, compressedSideLength, compressedSideLength);
            // The decoded bitmap is recycled only when the thumbnail is a different object;
            // otherwise the bitmap being returned would be recycled.
            if (decoded != bitmap)
            {
                decoded.recycle();
            }
            int degree = getImageDegree(filePath);
            if (degree > 0)
            {
                Bitmap rotated = getRotateBitmap(bitmap, degree);
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to a rotation of 90, 180 or 270 degrees. A missing tag, normal
     * orientation and the mirrored variants all give 0. Errors from reading the file's EXIF
     * propagate as IOException.
     */
    public static int getImageDegree(String filePath) throws IOException
    {
        ExifInterface exifInterface;
        exifInterface = new ExifInterface(filePath);

        int degree = 0;
        int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (ori)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;

        }
        return degree;
    }

    public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        int w = b.getWidth();
        int h = b.getHeight();
        // For 90 or 270 degrees the returned bitmap has its width and height swapped.
        return Bitmap.createBitmap(b, 0, 0, w, h, matrix, false);
    }

    public static Bitmap getRoundBitmapFromFile(String file)
    {
        // Decodes at full size with no sampling; a null from an unreadable file is passed straight
        // back.
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        if (bitmap == null)
        {
            return null;
        }
        else
        {
            // The radius is half the width, so a square source becomes a circle.
            Bitmap roundBitmap = toRoundConner(bitmap, bitmap.getWidth() / 2);
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }
            return roundBitmap;
        }
    }

    /**
     * @param bitmap 图片源
     * @param radius 圆角半径
     * @return 圆角图片
     */
    public static Bitmap toRoundConner(Bitmap bitmap, int radius)
    {
        // ARGB_8888 keeps the alpha channel that makes the cut-off corners transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);


        // Clears the canvas to fully transparent, then paints an opaque rounded rectangle as a
        // mask.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius,radius, paint);

        // SRC_IN draws source pixels only where the mask has alpha, so only the rounded shape of
        // the bitmap remains. The mask's own color never shows.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
