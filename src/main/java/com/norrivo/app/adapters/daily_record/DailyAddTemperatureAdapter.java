/*
 * Binds temperature rows in a list. Each row shows the record date, reformatted through DateUtil,
 * and the numeric value. The row's delete button forwards the item and its position to the hosting
 * context, which must implement OnRecordDeleteListener.
 */
package com.norrivo.app.adapters.daily_record;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.historyrecord.OnRecordDeleteListener;
import com.norrivo.entity.Temperature;
import com.norrivo.utils.DateUtil;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class DailyAddTemperatureAdapter extends CommonAdapter<Temperature> {
    private OnRecordDeleteListener onRecordDeleteListener;

    public DailyAddTemperatureAdapter(Context context, List<Temperature> data, int layoutId) {
        super(context, data, layoutId);
        // The context is cast to the listener, so building this adapter with a context that does
        // not implement OnRecordDeleteListener throws ClassCastException.
        onRecordDeleteListener= (OnRecordDeleteListener) context;
    }

    @Override
    public void setDetailView(ViewHolder holder, final Temperature temperature,final int position) {
        if (temperature != null) {
            TextView itemDate = holder.getView(R.id.item_setting_date_tv);
            TextView itemTemperature = holder.getView(R.id.item_setting_temperature_tv);
            Button delBtn = holder.getView(R.id.item_daily_del_btn);
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecordDeleteListener!=null){
                        // The position is the index captured when this row was bound, not a lookup
                        // at click time.
                        onRecordDeleteListener.onItemDelete(temperature,position);
                    }
                }
            });
            itemDate.setText(DateUtil.formatDate(DateUtil.parseDate(temperature.getRecorddate())));
            // Prefixing an empty string turns the value into text before it is displayed.
            itemTemperature.setText(""+ temperature.getValue());
        }
    }
}
