/*
 * Binds each CustomDate to one calendar cell. Each cell shows the day number or a blank, is
 * coloured by the date's state, and shows or hides the selected marker and the sex icon.
 * CommonAdapter supplies the ViewHolder and calls setDetailView for each position.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class CalendarAdapter extends CommonAdapter<CustomDate> {
    private Context context;

    public CalendarAdapter(Context mContext, List<CustomDate> data,int layoutId) {
        super(mContext, data, layoutId);
        context = mContext;
    }

    @Override
    public void setDetailView(ViewHolder holder, CustomDate customDate, int position) {
        //设置日期
        RelativeLayout ll_date = (RelativeLayout) holder.getView(R.id.ll_date);
        TextView textView = (TextView) holder.getView(R.id.tv_date);

        // A tag of 0 shows the day number; any other tag blanks the text, while the colours and
        // markers below still apply.
        if (customDate.getTag() == 0) {
            textView.setText("" + customDate.getTime());
        } else { //获取不到日期
            textView.setText("");
        }

        ImageView iv_period = (ImageView) holder.getView(R.id.iv_period);

        //设置经期前、经期中、经期未来 颜色
        if (customDate.isPLPeriod()) {
            ll_date.setBackgroundColor(context.getResources().getColor(R.color.pl_color));
            textView.setTextColor(context.getResources().getColor(R.color.white));
        } else if (customDate.isYJ()) {
            ll_date.setBackgroundColor(context.getResources().getColor(R.color.menses_color));
            textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Cells can be recycled, so clearing the background here stops a reused cell from
            // keeping an earlier date's colour.
            ll_date.setBackground(null);
            textView.setTextColor(context.getResources().getColor(R.color.grey_3));
        }

        //设置排卵日
        if (customDate.isPLDate()) {
            // Applied after the period colours, so a day for which isPLDate and also isPLPeriod or
            // isYJ are true shows the ovulation colour.
            ll_date.setBackgroundColor(context.getResources().getColor(R.color.pl_date_color));
            textView.setTextColor(context.getResources().getColor(R.color.white));
        }

        ImageView iv_make_love = (ImageView) holder.getView(R.id.iv_make_love);

        if (customDate.isSelected()) {
            holder.getView(R.id.date_selected).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.date_selected).setVisibility(View.GONE);
        }

        //爱爱
        if (customDate.isSex()) {
            iv_make_love.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space so every cell keeps the same layout, unlike the
            // selected marker, which uses GONE.
            iv_make_love.setVisibility(View.INVISIBLE);
        }
    }
}
