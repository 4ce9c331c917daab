/*
 * Loads an image from a server-relative path into an ImageView, keeping a file copy in the app
 * directory and a bitmap in ImageCache. The last path segment names both the file and the cache
 * entry. The image is downloaded and re-saved only when that file is missing; it is then taken
 * from the cache, or decoded from the file (rounded when isRound) and cached. onPostExecute shows
 * the bitmap, or defaultRes if nothing loaded.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norrivo.constant.IWebParams;
import com.norrivo.utils.ImageCache;
import com.norrivo.utils.ImageHelper;
import com.norrivo.utils.SDCardHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import com.jalbenia.commons.util.StringUtil;

/**
 * 下载并缓存图片,可按需裁成圆形
 */
public class GetOperationImageTask extends AsyncTask<String, Integer, Bitmap>
{

	private Context context;
	private ImageView imageView;
	private boolean isRound;
	/**
	 * Fallback drawable; 0 or below leaves the view's current image in place.
	 */
	private int defaultRes;

	public GetOperationImageTask(Context context, ImageView imageView, boolean isRound, int defaultRes)
	{
		super();
		this.context = context;
		this.imageView = imageView;
		this.isRound = isRound;
		this.defaultRes = defaultRes;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		Bitmap bm = null;
		File file;
		if (!StringUtil.isEmpty(params[0]))
		{
			String[] strs = params[0].split("/");
			// "/" splits to an empty array, which this length check catches; "img/a.png" gives the
			// name "a.png".
			if (strs != null && strs.length >= 1)
			{
				String imageName = strs[strs.length - 1];
				if(!StringUtil.isEmpty(imageName))
				{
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
									// Written as JPEG at quality 100 whatever the source format,
									// still under the original file name.
									displayBMP.compress(CompressFormat.JPEG, 100, fileOutputStream);
									fileOutputStream.close();
									if (!displayBMP.isRecycled())
									{
										displayBMP.recycle();
									}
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
						// The key is the bare file name and ignores isRound, so a rounded request
						// and a plain request for the same name share one cached bitmap.
						bm = ImageCache.getBitmap(imageName);
						if (bm == null)
						{
							if (isRound)
							{
								bm = ImageHelper.getRoundBitmapFromFile(file.getAbsolutePath());
							}
							else
							{
								bm = BitmapFactory.decodeFile(file.getAbsolutePath());
							}
							ImageCache.putBitmap(imageName, bm);
						}
					}
				}
			}
		}
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		if (result != null)
		{
			imageView.setImageBitmap(result);
		}
		else
		{
			if(defaultRes>0)
				imageView.setImageResource(defaultRes);
		}
	}

}
