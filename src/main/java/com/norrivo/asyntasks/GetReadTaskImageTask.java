/*
 * Downloads a reading-task image from a server-relative path into the app directory, unless a file
 * named after its last path segment already exists. It then decodes the file through
 * ImageHelper.getScreenWidthBitmapFromSDcard and shows the result.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norrivo.constant.IWebParams;
import com.norrivo.utils.ImageHelper;
import com.norrivo.utils.SDCardHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 加载阅读任务图片
 */
public class GetReadTaskImageTask extends AsyncTask<String, Integer, Bitmap>
{

	private Context context;
	private ImageView imageView;

	public GetReadTaskImageTask(Context context, ImageView imageView)
	{
		super();
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		Bitmap bm = null;
		File file;
		// params[0] must be non-null and contain a non-slash character, since nothing is checked
		// before indexing; "read/p1.jpg" gives the file name "p1.jpg".
		String[] strs = params[0].split("/");
		String imageName = strs[strs.length - 1];
		file = new File(SDCardHelper.getAppDir(context), imageName);
		if (!file.exists())
		{
			try
			{
				URL url = new URL(IWebParams.SERVER_URL + params[0]);
				InputStream is = url.openStream();
				if (is != null)
				{
					Bitmap displayBMP = BitmapFactory.decodeStream(is);
					if (displayBMP != null)
					{
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						// Stored as JPEG at quality 100 whatever the source format; the file on
						// disk is the only cache, with no in-memory cache here.
						displayBMP.compress(CompressFormat.JPEG, 100, fileOutputStream);
						fileOutputStream.close();
					}
					is.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (file.exists())
		{
			bm = ImageHelper.getScreenWidthBitmapFromSDcard(context, file.getAbsolutePath());
		}
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		// On a null result the view keeps whatever image it already had.
		if (result != null)
		{
			imageView.setImageBitmap(result);
		}
	}

}
