/*
 * Builds the home screen and keeps it in step with the server: a banner carousel, today's record
 * buttons, the task count, a daily tip with like and dislike, a today-topic panel and a health
 * news list. Each resume posts to the handler, which runs setContent to send the index summary,
 * record summary, calendar, sex record, user info and news requests through Volley. Their
 * callbacks fill the views, copy the calendar and sex record lists into the local ORM database,
 * and pass the day's Summary to the inner click listener so the record buttons open their screens
 * with today's values. Views are inflated and wired once per fragment instance because rootView is
 * kept. A failed summary or sex record request triggers one full reload per instance, tracked by
 * requestFlag.
 */
package com.norrivo.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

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
import com.norrivo.app.activity.home.ArticalListActivity;
import com.norrivo.app.activity.home.StickNewDetailWebView;
import com.norrivo.app.activity.home.StickNewsListActivity;
import com.norrivo.app.activity.message.NotificationActivity;
import com.norrivo.app.adapters.StickNewsAdapter;
import com.norrivo.app.views.AdLoader;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.app.views.DxlImageRollView;
import com.norrivo.app.views.ListViewForScrollView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BUltraRecord;
import com.norrivo.entity.BannerEntity;
import com.norrivo.entity.DailyRecord;
import com.norrivo.entity.DailyRecordBean.SexRecordList;
import com.norrivo.entity.DailyRecordStatus;
import com.norrivo.entity.DailyTip;
import com.norrivo.entity.DoctorComment;
import com.norrivo.entity.IndexSummary;
import com.norrivo.entity.MakeLoveRecord;
import com.norrivo.entity.StickNews;
import com.norrivo.entity.Summary;
import com.norrivo.entity.Temperature;
import com.norrivo.entity.TestPaperRecord;
import com.norrivo.entity.TopicalDetail;
import com.norrivo.entity.User;
import com.norrivo.entity.WhiteRecord;
import com.norrivo.entity.social.PhysicalInfo;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.AppControlUtil;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.jalbenia.commons.util.StringUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the more-news row, the check-in icon and the
 * message icon. The nine record buttons use the separate DailyRecordClickListener so that it can
 * carry the day's Summary between the summary response and a tap.
 */
public class HomeFragment extends Fragment implements OnClickListener {
    /**
     * databaseHelper 数据库管理
     */
    private DatabaseHelper databaseHelper;
    /**
     * This Handler is bound to the looper of the thread that constructs the fragment.
     * handleMessage never reads msg.what, so any message posted here reloads all home content;
     * onResume is the only sender in this class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setContent();
            getData();
        }

        ;
    };
    /**
     * DailyRecordClickListener 点击事件的实现类
     */
    DailyRecordClickListener clickListener;
    /**
     * imageRollView 自定义的轮播广告view
     */
    private DxlImageRollView imageRollView;
    /**
     * FrameLayout frameArtical 每日一题的布局
     */
    FrameLayout frameArtical;
    /**
     * 更多文章的入口布局
     */
    LinearLayout llMoreArtical;
    /**
     * Only the latest of these two occupies frame_artical. fillTodayTopic assigns whichever one
     * matches the topic type and replaces the container, and the other field keeps whatever it
     * last held.
     */
    private VoteFontFragment voteFragment;
    private JudgeFontFragment judgeFragment;
    /**
     * Set from each index summary and may be null. When it is null the topic panel is left as it
     * was, so a previously shown topic stays visible.
     */
    private TopicalDetail todayTopic;
    private DailyRecordStatus dailyRecordStatus;
    private Context context;
    private FragmentManager fm;
    private FragmentTransaction trans;
    private ImageButton menstruationBtn;
    private ImageButton temperatureBtn;
    private ImageButton sexBtn;
    private ImageButton ovulatoryBtn;
    private ImageButton b_ultrasonicBtn;
    private ImageButton leukorrheaBtn;
    private ImageButton physical_conditionBtn;
    private ImageButton doctor_adviceBtn;
    /**
     * Replaced by each record summary response and becomes null when that response carries no
     * content. The click listener keeps its own reference, which is updated only for non-null
     * summaries.
     */
    private Summary summary;
    /**
     * Task count from the last index summary. It only drives the task text, where 0 selects the
     * no-task message.
     */
    private int count;
    /**
     * Null means the server reported no initial info, which sends the index panel and the
     * menstruation button to InitialInfoActivity. Any non-null text counts as initialized,
     * including the empty string that initData reads from preferences before the first index
     * summary arrives.
     */
    private String physicalInfo;
    private DisplayImageOptions options;
    /**
     * Taken from the check-in icon background in initView. onResume starts it and onStop stops it,
     * so onResume relies on onCreateView having run first, which the fragment lifecycle ensures.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Records whether physicalInfo was non-null at the last index summary.
     */
    private boolean isInitial;
    private TextView physicalInfoView;
    private LinearLayout indexNoLayout;
    private LinearLayout indexYesLayout;
    /**
     * Only the more-articles click uses this field; the other handlers build local intents.
     */
    private Intent intent;
    private ImageView checkInView;
    private ImageView messageView;
    /**
     * rootView 根布局
     */
    private View rootView;
    private TextView taskCountView;
    private ImageView dailyTipImageView;
    private TextView dailyTipTextView;
    private LinearLayout llIndexUnlike;
    private LinearLayout llIndexLike;
    private LinearLayout ll_more_news;
    private AdSwipeRefreshLayout swipeRefreshLayout;
    private ImageButton treatment_recordsBtn;
    private TextView indexTodayUnView;
    private TextView indexTodayView;
    private FrameLayout indexFrameLayout;
    private TextView tvIndexLike;
    private TextView tvIndexUnLike;
    /**
     * The adapter is given this same list instance. Responses therefore refill it in place with
     * clear and addAll instead of assigning a new list, which keeps the adapter's reference valid.
     */
    private List<StickNews> stickList;
    private ListViewForScrollView lv_health_infor;
    private StickNewsAdapter stickNewsAdapter;
    /**
     * Holds 0 until the first failed summary or sex record request. That failure sets it to 1 and
     * triggers one full reload, and after that failures only stop the refresh spinner. Only
     * initData resets it, so the retry happens once per fragment instance.
     */
    private int requestFlag;

