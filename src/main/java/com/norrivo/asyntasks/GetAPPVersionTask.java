/*
 * Asks the server for the newest app version and offers to update. doInBackground posts a fixed
 * "type" parameter to params[0] and parses an AppVersion, returning null on any exception. On the
 * UI thread, onPostExecute shows a confirm dialog when the status is "0" and the server number
 * compares greater than the installed version name. Otherwise it shows a "latest version" notice,
 * but only for user-started checks. Confirming either installs an already downloaded APK whose
 * version name matches, or starts DownloadAppService with the download URL.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.service.DownloadAppService;
import com.norrivo.constant.WebParams;
import com.norrivo.net.entity.AppVersion;
import com.norrivo.utils.SDCardHelper;
import com.norrivo.view.SimpleTextDialog;
import com.google.gson.Gson;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.StringUtil;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取版本信息任务
 */
public class GetAPPVersionTask extends AsyncTask<String, Void, AppVersion> implements SimpleTextDialog.DialogCallback {
	private static final String TAG = "GetVersionTask";

	/**
	 * Assigned in onPostExecute only when an update is offered. onConfirm reads its number and
	 * URL, so it relies on that assignment having happened first.
	 */
	private AppVersion appVersion;
	private Activity activity;
	/**
	 * When false, nothing is shown if the server reports no newer version or the request failed.
	 */
	private boolean userCheck;

	public GetAPPVersionTask(Activity context, boolean userCheck) {
		this.activity = context;
		this.userCheck = userCheck;
	}

	@Override
	protected AppVersion doInBackground(String... params) {
		HttpClientImp client = HttpClientImp.getHttpClient();
		NameValuePair nvp = new BasicNameValuePair("type", "2");
		AppVersion result = null;

		try {
			String response = client.postForString(params[0], nvp);
			result = new Gson().fromJson(response, AppVersion.class);
		} catch (Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
				Log.e(TAG, e.getMessage());
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(AppVersion result) {
		super.onPostExecute(result);

		// Versions are compared numerically part by part, so "1.10" sorts after "1.9".
		if (result != null && "0".equals(result.getStatus())
				&& CheckNewVersionTask.compareVersion(result.getNumber(), StringUtil.getVersionName(activity)) > 0) {//版本号递增，可以更新
			// Kept in the field because onConfirm runs later, from the dialog callback, and needs
			// this response.
			appVersion = result;
			SimpleTextDialog dialog = new SimpleTextDialog(activity, this);
			dialog.init(activity.getString(R.string.new_version), ("检测到新版本V" + appVersion.getNumber() + ",是否现在更新?"),
					activity.getString(R.string.confirm), activity.getString(R.string.cancel));
			if (!activity.isFinishing()) dialog.show();
		} else if (userCheck){
			// Builds a centred, wrap-content dialog with no title whose single button only
			// dismisses it. The no-title feature is requested before setContentView, because
			// Android requires window features to be set before content is added.
			final Dialog dialog = new Dialog(activity);
			View root = View.inflate(activity, R.layout.dialog_confirm, null);
			//去除标题行
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.setContentView(root);
			TextView title = (TextView) root.findViewById(R.id.dialog_text_title);
			title.setText(R.string.activity_check_version);
			TextView content = (TextView) root.findViewById(R.id.dialog_text_content);
			content.setText(R.string.latest_version);
			View btn = root.findViewById(R.id.dialog_confirm_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			if (!activity.isFinishing()) dialog.show();
		}
	}

	@Override
	public void onCancel(View v) {
	}

	@Override
	public void onConfirm(View v) {
		// An existing file is installed only when its archive's version name equals the offered
		// number. A mismatch, or an archive that cannot be parsed (pi is null), falls through to
		// downloading again.
		File app = new File(SDCardHelper.getAppDir(activity), "Aiding.apk");
		if (app.exists()) {
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(app.getPath(), PackageManager.GET_ACTIVITIES);
			//已经下载好并且为最新版安装包，直接执行安装
			if (pi != null && pi.versionName.equals(appVersion.getNumber())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(SDCardHelper.getAppDir(activity), "Aiding.apk")),
						"application/vnd.android.package-archive");
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, DownloadAppService.class);
				// The full URL is SERVER_URL plus the relative path from the response, and the
				// service reads it from the "appUrl" extra.
				intent.putExtra("appUrl", WebParams.SERVER_URL + appVersion.getUrl());
				activity.startService(intent);
			}
		} else {
			Intent intent = new Intent(activity, DownloadAppService.class);
			intent.putExtra("appUrl", WebParams.SERVER_URL + appVersion.getUrl());
			activity.startService(intent);
		}
	}
}
