/*
 * Starts the camera, gallery and crop activities for the calling Activity, and turns their output
 * into a file path, a Base64 string or a bitmap scaled to the screen width. The launchers pin each
 * intent to the first matching activity before starting it. Results come back to that Activity's
 * onActivityResult under OPEN_CAMERA, OPEN_ALBUM or CROP. The context must be an Activity, since
 * the launchers cast it.
 */
package com.norrivo.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoUtil {
    private Context context;
    /**
     * Request codes that tell the caller's onActivityResult which launcher a result came from.
     */
    public static final int OPEN_CAMERA = 1;
    public static final int OPEN_ALBUM = 2;
    public static final int CROP = 3;

    public PhotoUtil(Context context) {
        this.context = context;
    }

    public void openCamera(String filestr) {
        Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (setSystemIntent(take)) {
            File f = new File(filestr);
            Uri u = Uri.fromFile(f);
            // The camera writes the full picture to filestr, so the caller reads that file after
            // OPEN_CAMERA.
            take.putExtra(MediaStore.EXTRA_OUTPUT, u);
            ((Activity) context).startActivityForResult(take, OPEN_CAMERA);
        }
        else {
            ToastHelper.show(context, "没有相机软件");
        }
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (setSystemIntent(intent)) {
            ((Activity) context).startActivityForResult(intent, OPEN_ALBUM);
        }
        else {
            ToastHelper.show(context, "没有相册软件");
        }
    }

    /**
     * 裁剪相机/相册采集的照片
     */
    public void doPhoto(Uri uri) {
        try {
            // Asks for a square 85 by 85 crop that is returned as data in the result intent rather
            // than as a file. If no activity handles this action, the start throws and a toast is
            // shown instead.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            // 宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 裁剪后照片大小
            intent.putExtra("outputX", 85);
            intent.putExtra("outputY", 85);
            intent.putExtra("return-data", true);

            ((Activity) context).startActivityForResult(intent, CROP);
        }
        catch (Exception e) {
            ToastHelper.show(context, "没有裁剪软件");
        }
    }

    /**
     * 获取uri对应的文件路径
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Only the first row is read. A cursor with no row, or a null cursor, yields "", which
        // the caller reads as no picture.
        Cursor cursor = context.managedQuery(uri, proj, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return "";
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * 将bitmap转换成base64String
     */
    public String imageToString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        String result = "";

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // JPEG at quality 100; Base64.DEFAULT inserts line breaks into the text. Returns ""
            // for a null bitmap or when encoding fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private boolean setSystemIntent(Intent t) {
        // Takes the first resolved activity so that no chooser appears, and returns false when
        // nothing can handle the intent.
        List<ResolveInfo> rList = context.getPackageManager().queryIntentActivities(t, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo r : rList) {
            Log.e("ccc", r.activityInfo.packageName + "|" + r.activityInfo.name);
        }
        if (rList.size() > 0) {
            String packageName = rList.get(0).activityInfo.packageName;
            String activityName = rList.get(0).activityInfo.name;
            ComponentName componentName = new ComponentName(packageName, activityName);
            t.setComponent(componentName);
            return true;
        }
        return false;
    }

    /**
     * 根据屏幕宽度压缩图片
     */
    public static Bitmap getScaledBitmapFromFile(Context context, String filePath) {
        // Decodes twice: the first pass reads only the size, and the second samples by image width
        // over screen width, so 2160 over 1080 gives 2. An image narrower than the screen gives 0,
        // which BitmapFactory treats as 1.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        final int width = ScreenUtil.getScreenWidth((Activity) context);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = opts.outWidth / width;
        return BitmapFactory.decodeFile(filePath, opts);
    }
}
