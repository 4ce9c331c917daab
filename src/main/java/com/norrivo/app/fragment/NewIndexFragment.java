/*
 * Builds the home screen as a ListView of seven fixed rows, each backed by one slot of the shared
 * data list and drawn by one holder. On creation, placeholder values fill the slots, and a
 * background task then loads a cached index summary into them. Pull-to-refresh and every resume
 * fire network requests. Their responses overwrite the slots, save the summary to the cache, and
 * replace calendar and record tables in the local database. Requests carry tags so onStop can
 * cancel them, and the first view creation also drives a one-time tip dialog and a rating prompt
 * whose state lives in shared preferences.
 */
package com.norrivo.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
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
import com.norrivo.app.holders.ArticalHolder;
import com.norrivo.app.holders.BannerHolder;
import com.norrivo.app.holders.CalanderHolder;
import com.norrivo.app.holders.Health_News_Holder;
import com.norrivo.app.holders.TaskHolder;
import com.norrivo.app.holders.TipsHolder;
import com.norrivo.app.holders.UtilsHolder;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.DefaultAdapter;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BannerEntity;
import com.norrivo.entity.DailyRecordBean.SexRecordList;
import com.norrivo.entity.DailyTip;
import com.norrivo.entity.IndexSummary;
import com.norrivo.entity.MakeLoveRecord;
import com.norrivo.entity.StickNews;
import com.norrivo.entity.Summary;
import com.norrivo.entity.TopicalDetail;
import com.norrivo.entity.User;
import com.norrivo.entity.social.IndexSocialPost;
import com.norrivo.entity.social.PhysicalInfo;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.AppControlUtil;
import com.norrivo.utils.CacheManager;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.jalbenia.commons.util.StringUtil;
import com.norrivo.utils.ThreadManager;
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

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener, so the message icon and the check-in icon share one
 * onClick that branches on the view id.
 */
public class NewIndexFragment extends Fragment implements View.OnClickListener {
    private static final String ADD_NEWS_READ = "add_news_read";
    private static final String GET_CALENDAR = "get_calendar";
    private static final String GET_HEALTH_STICK_INFOR = "get_health_stick_infor";
    /**
     * GET_INDEX_SUMMARY tags the request on the fragment's own queue; GET_SUMMARY, GET_CALENDAR,
     * GET_USER_INFO and GET_MAKE_LOVE_RECORD tag requests added through AppContext; onStop cancels
     * by these tags.
     */
    private static final String GET_INDEX_SUMMARY = "get_index_summary";
    private static final String GET_MAKE_LOVE_RECORD = "make_love_record";
    private static final String GET_SUMMARY = "get_summary";
    private static final String GET_USER_INFO = "get_user_info";
    /**
     * Cache key: getIndexSummary saves the server summary under it and CacheTask reads it back.
     */
    private static final String INDEX_SUMMARY = "index_summary";

    /**
     * Seven positional slots read by HomeAdapter: 0 banner list, 1 physical info string, 2
     * Summary, 3 task count, 4 today's article, 5 stick news list, 6 daily tip. Writers use set(),
     * so the list must hold exactly seven entries from initData onward.
     */
    private List<Object> data;
    private HomeAdapter homeAdapter;
    private CalanderHolder calanderHolder;
    private ArticalHolder articalHolder;
    private TipsHolder tipsHolder;
    private Health_News_Holder healthNewsHolder;
    private TaskHolder taskHolder;
    private BannerHolder bannerHolder;
    private UtilsHolder utilsHolder;
    private ListView listView;
    private View rootView;

    private ImageView messageView;
    private ImageView checkInView;
    private AnimationDrawable animationDrawable;
    private Context context;
    /**
     * Created lazily by getIndexSummary and used only for that request, which is why onStop
     * null-checks it before cancelling.
     */
    private RequestQueue requestQueue1;
    private RequestQueue requestQueue2;
    private AdSwipeRefreshLayout swipeRefreshLayout;
    private DatabaseHelper databaseHelper;
    private TopicalDetail todayTopic;
    private Dao<IndexSocialPost, Integer> socialPostIntegerDao;
    /**
     * Placeholder list for slot 5 until showIndexSummaryData puts healthList there.
     */
    private List<StickNews> stickList;
    private Dao<BannerEntity, Integer> bannerEntityIntegerDao;

