/*
 * Shows one month as a 42-cell calendar grid inside an Android fragment, marks days from cycle
 * records (yj and pl ranges plus a single plDate) and from recorded sex dates, and lets the user
 * pick a day. setData reads two local ORMLite tables into per-record SparseArrays and a
 * date-string map, and getDate then builds CustomDate cells for the current year and month fields
 * before the adapter redraws. Changing month with the buttons, a swipe or skipToMonth clears the
 * grid, fetches that month's records from the server and rebuilds it. updateCalendar and onResume
 * first replace the local tables with server data and then rebuild the grid.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.DailyRecordBean.SexRecordList;
import com.norrivo.entity.MakeLoveRecord;
import com.norrivo.entity.social.PhysicalInfo;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;
import com.garvinia.widget.GirdViewWithoutScroll;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the grid, keeps the shown year and month, and reports day taps to a selectDateListener; it
 * also acts as the UpdateDataListener that CalendarModifyInfoView calls.
 */
public class CalendarView extends Fragment implements CalendarModifyInfoView.UpdateDataListener, View.OnClickListener {

    public static String TAG = "CalendarFragment";
    /**
     * year and month follow java.util.Calendar: month runs from 0 (January) to 11 (December).
     */
    private int year, month;
    /**
     * Cached by getDate: thisMonthDays is the length of the shown month and preDays the number of
     * blank leading cells before day 1.
     */
    int thisMonthDays;
    int preDays;
    /**
     * Fixed grid size of six rows of seven cells; getDate pads the month with trailing cells until
     * the list holds exactly this many.
     */
    int count = 42;
    private View rootView;
    private DatabaseHelper databaseHelper;
    private Dao<PhysicalInfo, Integer> dao;
    private Dao<MakeLoveRecord, Integer> makeLoveRecordIntegerDao;
    private PhysicalInfo physicalInfo;
    private List<Date> sexDate;
    /**
     * Backing list shared with calendarAdapter; the adapter was built on this same instance, so it
     * must be cleared and refilled in place, never reassigned after init.
     */
    private List<CustomDate>  customDateList;
    private GirdViewWithoutScroll calendarView;
    private CalendarAdapter calendarAdapter;
    selectDateListener listener = null;
    private AdLoadingDialog progressDialog;
    /**
     * Index in customDateList of the highlighted cell, so the tap handler can unset it before
     * selecting another.
     */
    private int selectedPos;
    /**
     * Request tags: the first two are cancelled through AppContext's queue, and the third through
     * this fragment's own requestQueue.
     */
    private static final String GET_CALENDAR = "get_calendar";
    private static final String GET_CALENDAR_BY_DATE = "get_calendar_by_date";
    private static final String GET_MAKE_LOVE_RECORD = "make_love_record";

    float lastX = 0.0f;
    float currX = 0.0f;

