/*
 * Fills one row of a TodayArtical list with a rounded thumbnail, the title, a date, a participant
 * count and a type icon. CommonAdapter hands each row's ViewHolder and item to setDetailView,
 * which looks up the row's views and writes the item's values into them.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TodayArtical;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class ArticalAdapter extends CommonAdapter<TodayArtical> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every row: an empty or failing image URI shows banner_failed, downloads are cached
	 * on disk, and corners are rounded with a radius of 5.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.banner_failed)
			.showImageOnFail(R.drawable.banner_failed).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(5))
			.build();
	private RelativeLayout rlArtical;
	private TextView tv_title, tv_see, tv_time;
	private ImageView iv_artical,iv_tip;

	public ArticalAdapter(Context context, List<TodayArtical> data, int layoutId) {
		super(context, data, layoutId);
	}

	private Integer id;

	@Override
	public void setDetailView(ViewHolder holder, TodayArtical s, int position) {
		// The view fields and id are overwritten on every call, so after binding they hold only
		// the most recently bound row.
		rlArtical = (RelativeLayout) holder.getView(R.id.rl_artical);
		tv_title = (TextView) holder.getView(R.id.tv_title);
		tv_see = (TextView) holder.getView(R.id.tv_see);
		tv_time = (TextView) holder.getView(R.id.tv_time);
		iv_tip = (ImageView) holder.getView(R.id.iv_tip);
		iv_artical = (ImageView) holder.getView(R.id.iv_artical);
		id = s.getId();
		String iconUrl = s.getPicurl();
		iconUrl = WebParams.fullUrl(iconUrl);
		ImageLoader.getInstance().displayImage(iconUrl,iv_artical, imageOptions);
		tv_title.setText(s.getTitle());
		// Keeps the first 10 characters of starttime, so "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd";
		// a starttime shorter than 10 characters throws StringIndexOutOfBoundsException.
		String time = s.getStarttime().substring(0, 10);
		tv_time.setText(time);
		String num = s.getJoinamount()+ "人参与";
		tv_see.setText(num);
		// type01 shows the vote icon and any other non-null code shows the answer icon; a null
		// code leaves whatever image iv_tip already had.
		if (s.getTypecode() != null) {
			if (s.getTypecode().equals("type01")) {
				iv_tip.setImageResource(R.drawable.vote);
			} else {
				iv_tip.setImageResource(R.drawable.answer);
			}
		}
	}
}
