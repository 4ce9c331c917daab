/*
 * Binds a pinned news item to a row: a rounded picture loaded through Universal Image Loader, plus
 * the title, abstract, creation date and read count. The row layout id comes from the caller and
 * must contain all five view ids read in setDetailView.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.StickNews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class StickNewsAdapter extends CommonAdapter<StickNews> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * An empty URL or a failed load shows banner_failed; loaded images are cached on disk and
	 * drawn with 5-pixel rounded corners.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.banner_failed)
	.showImageOnFail(R.drawable.banner_failed)
	.cacheOnDisk(true)
	.displayer(new RoundedBitmapDisplayer(5))
	.build();

	public StickNewsAdapter(Context context, List<StickNews> data, int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void setDetailView(ViewHolder holder, StickNews stickNews, int position) {
		ImageView iv_sticknew = holder.getView(R.id.iv_sticknew);
		TextView tv_title = holder.getView(R.id.tv_title);
		TextView tv_content = holder.getView(R.id.tv_content);
		TextView tv_time = holder.getView(R.id.tv_time);
		TextView tv_see = holder.getView(R.id.tv_see);
		String icon = stickNews.getPicurl();
		// The stored picture path is turned into a full URL by WebParams.fullUrl before loading.
		icon = WebParams.fullUrl(icon);
		imageLoader.displayImage(icon, iv_sticknew, imageOptions);
		tv_title.setText(stickNews.getTitle());
		tv_content.setText(stickNews.getNewsabstract());
		// Keeps the first ten characters, the date part of a timestamp such as yyyy-MM-dd
		// HH:mm:ss; a shorter string throws StringIndexOutOfBoundsException.
		String time = stickNews.getCreatetime().substring(0,10);
		tv_time.setText(time);
		// The read count followed by the suffix label; a count of 120 gives "120人浏览".
		tv_see.setText(stickNews.getReadcount()+"人浏览");
	}
}
