/*
 * Renders topic list entries as rows with a title, a participant count, a date and a vote or
 * answer button label. ListBaseAdapter supplies the data in mDatas and calls getRealView for each
 * position. getRealView reuses the ViewHolder tagged on a recycled row, or else inflates
 * item_artical_list and binds a new holder through ButterKnife.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norrivo.R;
import com.norrivo.bases.ListBaseAdapter;
import com.norrivo.entity.TopicList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ArticalListAdapter extends ListBaseAdapter<TopicList.ListEntity> {

    private Context context;

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        context = parent.getContext();
        new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_failed) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.banner_failed)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.banner_failed)      // 设置图片加载/解码过程中错误时候显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 图片的缩放方式

                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 图片使用的编码类型

                .displayer(new RoundedBitmapDisplayer(5))// 圆角显示
                .build(); // 创建配置对象
        // A recycled view with no tag has no holder to reuse, so it is inflated again instead of
        // casting a null tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_artical_list, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tvTitle.setText(mDatas.get(position).getTitle());
        vh.tvSee.setText(mDatas.get(position).getJoinamount() + "人参与");
        // Shows the first 10 characters of starttime; a shorter string throws
        // StringIndexOutOfBoundsException.
        String time = mDatas.get(position).getStarttime().substring(0, 10);
        vh.tvTime.setText(time);
        // type01 labels the button 投票 and any other non-null code labels it 答题; a null code keeps
        // whatever label a recycled row already had.
        if (mDatas.get(position).getTypecode() != null) {
            if (mDatas.get(position).getTypecode().equals("type01")) {
                vh.btnArtical.setText("投票");
            } else {
                vh.btnArtical.setText("答题");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_see)
        TextView tvSee;
        @Bind(R.id.tv_time)
        TextView tvTime;
        @Bind(R.id.rl_artical)
        RelativeLayout rlArtical;
        @Bind(R.id.btn_artical)
        Button btnArtical;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
