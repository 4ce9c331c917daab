/*
 * Backs the home screen list with five fixed rows: a banner at position 0, a menstrual-calendar
 * card at 1, a grid of daily-record buttons at 2, a task counter at 3 and a daily tip at 4. The
 * caller supplies a List<Object> whose entry at each slot must have the type that row casts it to.
 * refresh swaps in a new list and pushes its Summary into the shared click listener. getView
 * inflates and tags a holder per row type, then binds the item on every call. Button taps either
 * open record screens or send Volley requests, and the sex toggle and the like/dislike boxes
 * change their views only when the server answers with status 0.
 */
package com.norrivo.app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.assist.EventsDirActivity;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordDoctorAdviceActivity;
import com.norrivo.app.activity.daily_record.DailyRecordRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTemperatureActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTestPaperActivity;
import com.norrivo.app.activity.daily_record.DailyRecordUltrasonicActivity;
import com.norrivo.app.activity.daily_record.DailyRecordWhiteActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.app.activity.daily_record.TestPaperAddActivity;
import com.norrivo.app.views.BannerView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BannerEntity;
import com.norrivo.entity.DailyRecordBean.SexRecordList;
import com.norrivo.entity.DailyTip;
import com.norrivo.entity.MakeLoveRecord;
import com.norrivo.entity.Summary;
import com.norrivo.entity.TestPaperRecord;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.jalbenia.commons.util.StringUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.MediaUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class : IndexAdapter
 * Desc  : 主页适配器
 */
public class IndexAdapter extends BaseAdapter {

    /** 数据 */
    private List<Object> data;
    /** Context */
    private Context context;
    /** 布局 */
    private LayoutInflater inflater;
    /** 日常记录点击事件 */
    DailyRecordClickListener clickListener;
    /** 图片加载 */
    private ImageLoader mImageLoader;
    /** 图片加载options */
    private DisplayImageOptions options;
    /**
     * Round placeholder options: my_icon stands in while loading, on failure and for empty URIs,
     * results go to the disk cache, and RoundedBitmapDisplayer(360) rounds corners with a
     * 360-pixel radius.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Variant that uses separate drawables for loading and for failure or empty URIs, and sets no
     * disk caching or displayer of its own.
     */
    private DisplayImageOptions attachementImageOptions;

    /**
     * Obtained from MediaUtil.getInstance with the adapter's context when the adapter is built.
     */
    private MediaUtil mediaUtil;

    /** View种类个数 */
    public final int VIEW_TYPE_COUNT = 7;
    /** banner view的type */
    public final int TYPE_BANNER = 0;
    /** calendar view的type */
    public final int TYPE_CALENDAR = 1;
    /** utils view的type，包括日常记录 */
    public final int TYPE_UTILS = 2;
    /** task view的type */
    public final int TYPE_TASK = 3;
    /** 每日一贴 */
    public final int TYPE_DAILY = 4;

    /**
     * Written on each calendar bind: true when position 1 holds a non-null physical-info string,
     * false when it holds null.
     */
    private boolean isInitial = false;

