/*
 * Drives the home screen: a four-row list backed by a shared four-slot list, plus a message icon
 * and an animated check-in button. onCreate seeds the slots with placeholders and the cached
 * physical-info string, then starts a calendar download. onCreateView builds the view once, and
 * onResume posts a handler message that reruns every request. The five requests (index summary,
 * daily summary, calendar, sex records, user info) each fill their own slot, replace a local
 * ORMLite table or replace the app-wide user, and the summary and calendar success handlers stop
 * the refresh spinner. onStop cancels pending requests by tag, and counters in shared preferences
 * drive a one-time tip dialog and a rating prompt.
 */
package com.norrivo.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.message.NotificationActivity;
import com.norrivo.app.holders.BannerHolder;
import com.norrivo.app.holders.CalanderHolder;
import com.norrivo.app.holders.TaskHolder;
import com.norrivo.app.holders.UtilsHolder;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.DefaultAdapter;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BannerEntity;
import com.norrivo.entity.DailyRecordBean.SexRecordList;
import com.norrivo.entity.DailyRecordStatus;
import com.norrivo.entity.DailyTip;
import com.norrivo.entity.IndexSummary;
import com.norrivo.entity.MakeLoveRecord;
import com.norrivo.entity.Summary;
import com.norrivo.entity.User;
import com.norrivo.entity.social.IndexSocialPost;
import com.norrivo.entity.social.PhysicalInfo;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.AppControlUtil;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.jalbenia.commons.util.StringUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the message icon and the check-in button; onClick dispatches on
 * the view id.
 */
public class IndexFragment extends Fragment implements View.OnClickListener {
    /**
     * Tags attached to each request so onStop can cancel it: GET_INDEX_SUMMARY through
     * requestQueue1, the other four through AppContext's queue.
     */
    private static final String GET_CALENDAR = "get_calendar";
    private static final String GET_INDEX_SUMMARY = "get_index_summary";
    private static final String GET_MAKE_LOVE_RECORD = "make_love_record";
    private static final String GET_SUMMARY = "get_summary";
    private static final String GET_USER_INFO = "get_user_info";
    private View rootView;
    private Context context;
    private ImageView messageView, checkInView;
    private DailyRecordStatus dailyRecordStatus;
    private ListView listView;
    private HomeAdapter homeAdapter;
    private AnimationDrawable animationDrawable;
    /**
     * Always holds exactly four entries, and each index is a list row: 0 banner list, 1
     * physical-info string, 2 Summary, 3 task count as Integer. Responses only call set() on
     * existing indexes, so the row count stays four.
     */
    private List<Object> data;//存放就不同的holder
    private AdSwipeRefreshLayout swipeRefreshLayout;
    private DatabaseHelper databaseHelper;
    /**
     * Stays 0 until the sex-record request first fails, which triggers one full retry and sets it
     * to 1. Nothing resets it, so later failures only stop the spinner.
     */
    private int requestFlag;
    private RequestQueue requestQueue1, requestQueue2;
    private Dao<BannerEntity, Integer> bannerEntityIntegerDao;
    private Dao<IndexSocialPost, Integer> socialPostIntegerDao;

    public IndexFragment() {
    }

