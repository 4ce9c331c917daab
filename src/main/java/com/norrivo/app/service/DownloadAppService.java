/*
 * Downloads an APK from the appUrl extra on a worker thread, writes it as Aiding.apk in the app
 * directory and reports to a main-thread Handler. Progress messages (what 2) update notification
 * 1. After the download, the file's signing certificates are compared with this app's own. A match
 * (what 3) clears the notification and opens the system installer. A mismatch deletes the file; a
 * mismatch, a null stream or any exception (what 1) shows a toast. Messages 1 and 3 stop the
 * service. downloadPercent and appSize are written only by the worker thread.
 */
package com.norrivo.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norrivo.R;
import com.norrivo.utils.SDCardHelper;
import com.norrivo.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadAppService extends Service {
	/**
	 * Last percentage sent to the handler; a new progress message goes out only once the current
	 * value is at least 2 above it.
	 */
	private int downloadPercent;
	/**
	 * Content length reported by the response, used as the divisor when computing progress.
	 */
	private long appSize;
	private NotificationManager nm;
	private PendingIntent contentIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		String appUrl = intent.getStringExtra("appUrl");
		contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		downloadApp(appUrl);
		return super.onStartCommand(intent, flags, startId);
	}

	private void downloadApp(final String urlStr) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tip = "";
				switch (msg.what) {
				// Only the final messages end with stopSelf(); progress messages return early
				// while the worker thread keeps running.
				case 1:
					ToastHelper.show(DownloadAppService.this, "获取不到app文件");
					break;
				case 2:
					tip = "已下载" + msg.arg1 + "%";
					Notification nf = new Notification.Builder(DownloadAppService.this)
							.setSmallIcon(R.drawable.ic_launcher).setTicker(tip).setWhen(0)
							.setContentTitle("爱丁医生").setContentText(tip)
							.setContentIntent(contentIntent).build();
					// Every progress update reuses notification id 1, so it replaces the previous
					// one, and case 3 cancels it by the same id.
					nm.notify(1, nf);
					return;
				case 3:
					nm.cancel(1);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(SDCardHelper.getAppDir(DownloadAppService.this),"Aiding.apk")), "application/vnd.android.package-archive");
					startActivity(intent);
					break;
				}
				stopSelf();
			}
		};
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet(urlStr);
				try {
					HttpResponse response = client.execute(getMethod);
					HttpEntity entity = response.getEntity();
					appSize = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(SDCardHelper.getAppDir(DownloadAppService.this),"Aiding.apk");
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						int percent;
						Message msg;
						while ((ch = is.read(buf)) != -1) {
							fos.write(buf, 0, ch);
							count += ch;
							// The float cast avoids integer division: 300,000 of 1,000,000 bytes
							// gives 0.3 * 100 = 30 rather than 0.
							percent = (int) (((float) count / appSize) * 100);
							if (percent - downloadPercent >= 2) {
								downloadPercent = percent;
								msg = handler.obtainMessage();
								msg.what = 2;
								msg.arg1 = percent;
								msg.sendToTarget();
							}
						}
						if (fos != null) {
							fos.close();
						}
						msg = handler.obtainMessage();
						// The check runs after the stream is closed, so the whole archive is on
						// disk when the package manager parses it.
						if (hasOwnSignature(file)) {
							msg.what = 3;
						} else {
							file.delete();
							msg.what = 1;
						}
						msg.sendToTarget();
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}

			}
		}.start();
	}

	/**
	 * Compares the signing certificates in the downloaded archive with this app's own. It returns
	 * true only when both lists are non-empty and hold the same certificates; an unparsable
	 * archive or a failed lookup of the own package gives false.
	 */
	private boolean hasOwnSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// Set equality ignores order and duplicates, so [A, B] matches [B, A] but [A] does not
			// match [A, B].
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
