/*
 * Puts images into ImageViews by uri, through a memory cache, a disk cache of downloaded files and
 * background downloads. A local path is decoded at once. A network uri whose file is already saved
 * is decoded from the cache directory. Any other network uri starts one DownloadImgTask unless one
 * is already running for it. When the download ends on the main thread, its file name is recorded
 * and either the adapter is refreshed or the view is set, if its tag still holds that uri.
 */
package com.jalbenia.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbenia.commons.util.BitmapUtil;
import com.jalbenia.commons.util.MediaUtil;
import com.jalbenia.commons.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class LoadImgTask {


    public static final String TAG = "LoadImgTask";
    public static final String SEPERATOR = "/";
    /**
     * Bitmaps keyed by file name, width and round flag, sized in bytes.
     */
    private LruCache<String, Bitmap> imgLruCache;
    /**
     * File names in getFileName form known to be on disk; filled from MediaUtil at construction
     * and added to after each successful download.
     */
    private Vector<String> savedImgVector;
    /**
     * Uris with a download running; keeps a repeat request for the same uri from starting another
     * one.
     */
    private Vector<String> loadingImgVector;
    private MediaUtil mediaUtil;
    private static LoadImgTask loadImgTask;

    private class DownloadImgTask extends AsyncTask<String, Void, Boolean> {


        private BaseAdapter adapter;
        private ImageView imageView;
        private int width;
        private String uri;
        boolean round;


        public DownloadImgTask(BaseAdapter adapter, ImageView imageView, int width,boolean round) {
            this.adapter = adapter;
            this.imageView = imageView;
            this.width = width;
            this.round=round;
        }

        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            uri = params[0];
            InputStream fin = null;
            try {
                // The URL's content is read as a stream and saved under getFileName(uri); the task
                // succeeds only when saveToSd returns a non-empty result, and any failure is
                // logged and leaves it false.
                fin = (InputStream) new URL(uri).getContent();
                if (fin != null) {
                    ret = StringUtil.isNotEmpty(mediaUtil.saveToSd(fin, getFileName(uri), true));
                }
            } catch (Exception e) {
                if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());;
                }
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Removed on success and failure alike, so a failed uri can be requested again later.
            loadingImgVector.remove(uri);
            if (result) {
                String fileName = getFileName(uri);
                savedImgVector.add(fileName);
                // With an adapter, the refresh makes its rows call setImage again, which then
                // finds the saved file; the view passed here is not set directly.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    Bitmap bitmap = getCompressedBitmap(uri, width,round, false);
                    if (bitmap != null && imageView != null) {
                        Log.i(TAG, "view hashcode:" + imageView.hashCode() + " uri" + uri);
                        // The view may have been given another uri since the download began; the
                        // tag check keeps the older image from replacing the newer one.
                        if (imageView.getTag()!=null &&imageView.getTag().equals(uri)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }
    }


    /**
     * Only the first call's MediaUtil is used; later arguments are ignored once the instance
     * exists.
     */
    public static LoadImgTask getInstance(MediaUtil mediaUtil) {

        if (loadImgTask == null) {
            synchronized (LoadImgTask.class) {
                if (loadImgTask == null) {
                    loadImgTask = new LoadImgTask(mediaUtil);
                }
            }
        }
        return loadImgTask;
    }


    private LoadImgTask(MediaUtil mediaUtil) {
        this.mediaUtil = mediaUtil;
        // An eighth of the heap limit is the cache size, counted in bitmap bytes by sizeOf.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory >> 3;
        // Example: a 256 MB heap limit gives a 32 MB cache, in which a 100 by 100 ARGB_8888 bitmap
        // counts 40,000 bytes.
        imgLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        loadingImgVector = new Vector<String>();
        savedImgVector = new Vector<String>();
        Vector<String> cachedFiles = mediaUtil.getCachedFiles();
        if (cachedFiles != null) {
            savedImgVector.addAll(cachedFiles);
        }


    }

    /**
     * The overloads differ only in round (false when not given) and adapter (null when not given).
     */
    public void setImage(String uri, ImageView imageView, int width) {
        getAndSet(uri, imageView, null, width,false);
    }

    public void setImage(String uri, ImageView imageView, int width,boolean round) {
        getAndSet(uri, imageView, null, width,round);
    }

    public void setImage(String uri, BaseAdapter adapter, ImageView imageView, int width) {
        getAndSet(uri, imageView, adapter, width,false);
    }

    public void setImage(String uri, BaseAdapter adapter, ImageView imageView, int width,boolean round) {
        getAndSet(uri, imageView, adapter, width,round);
    }

    private void getAndSet(String uri, ImageView imageView, BaseAdapter adapter, int width,boolean round) {

        // A null or empty uri does nothing.
        if (!TextUtils.isEmpty(uri)) {
            if (imageView != null) {
                // The view shows only the image of the uri it was last given (see the tag checks below).
                imageView.setTag(uri);
                Log.i(TAG, "view hashcode:" + imageView.hashCode()+" uri:"+uri);
            }else{
                Log.i(TAG, "uri:" + uri);
            }

            // Local paths are decoded synchronously on the calling thread.
            if (!isNetworkFile(uri)) {
                Bitmap bitmap = getCompressedBitmap(uri, width,round, true);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else if (savedImgVector.contains(getFileName(uri))) {
                Bitmap bitmap = getCompressedBitmap(uri, width, round,false);
                if (bitmap != null && imageView != null&& imageView.getTag() != null && imageView.getTag().equals(uri)) {
                    imageView.setImageBitmap(bitmap);
                }
            } else if (!loadingImgVector.contains(uri)) {
                loadingImgVector.add(uri);
                new DownloadImgTask(adapter, imageView, width,round).execute(uri);
            }
        }
    }

    /**
     * Returns null when the file can't be decoded, and nothing is cached then.
     */
    public Bitmap getCompressedBitmap(String uri, int reqWidth, boolean round,boolean isLocal) {

        String fileName = getFileName(uri);
        // The cached file is keyed by getFileName, and the cache key adds the width and round flag.
        String cacheKey = fileName + SEPERATOR + reqWidth + SEPERATOR + round;
        Bitmap bitmap = imgLruCache.get(cacheKey);
        if (bitmap == null) {

            String fileName1 = getFileName(uri);
            String filePath = isLocal ? uri : mediaUtil.createCacheFilePath(fileName1);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only reads the size into outWidth and returns no bitmap.
            options.inJustDecodeBounds = true;

            bitmap = BitmapFactory.decodeFile(filePath, options);
            // Integer sample factor: a 1000 px wide image asked at 300 px gives 3, while reqWidth
            // 0 gives 1 and a request wider than the image gives 0, which acts as 1.
            options.inSampleSize = reqWidth > 0 ? options.outWidth / reqWidth : 1;
            options.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // Only images narrower than the request are scaled, up to reqWidth with the aspect
                // kept: 200 by 100 asked at 400 gives rate 2 and 400 by 200. Wider images keep
                // their sampled size, which can exceed reqWidth.
                if (reqWidth > options.outWidth) {
                    int targetWidth = reqWidth;
                    int bitmapWidth = bitmap.getWidth();
                    float rate = (float) targetWidth / (float) bitmapWidth;
                    int height = (int) (rate * bitmap.getHeight());
                    Bitmap original = bitmap;
                    bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, height, true);
                    original.recycle();
                }
                if (round) {
                    Bitmap bitmapTemp = bitmap;
                    // The radius passed is half the bitmap's width, for example 50 for a 100 px
                    // image; the unrounded bitmap is recycled afterwards.
                    int radius = bitmap.getWidth() / 2;
                    bitmap = BitmapUtil.toRoundConner(bitmap, radius);
                    bitmapTemp.recycle();
                }
                // The stored bitmap carries the rounding and scaling of this request.
                // Calls with another width or round flag use their own entry.
                imgLruCache.put(cacheKey, bitmap);
            }

        }


        return bitmap;
    }


    private boolean isNetworkFile(String uri) {

        // The prefix test ignores case, so https and HTTP uris count as network files too.
        return uri.toLowerCase().startsWith("http");
    }


    /**
     * The name after the last "/" (the whole uri when there is none), behind the hash of the whole
     * uri, so two addresses that end in the same name keep separate files.
     */
    public String getFileName(String uri) {
        int startIndex = uri.lastIndexOf(SEPERATOR);
        return Integer.toHexString(uri.hashCode()) + "_" + uri.substring(startIndex + 1);
    }

    /**
     * The path getCompressedBitmap reads a network uri's file from.
     */
    public String getFilePath(String uri) {
        String fileName = getFileName(uri);
        return mediaUtil.createCacheFilePath(fileName);
    }

}
