/*
 * Binds a list of task actions to rows that show a formatted record date and a value in a
 * temperature string, and marks the row whose record date is today. getView reuses the holder
 * stored in a recycled row's tag, or inflates a row and stores a new holder there; setHolder then
 * fills that row from the item at the position.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.net.entity.TaskActionList;
import com.norrivo.utils.DateUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.Date;
import java.util.List;

/**
 * Datetemperatureadapter	基础体温列表模块
 *
 */
public class DataTemperatureAdapter extends AbstractAdapter<TaskActionList.TaskAction> {

    public DataTemperatureAdapter(Context context, List<TaskActionList.TaskAction> data) {

        super(context, data);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TemperatureHolder temperatureHolder;
        if (convertView != null) {
            temperatureHolder = (TemperatureHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.list_item_temperature, null);//根据模板生产条目
            temperatureHolder = new TemperatureHolder(convertView);
            convertView.setTag(temperatureHolder);
        }
        temperatureHolder.setHolder(this.get(position));

        return convertView;
    }

    class TemperatureHolder extends AbstractAdapter<TaskActionList.TaskAction>.AbstractHolder {

        TextView timeTv;
        TextView temperatureTv;
        ImageView todayIv;
        TextView todayTv;
        ImageView pointIv;

        public TemperatureHolder(View view) {
            super(view);

            this.timeTv = (TextView) view.findViewById(R.id.temperature_date);
            this.temperatureTv = (TextView) view.findViewById(R.id.temperature_text);
            this.todayIv = (ImageView) view.findViewById(R.id.temperature_today);
            this.todayTv = (TextView) view.findViewById(R.id.temperature_today_text);
            this.pointIv = (ImageView) view.findViewById(R.id.temperature_point);

        }

        @Override
        public void setHolder(TaskActionList.TaskAction t) {

            // Today counts only on an exact string match between today's date, formatted by
            // DateUtil.formatDate, and the stored record date, so the record date must use the
            // same format. A null record date gives false.
            boolean isToday = DateUtil.formatDate(new Date()).equals(t.getRecorddate());//是否为今天

            // The today marker and the point are shown in opposite states, and each of the three
            // views is set on every bind, so a recycled row never keeps the previous item's state.
            todayIv.setVisibility(isToday ? View.VISIBLE : View.INVISIBLE);
            todayTv.setVisibility(isToday ? View.VISIBLE : View.INVISIBLE);
            pointIv.setVisibility(isToday ? View.INVISIBLE : View.VISIBLE);
            timeTv.setText(DateUtil.formatChineseDate(DateUtil.parseDate(t.getRecorddate())));
            // getDimensionPixelSize returns pixels, so the unit is set to PX to stop the size from
            // being scaled a second time. The size is set in both cases so that a recycled row
            // goes back to the normal size.
            temperatureTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(isToday ? R.dimen.text_size_big : R.dimen.text_size_normal));
            // The string resource is used as a format pattern, and the slip value fills its
            // placeholder.
            temperatureTv.setText(String.format(context.getString(R.string.temperature_text), t.getSlipvalue()));

        }
    }
}
