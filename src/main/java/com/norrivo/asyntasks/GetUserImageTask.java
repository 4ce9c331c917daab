/*
 * Loads the user's avatar into an ImageView and caches it as head.jpg in the app directory.
 * doInBackground downloads from SERVER_PROJECT_URL plus the first parameter only when that file is
 * missing, and saves the decoded image as JPEG at quality 100. It then decodes the file and, if
 * asked, rounds its corners. onPostExecute sets the image only when a bitmap was produced.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norrivo.constant.WebParams;
import com.norrivo.utils.SDCardHelper;
import com.jalbenia.commons.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 获取用户头像
 */
public class GetUserImageTask extends AsyncTask<String, Integer, Bitmap> {
	public static final String FILE_NAME = "head.jpg";
	private Context context;
	private ImageView imageView;
	private boolean isRound;

	public GetUserImageTask(Context context, ImageView imageView, boolean isRound) {
		this.context = context;
		this.imageView = imageView;
		this.isRound = isRound;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		File file = new File(SDCardHelper.getAppDir(context), FILE_NAME);
		// Once head.jpg exists, it is reused on every later call, whatever path is passed in.
		if (!file.exists()) {
			try {
				InputStream is = new URL(WebParams.SERVER_PROJECT_URL + params[0]).openStream();
				if (is != null) {
					Bitmap downloaded = BitmapFactory.decodeStream(is);
					if (downloaded != null) {
						// The file is written only when the download decodes, so an unreadable
						// reply leaves no cache and the method returns null.
						FileOutputStream fos = new FileOutputStream(file);
						downloaded.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						downloaded.recycle();
					}
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The downloaded bitmap has been recycled, so the displayed image is always read back from
		// the file.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (isRound && bitmap != null) {
				// Radius half the width gives a circle for square images. Skipped when the
				// cached file cannot be decoded.
				bitmap = BitmapUtil.toRoundConner(bitmap, bitmap.getWidth() / 2);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result leaves the view's current image unchanged.
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}

}
