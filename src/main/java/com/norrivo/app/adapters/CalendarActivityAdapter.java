/*
 * Backs a list whose first row hosts a calendar fragment, whose second row hosts a modify-info
 * view, and whose remaining rows show past period records. Tapping an older record opens an edit
 * dialog. From there, a date picker (bounded by a range fetched from the server) and a day-count
 * picker write into the dialog's labels. Confirming reads those labels back into centerTime and
 * longTime and sends an update request. On success, the registered listener is notified and the
 * calendar jumps to the month of the new start date. The dialog label fields, the range bounds and
 * the submitted values are adapter fields shared across these steps, so only the most recently
 * opened edit dialog is wired to the pickers.
 */
package com.norrivo.app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.views.CalendarModifyInfoView;
import com.norrivo.app.views.CalendarView;
import com.norrivo.app.views.CustomDate;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.MensesHistory;
import com.norrivo.entity.Range;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.jalbenia.commons.util.VersionUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

public class CalendarActivityAdapter extends BaseAdapter {
    /**
     * Passed only as the tag argument of addRequest, one for the range lookup and one for the
     * update.
     */
    private final static String GET_SELECT_HISTORY_PHYSICAL = "get_select_history_physical";
    private final static String UPDATE_SELECT_HISTORY_PHYSICAL = "update_select_history_physical";
    /**
     * Positions 0 and 1 stand for the calendar and modify rows. Every entry from position 2 on
     * must be a MensesHistory, because getView casts it without checking.
     */
    private List<Object> data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled by the range response in getRange and read by showTimePop. They keep the last
     * response's values until the next lookup overwrites them.
     */
    private String minDate;
    private String maxDate;
    private String selectDate;
    /**
     * Captured when the edit dialog is confirmed and then used both in the update URL and in the
     * success callback. That callback parses centerTime as yyyy-MM-dd by fixed character
     * positions.
     */
    private String centerTime;
    private String longTime;
    /**
     * The row type depends on position alone, never on the item. Three distinct types let the list
     * keep a separate recycling pool for each kind of row.
     */
    private final int VIEW_TYPE_COUNT = 3;
    private final int VIEW_TYPE_CALENDAR = 0;
    private final int VIEW_TYPE_MODIFY = 1;
    private final int VIEW_TYPE_HISTORY = 2;
    private PopupWindow popupWindow;
    /**
     * Labels of the most recently opened edit dialog. showDialog reassigns them, and the date and
     * duration pickers write into whatever they point to at that moment.
     */
    private TextView tv_time, tv_long;

    /**
     * The listener is invoked after a successful update, so it must be set before the user can
     * confirm an edit.
     */
    public void setListener(onSubmitListener listener) {
        this.listener = listener;
    }

    private onSubmitListener listener;

    public interface onSubmitListener {
        void submit();
    }

    /**
     * Created the first time row 0 is inflated without a recycled view. The modify row links to it
     * and submitChange moves it to a month, so both depend on row 0 having been built first.
     */
    CalendarView calendarView = null;

