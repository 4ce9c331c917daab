/*
 * Binds collected news items to rows that have a front panel and a back action panel. Each row
 * loads the item's picture and shows its read count, title, date and abstract. The back panel's
 * width comes from the constructor, and a tap on it reports the row position to the
 * IOnItemRightClickListener passed there. setDetailView overwrites the view fields on every call,
 * so they refer only to the row bound most recently.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CollectAdapter extends CommonAdapter<StickNews> {

    private IOnItemRightClickListener mListener = null;
    private ImageView iv_bg;
    /**
     * Width in pixels of the back action panel, applied to it on every bind.
     */
    private int mRightWidth;
    private View idFront;
    private View idback;
    private TextView tv_views;
    private TextView tv_title;
    private TextView tv_time;
    private TextView iv_content;
    private String createTime;
    private ImageLoader imageLoader;
    /**
     * Banner placeholder for loading, for an empty URI and on failure; results are cached on disk
     * only.
     */
    private DisplayImageOptions imageOptions;

    public CollectAdapter(Context context, List<StickNews> data, int layoutId, int mRightWidth, IOnItemRightClickListener mListener) {
        super(context, data, layoutId);
        this.mRightWidth = mRightWidth;
        this.mListener = mListener;
        imageLoader = ImageLoader.getInstance();
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner_failed)
                .showImageOnFail(R.drawable.banner_failed)
                .showImageOnLoading(R.drawable.banner_failed)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void setDetailView(ViewHolder holder, StickNews stickNews, final int position) {
        //知识库控件
        iv_bg = (ImageView) holder.getView(R.id.iv_bg);
        tv_views = (TextView) holder.getView(R.id.tv_views);
        tv_title = (TextView) holder.getView(R.id.tv_title);
        tv_time = (TextView) holder.getView(R.id.tv_time);
        iv_content = (TextView) holder.getView(R.id.iv_content);
        idFront = holder.getView(R.id.id_front);
        idback = holder.getView(R.id.item_back);

        // The picture fills the screen width at half that height; for example, a 1080 px wide
        // screen gives a 1080x540 picture.
        float screenWidth = StringUtil.getScreenWidth();
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams((int) screenWidth, (int) screenWidth / 2);
        iv_bg.setLayoutParams(ivParams);

        // The front panel matches the row's size, and the back panel is mRightWidth wide and as
        // tall as the row.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        idFront.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        idback.setLayoutParams(lp2);

        // position is final, so each row's listener reports its own index. With a null listener,
        // taps do nothing.
        idback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightClick(v, position);
                }
            }
        });

        // The item is read again from data by position, and its picurl goes through
        // WebParams.fullUrl before loading.
        String iconUrl = data.get(position).getPicurl();
        iconUrl = WebParams.fullUrl(iconUrl);
        imageLoader.displayImage(iconUrl, iv_bg, imageOptions);
        tv_views.setText(data.get(position).getReadcount() + "人浏览");
        tv_title.setText(data.get(position).getTitle());
        // Only the first 10 characters of createtime are shown. A shorter string makes substring
        // throw StringIndexOutOfBoundsException.
        createTime = data.get(position).getCreatetime().substring(0, 10);
        tv_time.setText(createTime);
        iv_content.setText(data.get(position).getNewsabstract());
    }

    /**
     * Callback for taps on a row's back panel; it receives the tapped view and the row's position
     * in the adapter.
     */
    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }
}
