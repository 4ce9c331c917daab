/*
 * Opens this app's store listing, and builds the crash-log directory path on external storage,
 * creating folders when they are missing.
 */
package com.norrivo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * describe:app相关功能
 */
public class AppControlUtil {


	/**
	 * 跳转至应用商店
	 */
	public static void gotoShop(Activity activity){
		String packageName = activity.getPackageName();
		// The market scheme is handled only by an installed store app. Without one, startActivity
		// throws ActivityNotFoundException.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 获取app根目录路径
	 */
	public static String getAppDataRootDir(){
		// The mkdirs result is ignored, so the returned path may not exist if creation fails.
		String rootPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "crach";
		File file = new File(rootPath);
		if(file != null && !file.exists()){
			file.mkdirs();
		}
		return rootPath;
	}

	/**
	 * 获取app异常信息存储路径
	 */
	public static String getAppCrashFileDir(){
		// The trailing separator lets callers append a file name directly. Calling
		// getAppDataRootDir first creates the root folder.
		String path = getAppDataRootDir() + File.separator
				+ "crash" + File.separator;
		File file = new File(path);
		if(file != null && !file.exists()){
			file.mkdirs();
		}
		return path;
	}


}
