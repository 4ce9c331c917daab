package com.jalbenia.commons.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.norrivo.constant.FaceMap;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtil {
	private static final String FULL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 11 digits starting with 13, 14, 15, 17 or 18. */
	private static final Pattern MOBILE_PHONE = Pattern.compile("^1[34578]\\d{9}$");

	public static boolean isEmpty(String s) {
		// Only null or zero length counts as empty; whitespace does not.
		return s == null || s.length() < 1;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * The MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder(32);
			for (byte b : digest) {
				builder.append(Character.forDigit((b >> 4) & 0xf, 16));
				builder.append(Character.forDigit(b & 0xf, 16));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The versionName of the manifest.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The UMENG_CHANNEL meta-data of the application in the manifest.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Today as "yyyy年M月d日". */
	public static String getToday() {
		return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date());
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurTimeStr() {
		return new SimpleDateFormat(FULL_DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * Seconds from startTime to endTime, both "yyyy-MM-dd HH:mm:ss". 0 when either can't be
	 * read, e.g. a start time never saved.
	 */
	public static long calDateDifferent(String startTime, String endTime) {
		if (isEmpty(startTime) || isEmpty(endTime)) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat(FULL_DATE_FORMAT, Locale.CHINA);
		try {
			return (format.parse(endTime).getTime() - format.parse(startTime).getTime()) / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	public static boolean isMobilePhone(String phone) {
		return phone != null && MOBILE_PHONE.matcher(phone).matches();
	}

	/** 6 to 18 characters. */
	public static boolean isPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 18;
	}

	/** Screen width in pixels. */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * The keys of the map in its own order.
	 */
	public static List<String> mapByList(Map<String, String> map) {
		return new ArrayList<String>(map.keySet());
	}

	/**
	 * Turns each face code of FaceMap, e.g. "{:smile:}", into an img tag whose src is the
	 * drawable's resource id, for Html.fromHtml with an ImageGetter that reads the id.
	 */
	public static String replaceImage(String text) {
		for (Map.Entry<String, Integer> face : FaceMap.faceMap.entrySet()) {
			text = text.replace(face.getKey(), "<img src=\"" + face.getValue() + "\"/>");
		}
		return text;
	}

}
