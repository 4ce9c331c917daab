/*
 * Checks the server for a newer app version in the background, then on the UI thread either offers
 * the update or, for a check the user started, reports that the app is current. doInBackground
 * posts to params[0] and parses the JSON reply into an AppVersion. onPostExecute compares that
 * version's number with the installed version name using compareVersion. Confirming the offer
 * either installs a matching APK that is already downloaded or starts DownloadAppService.
 */
package com.norrivo.asyntasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.service.DownloadAppService;
import com.norrivo.constant.IWebParams;
import com.norrivo.net.entity.AppVersion;
import com.norrivo.utils.SDCardHelper;
import com.norrivo.view.SimpleTextDialog;
import com.norrivo.view.SimpleTextDialog.DialogCallback;
import com.google.gson.Gson;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.StringUtil;

public class CheckNewVersionTask extends AsyncTask<String, Void, AppVersion> implements DialogCallback
{
	private final static String TAG = "GetVersionTask";
	private Activity activity;
	/**
	 * When true, a "latest version" dialog is shown even when there is no update; when false, that
	 * case stays silent.
	 */
	private boolean userCheck;
	/**
	 * Set only in onPostExecute's update branch; onConfirm reads it, so the confirm button must
	 * come from that branch's dialog.
	 */
	private AppVersion appVersion;

	public CheckNewVersionTask(Activity context, boolean isUserCheck)
	{
		activity = context;
		userCheck = isUserCheck;
	}

	@Override
	protected AppVersion doInBackground(String... params)
	{
		HttpClientImp httpClient = HttpClientImp.getHttpClient();
		NameValuePair nameValuePair = new BasicNameValuePair("type", "2");
		AppVersion appVersion = null;
		try
		{
			// Network, HTTP and JSON errors are all caught below, leaving appVersion null; a
			// missing params[0] is caught the same way.
			String result = httpClient.postForString(params[0], null, nameValuePair);
			Gson gson = new Gson();
			appVersion = gson.fromJson(result, AppVersion.class);
		}
		catch (Exception e)
		{
			if (e != null && StringUtil.isNotEmpty(e.getMessage()))
			{
				Log.e(TAG, e.getMessage());
			}
		}
		return appVersion;
	}

	@Override
	protected void onPostExecute(AppVersion result)
	{
		super.onPostExecute(result);
		// A null result is handled like "no newer version". Otherwise the server number must
		// compare strictly greater than the installed one: server "1.10" against installed "1.9"
		// offers the update, while "1.2.0" against "1.2" gives 0 and does not.
		if (result == null || compareVersion(result.getNumber(), StringUtil.getVersionName(activity)) <= 0)
		{
			if (userCheck)
			{
				final Dialog dialog = new Dialog(activity);
				View layout = View.inflate(activity, R.layout.dialog_confirm, null);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialog.setContentView(layout);
				((TextView) layout.findViewById(R.id.dialog_text_title)).setText(R.string.activity_check_version);
				((TextView) layout.findViewById(R.id.dialog_text_content)).setText(R.string.latest_version);
				layout.findViewById(R.id.dialog_confirm_btn).setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				// The task can finish after the user has left the screen, so nothing is shown on a
				// finishing activity.
				if (!activity.isFinishing())
				{
					dialog.show();
				}
			}
		}
		else
		{
			appVersion = result;
			SimpleTextDialog infoDialog = new SimpleTextDialog(activity, this);
			infoDialog.init(activity.getString(R.string.new_version), "检测到新版本V" + appVersion.getNumber() + ",是否现在更新?",
					activity.getString(R.string.confirm), activity.getString(R.string.cancel));
			if (!activity.isFinishing())
			{
				infoDialog.show();
			}
		}
	}

	@Override
	public void onConfirm(View v)
	{
		// A file at this fixed name is installed directly only when the version name read from its
		// archive exactly equals the offered number. A null archive info, a different version or
		// no file at all starts the download service instead.
		File appFile = new File(SDCardHelper.getAppDir(activity), "Aiding.apk");
		if (appFile.exists() == true)
		{
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(appFile.getPath(), PackageManager.GET_ACTIVITIES);
			if (pi != null && pi.versionName.equals(appVersion.getNumber()))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(SDCardHelper.getAppDir(activity), "Aiding.apk")),
						"application/vnd.android.package-archive");
				activity.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(activity, DownloadAppService.class);
				// getUrl is treated as a path relative to SERVER_URL and handed to the service
				// under the extra key "appUrl".
				intent.putExtra("appUrl", IWebParams.SERVER_URL + appVersion.getUrl());
				activity.startService(intent);
			}
		}
		else
		{
			Intent intent = new Intent(activity, DownloadAppService.class);
			intent.putExtra("appUrl", IWebParams.SERVER_URL + appVersion.getUrl());
			activity.startService(intent);
		}
	}

	@Override
	public void onCancel(View v)
	{
	}

	/** Compares two version names part by part, as numbers where a part is one, so "1.10" is after "1.9". */
	static int compareVersion(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			// Missing trailing parts count as "0", so "1.2" and "1.2.0" compare equal.
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try
			{
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			}
			catch (NumberFormatException e)
			{
				// Once a part fails to parse as a long, the pair is compared as strings: "9b"
				// against "10" is positive because '9' sorts after '1'.
				c = x.compareTo(y);
			}
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}

}
