/*
 * Shows each PregnancyBrief's record time as a date and reports delete taps to the hosting
 * context, which must implement DeletePregnancyListener.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.PregnancyBrief;
import com.norrivo.utils.DateUtil;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class PregnancyHistoryAdapter extends CommonAdapter<PregnancyBrief> {

    DeletePregnancyListener listener;

    public PregnancyHistoryAdapter(Context context, List<PregnancyBrief> data, int layoutId) {
        super(context, data, layoutId);
        // The cast throws ClassCastException at construction if the context does not implement the
        // interface.
        listener = (DeletePregnancyListener) context;
    }

    @Override
    public void setDetailView(ViewHolder holder, PregnancyBrief ps, final int position) {

        /**
         * 设置怀孕事件列表
         */
        TextView timeTv = (TextView) holder.getView(R.id.event_time);

        ImageView deleteIv = (ImageView) holder.getView(R.id.event_delete);

        // The stored record time is parsed, then reformatted for display by DateUtil.
        timeTv.setText(DateUtil.formatDate(DateUtil.parseDate(ps.getRecordtime())));

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the row position is reported; removing the entry is up to the listener.
                listener.delete(position);
            }
        });

    }

    public interface DeletePregnancyListener {
        void delete(int pos);
    }

}