    /**
     * The context must be an AppCompatActivity for the fragment transaction. For the modify row it
     * must also be a CalendarActivity, since getView casts it to both.
     */
    public CalendarActivityAdapter(Context context, List<Object> data) {
        super();
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Example: position 0 gives the calendar type, 1 gives the modify type, and any other position
     * such as 5 falls to the default and gives the history type.
     */
    public int getItemViewType(int position) {
        int type;

        switch (position) {
            case 0: {
                type = VIEW_TYPE_CALENDAR;
                break;
            }
            case 1: {
                type = VIEW_TYPE_MODIFY;
                break;
            }
            default: {
                type = VIEW_TYPE_HISTORY;
            }
        }

        return type;
    }

    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // The count includes the two fixed rows, so a list holding n history records needs n + 2
        // entries.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MensesHistoryHolder mensesHistoryHolder = null;

        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_CALENDAR: {
                    convertView = inflater.inflate(R.layout.view_calendar, parent, false);

                    // A fresh fragment is made only when row 0 has no recycled view; a recycled
                    // calendar row keeps the fragment it already has.
                    calendarView = CalendarView.newInstance();
                    calendarView.setListener(new CalendarView.selectDateListener() {
                        @Override
                        public void callbackSelectDate(CustomDate visitDate) {
                            TCAgent.onEvent(context, "calendar", "calendar_click");
                            // Dates after the current moment are refused with a toast. Any other
                            // date opens DailyRecordActivity, passing the date as epoch
                            // milliseconds under the "selectedDate" extra.
                            if (visitDate.getDate().after(new Date())) {
                                ToastHelper.show(context, "不可以穿越哟！");
                            } else {
                                Intent intent = new Intent(context, DailyRecordActivity.class);
                                intent.putExtra("selectedDate", visitDate.getDate().getTime());
                                context.startActivity(intent);
                            }

                        }
                    });

                    // The fragment replaces whatever is in the R.id.calendar_view container of the
                    // inflated layout. commit schedules the transaction rather than running it at
                    // once.
                    FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                    fragTransaction.replace(R.id.calendar_view, calendarView);

                    fragTransaction.commit();

                    break;
                }
                case VIEW_TYPE_MODIFY: {
                    convertView = inflater.inflate(R.layout.view_calendar_modify_info, parent, false);

                    ModifyHolder modifyHolder = new ModifyHolder();
                    modifyHolder.calendarModifyInfoView = (CalendarModifyInfoView) convertView.findViewById(R.id.calendar_modify_info);
                    // The modify view is given the calendar fragment as its listener only if row 0
                    // was already built. In normal top-down layout, position 0 is created first.
                    if (calendarView != null) {
                        modifyHolder.calendarModifyInfoView.setListener(calendarView);
                    }
                    // Record updates made from the modify view are reported straight to the
                    // hosting CalendarActivity.
                    modifyHolder.calendarModifyInfoView.setUpdateMensesHistoryListener((CalendarActivity) context);
                    convertView.setTag(modifyHolder);

                    break;
                }
                default: {
                    convertView = inflater.inflate(R.layout.item_menses_history, parent, false);

                    mensesHistoryHolder = new MensesHistoryHolder();
                    mensesHistoryHolder.mensesRecordDot = (ImageView) convertView.findViewById(R.id.menses_record_dot);
                    mensesHistoryHolder.mensesRecordIndicator = (ImageView) convertView.findViewById(R.id.menses_record_indicator);
                    mensesHistoryHolder.mensesRecordContent = (TextView) convertView.findViewById(R.id.menses_record_content);

                    convertView.setTag(mensesHistoryHolder);
                }
            }
        } else {
            // A recycled calendar or modify row needs nothing further. Only history rows need
            // their holder back for the binding pass below.
            switch (type) {
                case VIEW_TYPE_CALENDAR: {
                    break;
                }
                case VIEW_TYPE_MODIFY: {
                    @SuppressWarnings("unused")
                    ModifyHolder modifyHolder = (ModifyHolder) convertView.getTag();

                    break;
                }
                default: {
                    mensesHistoryHolder = (MensesHistoryHolder) convertView.getTag();
                }
            }
        }

        switch (type) {
            case VIEW_TYPE_CALENDAR:
                break;
            case VIEW_TYPE_MODIFY: {
                break;
            }
            default: {
                final MensesHistory mensesHistory = (MensesHistory) this.data.get(position);
                // A newest value of 0 marks an older record. It gets the grey style, the text
                // "start date, lasting N days", a trailing arrow and a tap that opens the edit
                // dialog. Any other value marks the current record, which gets the blue style and
                // shows only its start date.
                if (mensesHistory.getNewest() == 0) { //非首条设定为未标记可编辑
                    // setCompoundDrawables draws a drawable at its own bounds, so the bounds are
                    // set to the minimum size first; otherwise the arrow would have empty bounds.
                    final Drawable nextDraw = context.getResources().getDrawable(
                            R.drawable.next);
                    nextDraw.setBounds(0, 0, nextDraw.getMinimumWidth(),
                            nextDraw.getMinimumHeight());
                    mensesHistoryHolder.mensesRecordDot.setImageResource(R.drawable.menses_hitstory);
                    mensesHistoryHolder.mensesRecordIndicator.setImageResource(R.drawable.menses_history_indicator);
                    mensesHistoryHolder.mensesRecordContent.setBackgroundResource(R.drawable.text_white_bg);
                    mensesHistoryHolder.mensesRecordContent.setTextColor(context.getResources().getColor(R.color.grey_3));
                    mensesHistoryHolder.mensesRecordContent.setText(
                            mensesHistory.getStartdate() + ", 持续"
                                    + mensesHistory.getDuration() + "天");
                    // Set again on every bind, so a recycled row's tap always edits the record now
                    // shown in it rather than the one it showed before.
                    mensesHistoryHolder.mensesRecordContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(mensesHistory);
                        }
                    });
                    mensesHistoryHolder.mensesRecordContent.setCompoundDrawables(
                            null, null, nextDraw, null);
                } else {
                    mensesHistoryHolder.mensesRecordDot.setImageResource(R.drawable.menses_cur);
                    mensesHistoryHolder.mensesRecordIndicator.setImageResource(R.drawable.menses_cur_indicator);
                    mensesHistoryHolder.mensesRecordContent.setBackgroundResource(R.drawable.text_blue_bg);
                    mensesHistoryHolder.mensesRecordContent.setTextColor(context.getResources().getColor(R.color.white));
                    mensesHistoryHolder.mensesRecordContent.setText(mensesHistory.getStartdate());
                    // The arrow is cleared here because a recycled view may still carry it from an
                    // older-entry row. The click listener set on that branch is cleared as well.
                    mensesHistoryHolder.mensesRecordContent.setCompoundDrawables(
                            null, null, null, null);
                    mensesHistoryHolder.mensesRecordContent.setOnClickListener(null);
                }

            }
        }

        return convertView;
    }

    /**
     * Builds the edit dialog for one record and pre-fills its labels from that record. It then
     * repoints tv_time and tv_long at this dialog's labels, so later picker results land here.
     */
    private void showDialog(final MensesHistory mensesHistory) {
        final View contentView = View.inflate(context, R.layout.layout_modify_mes, null);
        final Dialog mensesDialog = new Dialog(context);
        mensesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mensesDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_animation);
        mensesDialog.setContentView(contentView);

        View confirmBtn = contentView.findViewById(R.id.btn_confirm);
        View cancelBtn = contentView.findViewById(R.id.btn_cancel);
        tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        tv_long = (TextView) contentView.findViewById(R.id.tv_long);

        tv_time.setText(mensesHistory.getStartdate());
        tv_long.setText("持续" + mensesHistory.getDuration() + "天");

        View rl_time = contentView.findViewById(R.id.rl_time);
        View rl_long = contentView.findViewById(R.id.rl_long);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read from the labels rather than from the record, so changes made
                // through either picker are what get submitted.
                mensesDialog.dismiss();
                centerTime = tv_time.getText().toString();// 提交数据
                longTime = tv_long.getText().toString();
                // The duration is read back out of the "持续N天" label: the characters between the
                // two-character prefix and the trailing "天" are taken, so "持续5天" gives "5".
                longTime = longTime.substring(2, longTime.length() - 1);
                submitChange(mensesHistory);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesDialog.dismiss();
            }
        });
        // The date picker does not open immediately. The allowed range is fetched first, and the
        // picker appears only once the response arrives.
        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRange(mensesHistory);
            }
        });
        rl_long.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLongPop();
            }
        });

        mensesDialog.show();
    }

    /**
     * Sends the update as a GET whose query carries the patient id, the record id, centerTime as
     * yjstartDate and longTime as mensesduration, all concatenated directly into the URL.
     */
    private void submitChange(final MensesHistory mensesHistory) {
        GsonRequest request = new GsonRequest<Object>(Request.Method.GET,
                WebParams.UPDATE_SELECT_HISTORY_PHYSICAL + "patientid=" +
                        AppContext.getInstance().getUser_2().getPatientid()
                        + "&id=" + mensesHistory.getId()
                        + "&yjstartDate=" + centerTime
                        + "&mensesduration=" + longTime,
                new TypeToken<Object>() {
                }.getType(), null, null,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener runs first, then the calendar is moved. For a centerTime of
                        // the form yyyy-MM-dd, characters 0 to 3 give the year and characters 5 to
                        // 6 give the month as a 1-based number, which is passed on unchanged.
                        listener.submit();
                        int year = Integer.valueOf(centerTime.substring(0, 4));
                        int month = Integer.valueOf(centerTime.substring(5, 7));
                        calendarView.skipToMonth(year, month);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, UPDATE_SELECT_HISTORY_PHYSICAL);
    }

    /**
     * Asks the server for the date range allowed for this record's start. The response's bounds
     * are stored in the fields before showTimePop reads them.
     */
    private void getRange(final MensesHistory mensesHistory) {
        Map<String, String> map = new HashMap<String, String>();
        GsonRequest<ResponseEntity<Range>> request = new GsonRequest<ResponseEntity<Range>>(Request.Method.GET,
                WebParams.GET_SELECT_HISTORY_PHYSICAL + "patientid=" + AppContext.getInstance().getUser_2().getPatientid()
                        + "&id=" + mensesHistory.getId(),
                new TypeToken<ResponseEntity<Range>>() {
                }.getType(), null, null,
                new Response.Listener<ResponseEntity<Range>>() {
                    @Override
                    public void onResponse(ResponseEntity<Range> response) {
                        minDate = response.getContent().getMinDate();
                        maxDate = response.getContent().getMaxDate();
                        selectDate = response.getContent().getSelectDate();
                        showTimePop();
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppContext.getInstance().addRequest(request, GET_SELECT_HISTORY_PHYSICAL);
    }

    /**
     * Shows a date picker whose chosen date replaces the edit dialog's start-date label. The
     * choice is not submitted until the edit dialog itself is confirmed.
     */
    private void showTimePop() {
        final View contentView = View.inflate(context, R.layout.dialog_date, null);
        final Dialog mensesDateDialog = new Dialog(context);
        mensesDateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mensesDateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_animation);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mensesDateDialog.setContentView(contentView);

        final DatePicker mensesDatePicker = (DatePicker) contentView.findViewById(R.id.pop_date_picker);
        // The hidden calendar view and the date bounds are applied only when VersionUtil.gtHC()
        // returns true. Otherwise, the picker is shown without limits.
        if (VersionUtil.gtHC()) {
            mensesDatePicker.setCalendarViewShown(false);
            // With no maximum from the server, the current moment becomes the upper bound, so
            // future start dates cannot be picked.
            if (maxDate == null) {      //未返回最大日期时以当前日期为上限

                mensesDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
            } else {
                mensesDatePicker.setMaxDate(DateUtil.parseDate(maxDate).getTime());
            }
            if (minDate != null) {
                mensesDatePicker.setMinDate(DateUtil.parseDate(minDate).getTime());
            }
        }
        View confirmBtn = contentView.findViewById(R.id.pop_date_confirm);
        View cancelBtn = contentView.findViewById(R.id.pop_date_cancel);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are 0-based, hence the + 1. Month and day are zero-padded to
                // two digits. Example: year Y, month index 2 and day 7 produce "Y-03-07", the same
                // layout that the success callback parses by position.
                StringBuilder sb = new StringBuilder();
                sb.append(mensesDatePicker.getYear()).append("-");
                int month = mensesDatePicker.getMonth() + 1;
                if (month < 10) {
                    sb.append(0);
                }
                sb.append(month).append("-");
                int day = mensesDatePicker.getDayOfMonth();
                if (day < 10) {
                    sb.append(0);
                }
                sb.append(day);
                tv_time.setText(sb.toString());
                mensesDateDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesDateDialog.dismiss();
            }
        });
        mensesDateDialog.show();
    }

    /**
     * Shows a number picker for the period length. It starts at the user's stored duration, and
     * confirming writes the pick into the edit dialog's duration label.
     */
    public void showLongPop() {
        final View contentView = View.inflate(context, R.layout.dialog_menses_days, null);
        final Dialog mensesDialog = new Dialog(context);
        mensesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mensesDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_animation);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mensesDialog.setContentView(contentView);

        final NumberPicker mensesPicker = (NumberPicker) contentView.findViewById(R.id.init_menses_picker);
        TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
        title.setText("月经持续天数");
        View confirm = contentView.findViewById(R.id.init_menses_period_confirm);
        View cancel = contentView.findViewById(R.id.init_menses_period_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesDialog.dismiss();
                updateLong(mensesPicker.getValue());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesDialog.dismiss();
            }
        });
        // The upper bound of 9 keeps the duration to one digit.
        mensesPicker.setMaxValue(9);
        // The bounds are set before setValue, so the stored duration is applied against the 1 to 9
        // range.
        mensesPicker.setMinValue(1);
        mensesPicker.setValue(AppContext.getInstance().getUser_2().getMensesduration());
        mensesDialog.show();
    }
    /**
     * The label format must stay "持续N天", because confirming the edit dialog recovers N by trimming
     * two characters from the front and one from the end.
     */
    private void updateLong(int v){
        tv_long.setText("持续"+v+"天");
    }
    /**
     * Holds the three views of a history row so that binding a recycled row skips the findViewById
     * lookups.
     */
    class MensesHistoryHolder {
        ImageView mensesRecordDot;
        ImageView mensesRecordIndicator;
        TextView mensesRecordContent;
    }

    /**
     * Stored as the modify row's tag. getView fetches it on reuse but binds nothing through it.
     */
    class ModifyHolder {
        CalendarModifyInfoView calendarModifyInfoView;
    }
}