    /**
     * The arguments bundle is empty; nothing in this fragment reads arguments.
     */
    public static IndexFragment newInstance() {
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be assigned before initData, because initData calls getData, which checks
        // the network with it.
        context = getActivity();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // animationDrawable is created in initView during onCreateView, which runs before
        // onResume. It is started again here because onStop stops it.
        animationDrawable.start();
        MobclickAgent.onPageStart("Homepage");
        // The value 17 is never inspected; any message makes the handler reload everything, so
        // each return to this screen refreshes all data.
        handler.sendEmptyMessage(17);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Homepage");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        // requestQueue1 stays null until the first index-summary request is sent, so this check
        // skips cancelling when none was ever sent.
        if (requestQueue1 != null) {
            requestQueue1.cancelAll(GET_INDEX_SUMMARY);
        }
        // The other four tags belong to AppContext's queue; cancelling them there means Volley
        // will not deliver those responses to this fragment's views after it stops.
        AppContext.getInstance().cancelRequest(GET_SUMMARY);
        AppContext.getInstance().cancelRequest(GET_CALENDAR);
        AppContext.getInstance().cancelRequest(GET_USER_INFO);
        AppContext.getInstance().cancelRequest(GET_MAKE_LOVE_RECORD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in rootView, so a later view recreation returns the same tree.
        // initView, the tip dialog and the rating check therefore run only once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index, container, false);
            initView();
            initTip();
            toScore();
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_in:
                // The check-in page gets the current patient id as the userid query parameter; for
                // example, id 42 yields WEB_CHECK_IN + "?userid=42".
                TCAgent.onEvent(getContext(), "home", "home_sign in");
                GeneralWebActivity.startThisActivity(getActivity(), "签到", WebParams.WEB_CHECK_IN+
                        "?userid="+ AppContext.getInstance().getUser_2().getPatientid());

                break;
            case R.id.menu_image:
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        messageView = (ImageView) rootView.findViewById(R.id.menu_image);
        checkInView = (ImageView) rootView.findViewById(R.id.check_in);
        messageView.setOnClickListener(this);
        checkInView.setOnClickListener(this);
        // The background comes from an animation resource and is cast to AnimationDrawable;
        // setOneShot(false) makes it loop until onStop stops it.
        checkInView.setBackgroundResource(R.drawable.check_in_anim);
        animationDrawable = (AnimationDrawable) checkInView.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // The first icon comes from the stored newMessage flag; showIndexSummaryData later
        // replaces it with the server's value.
        if (SharedPreferenceHelper.getInstance().getSP().getBoolean("newMessage", false)) {

            messageView.setImageResource(R.drawable.index_message_new);
        } else {
            messageView.setImageResource(R.drawable.index_message);
        }

        listView = (ListView) rootView.findViewById(R.id.list_view);
        // The adapter is given the data list itself; rows change only by mutating that list and
        // then calling notifyDataSetChanged.
        homeAdapter = new HomeAdapter(data, listView);
        listView.setAdapter(homeAdapter);
        swipeRefreshLayout = (AdSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull runs all five requests through setContent and then requests the calendar
                // once more.
                setContent();
                getData();
            }
        });
        swipeRefreshLayout.autoRefresh();
    }

    private void initData() {
        requestFlag = 0;
        databaseHelper = DatabaseHelper.getInstance(getActivity());
        // If a DAO lookup fails, the exception is only printed, the fields stay null, and setup
        // continues.
        try {
            bannerEntityIntegerDao = databaseHelper.getDao(BannerEntity.class);
            socialPostIntegerDao = databaseHelper.getDao(IndexSocialPost.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Placeholders make sure the adapter sees four rows before any response: an empty banner
        // list, the physicalInfo string cached by showIndexSummaryData (empty on first run), an
        // empty Summary and a task count of 0.
        data = new ArrayList<>();
        List<BannerEntity> bannerEntityList = new ArrayList<>();
        String physicalInfo = SharedPreferenceHelper.getInstance().getSP().getString("physicalInfo", "");
        DailyRecordStatus dailyRecordStatus = new DailyRecordStatus();
        Summary summary = new Summary();
        int taskCount = 0;
        data.add(bannerEntityList);
        data.add(physicalInfo);
        data.add(summary);
        data.add(taskCount);
        getData();
    }

    private void getIndexSummary() {
        // Every request method opens with this guard: with no network, it shows a toast, sends
        // nothing and leaves the rows as they were.
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        GsonRequest<ResponseEntity<IndexSummary>> request = new GsonRequest<>(Request.Method.POST,
                WebParams.GET_INDEX_SUMMARY, new TypeToken<ResponseEntity<IndexSummary>>() {

        }.getType(), null, map, new Response.Listener<ResponseEntity<IndexSummary>>() {
            @Override
            public void onResponse(ResponseEntity<IndexSummary> response) {
                // Only status 0 counts as success; any other status, or a network error, leaves
                // the slots unchanged.
                if (response != null) {
                    if (response.getStatus() == 0) {
                        IndexSummary indexSummary = response.getContent();
                        showIndexSummaryData(indexSummary);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The queue is created on the first call and reused after that; onStop cancels through it.
        if (requestQueue1 == null) {
            requestQueue1 = Volley.newRequestQueue(getActivity());
        }
        request.setTag(GET_INDEX_SUMMARY);
        requestQueue1.add(request);
    }

    //设置首页数据
    private void showIndexSummaryData(IndexSummary indexSummary) {
        if (indexSummary != null) {
            List<BannerEntity> bannerEntityList = indexSummary.getBanner();
            String physicalInfo = indexSummary.getPhysicalinfo();
            int taskCount = indexSummary.getTaskcount();
            DailyTip dailyTip;
            if (indexSummary.getDailytips() != null && !indexSummary.getDailytips().isEmpty()) {
                dailyTip = indexSummary.getDailytips().get(0);
            }
            // The server flag picks the icon: 1 shows the new-message image, and any other value
            // shows the plain one.
            if (indexSummary.getHasnewmeassage() == 1) {

                messageView.setImageResource(R.drawable.index_message_new);
            } else {
                messageView.setImageResource(R.drawable.index_message);
            }
            // Only slots 0, 1 and 3 change here; slot 2 is written only by getSummary.
            data.set(0, bannerEntityList);
            data.set(1, physicalInfo);
            // Persisting physicalInfo lets initData fill row 1 with the last known value on the
            // next start, before the network answers.
            SharedPreferenceHelper.getInstance().getSP().edit().putString("physicalInfo", physicalInfo).commit();
            data.set(3, taskCount);
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The five calls only queue requests and do not wait for each other. Responses can arrive in
     * any order, and each one writes only its own slot, table or the user.
     */
    private void setContent() {
        getIndexSummary();
        getSummary();
        getData();
        getMakeLoveRecord();
        getPersonInfo();
    }

    private void getSummary() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        // The summary is requested for today's date, as formatted by DateUtil.
        map.put("recorddate", DateUtil.formatDate(new Date()));
        GsonRequest<ResponseEntity<Summary>> request = new GsonRequest<>(Request.Method.POST,
                WebParams.GET_SUMMARY, new TypeToken<ResponseEntity<Summary>>() {

        }.getType(), null, map, new Response.Listener<ResponseEntity<Summary>>() {
            @Override
            public void onResponse(ResponseEntity<Summary> response) {
                // The spinner is stopped here, in this request's error path, in getData's success
                // path, and in getMakeLoveRecord's error path; whichever comes first ends it.
                swipeRefreshLayout.setRefreshing(false);
                dailyRecordStatus = new DailyRecordStatus();
                Summary summary = response.getContent();
                // A null content leaves slot 2 unchanged, but the spinner has already been stopped
                // above.
                if (summary != null) {
                    data.set(2, summary);
                    homeAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        AppContext.getInstance().addRequest(request, GET_SUMMARY);
    }


    //加载日历的数据
    private void getData() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        // The calendar is fetched with a GET that carries the patient id in the query string.
        GsonRequest<ResponseEntityList<PhysicalInfo>> request = new GsonRequest<>(Request.Method.GET,
                WebParams.GET_CLANDER + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid(),
                new TypeToken<ResponseEntityList<PhysicalInfo>>() {

                }.getType(),
                null, null, new Response.Listener<ResponseEntityList<PhysicalInfo>>() {
            @Override
            public void onResponse(ResponseEntityList<PhysicalInfo> response) {
                // This handler stops the spinner only on status 0; errors and other statuses are
                // just logged.
                if (response != null && response.getStatus() == 0) {
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                        // The local PhysicalInfo table is replaced wholesale: cleared if it has
                        // any rows, then filled with every downloaded entry. For example, 30
                        // entries from the server leave exactly 30 rows.
                        Dao<PhysicalInfo, Integer> physicalInfoIntegerDao = databaseHelper.getDao(PhysicalInfo.class);
                        if (!physicalInfoIntegerDao.queryForAll().isEmpty()) {
                            databaseHelper.clearData(PhysicalInfo.class);
                        }
                        for (int k = 0; k < response.getContent().size(); k++) {
                            PhysicalInfo physicalInfo = response.getContent().get(k);
                            physicalInfoIntegerDao.create(physicalInfo);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    Log.e("AidingDebug", error.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }
            }
        });

        AppContext.getInstance().addRequest(request, GET_CALENDAR);
    }

    private void getMakeLoveRecord() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }

        GsonRequest<ResponseEntity<SexRecordList>> request =
                new GsonRequest<>(Request.Method.GET,
                        WebParams.DAILY_RECORD_DATA + "/sex?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                        + "&offset=0&limit=100",
                        new TypeToken<ResponseEntity<SexRecordList>>() {
                        }.getType(),
                        null, null, new Response.Listener<ResponseEntity<SexRecordList>>() {
                    @Override
                    public void onResponse(ResponseEntity<SexRecordList> response) {
                        if (response != null && response.getStatus() == 0) {
                            List<MakeLoveRecord> makeLoveRecordList;
                            Dao<MakeLoveRecord, Integer> makeLoveRecordIntegerDao;
                            try {
                                makeLoveRecordIntegerDao = databaseHelper.getDao(MakeLoveRecord.class);
                                // The table is cleared without checking whether it is empty, so
                                // after success it holds exactly the downloaded page of up to 100
                                // records.
                                databaseHelper.clearData(MakeLoveRecord.class);
                                makeLoveRecordList = response.getContent().getList();
                                for (int i = 0; i < makeLoveRecordList.size(); i++) {
                                    makeLoveRecordIntegerDao.create(makeLoveRecordList.get(i));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The first failure retries the whole refresh once. setContent only queues
                // requests and responses are delivered later, so the flag is already 1 when the
                // retried request's failure arrives, and that failure stops the spinner.
                if (requestFlag == 0) {
                    setContent();
                    requestFlag = 1;
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });


        AppContext.getInstance().addRequest(request, GET_MAKE_LOVE_RECORD);
    }

    private void getPersonInfo() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }

        GsonRequest<ResponseEntity<User>> request =
                new GsonRequest<>(Request.Method.GET,
                        WebParams.GET_USER_INFO +
                                "/" + AppContext.getInstance().getUser_2().getPatientid(),
                        new TypeToken<ResponseEntity<User>>() {
                        }.getType(), null, null, new Response.Listener<ResponseEntity<User>>() {
                    @Override
                    public void onResponse(ResponseEntity<User> response) {
                        if (response != null && response.getStatus() == 0) {
                            // Replaces the app-wide user held by AppContext; a failure or a
                            // non-zero status keeps the previous user.
                            AppContext.getInstance().setUser(response.getContent());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        AppContext.getInstance().addRequest(request, GET_USER_INFO);
    }

    /**
     * Picks the holder type for a row by recording the row index in getView and reading it back in
     * getHolder.
     */
    private class HomeAdapter extends DefaultAdapter<Object> {

        /**
         * Written by getView just before it delegates, so it holds the index of the row being
         * built.
         */
        private int postion;

        public HomeAdapter(List<Object> objects, ListView lv) {
            super(objects, lv);
        }

        @Override
        protected BaseHolder getHolder() {
            // Row 0 gets the banner holder, 1 the calendar holder, 2 the utils holder and 3 the
            // task holder; any other index returns null. The banner's scroll callback passes its
            // flag to the swipe layout, so pageScroll(false) turns pull-to-refresh off.
            return postion == 0 ? new BannerHolder(getActivity(), new BannerHolder.OnPageScrollListener() {
                @Override
                public void pageScroll(boolean bool) {
                    Log.i("==", "bool" + bool);
                    swipeRefreshLayout.setEnabled(bool);
                }
            }) : postion == 1 ? new CalanderHolder(getActivity()) :
                    postion == 2 ? new UtilsHolder(getActivity())
                            : postion == 3 ? new TaskHolder(getActivity()) : null;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getHolder reads this field, so it is assigned before delegating to the base getView.
            this.postion = position;
            return super.getView(position, convertView, parent);
        }
    }


    /**
     * The stored value works as a one-time switch. 0 shows the dialog and immediately writes 2, so
     * the dialog will not show again even if the user never taps it; its button writes 1. Any
     * non-zero value does nothing.
     */
    private void initTip() {
        int tip = SharedPreferenceHelper.getInstance().getSP().getInt("TIP_PERFECT_INFORMATION", 0);
        switch (tip) {
            case 0:
                // The dialog is given today's date string from StringUtil.
                AlertDialogUtil.showTipDialog(getActivity(), StringUtil.getToday(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_PERFECT_INFORMATION", 1).commit();
                    }
                });
                SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_PERFECT_INFORMATION", 2).commit();
                break;
        }
    }

    /**
     * 触发好评
     */
    private void toScore() {
        final SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
        // A stored counter drives the prompt: 0 or 4 shows the dialog; 1, 2 and 3 just advance it
        // by one; 5 and any other value do nothing. Rate and Refuse write 5, which ends the
        // prompts. Later writes 1, so the next three fragment creations step it 1→2→3→4, and the
        // fourth creation shows the dialog again.
        int state = sharedPreferenceHelper.getGoScoreState();
        Log.d("state", state + "");
        if (state == 0 || state == 4) {
            final AlertDialogUtil dialogUtil = AlertDialogUtil.getInstance(getActivity());
            dialogUtil.showAlertDialog("您的好评是我们开发更好功能的动力，给个好评吧！", "去评分", "以后再说", "拒绝", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedPreferenceHelper.setGoScoreState(5);
                    // The state is saved as 5 before the store is opened, so leaving the app for
                    // the store cannot bring the prompt back.
                    AppControlUtil.gotoShop(getActivity());
                    TCAgent.onEvent(getActivity(),"home", "AppStore_Immediately evaluate");
                    Log.d("state", "去评分");

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedPreferenceHelper.setGoScoreState(1);
                    TCAgent.onEvent(getActivity(),"home", "home_calendar_later");
                    Log.d("state", "以后再说");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedPreferenceHelper.setGoScoreState(5);
                    TCAgent.onEvent(getActivity(),"home", "home_refuse");
                    Log.d("state", "拒绝");
                }
            }, false);
        } else if (state == 1) {
            sharedPreferenceHelper.setGoScoreState(2);
        } else if (state == 2) {
            sharedPreferenceHelper.setGoScoreState(3);
        } else if (state == 3) {
            sharedPreferenceHelper.setGoScoreState(4);
        }
    }


    /**
     * msg.what is ignored; every message reruns setContent and then getData, so the calendar is
     * requested both inside setContent and again here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            setContent();
            getData();
        }
    };
}
