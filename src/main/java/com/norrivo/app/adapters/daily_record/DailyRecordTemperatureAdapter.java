/*
 * Binds temperature rows showing the date and value, with a divider under every row except the
 * last. A long press opens a two-action popup whose callbacks forward the item and position to the
 * hosting context's OnRecordChangeListener, one for editing and one for deleting. A tap opens
 * DailyRecordTemperatureActivity for that record.
 */
package com.norrivo.app.adapters.daily_record;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTemperatureActivity;
import com.norrivo.app.activity.daily_record.historyrecord.OnRecordChangeListener;
import com.norrivo.entity.Temperature;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DateUtil;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class DailyRecordTemperatureAdapter extends CommonAdapter<Temperature> {
    /**
     * The hosting context must implement OnRecordChangeListener, which handles both edit and
     * delete; the cast in the constructor throws ClassCastException otherwise.
     */
    private OnRecordChangeListener onRecordChangeListener;

    public DailyRecordTemperatureAdapter(Context context, List<Temperature> data, int layoutId) {
        super(context, data, layoutId);
        onRecordChangeListener= (OnRecordChangeListener) context;
    }

    @Override
    public void setDetailView(ViewHolder holder, final Temperature temperature, final int position) {
        if (temperature != null) {
            TextView itemDate = holder.getView(R.id.item_date_tv);
            TextView itemTemperature = holder.getView(R.id.item_temperature_tv);
            final LinearLayout layout=holder.getView(R.id.item_layout);
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // showPopWinUp receives two callbacks: the first forwards to onItemEdit and
                    // the second to onItemDelete, each with the item and the position captured at
                    // bind time.
                    AlertDialogUtil.showPopWinUp(context, layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onRecordChangeListener != null) {
                                        onRecordChangeListener.onItemEdit(temperature, position);
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onRecordChangeListener != null) {
                                        onRecordChangeListener.onItemDelete(temperature, position);
                                    }
                                }
                            });
                    // Returning true consumes the long press so the click handling does not run.
                    return true;
                }
            });
            // Hiding the divider on the last row stops a line from appearing under the end of the
            // list.
            if (data!=null&&position==data.size()-1){
                holder.getView(R.id.item_divider).setVisibility(View.GONE);
            }else {
                holder.getView(R.id.item_divider).setVisibility(View.VISIBLE);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap passes the record's date, mode 1, the record itself and the
                    // TEMPERATURE code.
                    Intent intent = new Intent(context, DailyRecordTemperatureActivity.class);
                    intent.putExtra("selectedDate", temperature.getRecorddate());
                    intent.putExtra("mode", 1);
                    intent.putExtra("value", temperature);
                    intent.putExtra("code", DailyRecordActivity.TEMPERATURE);
                    context.startActivity(intent);
                }
            });
            itemDate.setText(DateUtil.formatDate(DateUtil.parseDate(temperature.getRecorddate())));
            // Prefixing an empty string turns the value into text before it is displayed.
            itemTemperature.setText(""+ temperature.getValue());
        }
    }
}
