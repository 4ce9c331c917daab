/*
 * Lists treatment history entries by their record time, each row with a delete icon. The tap is
 * not handled here; the row position is passed to the hosting screen through DeleteEventListener.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.TreatmentHistoryBrief;
import com.norrivo.utils.DateUtil;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class EventAdapter extends CommonAdapter<TreatmentHistoryBrief> {

    DeleteEventListener listener;

    public EventAdapter(Context context, List<TreatmentHistoryBrief> list, int layoutId) {
        super(context, list, layoutId);
        // The context must implement DeleteEventListener, otherwise this cast throws
        // ClassCastException when the adapter is built.
        listener = (DeleteEventListener) context;
    }

    @Override
    public void setDetailView(ViewHolder holder, final TreatmentHistoryBrief treatmentHistoryBrief, final int position) {
        TextView textView = holder.getView(R.id.event_time);
        ImageView imageView = holder.getView(R.id.event_delete);
        // recordtime is parsed into a date and formatted back for display.
        textView.setText(DateUtil.formatDate(DateUtil.parseDate(treatmentHistoryBrief.getRecordtime())));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.delete(position);
            }
        });
    }

    public interface DeleteEventListener {
        void delete(int position);
    }
}
