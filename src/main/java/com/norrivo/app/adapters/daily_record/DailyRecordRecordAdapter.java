/*
 * Binds daily-record rows showing the date, the recorded states and a comment. The stored value is
 * a comma-separated list of indices into a string array, and transform turns it into labels. A
 * long press offers deletion through the hosting context's OnRecordDeleteListener, and a tap opens
 * DailyRecordRecordActivity for that record.
 */
package com.norrivo.app.adapters.daily_record;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordRecordActivity;
import com.norrivo.app.activity.daily_record.historyrecord.OnRecordDeleteListener;
import com.norrivo.entity.DailyRecord;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DateUtil;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class DailyRecordRecordAdapter extends CommonAdapter<DailyRecord> {
    private OnRecordDeleteListener onRecordDeleteListener;
    /**
     * These labels come from daily_record_state_help_preg; transform uses each stored number as an
     * index into this array.
     */
    private String[] lifeStates;

    public DailyRecordRecordAdapter(Context context, List<DailyRecord> data, int layoutId) {
        super(context, data, layoutId);
        // This cast throws ClassCastException unless the context implements
        // OnRecordDeleteListener.
        onRecordDeleteListener = (OnRecordDeleteListener) context;
        Resources res = context.getResources();
        lifeStates = res.getStringArray(R.array.daily_record_state_help_preg);
    }

    @Override
    public void setDetailView(ViewHolder holder, final DailyRecord dailyRecord, final int position) {
        if (dailyRecord != null) {
            TextView itemTime = holder.getView(R.id.daily_record_record_item_time);
            TextView itemValue = holder.getView(R.id.daily_record_record_item_value);
            TextView itemComment = holder.getView(R.id.daily_record_record_item_comment);
            final LinearLayout layout = holder.getView(R.id.item_layout);
            View view = holder.getView(R.id.item_divider);
            // The divider is hidden only under the last row of the inherited data list.
            if (data != null && position == data.size() - 1) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialogUtil.showPopUp(context, layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onRecordDeleteListener != null) {
                                onRecordDeleteListener.onItemDelete(dailyRecord, position);
                            }
                        }
                    });
                    // Returning true consumes the long press so the click handling does not run.
                    return true;
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap passes the record's date, the record itself, mode 5 and the DAILY
                    // code.
                    Intent intent = new Intent(context, DailyRecordRecordActivity.class);
                    intent.putExtra("selectedDate", dailyRecord.getRecorddate());
                    intent.putExtra("value", dailyRecord);
                    intent.putExtra("mode", 5);
                    intent.putExtra("code", DailyRecordActivity.DAILY);
                    context.startActivity(intent);
                }
            });
            itemTime.setText(DateUtil.formatDate(DateUtil.parseDate(dailyRecord.getRecorddate())));
            // A null or empty value shows blank text instead of going through transform.
            if (dailyRecord.getValue() != null && !TextUtils.isEmpty(dailyRecord.getValue())) {
                itemValue.setText(transform(dailyRecord.getValue()));
            } else {
                itemValue.setText("");
            }

            itemComment.setText(dailyRecord.getComment());

        }
    }

    /**
     * Converts stored indices to labels; for example, "0,2" becomes lifeStates[0] + "," +
     * lifeStates[2]. Non-numeric entries are skipped after the exception is printed. An index
     * outside the array throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    private String transform(String value) {
        String[] values = value.split(",");
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            try {
                string.append(lifeStates[Integer.parseInt(values[i])]);
                if (i != values.length - 1) {
                    string.append(",");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return string.toString();
    }
}