    /**
     * Starts at 0 and becomes 1 after the first make-love-record failure triggers a retry; only
     * initData resets it, so each fragment instance retries at most once.
     */
    private int requestFlag;

    /**
     * Any message, whatever its code, triggers a full refresh; because setContent already calls
     * getData, each message issues the calendar request twice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setContent();
            getData();
        }

    };
    /**
     * Latest stick news from the server; showIndexSummaryData replaces a null list with an empty
     * one before storing it.
     */
    private List<StickNews> healthList;

    public NewIndexFragment() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_image:
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.check_in:
                TCAgent.onEvent(getActivity(), "home", "home_sign in");
                // Opens the check-in web page with the patient id as the userid query parameter;
                // the string argument is the page title.
                GeneralWebActivity.startThisActivity(getActivity(), "签到", WebParams.WEB_CHECK_IN + "?userid=" + AppContext.getInstance().getUser_2().getPatientid());
                break;
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NewIndexFragment.
     */
    public static NewIndexFragment newInstance() {
        NewIndexFragment fragment = new NewIndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be set before initData, because initData calls getData, which passes
        // context to the network check.
        context = getActivity();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index, container, false);
            initView();
            initTip();
            toScore();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // animationDrawable was created in initView, which onCreateView runs before onResume;
        // onStop stops it, so it is restarted here.
        animationDrawable.start();
        MobclickAgent.onPageStart("Homepage");
        // The code 17 has no meaning to the handler; posting the message runs the refresh on a
        // later pass of the main loop.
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
        // Pending requests are cancelled so their callbacks do not reach the views while the
        // fragment is stopped.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        if (requestQueue1 != null) {
            requestQueue1.cancelAll(GET_INDEX_SUMMARY);
        }
        AppContext.getInstance().cancelRequest(GET_SUMMARY);
        AppContext.getInstance().cancelRequest(GET_CALENDAR);
        AppContext.getInstance().cancelRequest(GET_USER_INFO);
        AppContext.getInstance().cancelRequest(GET_MAKE_LOVE_RECORD);
    }

    private void initView() {
        messageView = (ImageView) rootView.findViewById(R.id.menu_image);
        checkInView = (ImageView) rootView.findViewById(R.id.check_in);
        messageView.setOnClickListener(this);
        checkInView.setOnClickListener(this);
        // The check-in background is a frame animation; setOneShot(false) makes it loop until
        // onStop stops it.
        checkInView.setBackgroundResource(R.drawable.check_in_anim);
        animationDrawable = (AnimationDrawable) checkInView.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        calanderHolder = new CalanderHolder(getActivity());
        healthNewsHolder = new Health_News_Holder(getActivity());
        taskHolder = new TaskHolder(getActivity());
        tipsHolder = new TipsHolder(getActivity());
        utilsHolder = new UtilsHolder(getActivity());
        articalHolder = new ArticalHolder(getActivity());

        // The stored newMessage flag chooses the icon until showIndexSummaryData sets it from the
        // server's flag.
        if (SharedPreferenceHelper.getInstance().getSP().getBoolean("newMessage", false)) {

            messageView.setImageResource(R.drawable.index_message_new);
        } else {

            messageView.setImageResource(R.drawable.index_message);
        }
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // The adapter is built over the data list that initData already filled with seven
        // placeholders.
        homeAdapter = new HomeAdapter(data, listView);
        listView.setAdapter(homeAdapter);
        // Fills the rows from the last cached summary in the background, so the screen has content
        // before network data arrives.
        new CacheTask(getActivity()).execute(INDEX_SUMMARY);
        swipeRefreshLayout = (AdSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setContent();
                getData();
            }
        });
        swipeRefreshLayout.autoRefresh();
        // The banner's scroll callback passes its flag straight to setEnabled, so banner paging
        // can switch pull-to-refresh off and back on.
        bannerHolder = new BannerHolder(getActivity(), new BannerHolder.OnPageScrollListener() {
            @Override
            public void pageScroll(boolean b) {
                swipeRefreshLayout.setEnabled(b);
            }
        });

    }

    /**
     * Adds placeholders in adapter order so later data.set calls on indices 0 to 6 never go out of
     * range, then starts the calendar request. Slot 1 starts from the physical info saved in
     * preferences by the previous summary, or an empty string.
     */
    private void initData() {
        requestFlag = 0;
        databaseHelper = DatabaseHelper.getInstance(getActivity());
        data = new ArrayList<Object>();
        List<BannerEntity> bannerEntityList = new ArrayList<BannerEntity>();
        String physicalInfo = SharedPreferenceHelper.getInstance().getSP().getString("physicalInfo", "");
        Summary summary = new Summary();
        TopicalDetail artical = null;
        stickList = new ArrayList<>();
        DailyTip dailyTip = null;
        int taskCount = 0;
        data.add(bannerEntityList);
        data.add(physicalInfo);
        data.add(summary);
        data.add(taskCount);
        data.add(artical);
        data.add(stickList);
        data.add(dailyTip);
        getData();
    }

    /**
     * Issues the index-summary, summary, calendar, record and user-info requests. They complete
     * independently, and each callback updates only its own slots, table or user object.
     */
    private void setContent() {
        getIndexSummary();
        getSummary();
        getData();
        getMakeLoveRecord();
        getPersonInfo();
    }

    private void getIndexSummary() {
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        Type type = new TypeToken<ResponseEntity<IndexSummary>>() {}.getType();
        GsonRequest<ResponseEntity<IndexSummary>> requestInfo = new GsonRequest<ResponseEntity<IndexSummary>>(Request.Method.POST, WebParams.GET_INDEX_SUMMARY,
                type, null, map, new Response.Listener<ResponseEntity<IndexSummary>>() {
            @Override
            public void onResponse(ResponseEntity<IndexSummary> response) {
                // A null response or a non-zero status is ignored, leaving the cached or
                // placeholder rows in place; the error listener below also does nothing.
                if (response == null || response.getStatus() != 0) {
                    return;
                }
                final IndexSummary indexSummary = response.getContent();
                // The cache write runs on a worker pool so serialization stays off the UI thread,
                // while the rows update at once below.
                ThreadManager.getInstance().createNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        CacheManager.saveObject(getActivity(), indexSummary, INDEX_SUMMARY);
                    }
                });
                showIndexSummaryData(indexSummary);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (requestQueue1 == null) {
            requestQueue1 = Volley.newRequestQueue(getActivity());
        }
        // The tag lets onStop cancel this request on requestQueue1.
        requestInfo.setTag(GET_INDEX_SUMMARY);
        requestQueue1.add(requestInfo);
    }

    /**
     * Copies the summary into slots 0, 1 and 3 to 6 and leaves slot 2 to getSummary. Example: a
     * dailytips list of three entries shows only the first; a null or empty list gives a null tip.
     */
    private void showIndexSummaryData(IndexSummary indexSummary) {
        if (indexSummary == null) {
            return;
        }
        List<BannerEntity> bannerEntityList = indexSummary.getBanner();
        String physicalInfo = indexSummary.getPhysicalinfo();
        int taskCount = indexSummary.getTaskcount();
        DailyTip dailyTip = (indexSummary.getDailytips() == null || indexSummary.getDailytips().isEmpty()) ? null : indexSummary.getDailytips().get(0);
        // Only a flag of exactly 1 shows the new-message icon; every other value shows the plain
        // one.
        if (indexSummary.getHasnewmeassage() == 1) {
            messageView.setImageResource(R.drawable.index_message_new);
        } else {
            messageView.setImageResource(R.drawable.index_message);
        }
        todayTopic = indexSummary.getTodayTopic();
        healthList = indexSummary.getStickNews();
        healthList = healthList == null ? new ArrayList<StickNews>() : healthList;

        data.set(0, bannerEntityList);
        data.set(1, physicalInfo);
        // Saved so initData can seed slot 1 on the next creation; commit writes synchronously.
        SharedPreferenceHelper.getInstance().getSP().edit().putString("physicalInfo", physicalInfo).commit();
        data.set(3, taskCount);
        data.set(4, todayTopic);
        data.set(5, healthList);
        data.set(6, dailyTip);

        // Besides refreshing the adapter, the news, article, tips and task holders receive their
        // data directly; the banner and calendar holders get nothing here.
        homeAdapter.setDatas(data);
        healthNewsHolder.setData(healthList);
        articalHolder.setData(todayTopic);
        tipsHolder.setData(dailyTip);
        taskHolder.setData(taskCount);
    }

    private void getSummary() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
        // recorddate is today's date as formatted by DateUtil.
        params.put("recorddate", DateUtil.formatDate(new Date()));
        Type type = new TypeToken<ResponseEntity<Summary>>() {}.getType();
        GsonRequest<ResponseEntity<Summary>> requestSummary = new GsonRequest<ResponseEntity<Summary>>(Request.Method.POST,
                WebParams.GET_SUMMARY, type, null, params, new Response.Listener<ResponseEntity<Summary>>() {
            @Override
            public void onResponse(ResponseEntity<Summary> response) {
                // Both listeners clear the refresh indicator, so this request ends pull-to-refresh
                // on success or failure.
                swipeRefreshLayout.setRefreshing(false);
                Summary summary = response.getContent();
                // A null summary leaves slot 2 and the utilities row as they were.
                if (summary != null) {
                    data.set(2, summary);
                    utilsHolder.setData(summary);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        AppContext.getInstance().addRequest(requestSummary, GET_SUMMARY);
    }

    /**
     * Fetches the patient's calendar entries and replaces the local PhysicalInfo table with them.
     */
    private void getData() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        Type type = new TypeToken<ResponseEntityList<PhysicalInfo>>() {
        }.getType();
        GsonRequest<ResponseEntityList<PhysicalInfo>> requestInfo = new GsonRequest<ResponseEntityList<PhysicalInfo>>(
                Request.Method.GET, WebParams.GET_CLANDER + "?patientid="
                + AppContext.getInstance().getUser_2().getPatientid(), type, null, null, new Response.Listener<ResponseEntityList<PhysicalInfo>>() {
            @Override
            public void onResponse(ResponseEntityList<PhysicalInfo> response) {
                // On a null response or non-zero status the table is untouched and the refresh
                // indicator is not cleared here.
                if (response == null || response.getStatus() != 0) {
                    return;
                }
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    Dao<PhysicalInfo, Integer> physicalInfoIntegerDao = databaseHelper
                            .getDao(PhysicalInfo.class);
                    // The table is cleared first so rows do not pile up across refreshes. If an
                    // insert throws, the loop stops and the table keeps only the rows inserted
                    // before it.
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The log message falls back to a fixed text when the error or its message is
                // null.
                if (volleyError != null && volleyError.getMessage() != null) {
                    Log.e("AidingDebug", volleyError.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }
            }
        });
        AppContext.getInstance().addRequest(requestInfo, GET_CALENDAR);
    }

    /**
     * Requests the first page of sex records, with offset 0 and at most 100 entries per the query,
     * and replaces the local MakeLoveRecord table with them.
     */
    private void getMakeLoveRecord() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        Type type = new TypeToken<ResponseEntity<SexRecordList>>() {
        }.getType();
        GsonRequest<ResponseEntity<SexRecordList>> gsonRequest = new GsonRequest<>(
                Request.Method.GET, WebParams.DAILY_RECORD_DATA + "/sex?userid="
                + AppContext.getInstance().getUser_2().getPatientid() + "&offset=0&limit=100", type, null, null, new Response.Listener<ResponseEntity<SexRecordList>>() {
            @Override
            public void onResponse(ResponseEntity<SexRecordList> response) {
                if (response == null || response.getStatus() != 0) {
                    return;
                }
                try {
                    List<MakeLoveRecord> list;
                    Dao<MakeLoveRecord, Integer> makeLoveRecordIntegerDao = databaseHelper
                            .getDao(MakeLoveRecord.class);
                    // Unlike the calendar table, this table is cleared unconditionally, so a
                    // response with an empty list leaves it empty.
                    databaseHelper.clearData(MakeLoveRecord.class);
                    list = response.getContent().getList();
                    for (int i = 0; i < list.size(); i++) {
                        makeLoveRecordIntegerDao.create(list.get(i));
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Retry the whole refresh once before giving up
                if (requestFlag == 0) {
                    // Trace: the first failure, with the flag at 0, reissues all five requests and
                    // sets the flag to 1. Any later failure of this request only stops the refresh
                    // indicator. Errors from the other requests never trigger this retry.
                    setContent();
                    requestFlag = 1;
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        AppContext.getInstance().addRequest(gsonRequest, GET_MAKE_LOVE_RECORD);
    }

    private void getPersonInfo() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        Type type = new TypeToken<ResponseEntity<User>>() {}.getType();
        GsonRequest<ResponseEntity<User>> request = new GsonRequest<>(
                Request.Method.GET, WebParams.GET_USER_INFO + "/" + AppContext.getInstance().getUser_2().getPatientid(), type, null, null, new Response.Listener<ResponseEntity<User>>() {
            @Override
            public void onResponse(ResponseEntity<User> response) {
                if (response == null || response.getStatus() != 0) {
                    return;
                }
                // Replaces the user held by AppContext with the server's copy.
                AppContext.getInstance().setUser(response.getContent());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, GET_USER_INFO);
    }

    /**
     * A stored 0 means the tip has never shown. The dialog then opens with today's date, and 2 is
     * stored at once, so it never shows again even if dismissed without a click. A click on the
     * dialog stores 1. Any nonzero value skips the dialog.
     */
    private void initTip() {
        int tip = SharedPreferenceHelper.getInstance().getSP().getInt("TIP_PERFECT_INFORMATION", 0);
        if (tip == 0) {
            AlertDialogUtil.showTipDialog(getActivity(), StringUtil.getToday(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_PERFECT_INFORMATION", 1).commit();
                }
            });
            SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_PERFECT_INFORMATION", 2).commit();
        }
    }

    /**
     * Rating prompt state kept in preferences. States 0 and 4 show the dialog. Rating or refusing
     * stores 5, which never prompts again, while "later" stores 1. Each later creation then
     * advances 1 to 2, 2 to 3 and 3 to 4. Trace: "later" gives 1, the next three creations give 2,
     * 3 and 4, and the fourth one shows the prompt again.
     */
    private void toScore() {
        final SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
        int state = sharedPreferenceHelper.getGoScoreState();
        if (state == 0 || state == 4) {
            AlertDialogUtil.getInstance(getActivity()).showAlertDialog("您的好评是我们开发更好功能的动力，给个好评吧！", "去评分", "以后再说", "拒绝", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharedPreferenceHelper.setGoScoreState(5);
                    // Opens the app store listing through AppControlUtil after recording state 5.
                    AppControlUtil.gotoShop(getActivity());
                    TCAgent.onEvent(getActivity(), "home", "AppStore_Immediately evaluate");
                    Log.d("state", "去评分");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharedPreferenceHelper.setGoScoreState(1);
                    TCAgent.onEvent(getActivity(), "home", "home_calendar_later");
                    Log.d("state", "以后再说");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharedPreferenceHelper.setGoScoreState(5);
                    TCAgent.onEvent(getActivity(), "home", "home_refuse");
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
     * Reads the cached IndexSummary off the UI thread and then writes all seven slots on the UI
     * thread; the field defaults are what the rows get when no cache exists.
     */
    private class CacheTask extends AsyncTask<String, Void, IndexSummary> {
        /**
         * Weak reference, so the task does not hold the activity while it reads.
         */
        private final WeakReference<Context> mContext;
        private ArrayList<BannerEntity> cacheBannerEntityList = new ArrayList<BannerEntity>();
        private TopicalDetail cacheArtical = null;
        private List<StickNews> cacheStickList = new ArrayList<StickNews>();
        private DailyTip cacheDailyTip;
        private Integer cacheTaskCount;
        private String cachePhysicalInfo = "";
        private Summary cacheSummary = new Summary();

        private CacheTask(Context context) {
            mContext = new WeakReference<Context>(context);
            // On a cache miss, slot 6 gets an empty DailyTip rather than the null that initData
            // and showIndexSummaryData use.
            cacheDailyTip = new DailyTip();
            cacheTaskCount = 0;
        }

        @Override
        protected IndexSummary doInBackground(String... params) {
            Serializable seri = CacheManager.readObject(mContext.get(), params[0]);
            // The key passed as params[0] is INDEX_SUMMARY, and the stored object is cast back to
            // IndexSummary.
            return (IndexSummary) seri;
        }

        @Override
        protected void onPostExecute(IndexSummary indexSummary) {
            super.onPostExecute(indexSummary);
            if (indexSummary != null) {
                cacheBannerEntityList = indexSummary.getBanner();
                cachePhysicalInfo = indexSummary.getPhysicalinfo();
                // Slot 2 is reset to a blank Summary even on a cache hit; getSummary fills it
                // later.
                cacheSummary = new Summary();
                cacheArtical = indexSummary.getTodayTopic();
                cacheStickList = indexSummary.getStickNews();
                if (indexSummary.getDailytips() == null || indexSummary.getDailytips().size() <= 0) {
                    cacheDailyTip = null;
                } else {
                    cacheDailyTip = indexSummary.getDailytips().get(0);
                }
                cacheTaskCount = indexSummary.getTaskcount();
            }
            // Every slot is overwritten, whatever network callbacks may already have set.
            data.set(0, cacheBannerEntityList);
            data.set(1, cachePhysicalInfo);
            data.set(2, cacheSummary);
            data.set(3, cacheTaskCount);
            data.set(4, cacheArtical);
            data.set(5, cacheStickList);
            data.set(6, cacheDailyTip);
            homeAdapter.setDatas(data);
        }
    }

    /**
     * Maps each of the seven rows to one shared holder instance owned by the fragment instead of
     * creating holders per row.
     */
    private class HomeAdapter extends DefaultAdapter<Object> {
        public final int TYPE_BANNER = 0;
        public final int TYPE_CALENDAR = 1;
        public final int TYPE_UTILS = 2;
        public final int TYPE_TASK = 3;
        /**
         * Type values match row order except for rows 4 and 6, which getInnerItemViewType swaps.
         */
        public final int TYPE_ARTICAL = 6;
        public final int TYPE_HEALTH_NEWS = 5;
        public final int TYPE_DAILY = 4;

        /**
         * Last position passed to getView; getHolder takes no position, so it reads this field.
         */
        private int postion;

        public HomeAdapter(List<Object> objects, ListView listView) {
            super(objects, listView);
        }

        @Override
        protected BaseHolder<Object> getHolder() {
            // A type outside the listed cases leaves the holder null.
            BaseHolder holder = null;
            int type = getItemViewType(postion);
            switch (type) {
                case TYPE_BANNER:
                    holder = bannerHolder;
                    break;
                case TYPE_CALENDAR:
                    holder = calanderHolder;
                    break;
                case TYPE_UTILS:
                    holder = utilsHolder;
                    break;
                case TYPE_TASK:
                    holder = taskHolder;
                    break;
                case TYPE_DAILY:
                    holder = tipsHolder;
                    break;
                case TYPE_HEALTH_NEWS:
                    holder = healthNewsHolder;
                    break;
                case TYPE_ARTICAL:
                    holder = articalHolder;
                    break;
            }
            return holder;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 6;
        }

        // Row 4 shows the article and row 6 the daily tip
        @Override
        protected int getInnerItemViewType(int position) {
            // Positions 0 to 6 map to fixed types, and any other position falls back to the base
            // adapter. Example: position 4 yields type 6, which getHolder maps to articalHolder,
            // matching slot 4 holding today's topic.
            switch (position) {
                case TYPE_BANNER:
                    position = TYPE_BANNER;
                    break;
                case TYPE_CALENDAR:
                    position = 1;
                    break;
                case TYPE_UTILS:
                    position = 2;
                    break;
                case TYPE_TASK:
                    position = 3;
                    break;
                case TYPE_DAILY:
                    position = TYPE_ARTICAL;
                    break;
                case TYPE_ARTICAL:
                    position = TYPE_DAILY;
                    break;
                case TYPE_HEALTH_NEWS:
                    position = TYPE_HEALTH_NEWS;
                    break;
                default:
                    position = super.getInnerItemViewType(position);
                    break;
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recorded before delegating so that getHolder, which has no position argument, sees
            // the row being drawn.
            this.postion = position;
            return super.getView(position, convertView, parent);
        }
    }
}