    /**
     * Used only for the sex-record request; the calendar requests go through AppContext.
     */
    private RequestQueue requestQueue;

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static CalendarView newInstance() {
        CalendarView fragment = new CalendarView();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, but init and the data load below
        // still run each time.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_calander, null);
        }
        // Must run before setData and getDate: it creates customDateList, the adapter, dateView
        // and requestQueue, all of which those methods use.
        init();
        databaseHelper = DatabaseHelper.getInstance(getActivity());
        try {
            dao = databaseHelper.getDao(PhysicalInfo.class);
            makeLoveRecordIntegerDao = databaseHelper.getDao(MakeLoveRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Starts on the month returned by CalendarUtil.getCalendar(); the year and month fields
        // are read by every later rebuild.
        year = CalendarUtil.getCalendar().get(Calendar.YEAR);
        month = CalendarUtil.getCalendar().get(Calendar.MONTH);
        // setData must come first because getDate reads physicalInfo and the SparseArrays it
        // fills.
        setData();
        getDate();
        return rootView;
    }

    /**
     * Runs on every resume, so the sex records are refreshed from the server each time the
     * fragment returns to the screen.
     */
    @Override
    public void onResume(){
        super.onResume();
        getMakeLoveRecord();
    }

    /**
     * Drops any request still in flight so its callback does not touch the grid after the fragment
     * stops.
     */
    @Override
    public void onStop(){
        super.onStop();
        AppContext.getInstance().cancelRequest(GET_CALENDAR_BY_DATE);
        AppContext.getInstance().cancelRequest(GET_CALENDAR);
        requestQueue.cancelAll(GET_MAKE_LOVE_RECORD);
    }

    /**
     * Wires the grid, tap selection, swipe handling and the previous/next buttons, and sets the
     * header to today's year and month.
     */
    private void init() {
        calendarView = (GirdViewWithoutScroll) rootView.findViewById(R.id.calendar);
        customDateList = new ArrayList<>();
        calendarAdapter = new CalendarAdapter(getActivity(), customDateList, R.layout.item_calendar);
        calendarView.setAdapter(calendarAdapter);

        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // only days of the shown month (tag 0) can be selected
                if (i < customDateList.size() && customDateList.get(i).getTag() == 0) {
                    // Clears the old highlight before setting the new one, so at most one cell is
                    // marked selected.
                    CustomDate tmp=customDateList.get(selectedPos);
                    tmp.setIsSelected(false);
                    customDateList.set(selectedPos,tmp);
                    CustomDate customDate = customDateList.get(i);
                    customDate.setIsSelected(true);
                    selectedPos=i;
                    calendarAdapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.callbackSelectDate(customDate);
                    }
                }
            }
        });

        // Swipes are read from the grid's raw touch events; a fast horizontal fling changes the
        // month.
        calendarView.setOnTouchListener(new MyGestureListener(getActivity()));

        rootView.findViewById(R.id.calendar_pre).setOnClickListener(this);
        rootView.findViewById(R.id.calendar_next).setOnClickListener(this);
        dateView = (TextView) rootView.findViewById(R.id.calendar_date);
        // The header is built from characters 0–3 and 5–6 of DateUtil.formatDate's output,
        // followed by the Chinese markers for year and month.
        dateView.setText(DateUtil.formatDate(new Date()).substring(0, 4)+"年"+DateUtil.formatDate(new Date()).substring(5,7)+"月");

        // Created once and reused on later init calls.
        if(requestQueue==null) {
            requestQueue=Volley.newRequestQueue(getActivity());
        }
    }

    /**
     * Header label showing the displayed year and month; it is rewritten after each month fetch
     * succeeds.
     */
    private TextView dateView;



    /**
     * get dates and store them in list
     */
    private void getDate() {
        // Day of month taken from CalendarUtil's calendar; the cell with this day number is
        // pre-selected in whatever month is shown.
        int day = CalendarUtil.getCalendar().get(Calendar.DATE);
        thisMonthDays = CalendarUtil.getDaysByMonth(year, month);
        Log.d("month, days", month + "," + thisMonthDays);
        preDays = CalendarUtil.getPreDays(year, month);
        // Trailing padding that fills the grid to 42 cells, e.g. preDays 3 and a 30-day month give
        // 42 − 30 − 3 = 9 trailing cells.
        int nextDays = count - thisMonthDays - preDays;

        // Leading blanks carry tag −1 and trailing blanks tag 1; neither has a date, and the tap
        // handler ignores both.
        for (int i = 0; i < preDays; i++) {
            CustomDate customDate = new CustomDate();
            customDate.setTag(-1);
            customDateList.add(customDate);
        }

        for (int i = 1; i <= thisMonthDays; i++) {
            CustomDate customDate = new CustomDate();
            customDate.setTag(0);
            customDate.setTime(i);
            Calendar c = Calendar.getInstance();
            // The cell date is midnight local time of that day, and it is compared below against
            // the parsed record dates.
            c.set(year, month, i, 0, 0, 0);
            customDate.setDate(c.getTime());
            // Marking happens only when at least one PhysicalInfo was loaded; with none, even the
            // sex-date map check below is skipped.
            if(physicalInfo!=null){
                for (int p = 0; p < plStartDate.size(); p++) {
                    // A day counts as inside a range if it lies strictly between start and end, or
                    // if its formatted string equals the end date, so the last day is always
                    // included.
                    if (customDate.getDate().after(plStartDate.get(p)) && customDate.getDate().before(plEndDate.get(p))
                            || DateUtil.formatDate(customDate.getDate()).equals(DateUtil.formatDate(plEndDate.get(p)))) {
                        customDate.setIsPLPeriod(true);
                    }

                    if (customDate.getDate().after(yjStartDate.get(p)) && customDate.getDate().before(yjEndDate.get(p))
                            ||  DateUtil.formatDate(customDate.getDate()).equals(DateUtil.formatDate(yjEndDate.get(p)))) {
                        customDate.setIsYJ(true);
                    }
                    if (DateUtil.formatDate(customDate.getDate()).equals(DateUtil.formatDate(plDate.get(p)))) {
                        customDate.setIsPLDate(true);
                    }

                    // Keys are formatted date strings, so the match is by calendar day and ignores
                    // the time of day.
                    if (map.containsKey(DateUtil.formatDate(customDate.getDate()))){
                        customDate.setIsSex(true);
                    }
                }
            }

            // Worked example: preDays 3 and day 15 give selectedPos 3 + 15 − 1 = 17, the 18th
            // cell.
            if (i == day) {
                customDate.setIsSelected(true);
                selectedPos=preDays+day-1;
            } else {
                customDate.setIsSelected(false);
            }
            customDateList.add(customDate);
        }

        for (int i = 0; i < nextDays; i++) {
            CustomDate customDate = new CustomDate();
            customDate.setTag(1);
            customDateList.add(customDate);
        }
        // getDate is also the last step of a month fetch, so it closes the loading dialog shown by
        // getCalendarByDate.
        if (progressDialog!=null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Steps back one month and wraps January (0) to December (11) of the previous year.
     */
    private void getLastMonth() {
        if (month >= 1) {
            month--;
        } else {
            month = 11;
            year--;
        }
    }

    /**
     * Steps forward one month and wraps December (11) to January (0) of the next year.
     */
    private void getNextMonth() {
        if (month < 11) {
            month++;
        } else {
            month = 0;
            year++;
        }
    }

    public void setListener(selectDateListener listener) {
        this.listener = listener;
    }

    /**
     * Called when record data is edited elsewhere; it reloads the full record set from the server.
     */
    @Override
    public void updateCalendar() {
        getCurData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_pre:
                clickLast();
                break;
            case R.id.calendar_next:
                clickNext();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the grid, then requests records from the 1st to the last day of the new month; the
     * grid is rebuilt only when the response arrives.
     */
    private void clickLast() {
        getLastMonth();
        customDateList.clear();
        int thisWeekDays = CalendarUtil.getDaysByMonth(year, month);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,1);
        String startMonth=DateUtil.formatDate(calendar.getTime());
        // Reusing the same Calendar with day set to the month length yields the last day, e.g. 28
        // for a non-leap February.
        calendar.set(year,month,thisWeekDays);
        String endMonth=DateUtil.formatDate(calendar.getTime());
        getCalendarByDate(startMonth,endMonth);
    }

    /**
     * skipmonth is 1-based: passing 3 sets month to 2, which is March in java.util.Calendar.
     */
    public void skipToMonth(int skipyear,int skipmonth){
        year=skipyear;
        month=skipmonth-1;
        customDateList.clear();
        int thisWeekDays = CalendarUtil.getDaysByMonth(year, month);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,1);
        String startMonth=DateUtil.formatDate(calendar.getTime());
        calendar.set(year,month,thisWeekDays);
        String endMonth=DateUtil.formatDate(calendar.getTime());
        getCalendarByDate(startMonth,endMonth);
    }

    /**
     * Mirrors clickLast after moving forward one month.
     */
    private void clickNext() {
        getNextMonth();
        customDateList.clear();
        int thisWeekDays = CalendarUtil.getDaysByMonth(year, month);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,1);
        String startMonth=DateUtil.formatDate(calendar.getTime());
        calendar.set(year,month,thisWeekDays);
        String endMonth=DateUtil.formatDate(calendar.getTime());
        getCalendarByDate(startMonth,endMonth);
    }

    /**
     * Indexed by the record's position in its source list; getDate walks them together by that
     * index, so all five must be filled for the same indices.
     */
    private SparseArray<Date> yjStartDate, yjEndDate, plEndDate, plStartDate, plDate;
    /**
     * Set of formatted sex-record dates; the Integer values are always 0 and only the keys are
     * read.
     */
    private Map<String, Integer> map = new HashMap<>();

    /**
     * Rebuilds all marking data from the local database; a failed query is only logged and leaves
     * the matching list empty.
     */
    private void setData() {
        List<MakeLoveRecord> list = new ArrayList<>();
        List<PhysicalInfo> physicalInfos = new ArrayList<>();
        try {
            physicalInfos = dao.queryForAll();
            list = makeLoveRecordIntegerDao.queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        yjStartDate = new SparseArray<>();
        yjEndDate = new SparseArray<>();
        plEndDate = new SparseArray<>();
        plStartDate = new SparseArray<>();
        plDate = new SparseArray<>();
        // Clearing first keeps dates from a previous load from surviving a refresh.
        map.clear();

        // After this loop, physicalInfo holds the last record, and getDate uses it only as a
        // non-null check.
        if (physicalInfos != null) {
            for (int i = 0; i < physicalInfos.size(); i++) {
                physicalInfo = physicalInfos.get(i);
                yjStartDate.put(i, DateUtil.parseDate(physicalInfo.getYjstarttime()));
                yjEndDate.put(i, DateUtil.parseDate(physicalInfo.getYjendtime()));

                plStartDate.put(i, DateUtil.parseDate(physicalInfo.getPlstarttime()));
                plEndDate.put(i, DateUtil.parseDate(physicalInfo.getPlendtime()));
                plDate.put(i, DateUtil.parseDate(physicalInfo.getOvulatorydate()));

                // The record map is filled inside the outer loop, so it stays empty when no
                // PhysicalInfo rows exist.
                for (int k = 0; k < list.size(); k++) {
                    map.put(list.get(k).getRecordtime(), 0);
                }
            }
        }
    }

    /**
     * Fetches one month's records from the server and rebuilds the grid from them; these records
     * are not stored locally, unlike those from getCurData.
     */
    private void getCalendarByDate(String startDate,String endDate){
        // One dialog is created lazily and reused for every month fetch.
        if(progressDialog==null) {
            progressDialog = new AdLoadingDialog(getActivity());
            progressDialog.setMessage("数据加载中...");
        }
        progressDialog.show();
        GsonRequest<ResponseEntityList<PhysicalInfo>> gsonRequest = new GsonRequest<ResponseEntityList<PhysicalInfo>>(
                Request.Method.GET,
                WebParams.GET_CALENDAR_BY_DATE + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid() +
                "&monthstart=" + startDate + "&monthend="+endDate,
                new TypeToken<ResponseEntityList<PhysicalInfo>>() {
                }.getType(),
                null,
                null,
                new Response.Listener<ResponseEntityList<PhysicalInfo>>() {
                    @Override
                    public void onResponse(ResponseEntityList<PhysicalInfo> response) {
                        // getDate dismisses the dialog again on success, which is harmless after
                        // this call.
                        progressDialog.dismiss();
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                List<MakeLoveRecord> list = new ArrayList<>();
                                // The sex-record map is cleared here and refilled from the local
                                // database.
                                map.clear();
                                try {
                                    list = makeLoveRecordIntegerDao.queryBuilder().query();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // Sex dates still come from the local table, so they reflect the
                                // last getMakeLoveRecord sync.
                                for (int k = 0; k < list.size(); k++) {
                                    map.put(list.get(k).getRecordtime(), 0);
                                }
                                yjStartDate = new SparseArray<>();
                                yjEndDate = new SparseArray<>();
                                plEndDate = new SparseArray<>();
                                plStartDate = new SparseArray<>();
                                plDate = new SparseArray<>();

                                // Null entries leave their index unset in all five arrays.
                                for (int i=0;i<response.getContent().size();i++){
                                    physicalInfo = response.getContent().get(i);
                                    if (physicalInfo != null) {
                                        yjStartDate.put(i, DateUtil.parseDate(physicalInfo.getYjstarttime()));
                                        yjEndDate.put(i, DateUtil.parseDate(physicalInfo.getYjendtime()));
                                        plStartDate.put(i, DateUtil.parseDate(physicalInfo.getPlstarttime()));
                                        plEndDate.put(i, DateUtil.parseDate(physicalInfo.getPlendtime()));
                                        plDate.put(i, DateUtil.parseDate(physicalInfo.getOvulatorydate()));
                                    }
                                }
                                // customDateList was already cleared by the caller, so this
                                // appends a fresh 42 cells.
                                getDate();
                                // Cell 10 is used as a sample in-month date to build the header;
                                // its month is forced to the shown month before formatting.
                                CustomDate customDate = customDateList.get(10);
                                customDate.getDate().setMonth(month);
                                dateView.setText(DateUtil.formatDate(customDate.getDate()).substring(0, 4) + "年" + DateUtil.formatDate(customDate.getDate()).substring(5, 7) + "月");
                                calendarAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (error != null && error.getMessage() != null) {
                    Log.e("AidingDebug", error.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_Calendar");
                }
            }
        }
        );
        // Tagged so onStop can cancel it through AppContext.
        AppContext.getInstance().addRequest(gsonRequest, GET_CALENDAR_BY_DATE);
    }

    /**
     * Replaces every local PhysicalInfo row with the server's full list and rebuilds the grid;
     * with no network it shows a toast and changes nothing.
     */
    private void getCurData(){
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
        } else {
            // A local dialog, separate from the field used by month fetches, so the callbacks
            // below dismiss this one.
            final AdLoadingDialog progressDialog = new AdLoadingDialog(getActivity());
            progressDialog.setMessage("加载中...");
            progressDialog.show();
            GsonRequest<ResponseEntityList<PhysicalInfo>> gsonRequest = new GsonRequest<ResponseEntityList<PhysicalInfo>>(
                    Request.Method.GET,
                    WebParams.GET_CLANDER + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntityList<PhysicalInfo>>() {
                    }.getType(),
                    null,
                    null,
                    new Response.Listener<ResponseEntityList<PhysicalInfo>>() {
                        @Override
                        public void onResponse(ResponseEntityList<PhysicalInfo> response) {
                            progressDialog.dismiss();
                            if (response != null && response.getStatus() == 0) {
                                try {
                                    Dao<PhysicalInfo, Integer> dao2 = databaseHelper.getDao(PhysicalInfo.class);
                                    // The table is cleared only when it holds rows; either way the
                                    // response rows are then inserted.
                                    if (!dao2.queryForAll().isEmpty()) {
                                        databaseHelper.clearData(PhysicalInfo.class);
                                    }
                                    for (int i=0;i<response.getContent().size();i++) {
                                        PhysicalInfo bean = response.getContent().get(i);
                                        dao2.create(bean);
                                    }
                                    // The grid is rebuilt for the month that is already shown,
                                    // from the newly stored data.
                                    customDateList.clear();
                                    setData();
                                    getDate();
                                    calendarAdapter.notifyDataSetChanged();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A null response or a non-zero status shows a failure toast, and
                                // the old data stays.
                                ToastHelper.show(getActivity(), "刷新日历失败");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    if (error != null && error.getMessage() != null) {
                        Log.e("AidingDebug", error.getMessage());
                    } else {
                        Log.e("AidingDebug", "network_error_calendar");
                    }
                }
            }
            );
            AppContext.getInstance().addRequest(gsonRequest, GET_CALENDAR);
        }
    }

    /**
     * Syncs up to 100 sex records, starting at offset 0, from the server into the local table and
     * rebuilds the grid; errors are ignored silently.
     */
    private void getMakeLoveRecord() {
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
        } else {
            GsonRequest<ResponseEntity<SexRecordList>> request = new GsonRequest<ResponseEntity<SexRecordList>>(
                    Request.Method.GET,
                    WebParams.DAILY_RECORD_DATA + "/sex" + "?userid=" + AppContext.getInstance().getUser_2().getPatientid() + "&offset=0&limit=100",
                    new TypeToken<ResponseEntity<SexRecordList>>() {
                    }.getType(),
                    null,
                    null,
                    new Response.Listener<ResponseEntity<SexRecordList>>() {
                        @Override
                        public void onResponse(ResponseEntity<SexRecordList> response) {
                            if (response != null) {
                                if (response.getStatus() == 0) {
                                    try {
                                        Dao<MakeLoveRecord, Integer> dao = databaseHelper.getDao(MakeLoveRecord.class);
                                        // The table is emptied before inserting, so the local
                                        // table ends up holding just the records kept below.
                                        databaseHelper.clearData(MakeLoveRecord.class);
                                        List<MakeLoveRecord> list = response.getContent().getList();
                                        for (int i = 0; i < list.size(); i++) {
                                            // Only records whose getIscontracept() is 0 are
                                            // stored, so only those days are marked.
                                            if (list.get(i).getIscontracept() == 0) {
                                                dao.create(list.get(i));
                                            }
                                        }
                                        customDateList.clear();
                                        setData();
                                        getDate();
                                        calendarAdapter.notifyDataSetChanged();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }
            );
            // Tag used by onStop to cancel this request on requestQueue.
            request.setTag(GET_MAKE_LOVE_RECORD);
            requestQueue.add(request);
        }
    }

    /**
     * Receives the CustomDate of the tapped cell, for in-month days only.
     */
    public interface selectDateListener {
        void callbackSelectDate(CustomDate customDate);
    }

    /**
     * Serves as both the grid's touch listener and its gesture callback: onTouch feeds events into
     * a GestureDetector, which calls onFling.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        public MyGestureListener() {
            super();
        }

        public MyGestureListener(Context con) {
            this(con, null, null);
        }

        public MyGestureListener(Context con, GestureDetector gDetector, ViewFlipper viewFlipper) {
            super();
            // With the Context constructor, a new detector is created that reports back to this
            // listener.
            this.gDetector = gDetector == null ? new GestureDetector(con, this) : gDetector;
            this.viewFlipper = viewFlipper;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // velocityX is in pixels per second; e.g. with a 1080 px wide grid the threshold is
            // 270, and a rightward fling faster than that shows the previous month.
            if (velocityX > 0 && velocityX > calendarView.getWidth()/4) {
                clickLast();
            } else if (velocityX < 0 && Math.abs(velocityX) > calendarView.getWidth()/4) {
                clickNext();
            }
            // Returning false leaves the event unconsumed.
            return false;
        }

        private GestureDetector gDetector;
        private ViewFlipper viewFlipper;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is returned, so a consumed event is not passed on to the grid.
            return gDetector.onTouchEvent(event);
        }

        public GestureDetector getDector() {
            return gDetector;
        }

    }
}
