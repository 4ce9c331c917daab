/*
 * Binds pinned news items to full-width rows with a banner picture half as tall as it is wide,
 * plus read count, title, date and abstract. Each setDetailView call first stores the row's views
 * in fields and sizes the image from the screen width. It then loads the picture only when the URL
 * differs from the one tagged on the view.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.StickNews;
import com.jalbenia.commons.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class StickNewsListAdapter extends CommonAdapter<StickNews> {
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * banner_failed is shown while loading, for an empty URL and on failure; unlike
     * StickNewsAdapter, no rounded displayer is set.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.banner_failed)
            .showImageOnFail(R.drawable.banner_failed)
            .showImageOnLoading(R.drawable.banner_failed)
            .cacheOnDisk(true)
            .build();
    private TextView tv_time;

    private TextView tv_views;
    private TextView iv_content;
    private TextView tv_title;
    private ImageView iv_bg;
    private String createTime;


    public StickNewsListAdapter(Context context, List<StickNews> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void setDetailView(ViewHolder holder, StickNews stickNews, int position) {
        iv_bg = holder.getView(R.id.iv_bg);
        tv_views = holder.getView(R.id.tv_views);
        tv_title = holder.getView(R.id.tv_title);
        tv_time = holder.getView(R.id.tv_time);
        iv_content = holder.getView(R.id.iv_content);
        String iconUrl = data.get(position).getPicurl();
        iconUrl = WebParams.fullUrl(iconUrl);
        // The float width is cast to int before halving, so a width of 1081 gives a 1081 x 540
        // image.
        float screenWidth = StringUtil.getScreenWidth();
        RelativeLayout.LayoutParams ivParams =
                new RelativeLayout.LayoutParams((int) screenWidth, (int) screenWidth / 2);
        iv_bg.setLayoutParams(ivParams);
        // The URL is kept as the view's tag, so a recycled view already showing this URL is not
        // reloaded and does not show the loading placeholder again.
        if (!iconUrl.equals(iv_bg.getTag())) {
            iv_bg.setTag(iconUrl);
            imageLoader.displayImage(iconUrl, iv_bg, imageOptions);
        }
        tv_views.setText(data.get(position).getReadcount() + "人浏览");
        tv_title.setText(data.get(position).getTitle());
        // First ten characters, the date part of a yyyy-MM-dd HH:mm:ss timestamp; a shorter string
        // throws StringIndexOutOfBoundsException.
        createTime = data.get(position).getCreatetime().substring(0, 10);
        tv_time.setText(createTime);
        iv_content.setText(data.get(position).getNewsabstract());
    }
}