    /**
     * 几个请求使用的标签定义
     */
    private final static String GET_SUMMARY = "get_summary";
    /**
     * These tags are passed to AppContext.addRequest or Request.setTag. Cancelling works by
     * matching the exact string, so a request added under any other tag is not affected by onStop.
     */
    private final static String GET_USER_INFO = "get_user_info";
    private final static String GET_CALENDAR = "get_calendar";
    private final static String GET_MAKE_LOVE_RECORD = "make_love_record";
    private final static String GET_HEALTH_STICK_INFOR = "get_health_stick_infor";
    private static final String ADD_NEWS_READ = "add_news_read";
    private static final String GET_INDEX_SUMMARY = "get_index_summary";
    /**
     * Assigned only when getIndexSummary actually sends a request. It stays null without network
     * or before the first reload, which is why onStop checks it before cancelling.
     */
    private RequestQueue requestQueue1;
    private RequestQueue requestQueue2;
    /**
     * Read once in initData and used only by addNewRead. Every other request reads the patient id
     * fresh from the AppContext user at the moment it is built.
     */
    private Integer patientId;

    /**
     * Attaches an empty argument bundle. Nothing reads arguments back, so all state comes from
     * AppContext, preferences and the server.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * context is assigned before initData runs, because initData calls getData, whose network
     * check and toast use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        initData();
    }

    /**
     * Runs once per fragment instance. The calendar request goes out here, before any view exists.
     * Its success callback touches swipeRefreshLayout, which initView assigns once the view is
     * created.
     */
    private void initData() {
        requestFlag = 0;
        databaseHelper = DatabaseHelper.getInstance(getActivity());
        stickList = new ArrayList<>();
        // Defaults to the empty string rather than null, so before the first index summary arrives
        // the menstruation button treats the user as already initialized.
        physicalInfo = SharedPreferenceHelper.getInstance().getSP().getString("physicalInfo", "");
        dailyRecordStatus = new DailyRecordStatus();
        summary = new Summary();
        // getData reads the patient id from AppContext itself, so it does not depend on patientId
        // being assigned two lines below.
        getData();
        User user = AppContext.getInstance().getUser_2();
        patientId = user.getPatientid();
    }

    /**
     * Each resume restarts the check-in animation and queues a full reload. Coming back from any
     * record, web or notification screen therefore refreshes the buttons, tip, tasks and news.
     */
    public void onResume() {
        super.onResume();
        animationDrawable.start();
        MobclickAgent.onPageStart("Homepage");
        // handleMessage does not read the message number; the send only triggers setContent and
        // getData on the next loop turn.
        handler.sendEmptyMessage(17);
    }

    /**
     * Ends the analytics page timing begun in onResume under the same page name, so the two calls
     * must keep the identical string.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Homepage");
    }

    /**
     * Stops the check-in animation and drops only the summary, calendar, user info, index
     * summary and records requests. News, read, zan and cai requests may still complete after the
     * fragment is stopped.
     */
    public void onStop() {
        super.onStop();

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

    /**
     * rootView survives onDestroyView. When the fragment comes back, the same view tree is
     * returned, so initView, initTip and toScore each run only once per fragment instance, not
     * once per view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initView();
            initTip();
            toScore();
        }
        return rootView;
    }

    /**
     * initView 初始化ui
     */
    private void initView() {
        // These options are used only for the daily tip image. They skip the memory cache, decode
        // as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and scale the image exactly to
        // the target.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        // The cast needs the host to be a FragmentActivity. The topic fragments are committed
        // through the activity's fragment manager, not a child manager of this fragment.
        fm = ((FragmentActivity) context).getSupportFragmentManager();
        llMoreArtical = (LinearLayout) rootView.findViewById(R.id.ll_more_artical);
        frameArtical = (FrameLayout) rootView.findViewById(R.id.frame_artical);
        clickListener = new DailyRecordClickListener();
        imageRollView = (DxlImageRollView) rootView.findViewById(R.id.home_top_image);
        swipeRefreshLayout = (AdSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        messageView = (ImageView) rootView.findViewById(R.id.menu_image);
        checkInView = (ImageView) rootView.findViewById(R.id.check_in);
        messageView.setOnClickListener(this);
        checkInView.setOnClickListener(this);


        // The background must be set before it is read back as an AnimationDrawable.
        // setOneShot(false) makes the animation loop until onStop.
        checkInView.setBackgroundResource(R.drawable.check_in_anim);
        animationDrawable = (AnimationDrawable) checkInView.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // Shows the cached new-message flag straight away. The next index summary replaces the
        // icon according to its own hasnewmeassage value.
        Boolean newMessage = SharedPreferenceHelper.getInstance().getSP().getBoolean("newMessage", false);
        if (newMessage) {
            messageView.setImageResource(R.drawable.index_message_new);
        } else {
            messageView.setImageResource(R.drawable.index_message);
        }
        stickNewsAdapter = new StickNewsAdapter(getActivity(), stickList, R.layout.item_stick_news);

        // Pull-to-refresh runs the same pair of calls as the handler, so a manual refresh and a
        // resume reload the same content.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setContent();
                getData();
            }
        });
        // The spinner is stopped by a summary response of any status, by a calendar or news
        // response with status 0, or by a failed summary or sex record request once requestFlag is
        // 1.
        swipeRefreshLayout.autoRefresh();
        initAdsView();
        // Its click listener is attached only in showIndexSummaryData, so tapping this panel
        // before the first index summary arrives does nothing.
        indexFrameLayout = (FrameLayout) rootView.findViewById(R.id.initial_info);

        indexNoLayout = (LinearLayout) rootView.findViewById(R.id.initial_info_no);
        indexYesLayout = (LinearLayout) rootView.findViewById(R.id.initial_info_yes);

        indexTodayUnView = (TextView) rootView.findViewById(R.id.index_today_un);
        indexTodayView = (TextView) rootView.findViewById(R.id.index_today);
        physicalInfoView = (TextView) rootView.findViewById(R.id.physical_info_message);

