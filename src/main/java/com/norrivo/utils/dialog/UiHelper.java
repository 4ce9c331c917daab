/*
 * Static helpers that keep two values in the default shared preferences and build a full-screen
 * dialog from a layout resource. The preferences are a notification flag and the last request
 * timestamp, stored as an opaque string. Each setter writes with commit, which blocks until the
 * write is stored. GetImageStr reads a file and returns it Base64-encoded.
 */
package com.norrivo.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.norrivo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UiHelper {
	private static final String NOTIFICATION = "need-notification";
	private static final String LAST_REQUEST = "last-req-time";
	/**
	 * Defaults to true when the key has never been written.
	 */
	public static boolean getNotify(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(NOTIFICATION, true);
	}
	public static void setNotify(Context context,boolean isOpen){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(NOTIFICATION, isOpen);
		e.commit();
	}
	
	/**
	 * Returns an empty string rather than null when no timestamp has been stored.
	 */
	public static String getLastReqTimestamp(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(LAST_REQUEST, "");
	}
	public static void setLastReqTimestamp(Context context,String timestamp){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putString(LAST_REQUEST, timestamp);
		e.commit();
	}
	
	/**
	 * The context must be an Activity, because it is cast to get the inflater; any other context
	 * throws ClassCastException.
	 */
	public static Dialog  dialogPasswordPop(Context context,int id,final IDialog iDialog){
		final Dialog  dialog = new  Dialog(context, R.style.empty_dialog_2);
		LayoutInflater  layoutInflater= ((Activity)context).getLayoutInflater();
		View  view=layoutInflater.inflate(id  , null);
		dialog.setContentView(view);
		dialog.show();
		// The callback runs after show(), with the inflated view and the dialog, so it can bind
		// buttons and keep the dialog to dismiss it later.
		iDialog.setView(view, dialog);
		// Neither the back key nor outside touches cancel it, so only code holding the dialog,
		// such as the callback, can close it.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT,
				android.view.WindowManager.LayoutParams.FILL_PARENT);
		return dialog;
	}
	/**
	 * Reads the whole file into memory and returns it encoded as Base64. If opening or reading
	 * fails, null is returned.
	 */
	public static String GetImageStr(String imgFile) {
		InputStream in = null;
		byte[] data = null;
		try {
			in = new FileInputStream(new File(imgFile));
			data = new byte[in.available()];
			in.read(data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when opening and reading succeeded, so data is non-null here.
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(data);
	}
}
