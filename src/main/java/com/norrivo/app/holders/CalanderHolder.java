/*
 * Fills the home-screen calendar check-in card, which has two panels. The string passed to
 * refreshView decides which one shows. Null shows the "not set up" panel with today's date, and a
 * click then opens InitialInfoActivity. A non-null string shows the "set up" panel with the date
 * and that string as its message, and a click opens CalendarActivity. initView must run before
 * refreshView.
 */
package com.norrivo.app.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.UiUtils;
import com.jalbenia.commons.util.StringUtil;

/**
 * @ClassName: CalanderHolder
 * @Description: 首页 日历打卡
 */
public class CalanderHolder extends BaseHolder<Object> {
    TextView indexTodayUn, indexToday, physicalInfoMessage;
    LinearLayout initialInfoNo, initialInfoYes;
    FrameLayout initialInfo;

    private Context mContext;

    /**
     * Set true when the latest refresh received a non-null string, and false when it received
     * null.
     */
    private boolean isInitial;//是否设置了初始信息
    public CalanderHolder(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.index_calendar);
        indexTodayUn = (TextView) view.findViewById(R.id.index_today_un);
        initialInfoNo = (LinearLayout) view.findViewById(R.id.initial_info_no);
        indexToday = (TextView) view.findViewById(R.id.index_today);
        physicalInfoMessage = (TextView) view.findViewById(R.id.physical_info_message);
        initialInfoYes = (LinearLayout) view.findViewById(R.id.initial_info_yes);
        initialInfo = (FrameLayout) view.findViewById(R.id.initial_info);
        return view;
    }

    @Override
    public void refreshView(Object s) {
        // Only null counts as "not set up". An empty string still shows the set-up panel, with a
        // blank message.
        final String physicalInfo = (String) s;//身体信息是否初始化
        if (physicalInfo == null) {
            initialInfoNo.setVisibility(View.VISIBLE);
            initialInfoYes.setVisibility(View.GONE);
            indexTodayUn.setText(StringUtil.getToday());
            isInitial = false;
        } else {
            initialInfoNo.setVisibility(View.GONE);
            initialInfoYes.setVisibility(View.VISIBLE);
            indexToday.setText(StringUtil.getToday());
            physicalInfoMessage.setText(physicalInfo);
            isInitial = true;
        }
        // setOnClickListener replaces the previous listener. The click target therefore follows
        // the value from the most recent refresh, which the listener captured as the final local
        // variable.
        initialInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (physicalInfo == null) {
                    Intent intent = new Intent(mContext, InitialInfoActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CalendarActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

}