        menstruationBtn = (ImageButton) rootView.findViewById(R.id.menstruation_btn);
        temperatureBtn = (ImageButton) rootView.findViewById(R.id.temperature_btn);
        sexBtn = (ImageButton) rootView.findViewById(R.id.sex_btn);
        ovulatoryBtn = (ImageButton) rootView.findViewById(R.id.ovulatory_btn);
        b_ultrasonicBtn = (ImageButton) rootView.findViewById(R.id.b_ultrasonic_btn);
        leukorrheaBtn = (ImageButton) rootView.findViewById(R.id.leukorrhea_btn);
        physical_conditionBtn = (ImageButton) rootView.findViewById(R.id.physical_condition_btn);
        doctor_adviceBtn = (ImageButton) rootView.findViewById(R.id.doctor_advice_btn);
        treatment_recordsBtn = (ImageButton) rootView.findViewById(R.id.treatment_btn);
        lv_health_infor = (ListViewForScrollView) rootView.findViewById(R.id.lv_health_infor);
        lv_health_infor.setAdapter(stickNewsAdapter);

        ll_more_news = (LinearLayout) rootView.findViewById(R.id.ll_more_news);
        ll_more_news.setOnClickListener(this);

        // All nine record buttons share one listener, which switches on the view id.
        menstruationBtn.setOnClickListener(clickListener);
        temperatureBtn.setOnClickListener(clickListener);
        sexBtn.setOnClickListener(clickListener);
        ovulatoryBtn.setOnClickListener(clickListener);
        b_ultrasonicBtn.setOnClickListener(clickListener);
        leukorrheaBtn.setOnClickListener(clickListener);
        physical_conditionBtn.setOnClickListener(clickListener);
        doctor_adviceBtn.setOnClickListener(clickListener);
        treatment_recordsBtn.setOnClickListener(clickListener);

