/*
 * Binds one WhiteRecord per list row. It formats the record's date, uses its numeric value as an
 * index into the whites_states string array to show a label, and hides the divider under the last
 * row. A tap opens DailyRecordWhiteActivity with the record. A long press opens a popup whose
 * click asks the hosting context to delete the record at that position.
 */
package com.norrivo.app.adapters.daily_record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordWhiteActivity;
import com.norrivo.app.activity.daily_record.historyrecord.OnRecordDeleteListener;
import com.norrivo.entity.WhiteRecord;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DateUtil;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class DailyRecordWhiteAdapter extends CommonAdapter<WhiteRecord> {
    private OnRecordDeleteListener onRecordDeleteListener;
    /**
     * Labels loaded once from resources; each record's value selects one by index.
     */
    String[] whiteStates;
    public DailyRecordWhiteAdapter(Context context, List<WhiteRecord> data, int layoutId) {
        super(context, data, layoutId);
        // The context must implement OnRecordDeleteListener, or this cast throws
        // ClassCastException when the adapter is built.
        onRecordDeleteListener = (OnRecordDeleteListener) context;
        whiteStates = context.getResources().getStringArray(R.array.whites_states);
    }

    @Override
    public void setDetailView(ViewHolder holder, final WhiteRecord whiteRecord, final int position) {
        if (whiteRecord == null) return;

        TextView itemTime = (TextView) holder.getView(R.id.daily_record_item_time);
        TextView itemContent = (TextView) holder.getView(R.id.daily_record_item_content);

        final LinearLayout layout = (LinearLayout) holder.getView(R.id.item_layout);

        // Only the final row loses its divider; with 3 records, position 2 hides it and positions
        // 0 and 1 show it. Because rows are recycled, the else branch must restore visibility.
        if (data != null && position == data.size() - 1) {
            holder.getView(R.id.item_divider).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.item_divider).setVisibility(View.VISIBLE);
        }

        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The popup's click reports the captured record and position to the listener; a
                // null listener makes the click do nothing.
                AlertDialogUtil.showPopUp(context, layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onRecordDeleteListener != null)
                            onRecordDeleteListener.onItemDelete(whiteRecord, position);
                    }
                });
                return true;
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DailyRecordWhiteActivity.class);
                intent.putExtra("selectedDate", whiteRecord.getRecorddate());
                intent.putExtra("value", whiteRecord);
                // Mode 4 with the WHITE code tells the opened screen which record type it
                // receives.
                intent.putExtra("mode", 4);
                intent.putExtra("code", DailyRecordActivity.WHITE);
                ((Activity) context).startActivity(intent);
            }
        });
        itemTime.setText(DateUtil.formatDate(DateUtil.parseDate(whiteRecord.getRecorddate())));
        // The value is a string index into whites_states; for example "2" shows the third label,
        // and -1 means no state, so the text is cleared.
        try {
            int value = Integer.parseInt(whiteRecord.getValue());
            if (value != -1) {
                itemContent.setText(whiteStates[value]);
            } else {
                itemContent.setText("");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }
}
