/*
 * Picks the directory for the app's files: a fixed folder on mounted external storage, or else the
 * app's cache directory.
 */
package com.norrivo.utils;

import android.content.Context;
import android.os.Environment;

import com.jalbenia.commons.util.StringUtil;

import java.io.File;

/**
 * SDCard辅助类
 * 
 */
public class SDCardHelper {
    private static String appPath;

    static {
        // Runs once at class load; if storage is not mounted then, appPath stays null and
        // getAppDir uses the cache directory.
        if (isSDcardExist()) {
            File file = new File(Environment.getExternalStorageDirectory(), "Aiding");
            if (!file.exists()) {
                file.mkdir();
            }
            appPath = file.getAbsolutePath();
        }
    }

    /**
     * 判断sd卡是否存在
     */
    public static boolean isSDcardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获得app运行目录，若有SD卡存在则是SD卡的Aiding文件夹；无则是缓存文件夹
     */
    public static String getAppDir(Context context) {
        return StringUtil.isNotEmpty(appPath) ? appPath : context.getCacheDir().getAbsolutePath();
    }
}