        llMoreArtical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, ArticalListActivity.class);
                context.startActivity(intent);
            }
        });
        taskCountView = (TextView) rootView.findViewById(R.id.task_count);
        // Opens the task web page with the patient id as the userid query parameter. It first sets
        // the update-index flag to true and the share module to 1 in preferences, which the web
        // screen or later code may read.
        rootView.findViewById(R.id.ll_task).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(context, "home", "home_task");
                String url = WebParams.WEB_TASK + "?userid=" + AppContext.getInstance().getUser_2().getPatientid();
                SharedPreferenceHelper.getInstance().setUpdateIndex(true);
                SharedPreferenceHelper.getInstance().setShareModule(1);
                GeneralWebActivity.startThisActivity(context, "任务", url);
            }
        });

        dailyTipImageView = (ImageView) rootView.findViewById(R.id.daily_tip_image);
        dailyTipTextView = (TextView) rootView.findViewById(R.id.daily_tip_content);
        llIndexLike = (LinearLayout) rootView.findViewById(R.id.ll_index_like);
        llIndexUnlike = (LinearLayout) rootView.findViewById(R.id.ll_index_unlike);
        tvIndexLike = (TextView) rootView.findViewById(R.id.tv_index_like);
        tvIndexUnLike = (TextView) rootView.findViewById(R.id.tv_index_unlike);

        // position is used directly as an index into stickList, the list the adapter shows. The
        // read is reported before the detail screen opens, and its result is ignored.
        lv_health_infor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (stickList != null) {

                    addNewRead(position);

                    Intent intent = new Intent(context, StickNewDetailWebView.class);
                    StickNews stickNews = stickList.get(position);

                    intent.putExtra("sticknews", stickNews);
                    getActivity().startActivity(intent);
                }

            }
        });
    }

    /**
     * Reports a news item as read with a POST of the patient id and news id. The success body is
     * ignored and failures are only logged, so the caller never waits on it. position must be a
     * valid index into stickList at call time.
     */
    private void addNewRead(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("patientid", String.valueOf(patientId));
        params.put("newsid", String.valueOf(stickList.get(position).getId()));
        GsonRequest<ResponseEntity<String>> requestCalendar = new GsonRequest<>(Request.Method.POST,
                WebParams.ADD_NEWS_READ, new TypeToken<ResponseEntity<String>>() {
        }.getType(), null, params, new Response.Listener<ResponseEntity<String>>() {
            @Override
            public void onResponse(ResponseEntity<String> response) {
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
        AppContext.getInstance().addRequest(requestCalendar, ADD_NEWS_READ);
    }

    /**
     * loadAd 顶部轮播图加载广告
     */
    private void loadAd(ArrayList<BannerEntity> bannerEntityList) {
        // Called with the banner list of each index summary, which may be null or empty;
        // showBackgroundOnNull supplies the default banner drawable for that case. Both listener
        // callbacks return false and do nothing else.
        new AdLoader.Builder().setAdLoadListener(new AdLoader.AdLoadListener() {
            @Override
            public boolean onSuccess(Object respones) {
                return false;
            }

            @Override
            public boolean onFail(String senderStatus) {
                return false;
            }
        }).showBackgroundOnNull(R.drawable.deafult_banner).build()
                .loadBanner((Activity) context, imageRollView, bannerEntityList);
    }

    /**
     * initAdsView 初始化广告轮播图
     */
    private void initAdsView() {
        // 轮播图片切换监听
        imageRollView.addOnPageChangListener(new ViewPager.OnPageChangeListener() {
            // The listener keeps the pull-to-refresh from taking over horizontal banner drags.
            // Refreshing is turned off while a page sits between positions and turned back on when
            // a page is selected or the pager goes idle.
            @Override
            public void onPageSelected(int arg0) {
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset is 0 or 1 only when a page sits exactly in place. Any fraction in
                // between, for example 0.4 halfway through a swipe, means the banner is moving.
                if (positionOffset != 0 && positionOffset != 1) {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                switch (arg0) {
                    // 0 is ViewPager.SCROLL_STATE_IDLE. Dragging (1) and settling (2) leave the
                    // enabled state as onPageScrolled last set it.
                    case 0:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                }
            }
        });
    }

    /**
     * 引导用户去应用商店评分
     */
    private void toScore() {
        // Runs once per fragment instance as a small state machine stored in preferences. Rate and
        // refuse both store 5, which matches no branch, so the dialog never returns. Later stores
        // 1, and the next three runs step the value 1→2, 2→3 and 3→4, so the run after that shows
        // the dialog again.
        final SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
        int state = sharedPreferenceHelper.getGoScoreState();
        Log.d("state", state + "");
        // Values 0 and 4 show the dialog. The last argument, false, is passed to AlertDialogUtil
        // unchanged.
        if (state == 0 || state == 4) {
            AlertDialogUtil.getInstance(getActivity()).showAlertDialog("您的好评是我们开发更好功能的动力，给个好评吧！", "去评分", "以后再说", "拒绝",
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharedPreferenceHelper.setGoScoreState(5);
                            AppControlUtil.gotoShop(getActivity());
                            TCAgent.onEvent(getActivity(), "home", "AppStore_Immediately evaluate");
                            Log.d("state", "去评分");
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharedPreferenceHelper.setGoScoreState(1);
                            TCAgent.onEvent(getActivity(), "home", "home_calendar_later");
                            Log.d("state", "以后再说");
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharedPreferenceHelper.setGoScoreState(5);
                            TCAgent.onEvent(getActivity(), "home", "home_refuse");
                            Log.d("state", "拒绝");
                        }
                    }, false);
        } else if (state == 1) {
            // These steps only count fragment creations toward the next prompt and show nothing
            // themselves.
            sharedPreferenceHelper.setGoScoreState(2);
        } else if (state == 2) {
            sharedPreferenceHelper.setGoScoreState(3);
        } else if (state == 3) {
            sharedPreferenceHelper.setGoScoreState(4);
        }
    }

    /**
     * 未提示过时弹出完善信息的提示
     */
    private void initTip() {
        // A stored value of 0 shows the tip dialog once. The value is set to 2 right after showing
        // it, so dismissing the dialog without tapping also keeps it from coming back.
        int tip = SharedPreferenceHelper.getInstance().getSP().getInt("TIP_PERFECT_INFORMATION", 0);
        if (tip == 0) {
            AlertDialogUtil.showTipDialog(getActivity(), StringUtil.getToday(), new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap stores 1. Like 2, any non-zero value stops the dialog from showing
                    // again.
                    SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_PERFECT_INFORMATION", 1)
                            .commit();
                }
            });

            SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_PERFECT_INFORMATION", 2).commit();

        }
    }

    /**
     * setContent 加载首页所有内容
     */
    private void setContent() {
        // Sends six requests without waiting for any of them, and their callbacks can arrive in
        // any order. Each callback writes to different views or tables, except that the summary,
        // calendar and news callbacks all stop the same spinner.
        getIndexSummary();
        getSummary();
        getData();
        getMakeLoveRecord();
        getPersonInfo();
        getHealthStickInfo();
    }

    /**
     * GET with no parameters. A status of 0 replaces the shown news list. Any other status keeps
     * the previous list and does not stop the spinner, and network errors are only logged.
     */
    private void getHealthStickInfo() {
        GsonRequest<ResponseEntityList<StickNews>> requestCalendar = new GsonRequest<>(Request.Method.GET,
                WebParams.GET_HEALTH_STICK_INFOR, new TypeToken<ResponseEntityList<StickNews>>() {
        }.getType(), null, null, new Response.Listener<ResponseEntityList<StickNews>>() {
            @Override
            public void onResponse(ResponseEntityList<StickNews> response) {
                if (response != null && response.getStatus() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    stickList.clear();
                    stickList.addAll(response.getContent());
                    stickNewsAdapter.notifyDataSetChanged();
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
        AppContext.getInstance().addRequest(requestCalendar, GET_HEALTH_STICK_INFOR);
    }

    /**
     * getData日历详情数据
     */
    private void getData() {
        // Without network this only shows a toast and sends nothing. Otherwise it fetches the
        // patient's calendar entries, and a status of 0 replaces the local PhysicalInfo table with
        // the server list.
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
        } else {
            GsonRequest<ResponseEntityList<PhysicalInfo>> requestCalendar = new GsonRequest<ResponseEntityList<PhysicalInfo>>(
                    Request.Method.GET,
                    WebParams.GET_CLANDER + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntityList<PhysicalInfo>>() {
                    }.getType(), null, null, new Response.Listener<ResponseEntityList<PhysicalInfo>>() {
                @Override
                public void onResponse(ResponseEntityList<PhysicalInfo> response) {
                    if (response != null && response.getStatus() == 0) {
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                            Dao<PhysicalInfo, Integer> dao = databaseHelper.getDao(PhysicalInfo.class);
                            // The table is cleared only when it has rows. queryForAll loads every
                            // row just to test whether it is empty.
                            if (!dao.queryForAll().isEmpty()) {
                                databaseHelper.clearData(PhysicalInfo.class);
                            }
                            // If an insert throws SQLException, the rows already inserted stay and
                            // the rest are skipped; the exception is only printed.
                            for (int k = 0; k < response.getContent().size(); k++) {
                                PhysicalInfo physicalInfo = response.getContent().get(k);
                                dao.create(physicalInfo);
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
            AppContext.getInstance().addRequest(requestCalendar, GET_CALENDAR);
        }
    }

    /**
     * POSTs the patient id. A status of 0 passes the content to showIndexSummaryData. Errors are
     * ignored, so the previous banner, tip, task text and topic stay on screen.
     */
    private void getIndexSummary() {
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
            GsonRequest<ResponseEntity<IndexSummary>> requestCalendar = new GsonRequest<ResponseEntity<IndexSummary>>(
                    Request.Method.POST, WebParams.GET_INDEX_SUMMARY, new TypeToken<ResponseEntity<IndexSummary>>() {
            }.getType(), null, params, new Response.Listener<ResponseEntity<IndexSummary>>() {
                @Override
                public void onResponse(ResponseEntity<IndexSummary> response) {
                    if (response != null && response.getStatus() == 0) {
                        IndexSummary indexSummary = response.getContent();
                        showIndexSummaryData(indexSummary);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // The shared AppContext queue, so onStop cancels every GET_INDEX_SUMMARY request still
            // on its way.
            requestQueue1 = AppContext.getInstance().getRequestQueue();
            // The tag has to be set here because this request goes straight to the queue instead
            // of through AppContext.addRequest, which takes the tag as an argument.
            requestCalendar.setTag(GET_INDEX_SUMMARY);
            requestQueue1.add(requestCalendar);
        }
    }

    /**
     * A null summary changes nothing. Otherwise this reloads the banner, replaces physicalInfo
     * even with null, updates the message icon, index panel, task text, tip and topic, and stores
     * physicalInfo in preferences.
     */
    private void showIndexSummaryData(IndexSummary indexSummary) {
        if (indexSummary != null) {
            ArrayList<BannerEntity> bannerEntityList = indexSummary.getBanner();
            loadAd(bannerEntityList);
            physicalInfo = indexSummary.getPhysicalinfo();
            final int taskcount = indexSummary.getTaskcount();
            if (indexSummary.getDailytips() != null && !indexSummary.getDailytips().isEmpty()) {
                DailyTip dailyTip = indexSummary.getDailytips().get(0);
            }
            final int hasNewMessage = indexSummary.getHasnewmeassage();
            // A value of 1 shows the new-message icon; any other value, including 0, shows the
            // plain one.
            if (hasNewMessage == 1) {
                messageView.setImageResource(R.drawable.index_message_new);
            } else {
                messageView.setImageResource(R.drawable.index_message);
            }

            // The stored value is what initData restores on the next launch. Android treats
            // putString with a null value as a removal, so a null here is read back there as the
            // default "".
            SharedPreferenceHelper.getInstance().getSP().edit().putString("physicalInfo", physicalInfo).commit();

            todayTopic = indexSummary.getTodayTopic();

            // The two layouts swap on null alone, so an empty string from the server still shows
            // the initialized layout with blank text.
            if (physicalInfo == null) {
                indexNoLayout.setVisibility(View.VISIBLE);
                indexYesLayout.setVisibility(View.GONE);
                indexTodayUnView.setText(StringUtil.getToday());
                isInitial = false;
            } else {
                indexNoLayout.setVisibility(View.GONE);
                indexYesLayout.setVisibility(View.VISIBLE);
                indexTodayView.setText(StringUtil.getToday());
                physicalInfoView.setText(physicalInfo);
                isInitial = true;
            }

            // The listener is set again on every summary. It reads the physicalInfo field at tap
            // time, not the value current when it was set.
            indexFrameLayout.setOnClickListener(new OnClickListener() {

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

            count = taskcount;

            // For example, a taskcount of 3 shows "您今天有3条新任务", and 0 shows the no-task message
            // instead.
            if (count == 0) {

                taskCountView.setText("您今天没有新任务");
            } else {

                taskCountView.setText("您今天有" + count + "条新任务");
            }
            // Only the first tip is shown. A null or empty list leaves the previously shown tip in
            // place.
            if (indexSummary.getDailytips() != null && !indexSummary.getDailytips().isEmpty()) {
                DailyTip dailyTip = indexSummary.getDailytips().get(0);
                fillTipUi(dailyTip);
            }

            if (todayTopic != null)
                fillTodayTopic(todayTopic);
        }
    }

    /**
     * A typecode of "type01" shows the vote fragment; any other value shows the judge fragment,
     * and both get true as the second argument. commitAllowingStateLoss lets a response that
     * arrives after the activity saved its state commit without throwing IllegalStateException,
     * although that change can be lost if the activity is then recreated.
     */
    private void fillTodayTopic(TopicalDetail artical) {
        trans = fm.beginTransaction();
        if (artical.getTypecode().equals("type01")) {
            voteFragment = VoteFontFragment.newInstance(artical, true);
            trans.replace(R.id.frame_artical, voteFragment);
            trans.commitAllowingStateLoss();
        } else {
            judgeFragment = JudgeFontFragment.newInstance(artical, true);
            trans.replace(R.id.frame_artical, judgeFragment);
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * The image URL is WebParams.SERVER_URL followed by the tip's picture path. The counts show,
     * for example, cai 3 and zan 12 as "3人踩" and "12人赞".
     */
    private void fillTipUi(final DailyTip dailyTip) {
        if (dailyTip != null) {
            ImageLoader.getInstance().displayImage(WebParams.SERVER_URL + dailyTip.getPictureurl(), dailyTipImageView, options);

            dailyTipTextView.setText(dailyTip.getContent());

            tvIndexUnLike.setText(dailyTip.getCai() + "人踩");
            tvIndexLike.setText(dailyTip.getZan() + "人赞");

            // An empty or null flag leaves both buttons plain. "0" highlights the like button. Any
            // other value highlights the dislike button, and the like button keeps whatever
            // background it had before.
            if (TextUtils.isEmpty(dailyTip.getFlag())) {
                llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                llIndexLike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
            } else {
                if (dailyTip.getFlag().equals("0")) {
                    llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                    llIndexLike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                } else {
                    llIndexUnlike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                }

            }


            // Each fill attaches new listeners that capture this tip's id. The like target is the
            // whole like layout, while the dislike target is only its count text view.
            llIndexLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    zan(dailyTip.getId());
                }
            });

            tvIndexUnLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    cai(dailyTip.getId());

                }
            });
        }

    }

    /**
     * getSummary 获取每日记录状态数据
     */
    private void getSummary() {
        // POSTs the patient id and today's date as formatted by DateUtil.formatDate. The response
        // stops the spinner whatever its status.
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
            params.put("recorddate", DateUtil.formatDate(new Date()));
            GsonRequest<ResponseEntity<Summary>> requestRecordStatus = new GsonRequest<ResponseEntity<Summary>>(
                    Request.Method.POST, WebParams.GET_SUMMARY, new TypeToken<ResponseEntity<Summary>>() {
            }.getType(), null, params, new Response.Listener<ResponseEntity<Summary>>() {
                @Override
                public void onResponse(ResponseEntity<Summary> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    dailyRecordStatus = new DailyRecordStatus();
                    // Null content sets the field to null. It skips both the button update and the
                    // listener update, so the listener keeps the previous summary.
                    summary = response.getContent();
                    if (summary != null) {
                        setSummary(summary);
                        clickListener.setSummary(summary);
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The first failure marks the retry as used and reloads everything. setContent
                    // already calls getData, so the calendar request is queued twice on this path.
                    if (requestFlag == 0) {
                        requestFlag = 1;
                        setContent();
                        getData();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
            AppContext.getInstance().addRequest(requestRecordStatus, GET_SUMMARY);
        }
    }

    /**
     * @param summary void 设置每日记录的ui
     */
    private void setSummary(Summary summary) {
        // Selects each button whose record exists for the day. The menstruation and treatment
        // buttons are never changed here. A null summary clears all seven others.
        if (summary != null) {
            Temperature temperature = summary.getTemperature();
            if (temperature != null) {
                temperatureBtn.setSelected(true);
            } else {
                temperatureBtn.setSelected(false);
            }

            MakeLoveRecord sex = summary.getSex();
            if (sex != null) {
                // The sex button is selected only when a record exists and its iscontracept is 0;
                // a value of 1 shows it unselected. This matches the value the sex click sends, so
                // the button state and the stored record agree.
                if (sex.getIscontracept() == 0) {
                    sexBtn.setSelected(true);
                } else {
                    sexBtn.setSelected(false);
                }
            } else {
                sexBtn.setSelected(false);
            }
            List<TestPaperRecord> ovulatory = summary.getOvulatory();
            // A null or empty ovulation list leaves the button unselected.
            if (ovulatory != null && ovulatory.size() > 0) {
                ovulatoryBtn.setSelected(true);
            } else {
                ovulatoryBtn.setSelected(false);
            }
            BUltraRecord bUltrasonicinspection = summary.getBultrasonicinspection();
            if (bUltrasonicinspection != null) {
                b_ultrasonicBtn.setSelected(true);
            } else {
                b_ultrasonicBtn.setSelected(false);
            }
            WhiteRecord leukorrhea = summary.getLeukorrhea();
            if (leukorrhea != null) {
                leukorrheaBtn.setSelected(true);
            } else {
                leukorrheaBtn.setSelected(false);
            }
            DailyRecord daily = summary.getDaily();
            if (daily != null) {
                physical_conditionBtn.setSelected(true);
            } else {
                physical_conditionBtn.setSelected(false);
            }
            DoctorComment doctorComment = summary.getDoctoradvice();
            if (doctorComment != null) {
                doctor_adviceBtn.setSelected(true);
            } else {
                doctor_adviceBtn.setSelected(false);
            }
        } else {
            temperatureBtn.setSelected(false);
            sexBtn.setSelected(false);
            ovulatoryBtn.setSelected(false);
            b_ultrasonicBtn.setSelected(false);
            leukorrheaBtn.setSelected(false);
            physical_conditionBtn.setSelected(false);
            doctor_adviceBtn.setSelected(false);
        }
    }

    /**
     * getMakeLoveRecord 获取同房记录并存入本地数据库
     */

    private void getMakeLoveRecord() {
        // Fetches the patient's sex records from offset 0 with a limit of 100, so records past the
        // first 100 are not stored. On status 0 the local table is cleared unconditionally, unlike
        // in getData, and then refilled from the list.
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
        } else {
            GsonRequest<ResponseEntity<SexRecordList>> requestCalendar = new GsonRequest<ResponseEntity<SexRecordList>>(
                    Request.Method.GET,
                    WebParams.DAILY_RECORD_DATA + "/sex?userid="
                            + AppContext.getInstance().getUser_2().getPatientid() + "&offset=0&limit=100",
                    new TypeToken<ResponseEntity<SexRecordList>>() {
                    }.getType(), null, null, new Response.Listener<ResponseEntity<SexRecordList>>() {
                @Override
                public void onResponse(ResponseEntity<SexRecordList> response) {
                    if (response != null && response.getStatus() == 0) {
                        try {
                            Dao<MakeLoveRecord, Integer> makeLoveRecordIntegerDao = databaseHelper
                                    .getDao(MakeLoveRecord.class);
                            databaseHelper.clearData(MakeLoveRecord.class);
                            // If an insert throws, the rows added so far stay and the rest are
                            // skipped; the SQLException is only printed.
                            List<MakeLoveRecord> list = response.getContent().getList();
                            for (int i = 0; i < list.size(); i++) {
                                makeLoveRecordIntegerDao.create(list.get(i));
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // setContent runs before the flag is set, but its requests are asynchronous,
                    // so the flag is already 1 before any of their callbacks can run.
                    if (requestFlag == 0) {
                        setContent();
                        requestFlag = 1;
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
            AppContext.getInstance().addRequest(requestCalendar, GET_MAKE_LOVE_RECORD);

        }
    }

    /**
     * On status 0 the content replaces the AppContext user. Errors are ignored and leave the
     * stored user as it was.
     */
    private void getPersonInfo() {
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
        } else {
            GsonRequest<ResponseEntity<User>> request = new GsonRequest<>(Request.Method.GET,
                    WebParams.GET_USER_INFO + "/" + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntity<User>>() {
                    }.getType(), null, null, new Response.Listener<ResponseEntity<User>>() {
                @Override
                public void onResponse(ResponseEntity<User> response) {
                    if (response != null && response.getStatus() == 0) {
                        AppContext.getInstance().setUser(response.getContent());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            AppContext.getInstance().addRequest(request, GET_USER_INFO);
        }
    }

    /**
     * Handles the three views that are wired to the fragment itself in initView; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_more_news:
                Intent intent = new Intent(getActivity(), StickNewsListActivity.class);
                startActivity(intent);
                break;
            case R.id.check_in:
                // The check-in page gets the patient id as its userid query parameter, like the
                // task page.
                TCAgent.onEvent(getContext(), "home", "home_sign in");
                GeneralWebActivity.startThisActivity(getActivity(), "签到",
                        WebParams.WEB_CHECK_IN + "?userid=" + AppContext.getInstance().getUser_2().getPatientid());
                break;
            case R.id.menu_image:
                Intent intentM = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intentM);
                break;
            default:
                break;
        }
    }

    /**
     * rootView is not cleared here, so the next onCreateView returns the same view and skips
     * initialization.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(HomeFragment.this);
    }

    /**
     * @param data
     * @param uuid void 同房记录的数据添加与更新
     */
    public void updateSexData(String data, final String uuid, final View view, final Summary summary,
                              final MakeLoveRecord makeLoveRecord) {
        // Creates or updates the day's sex record and flips the tapped button when the server
        // accepts it. data must be valid JSON for makeLoveRecord. view is the button that was
        // tapped, and summary may be null.
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
        } else {
            // A loading dialog covers the request and is dismissed by both the success and the
            // error listener.
            final Dialog dialog = AlertDialogUtil.getInstance((Activity) context).loadingDialog();
            dialog.show();
            String url = null;
            // A null uuid means a new record, which is POSTed to /sex. Otherwise the record is PUT
            // to the path /sex/uuid= followed by the uuid.
            if (uuid != null) {
                url = WebParams.DAILY_RECORD_DATA + "/sex/uuid=" + uuid;
            } else {
                url = WebParams.DAILY_RECORD_DATA + "/sex";
            }
            // The selection is read before the request is sent, so the toggle below uses the state
            // at tap time.
            final boolean state = view.isSelected();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                int method;
                if (uuid == null) {
                    method = Request.Method.POST;
                } else {
                    method = Request.Method.PUT;
                }
                JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(method, url, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                if (response != null) {
                                    try {
                                        // Only status 0 changes anything. Any other status just
                                        // closes the dialog and leaves the button and record
                                        // unchanged.
                                        if (response.getInt("status") == 0) {
                                            // A new record takes the uuid the server assigned, so
                                            // the next tap on the same record goes out as a PUT.
                                            if (uuid == null) {
                                                JSONObject jsonObject = response.getJSONObject("content");
                                                makeLoveRecord.setUuid(jsonObject.getString("uuid"));
                                            }
                                            if (summary != null) {
                                                summary.setSex(makeLoveRecord);

                                                summary.setSex(makeLoveRecord);
                                            }
                                            // Example: an unselected button sent iscontracept 0,
                                            // and success selects it with "记录同房". A selected
                                            // button sent 1, and success unselects it with "取消同房".
                                            view.setSelected(!state);
                                            if (!state) {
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

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                }) {
                    // Adds JSON Accept and Content-Type headers, since the body is the raw record
                    // JSON.
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };

                // The URL doubles as the tag, so none of the named tags in onStop match and the
                // request always runs to completion.
                AppContext.getInstance().addRequest(jsonRequest, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the latest non-null Summary from getSummary. Before the first one arrives, summary is
     * null and each handler opens a screen for a new record or one without a value.
     */
    private class DailyRecordClickListener implements OnClickListener {
        private Summary summary;

        public DailyRecordClickListener() {
        }

        public Summary getSummary() {
            return summary;
        }

        public void setSummary(Summary summary) {
            this.summary = summary;
        }

        @Override
        public void onClick(View v) {
            // Each record screen gets today's date as selectedDate, its own mode number from 1 to
            // 6 and a DailyRecordActivity code. It also gets the day's record as value when the
            // summary has one.
            switch (v.getId()) {
                // 月经
                case R.id.menstruation_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_menstruation");
                    // Reads the fragment's physicalInfo field, with the same null rule as the
                    // index panel.
                    if (physicalInfo == null) {
                        Intent intent = new Intent(context, InitialInfoActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CalendarActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.temperature_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_animal heat");
                    Intent temperatureIntent = new Intent(context, DailyRecordTemperatureActivity.class);
                    temperatureIntent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    temperatureIntent.putExtra("mode", 1);
                    // With a summary present, value is put even when its temperature is null.
                    if (summary != null)
                        temperatureIntent.putExtra("value", summary.getTemperature());
                    temperatureIntent.putExtra("code", DailyRecordActivity.TEMPERATURE);
                    context.startActivity(temperatureIntent);
                    break;
                // 同房
                case R.id.sex_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_sleep");
                    // The current selection decides the new iscontracept: selected sends 1 and
                    // unselected sends 0. With setSummary's rule, this makes each successful tap
                    // flip the button.
                    boolean status = v.isSelected();
                    MakeLoveRecord makeLoveRecordCopy;
                    if (summary != null) {
                        makeLoveRecordCopy = summary.getSex();
                        // With no record for the day, a new one is built for the patient with the
                        // current timestamp twice, today's date twice, the flag and a final 0.
                        if (makeLoveRecordCopy == null) {

                            makeLoveRecordCopy = new MakeLoveRecord(
                                    AppContext.getInstance().getUser_2().getPatientid() + "",
                                    DateUtil.formatFullDate(new Date()), DateUtil.formatFullDate(new Date()),
                                    DateUtil.formatDate(new Date()), DateUtil.formatDate(new Date()), status ? 1 : 0,
                                    0);
                        } else {
                            // An existing record gets a new update time and flag but keeps its
                            // uuid, so updateSexData sends it as a PUT.
                            makeLoveRecordCopy.setUpdatetime(DateUtil.formatFullDate(new Date()));
                            makeLoveRecordCopy.setIscontracept(status ? 1 : 0);
                        }
                    } else {
                        makeLoveRecordCopy = new MakeLoveRecord(
                                AppContext.getInstance().getUser_2().getPatientid() + "",
                                DateUtil.formatFullDate(new Date()), DateUtil.formatFullDate(new Date()),
                                DateUtil.formatDate(new Date()), DateUtil.formatDate(new Date()), status ? 1 : 0, 0);
                    }
                    // The record's uuid alone decides between POST and PUT inside updateSexData.
                    updateSexData(new Gson().toJson(makeLoveRecordCopy), makeLoveRecordCopy.getUuid(), v, summary,
                            makeLoveRecordCopy);
                    break;
                // 排卵
                case R.id.ovulatory_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_ovulate");

                    // Starts from an empty list so that a null summary leads to the add screen;
                    // getOvulatory may still return null, which the next check handles.
                    List<TestPaperRecord> testPaperRecordList = new ArrayList<>();
                    if (summary != null) {
                        testPaperRecordList = summary.getOvulatory();
                    }

                    Intent testPaperIntent;
                    // With no test papers, the add screen opens with no value. Otherwise the list
                    // screen opens with the list as value, cast to Serializable for the intent.
                    if (testPaperRecordList == null || testPaperRecordList.size() == 0) {
                        testPaperIntent = new Intent(context, TestPaperAddActivity.class);
                    } else {
                        testPaperIntent = new Intent(context, DailyRecordTestPaperActivity.class);
                        testPaperIntent.putExtra("value", (Serializable) testPaperRecordList);
                    }
                    testPaperIntent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    testPaperIntent.putExtra("mode", 2);
                    testPaperIntent.putExtra("code", DailyRecordActivity.OVULATORY);
                    context.startActivity(testPaperIntent);
                    break;
                // B超
                case R.id.b_ultrasonic_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_type-B ultrasonic");
                    Intent ultrasonicIntent = new Intent(context, DailyRecordUltrasonicActivity.class);
                    ultrasonicIntent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    // value is put only when the inspection exists. The other screens get a
                    // possibly null value whenever a summary exists.
                    if (summary != null && summary.getBultrasonicinspection() != null)
                        ultrasonicIntent.putExtra("value", summary.getBultrasonicinspection());
                    ultrasonicIntent.putExtra("mode", 3);
                    ultrasonicIntent.putExtra("code", DailyRecordActivity.ULTRASONIC);
                    context.startActivity(ultrasonicIntent);
                    break;
                // 白带
                case R.id.leukorrhea_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_whites");
                    Intent whiteIntent = new Intent(context, DailyRecordWhiteActivity.class);
                    whiteIntent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    if (summary != null)
                        whiteIntent.putExtra("value", summary.getLeukorrhea());
                    whiteIntent.putExtra("mode", 4);
                    whiteIntent.putExtra("code", DailyRecordActivity.WHITE);
                    context.startActivity(whiteIntent);
                    break;
                case R.id.physical_condition_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_physical condition");
                    Intent DailyIntent = new Intent(context, DailyRecordRecordActivity.class);
                    DailyIntent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    if (summary != null)
                        DailyIntent.putExtra("value", summary.getDaily());
                    DailyIntent.putExtra("mode", 5);
                    DailyIntent.putExtra("code", DailyRecordActivity.DAILY);
                    context.startActivity(DailyIntent);
                    break;
                case R.id.doctor_advice_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_prescription drug");
                    Intent doctorIntent = new Intent(context, DailyRecordDoctorAdviceActivity.class);
                    doctorIntent.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                    doctorIntent.putExtra("mode", 6);
                    doctorIntent.putExtra("code", DailyRecordActivity.DOCTOR_ADVICE);
                    if (summary != null)
                        doctorIntent.putExtra("value", summary.getDoctoradvice());
                    context.startActivity(doctorIntent);
                    break;
                // The treatment button opens the events directory with no extras and is not tied
                // to the summary.
                case R.id.treatment_btn:
                    TCAgent.onEvent(context, "Daily Record", "Daily Record_diagnosis and treat");
                    Intent eventsDir = new Intent(context, EventsDirActivity.class);
                    context.startActivity(eventsDir);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dislikes a daily tip. On success it shows the new counts and highlights the dislike button.
     * A status other than 0 shows the error message from the response; a null response shows
     * nothing.
     */
    public void cai(final int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
        // The tip id and patient id are sent as strings in the POST form parameters.
        params.put("id", id + "");
        GsonRequest<ResponseEntity<DailyTip>> request = new GsonRequest<>(Request.Method.POST, WebParams.DAILY_TIP_CAI,
                new TypeToken<ResponseEntity<DailyTip>>() {
                }.getType(), null, params, new Response.Listener<ResponseEntity<DailyTip>>() {
            @Override
            public void onResponse(ResponseEntity<DailyTip> response) {
                if (response != null && response.getStatus() == 0) {
                    tvIndexUnLike.setText(response.getContent().getCai() + "人踩");
                    tvIndexLike.setText(response.getContent().getZan() + "人赞");
                    llIndexLike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                    llIndexUnlike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                } else if (response != null) {
                    ToastHelper.show(context, response.getErrmsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Each tap sends a new request under the "cai" tag. Nothing here cancels these, and
        // network errors are silent.
        AppContext.getInstance().addRequest(request, "cai");
    }

    /**
     * Likes a daily tip and mirrors cai. On status 0 it shows both new counts, highlights the like
     * button and resets the dislike one. A non-zero status toasts the server's errmsg, and network
     * errors are silent.
     */
    public void zan(final int id) {
        // The analytics event is logged before the request, so it counts taps, not successful
        // likes.
        TCAgent.onEvent(context, "home", "home_seeTips");
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
        params.put("id", id + "");
        GsonRequest<ResponseEntity<DailyTip>> request = new GsonRequest<>(Request.Method.POST,
                WebParams.DAILY_TIP_ZAN, new TypeToken<ResponseEntity<DailyTip>>() {
        }.getType(), null, params, new Response.Listener<ResponseEntity<DailyTip>>() {
            @Override
            public void onResponse(ResponseEntity<DailyTip> response) {
                if (response != null && response.getStatus() == 0) {
                    tvIndexUnLike.setText(response.getContent().getCai() + "人踩");
                    tvIndexLike.setText(response.getContent().getZan() + "人赞");
                    llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                    llIndexLike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                } else if (response != null) {
                    ToastHelper.show(context, response.getErrmsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Requests are tagged "zan", and nothing in this class cancels that tag.
        AppContext.getInstance().addRequest(request, "zan");
    }

}