    /**
     * Order matters here: data is assigned before DailyRecordClickListener is built, because that
     * constructor reads getItem(2). A list with fewer than three entries makes List.get throw
     * IndexOutOfBoundsException, and a null list throws NullPointerException.
     */
    public IndexAdapter(Context context, List<Object> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        clickListener = new DailyRecordClickListener();

        // Daily tip image options: no memory cache, RGB_565 decoding (2 bytes per pixel instead of
        // the 4 of ARGB_8888) and EXACTLY scaling to the target view size.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.my_icon)
                .showImageOnFail(R.drawable.my_icon)
                .showImageOnLoading(R.drawable.my_icon)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();

        attachementImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_load_fail)
                .showImageOnFail(R.drawable.image_load_fail)
                .showImageOnLoading(R.drawable.image_loading)
                .build();
        mediaUtil = MediaUtil.getInstance(context);
    }

    @Override
    public int getCount() {
        // getItemViewType maps only positions 0 to 4 to row types, so the entry at each of those
        // slots must match the cast its row applies in getView.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because every row sits at a fixed slot.
        return position;
    }

    /**
     * Works in two passes. First it gets a holder, either by inflating a fresh layout and tagging
     * it when convertView is null, or by reading the tag of a recycled view. Then it binds the
     * item at position into that holder. Recycling relies on ListView handing back only a
     * convertView of the same view type, so the tag cast in the second switch matches the holder
     * class created in the first.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Only the holder that matches type is non-null after the next block; the others stay null
        // and are never touched.
        BannerHolder bannerHolder = null;
        CalendarHolder calendarHolder = null;
        UtilsHolder utilsHolder = null;
        TaskHolder taskHolder = null;
        DailyTipHolder dailyTipHolder = null;

        if (convertView == null) {
            switch (type) {
                case TYPE_BANNER:
                    convertView = inflater.inflate(R.layout.index_banner, parent, false);
                    bannerHolder = new BannerHolder();
                    // The BannerView is built in code and appended to the inflated index_banner
                    // root, which is cast to ViewGroup for this. It is created once per inflated
                    // row and reused when the row is recycled.
                    bannerHolder.bannerView = new BannerView(context, null);
                    ((ViewGroup) convertView).addView(bannerHolder.bannerView);
                    convertView.setTag(bannerHolder);
                    break;
                case TYPE_CALENDAR:
                    convertView = inflater.inflate(R.layout.index_calendar, parent, false);
                    calendarHolder = new CalendarHolder();
                    calendarHolder.indexFrameLayout = (FrameLayout) convertView.findViewById(R.id.initial_info);
                    calendarHolder.indexNoLayout = (LinearLayout) convertView.findViewById(R.id.initial_info_no);
                    calendarHolder.indexYesLayout = (LinearLayout) convertView
                            .findViewById(R.id.initial_info_yes);
                    calendarHolder.indexTodayUnView = (TextView) convertView
                            .findViewById(R.id.index_today_un);
                    calendarHolder.indexTodayView = (TextView) convertView
                            .findViewById(R.id.index_today);
                    calendarHolder.physicalInfoView = (TextView) convertView
                            .findViewById(R.id.physical_info_message);
                    convertView.setTag(calendarHolder);
                    break;
                case TYPE_UTILS:
                    convertView = inflater.inflate(R.layout.index_utils, parent, false);
                    utilsHolder = new UtilsHolder();
                    utilsHolder.menstruationBtn = (ImageButton) convertView
                            .findViewById(R.id.menstruation_btn);
                    utilsHolder.temperatureBtn = (ImageButton) convertView
                            .findViewById(R.id.temperature_btn);
                    utilsHolder.sexBtn = (ImageButton) convertView
                            .findViewById(R.id.sex_btn);
                    utilsHolder.ovulatoryBtn = (ImageButton) convertView
                            .findViewById(R.id.ovulatory_btn);
                    utilsHolder.b_ultrasonicBtn = (ImageButton) convertView
                            .findViewById(R.id.b_ultrasonic_btn);
                    utilsHolder.leukorrheaBtn = (ImageButton) convertView
                            .findViewById(R.id.leukorrhea_btn);
                    utilsHolder.physical_conditionBtn = (ImageButton) convertView
                            .findViewById(R.id.physical_condition_btn);
                    utilsHolder.doctor_adviceBtn = (ImageButton) convertView
                            .findViewById(R.id.doctor_advice_btn);
                    utilsHolder.treatment_recordsBtn = (ImageButton) convertView
                            .findViewById(R.id.treatment_btn);
                    // All nine buttons share the single clickListener, which tells them apart by
                    // view id. A new button needs both an id case in
                    // DailyRecordClickListener.onClick and a setOnClickListener call here.
                    utilsHolder.menstruationBtn.setOnClickListener(clickListener);
                    utilsHolder.temperatureBtn.setOnClickListener(clickListener);
                    utilsHolder.sexBtn.setOnClickListener(clickListener);
                    utilsHolder.ovulatoryBtn.setOnClickListener(clickListener);
                    utilsHolder.b_ultrasonicBtn.setOnClickListener(clickListener);
                    utilsHolder.leukorrheaBtn.setOnClickListener(clickListener);
                    utilsHolder.physical_conditionBtn.setOnClickListener(clickListener);
                    utilsHolder.doctor_adviceBtn.setOnClickListener(clickListener);
                    utilsHolder.treatment_recordsBtn.setOnClickListener(clickListener);
                    convertView.setTag(utilsHolder);
                    break;
                case TYPE_TASK:
                    convertView = inflater.inflate(R.layout.index_task, parent, false);
                    taskHolder = new TaskHolder();
                    taskHolder.taskCountView = (TextView) convertView.findViewById(R.id.task_count);
                    // Set once at inflation because it depends on no row data; the patient id is
                    // read at click time, so the current user is always used.
                    convertView.findViewById(R.id.ll_task).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TCAgent.onEvent(context, "home", "home_task");
                            // Example: with patient id 42 this yields WEB_TASK followed by
                            // ?userid=42, and the page opens under the title 任务.
                            String url = WebParams.WEB_TASK + "?userid=" + AppContext.getInstance().getUser_2().getPatientid();
                            SharedPreferenceHelper.getInstance().setUpdateIndex(true);
                            SharedPreferenceHelper.getInstance().setShareModule(1);
                            GeneralWebActivity.startThisActivity(context, "任务", url);
                        }
                    });
                    convertView.setTag(taskHolder);
                    break;
                case TYPE_DAILY:
                    convertView = inflater.inflate(R.layout.index_daily_tip, parent, false);
                    dailyTipHolder = new DailyTipHolder();
                    dailyTipHolder.dailyTipImageView =
                            (ImageView) convertView.findViewById(R.id.daily_tip_image);
                    dailyTipHolder.dailyTipTextView =
                            (TextView) convertView.findViewById(R.id.daily_tip_content);
                    dailyTipHolder.llIndexLike = (LinearLayout) convertView.findViewById(R.id.ll_index_like);
                    dailyTipHolder.llIndexUnlike = (LinearLayout) convertView.findViewById(R.id.ll_index_unlike);
                    dailyTipHolder.tvIndexLike = (TextView) convertView.findViewById(R.id.tv_index_like);
                    dailyTipHolder.tvIndexUnLike = (TextView) convertView.findViewById(R.id.tv_index_unlike);
                    convertView.setTag(dailyTipHolder);
                    break;
            }
        } else {
            // Recycled path: the tag set at inflation is cast back to the holder class for this
            // type.
            switch (type) {
                case TYPE_BANNER:
                    bannerHolder = (BannerHolder) convertView.getTag();
                    break;
                case TYPE_CALENDAR:
                    calendarHolder = (CalendarHolder) convertView.getTag();
                    break;
                case TYPE_UTILS:
                    utilsHolder = (UtilsHolder) convertView.getTag();
                    break;
                case TYPE_TASK:
                    taskHolder = (TaskHolder) convertView.getTag();
                    break;
                case TYPE_DAILY:
                    dailyTipHolder = (DailyTipHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs for fresh and recycled views alike. Every visible state (visibility,
        // selection, text) is therefore set explicitly on each call, so that values left by a
        // previous bind are overwritten.
        switch (type) {
            case TYPE_BANNER:
                // Unchecked cast: position 0 must hold a List<BannerEntity>. The banner is given
                // the list, started and set playing on every bind.
                final List<BannerEntity> bannerEntityList = (List<BannerEntity>) getItem(position);
                bannerHolder.bannerView.setUrllist(bannerEntityList);
                bannerHolder.bannerView.start(context);
                bannerHolder.bannerView.bannerStartPlay();
                break;
            case TYPE_CALENDAR:
                // Position 1 holds a String or null. Null means no initial information exists yet:
                // the no layout shows today's date and a tap opens InitialInfoActivity. Text shows
                // the yes layout with that text, and a tap opens CalendarActivity.
                final String physicalInfo = (String) getItem(position);
                if (physicalInfo == null) {
                    calendarHolder.indexNoLayout.setVisibility(View.VISIBLE);
                    calendarHolder.indexYesLayout.setVisibility(View.GONE);
                    calendarHolder.indexTodayUnView.setText(StringUtil.getToday());
                    isInitial = false;
                } else {
                    calendarHolder.indexNoLayout.setVisibility(View.GONE);
                    calendarHolder.indexYesLayout.setVisibility(View.VISIBLE);
                    calendarHolder.indexTodayView.setText(StringUtil.getToday());
                    calendarHolder.physicalInfoView.setText(physicalInfo);
                    isInitial = true;
                }
                // The listener is replaced on each bind so that it captures the current
                // physicalInfo rather than the value from when the view was first created.
                calendarHolder.indexFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (physicalInfo == null) {
                            Intent intent = new Intent(context, InitialInfoActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, CalendarActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            case TYPE_UTILS:
                // Each button's selected state mirrors whether today's Summary has that part: a
                // non-null temperature, ultrasonic, leukorrhea, daily or doctor-advice value, a
                // non-empty ovulation list, and for sex a record whose iscontracept is 0. The
                // menstruation and treatment buttons get no selected state here.
                Summary summary = (Summary) getItem(position);
                if (summary != null) {
                    if (summary.getTemperature() != null) {
                        utilsHolder.temperatureBtn.setSelected(true);
                    } else {
                        utilsHolder.temperatureBtn.setSelected(false);
                    }
                    MakeLoveRecord makeLoveRecord = summary.getSex();
                    if (makeLoveRecord != null) {
                        // Example: iscontracept 0 selects the sex button and 1 deselects it. A tap
                        // writes the opposite value, so a successful tap flips this state.
                        if (makeLoveRecord.getIscontracept() == 0) {
                            utilsHolder.sexBtn.setSelected(true);
                        } else {
                            utilsHolder.sexBtn.setSelected(false);
                        }
                    } else {
                        utilsHolder.sexBtn.setSelected(false);
                    }


                    List<TestPaperRecord> testPaperRecords = summary.getOvulatory();
                    if (testPaperRecords != null && testPaperRecords.size() > 0) {
                        utilsHolder.ovulatoryBtn.setSelected(true);
                    } else {
                        utilsHolder.ovulatoryBtn.setSelected(false);
                    }
                    if (summary.getBultrasonicinspection() != null) {
                        utilsHolder.b_ultrasonicBtn.setSelected(true);
                    } else {
                        utilsHolder.b_ultrasonicBtn.setSelected(false);
                    }
                    if (summary.getLeukorrhea() != null) {
                        utilsHolder.leukorrheaBtn.setSelected(true);
                    } else {
                        utilsHolder.leukorrheaBtn.setSelected(false);
                    }
                    if (summary.getDaily() != null) {
                        utilsHolder.physical_conditionBtn.setSelected(true);
                    } else {
                        utilsHolder.physical_conditionBtn.setSelected(false);
                    }
                    if (summary.getDoctoradvice() != null) {
                        utilsHolder.doctor_adviceBtn.setSelected(true);
                    } else {
                        utilsHolder.doctor_adviceBtn.setSelected(false);
                    }
                } else {
                    // A null Summary clears all seven state buttons, so a recycled row shows
                    // nothing recorded.
                    utilsHolder.temperatureBtn.setSelected(false);
                    utilsHolder.sexBtn.setSelected(false);
                    utilsHolder.ovulatoryBtn.setSelected(false);
                    utilsHolder.b_ultrasonicBtn.setSelected(false);
                    utilsHolder.leukorrheaBtn.setSelected(false);
                    utilsHolder.physical_conditionBtn.setSelected(false);
                    utilsHolder.doctor_adviceBtn.setSelected(false);
                }

                break;
            case TYPE_TASK:
                // Position 3 must hold an Integer; the cast unboxes it, so null there throws
                // NullPointerException. Example: 0 gives the no-new-task message and 3 gives
                // 您今天有3条新任务.
                int count = (int) getItem(position);
                if (count == 0) {
                    taskHolder.taskCountView.setText("您今天没有新任务");
                } else {
                    taskHolder.taskCountView.setText("您今天有" + count + "条新任务");
                }

                break;
            case TYPE_DAILY:
                // Position 4 holds a DailyTip or null; with null, the row keeps whatever it last
                // showed.
                final DailyTip dailyTip = (DailyTip) getItem(position);
                if (dailyTip != null) {
                    // The tip's picture path is appended to the server base URL and loaded with
                    // the options built in the constructor.
                    mImageLoader.displayImage(
                            WebParams.SERVER_URL + dailyTip.getPictureurl(),
                            dailyTipHolder.dailyTipImageView,
                            options
                    );
                    dailyTipHolder.dailyTipTextView.setText(dailyTip.getContent());
                    dailyTipHolder.tvIndexUnLike.setText(dailyTip.getCai() + "人踩");
                    dailyTipHolder.tvIndexLike.setText(dailyTip.getZan() + "人赞");
                    // The flag picks which box is highlighted: empty or null gives both boxes the
                    // grey stroke, "0" fills the like box, and any other value fills the unlike
                    // box.
                    if (TextUtils.isEmpty(dailyTip.getFlag())) {
                        dailyTipHolder.llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                        dailyTipHolder.llIndexLike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                    } else if (dailyTip.getFlag().equals("0")) {
                        dailyTipHolder.llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                        dailyTipHolder.llIndexLike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                    } else {
                        dailyTipHolder.llIndexUnlike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                    }


                    // dailyTipHolder is assigned more than once in this method, so it is not
                    // effectively final and cannot be captured directly. This final copy lets the
                    // listeners below hand the same views to zan and cai.
                    final DailyTipHolder finalDailyTipHolder = dailyTipHolder;
                    dailyTipHolder.llIndexLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zan(dailyTip.getId(), finalDailyTipHolder);
                        }
                    });
                    // The dislike request is attached to the count text view, while the like
                    // request is attached to its whole box.
                    dailyTipHolder.tvIndexUnLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cai(dailyTip.getId(), finalDailyTipHolder);
                        }
                    });
                }
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType, here 0 to 4, to be below this count.
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position alone decides the row type. Positions past 4 get -1, which equals
        // AdapterView.ITEM_VIEW_TYPE_IGNORE, a type that ListView does not recycle.
        int result;
        switch (position) {
            case 0:
                result = TYPE_BANNER;
                break;
            case 1:
                result = TYPE_CALENDAR;
                break;
            case 2:
                result = TYPE_UTILS;
                break;
            case 3:
                result = TYPE_TASK;
                break;
            case 4:
                result = TYPE_DAILY;
                break;
            default:
                result = -1;
        }
        return result;
    }

    /**
     * Replaces the whole list and redraws it. The click listener keeps its own Summary reference,
     * so it is updated from index 2 as well; without that, the record buttons would send the
     * previous Summary's values. The new list needs at least three entries, with a Summary or null
     * at index 2.
     */
    public void refresh(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
        clickListener.setSummary((Summary) data.get(2));
    }

    /** 日常记录Holder */
    class UtilsHolder {
        /**
         * Filled once when the utils row is inflated; all nine buttons share clickListener, which
         * dispatches on view id.
         */
        ImageButton menstruationBtn;
        ImageButton temperatureBtn;
        ImageButton sexBtn;
        ImageButton ovulatoryBtn;
        ImageButton b_ultrasonicBtn;
        ImageButton leukorrheaBtn;
        ImageButton physical_conditionBtn;
        ImageButton doctor_adviceBtn;
        ImageButton treatment_recordsBtn;
    }

    /** 月经日历Holder */
    class CalendarHolder {
        /**
         * Cached views of the calendar card; indexNoLayout and indexYesLayout are shown one at a
         * time, depending on whether physical info exists.
         */
        FrameLayout indexFrameLayout;
        LinearLayout indexNoLayout;
        LinearLayout indexYesLayout;
        TextView indexTodayUnView;
        TextView indexTodayView;
        TextView physicalInfoView;
    }

    /** banner Holder */
    class BannerHolder {
        /**
         * Points at the BannerView created in getView and appended to the row root.
         */
        BannerView bannerView;
    }

    /** task Holder */
    class TaskHolder {
        /**
         * Receives the task message, which is rewritten on every bind.
         */
        TextView taskCountView;
    }

    /** 每日一贴 Holder */
    class DailyTipHolder {
        /**
         * Like and dislike each have a box, whose background marks the user's choice, and a count
         * text. zan and cai rewrite both after a successful request.
         */
        ImageView dailyTipImageView;
        TextView dailyTipTextView;
        LinearLayout llIndexLike;
        LinearLayout llIndexUnlike;
        TextView tvIndexLike;
        TextView tvIndexUnLike;
    }

    /** 日常记录点击事件 */
    private class DailyRecordClickListener implements View.OnClickListener {
        /**
         * Today's Summary as the buttons see it. It is taken from position 2 at construction,
         * replaced by refresh, and may be null, which every branch of onClick checks before
         * reading it.
         */
        private Summary summary;

        public DailyRecordClickListener() {
            // Reads through the outer adapter, so the adapter's data field must already be set.
            summary = (Summary) getItem(2);
        }

        public Summary getSummary() {
            return summary;
        }

        public void setSummary(Summary summary) {
            this.summary = summary;
        }

        /**
         * Dispatches on the tapped view id, and each branch logs a TCAgent event. Record screens
         * receive today's date as selectedDate, a mode number from 1 for temperature to 6 for
         * doctor advice, a DailyRecordActivity code and, when a Summary is present, the existing
         * value.
         */
        @Override
        public void onClick(View v) {
            Intent intent = null;
            boolean state;
            MakeLoveRecord makeLoveRecord;
            switch (v.getId()) {
                case R.id.menstruation_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_menstruation");
                    // Reads position 1 at tap time instead of the cached Summary, choosing the
                    // same target as a tap on the calendar card.
                    String physicalInfo = (String) getItem(1);
                    if (physicalInfo == null) {
                        intent = new Intent(context, InitialInfoActivity.class);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, CalendarActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.temperature_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_animal heat");
                    intent = new Intent(context, DailyRecordTemperatureActivity.class);
                    intent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    intent.putExtra("mode", 1);
                    if (summary != null) {
                        intent.putExtra("value", summary.getTemperature());
                    }
                    intent.putExtra("code", DailyRecordActivity.TEMPERATURE);
                    context.startActivity(intent);
                    break;
                case R.id.sex_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_sleep");
                    // The current selection decides the new value: selected (iscontracept 0)
                    // writes 1, and unselected writes 0, so a successful request flips the button.
                    state = v.isSelected();
                    if (summary != null) {
                        makeLoveRecord = summary.getSex();
                        // With no record for today, a new one is built from the patient id, the
                        // current time twice, today's date twice, the new iscontracept value and
                        // 0. An existing record only gets a new update time and iscontracept
                        // value.
                        if (makeLoveRecord == null) {
                            makeLoveRecord = new MakeLoveRecord(
                                    AppContext.getInstance().getUser_2().getPatientid() + "",
                                    DateUtil.formatFullDate(new Date()),
                                    DateUtil.formatFullDate(new Date()),
                                    DateUtil.formatDate(new Date()),
                                    DateUtil.formatDate(new Date()),
                                    !state ? 0 : 1,
                                    0
                            );
                        } else {
                            makeLoveRecord.setUpdatetime(DateUtil.formatFullDate(new Date()));
                            makeLoveRecord.setIscontracept(!state ? 0 : 1);
                        }
                    } else {
                        makeLoveRecord = new MakeLoveRecord(
                                AppContext.getInstance().getUser_2().getPatientid() + "",
                                DateUtil.formatFullDate(new Date()),
                                DateUtil.formatFullDate(new Date()),
                                DateUtil.formatDate(new Date()),
                                DateUtil.formatDate(new Date()),
                                !state ? 0 : 1,
                                0
                        );
                    }
                    // The record is serialized with Gson as the request body. Its uuid decides
                    // between create and update in updateSexData, and the record and summary are
                    // passed on so the response handler can store the result.
                    updateSexData(new Gson().toJson(makeLoveRecord), makeLoveRecord.getUuid(), v, summary, makeLoveRecord);
                    break;
                case R.id.ovulatory_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_ovulate");
                    List<TestPaperRecord> testPaperRecordList = new ArrayList<>();
                    if (summary != null) {
                        testPaperRecordList = summary.getOvulatory();
                    }
                    // A null or empty ovulation list opens the add screen. Otherwise the list
                    // screen receives the list as a Serializable extra, so the list object must
                    // implement Serializable, as ArrayList does, or the cast throws
                    // ClassCastException.
                    if (testPaperRecordList == null || testPaperRecordList.size() == 0) {
                        // 添加页面
                        intent = new Intent(context, TestPaperAddActivity.class);
                    } else {
                        // 列表页面
                        intent = new Intent(context, DailyRecordTestPaperActivity.class);
                        intent.putExtra("value", (Serializable) testPaperRecordList);
                    }
                    intent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    intent.putExtra("mode", 2);
                    intent.putExtra("code", DailyRecordActivity.OVULATORY);
                    context.startActivity(intent);
                    break;
                case R.id.b_ultrasonic_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_type-B ultrasonic");
                    intent = new Intent(context, DailyRecordUltrasonicActivity.class);
                    intent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    if (summary != null && summary.getBultrasonicinspection() != null) {
                        intent.putExtra("value", summary.getBultrasonicinspection());
                    }
                    intent.putExtra("mode", 3);
                    intent.putExtra("code", DailyRecordActivity.ULTRASONIC);
                    context.startActivity(intent);
                    break;
                case R.id.leukorrhea_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_whites");
                    intent = new Intent(context, DailyRecordWhiteActivity.class);
                    intent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    if (summary != null) {
                        intent.putExtra("value", summary.getLeukorrhea());
                    }
                    intent.putExtra("mode", 4);
                    intent.putExtra("code", DailyRecordActivity.WHITE);
                    context.startActivity(intent);
                    break;
                case R.id.physical_condition_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_physical condition");
                    intent = new Intent(context, DailyRecordRecordActivity.class);
                    intent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    if (summary != null) {
                        intent.putExtra("value", summary.getDaily());
                    }
                    intent.putExtra("mode", 5);
                    intent.putExtra("code", DailyRecordActivity.DAILY);
                    context.startActivity(intent);
                    break;
                case R.id.doctor_advice_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_prescription drug");
                    intent = new Intent(context, DailyRecordDoctorAdviceActivity.class);
                    intent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    intent.putExtra("mode", 6);
                    intent.putExtra("code", DailyRecordActivity.DOCTOR_ADVICE);
                    if (summary != null) {
                        intent.putExtra("value", summary.getDoctoradvice());
                    }
                    context.startActivity(intent);
                    break;
                // Opens the events screen with no extras; this button has no selected state.
                case R.id.treatment_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_diagnosis and treat");
                    intent = new Intent(context, EventsDirActivity.class);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 提交同房记录，uuid为空时新增，否则更新
     */
    public void updateSexData(String data, String uuid, final View view, final Summary summary,
                              final MakeLoveRecord makeLoveRecord) {
        // Without a network, NetUtil shows its message and the method returns before any dialog
        // appears.
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        // The loading dialog needs an Activity, so the adapter's context must be one or this cast
        // throws ClassCastException. The dialog is dismissed in both the success and error
        // listeners.
        final Dialog dialog = AlertDialogUtil.getInstance((Activity) context).loadingDialog();
        dialog.show();
        String url;
        // Example: uuid "ab12" gives DAILY_RECORD_DATA + /sex/uuid=ab12, sent with PUT; a null
        // uuid gives DAILY_RECORD_DATA + /sex, sent with POST.
        if (uuid != null) {
            url = WebParams.DAILY_RECORD_DATA + "/sex/uuid=" + uuid;
        } else {
            url = WebParams.DAILY_RECORD_DATA + "/sex";
        }
        Log.d("--url--", url);
        // Captured before sending, so the response handler flips and reports from the state at the
        // time of the tap.
        final boolean state = view.isSelected();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    uuid == null ? Request.Method.POST : Request.Method.PUT,
                    url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            dialog.dismiss();
                            if (response != null) {
                                try {
                                    int status = response.getInt("status");
                                    if (status == 0) {  // status==0为成功
                                        // Only a create returns a new uuid. Storing it in the
                                        // record means the next toggle sends PUT for the same
                                        // record.
                                        if (uuid == null) {
                                            JSONObject content = response.getJSONObject("content");
                                            makeLoveRecord.setUuid(content.getString("uuid"));
                                        }
                                        // The record goes into both the listener's Summary and the
                                        // adapter's item at position 2, so later taps and the next
                                        // bind of the utils row agree with the new state.
                                        summary.setSex(makeLoveRecord);
                                        Summary item = (Summary) getItem(2);
                                        item.setSex(makeLoveRecord);
                                        view.setSelected(!state);
                                        // state is the selection before the tap: false means a
                                        // record was just marked and shows 记录同房, true shows 取消同房.
                                        if (state == false) {
                                            ToastHelper.show(context, "记录同房");
                                        } else {
                                            ToastHelper.show(context, "取消同房");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport errors only close the dialog; the button keeps its old
                            // state.
                            dialog.dismiss();
                        }
                    }
            ) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    // Declares that the body is JSON in UTF-8 and that JSON is expected back.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // The request is handed to AppContext.addRequest together with the url.
            AppContext.getInstance().addRequest(jsObjRequest, url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches sex records for the given date with a GET whose query carries the patient id and
     * recorddate. On status 0 with a non-empty list, it takes the first record into a local
     * variable.
     */
    private void getIsMakeLove(String recorddate) {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        final Dialog dialog = AlertDialogUtil.getInstance((Activity) context).loadingDialog();
        dialog.show();
        String url = WebParams.DAILY_RECORD_DATA + "/sex"
                + "?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                + "$recorddate=" + recorddate;
        GsonRequest<ResponseEntity<SexRecordList>> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                new TypeToken<ResponseEntity<SexRecordList>>() {
                }.getType(),
                null,
                null,
                new Response.Listener<ResponseEntity<SexRecordList>>() {
                    @Override
                    public void onResponse(ResponseEntity<SexRecordList> responseEntity) {
                        if (responseEntity != null) {
                            if (responseEntity.getStatus() == 0) {
                                SexRecordList content = responseEntity.getContent();
                                List<MakeLoveRecord> makeLoveRecordList = content.getList();
                                if (makeLoveRecordList != null && makeLoveRecordList.size() > 0) {
                                    MakeLoveRecord makeLoveRecord = makeLoveRecordList.get(0);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        );
        AppContext.getInstance().addRequest(gsonRequest, url);
    }

    /**
     * 点踩
     */
    public void cai(int id, final DailyTipHolder dailyTipHolder) {
        // Sends the patient id and the tip id as form parameters in a POST to DAILY_TIP_CAI.
        Map<String, String> params = new HashMap<>();
        params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        params.put("id", id + "");
        GsonRequest<ResponseEntity<DailyTip>> request = new GsonRequest<>(
                com.android.volley.Request.Method.POST,
                WebParams.DAILY_TIP_CAI,
                new TypeToken<ResponseEntity<DailyTip>>() {
                }.getType(),
                null,
                params,
                new Response.Listener<ResponseEntity<DailyTip>>() {
                    @Override
                    public void onResponse(ResponseEntity<DailyTip> dailyTipResponseEntity) {
                        // On status 0, the returned tip's counts replace both texts; the dislike
                        // box takes the filled background and the like box returns to the grey
                        // stroke. Any other status shows the server's errmsg, and a Volley error
                        // changes nothing.
                        if (dailyTipResponseEntity != null && dailyTipResponseEntity.getStatus() == 0) {
                            dailyTipHolder.tvIndexUnLike.setText(dailyTipResponseEntity.getContent().getCai() + "人踩");
                            dailyTipHolder.tvIndexLike.setText(dailyTipResponseEntity.getContent().getZan() + "人赞");
                            dailyTipHolder.llIndexLike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                            dailyTipHolder.llIndexUnlike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                        } else if (dailyTipResponseEntity != null) {
                            ToastHelper.show(context, dailyTipResponseEntity.getErrmsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );
        AppContext.getInstance().addRequest(request, "cai");
    }

    /**
     * 点赞
     */
    public void zan(int id, final DailyTipHolder dailyTipHolder) {
        // Unlike cai, this logs a home_seeTips TCAgent event before sending.
        TCAgent.onEvent(context, "home", "home_seeTips");

        // Same form parameters as cai, sent to DAILY_TIP_ZAN.
        Map<String, String> params = new HashMap<>();
        params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        params.put("id", id + "");
        GsonRequest<ResponseEntity<DailyTip>> request = new GsonRequest<>(
                com.android.volley.Request.Method.POST,
                WebParams.DAILY_TIP_ZAN,
                new TypeToken<ResponseEntity<DailyTip>>() {
                }.getType(),
                null,
                params,
                new Response.Listener<ResponseEntity<DailyTip>>() {
                    @Override
                    public void onResponse(ResponseEntity<DailyTip> dailyTipResponseEntity) {
                        // Mirror of cai's handler: on status 0 both counts are refreshed, the like
                        // box is filled and the dislike box reset; otherwise the server's errmsg
                        // is shown.
                        if (dailyTipResponseEntity != null && dailyTipResponseEntity.getStatus() == 0) {
                            dailyTipHolder.tvIndexUnLike.setText(dailyTipResponseEntity.getContent().getCai() + "人踩");
                            dailyTipHolder.tvIndexLike.setText(dailyTipResponseEntity.getContent().getZan() + "人赞");
                            dailyTipHolder.llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                            dailyTipHolder.llIndexLike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                        } else if (dailyTipResponseEntity != null) {
                            ToastHelper.show(context, dailyTipResponseEntity.getErrmsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );
        AppContext.getInstance().addRequest(request, "zan");
    }
}
