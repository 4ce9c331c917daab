/*
 * Lists date strings for a pregnancy event, one editable row each; tapping a row's text opens a
 * date picker and its delete button drops the entry. The date dialog is built on the first tap and
 * then shared by all rows, and currentPosition records which row it is editing so that confirm
 * writes a "year-MM-dd" string into that slot. Both confirm and delete cast the context to
 * PregnancyEventActivity to switch its save button, so the adapter must be created from that
 * activity.
 */
package com.norrivo.app.adapters;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.assist.PregnancyEventActivity;
import com.norrivo.app.views.SimpleTextDialog;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.util.VersionUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.List;

public class PregnancyAdapter extends AbstractAdapter<String> implements View.OnClickListener {

    /**
     * Loaded lazily on the first isAbortion call and reused afterwards.
     */
    private String[] behaviorArray;

    /**
     * Index of the row the date dialog edits; set on each tap, just before the dialog is shown.
     */
    int currentPosition;
    /**
     * The dialog and datePicker stay null until the first tap on a row's date text.
     */
    Dialog dateDialog;
    DatePicker datePicker;

    SimpleTextDialog hintDialog;

    String behavior;

    public PregnancyAdapter(Context context, List<String> datas, String behavior) {
        super(context, datas);
        this.behavior = behavior;
    }

    /**
     * Each call stores the current index and text in the view's holder, so its click handlers act
     * on the entry now shown, not the one that view first displayed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PregnancyHolder pregnancyHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_pregnancy, null);
            pregnancyHolder = new PregnancyHolder(convertView);
            convertView.setTag(pregnancyHolder);
        } else {
            pregnancyHolder = (PregnancyHolder) convertView.getTag();
        }

        pregnancyHolder.setPosition(position);
        pregnancyHolder.setHolder(get(position));

        return convertView;
    }

    /**
     * 初始化日期选择对话框
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void createDateDialog() {
        // Confirm and cancel both route to this adapter's onClick. On versions where
        // VersionUtil.gtHC holds, the calendar pane is hidden and the latest selectable date is
        // capped at the current time.
        View v = View.inflate(context, R.layout.dialog_date, null);
        dateDialog = new Dialog(context);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateDialog.setContentView(v);
        datePicker = (DatePicker) v.findViewById(R.id.pop_date_picker);
        if (VersionUtil.gtHC()) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMaxDate(System.currentTimeMillis());
        }
        View confirm = v.findViewById(R.id.pop_date_confirm);
        View cancel = v.findViewById(R.id.pop_date_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void createHintDialog() {
        // The hint text depends on isAbortion: the abortion string when it returns true, the birth
        // string otherwise.
        hintDialog = new SimpleTextDialog(context, null);
        String hint;
        if (isAbortion()) {
            hint = context.getString(R.string.assist_event_pregnancy_abortion);
        } else {
            hint = context.getString(R.string.assist_event_pregnancy_birth);
        }
        hintDialog.init(null, hint, null, null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pop_date_cancel:
                dateDialog.dismiss();
                break;
            case R.id.pop_date_confirm:
                // DatePicker months are 0-based, so one is added, and single digits are
                // zero-padded; month index 2 and day 7 give "-03-07" after the year.
                StringBuilder sb = new StringBuilder();
                sb.append(datePicker.getYear()).append("-");
                int month = datePicker.getMonth() + 1;
                if (month < 10) sb.append(0);
                sb.append(month).append("-");
                int day = datePicker.getDayOfMonth();
                if (day < 10) sb.append(0);
                sb.append(day);
                // Replaces the entry being edited, redraws the list and enables the host's save
                // button.
                getList().set(currentPosition, sb.toString());
                notifyDataSetChanged();
                ((PregnancyEventActivity) context).setSaveBtnEnabled(true);
                dateDialog.dismiss();

                break;
        }
    }

    /**
     * Returns true when behavior matches none of entries 6, 7 and 8 of the code array. It needs a
     * non-null behavior and an array of at least nine entries.
     */
    private boolean isAbortion() {
        if (behaviorArray == null) {
            behaviorArray = context.getResources().getStringArray(R.array.assist_pregnancy_event_code);
        }
        return !behavior.equals(behaviorArray[6])
                && !behavior.equals(behaviorArray[7])
                && !behavior.equals(behaviorArray[8]);
    }

    /**
     * Row holder whose own click handler reads and writes the enclosing adapter's dialog state.
     */
    private class PregnancyHolder extends AbstractHolder implements View.OnClickListener {

        TextView textView;
        View button;

        private int position;

        public PregnancyHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.pregnancy_time);
            button = itemView.findViewById(R.id.pregnancy_delete);
            textView.setOnClickListener(this);
            button.setOnClickListener(this);
        }

        @Override
        public void setHolder(String time) {
            textView.setText(time);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.pregnancy_time: // 点击时间，弹出时间设置对话框
                    if (dateDialog == null)
                        createDateDialog();
                    // The row index is stored before show(), so a later confirm writes into this
                    // row.
                    currentPosition = position;
                    dateDialog.show();
                    break;
                case R.id.pregnancy_delete: // 点击删除，直接移除该项
                    // After removal, the save button stays enabled only if some remaining string
                    // is non-empty; an empty list leaves non true and disables it.
                    removeAt(position);
                    boolean non = true;
                    for (String str : getList()) {
                        if (StringUtil.isNotEmpty(str)) {
                            non = false;
                            break;
                        }
                    }
                    ((PregnancyEventActivity) context).setSaveBtnEnabled(!non);
                    break;
            }

        }
    }
}
