/*
 * Grid adapter for one calendar view: each DayContent becomes a cell showing its day number or a
 * "today" label, a background picked from its menses and ovulation flags, and an intercourse icon.
 * Cells whose day is 0 are hidden. The holder is created once per inflated cell and kept in the
 * view tag, so recycled cells must have every visible property reset on each bind.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.net.entity.DayContent;

import java.util.ArrayList;

/**
 * 动态日期网格适配器
 *
 */
public class MensesCalendarAdapter extends BaseAdapter {

    private ArrayList<DayContent> list;


    private Context context;

    public MensesCalendarAdapter(Context context, ArrayList<DayContent> list) {
        this.list = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    //获得每一项item
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The item is read before the view is prepared, so a position outside the list throws
        // before any view work is done.
        DayContent dayContent = list.get(position);
        CalendarHolder calendarHolder;

        if (view == null) {
            view = View.inflate(context, R.layout.grid_item_calendar, null);
            //获得控件
            TextView textView = (TextView) view.findViewById(R.id.calendar_item_tv);

            ImageView imageView = (ImageView) view.findViewById(R.id.calendar_item_intercourse_iv);
            calendarHolder = new CalendarHolder(textView, imageView);
            //view 打上tag
            view.setTag(calendarHolder);
        } else {
            calendarHolder = (CalendarHolder) view.getTag();
        }
        //获得大日历展示的文本日期
        TextView textView = calendarHolder.getTextView();
        //获得每一个item的布局
        if (dayContent.getDay() == 0) {
            // For day 0 the rest of the binding is skipped, so the hidden cell keeps its old text
            // and background until it is reused for a real day, where everything is reset.
            view.setVisibility(View.GONE); //不占界面空间
        } else {

            // Visibility is set back to VISIBLE because a recycled cell may have been hidden for a
            // day-0 entry.
            view.setVisibility(View.VISIBLE);
            //默认无事件 白色背景
            textView.setBackgroundResource(R.color.white);

            // isPredicted only switches each flag's drawable to its predicted variant; it does not
            // decide which flag wins.
            boolean isPredicted = dayContent.isPredicted();//预测期
            //预测
            if (dayContent.isMenses()) {//设置背景色
                // Only the first matching flag in this else-if chain sets the background, so the
                // order is a priority. For example, a day flagged both isMenses and isStartMenses
                // gets calendar_menses_mid, not the start drawable. A day with none of the flags
                // keeps the white background set above.
                textView.setBackgroundResource(isPredicted ? R.drawable.calendar_menses_mid_predicted : R.drawable.calendar_menses_mid);

            } else if (dayContent.isPlPeriod()) {
                textView.setBackgroundResource(isPredicted ? R.drawable.calendar_ovulation_mid_predicted : R.drawable.calendar_ovulation_mid);
            } else if (dayContent.isPlDay()) {
                textView.setBackgroundResource(isPredicted ? R.drawable.calendar_ovulation_day_predicted_bmp : R.drawable.calendar_ovulation_day_bmp);
            } else if (dayContent.isStartOvulation()) {
                textView.setBackgroundResource(isPredicted ? R.drawable.calendar_ovulation_start_predicted : R.drawable.calendar_ovulation_start);
            } else if (dayContent.isEndOvulation()) {
                textView.setBackgroundResource(isPredicted ? R.drawable.calendar_ovulation_end_predicted : R.drawable.calendar_ovulation_end);
            } else if (dayContent.isStartMenses()) {
                textView.setBackgroundResource(isPredicted ? R.drawable.calendar_menses_start_predicted : R.drawable.calendar_menses_start);

            } else if (dayContent.isEndMenses()) {
                textView.setBackgroundResource(isPredicted ? R.drawable.calendar_menses_end_predicted : R.drawable.calendar_menses_end);
            }

            // The icon is set in both branches so a recycled cell does not keep the previous day's
            // icon.
            if (dayContent.isInterCourse()) {
                calendarHolder.getImageView().setVisibility(View.VISIBLE);
            } else {
                calendarHolder.getImageView().setVisibility(View.GONE);
            }

            // Runs after the flag chain, so a selected day's background replaces any menses or
            // ovulation background.
            if (dayContent.isSelected()) {
                textView.setBackgroundResource(R.drawable.calendar_today_bmp);
            }

            // The current day shows a string resource instead of its number. Other days show the
            // number as text, for example day 7 becomes "7".
            if (dayContent.isCurrentDay()) {
                textView.setText(R.string.calendar_today);
            } else {
                textView.setText(dayContent.getDay() + "");
            }
        }
        return view;
    }

    /**
     * Holds the two views found once at inflation time so that later binds skip findViewById.
     */
    class CalendarHolder {
        private TextView textView;
        private ImageView imageView;

        public CalendarHolder(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }
    }
}
