/*
 * Lists the user's notifications, first from the local ORMLite cache and then from the server in
 * pages of ten. Pull-to-refresh reloads from offset 0, and load-more advances the offset by ten.
 * Each successful response replaces or extends the shared data list, hands it to the adapter and
 * rewrites the cache table. Tapping an item sends a read request, then routes by the content
 * prefix to a web page, post, question, rating, physical-data or gift screen, or to
 * MessageDetailActivity. The action menu asks through CustomDialog before marking everything read,
 * after which the list reloads from the first page.
 */
package com.norrivo.app.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.ask_doctor.ChatDetailActivity;
import com.norrivo.app.activity.ask_doctor.CommentActivity;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.app.activity.social.PostDetailActivity;
import com.norrivo.app.adapters.NotificationAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.IndexSummary;
import com.norrivo.entity.Integral;
import com.norrivo.entity.Notification;
import com.norrivo.entity.NotificationList;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息列表
 */

public class NotificationActivity extends GeneralActivity implements CustomDialog.CustomDialogListener {

    /**
     * These are content prefixes that choose where a tap leads. The text after the post, question
     * or rate-question prefix is parsed as an integer id.
     */
    public static final String AIDING = "aiding://";
    public static final String COMMENT = AIDING + "ratequestion/";
    public static final String PROBLEM = AIDING + "question/";
    public static final String POST = AIDING + "post/";
    public static final String HTTP = "http";
    public static final String GIFT = AIDING + "giftsmall";
    public static final String PHYSICAL = AIDING + "physicalinfo";
    /**
     * This is the Volley tag for page fetches, so onStop can cancel a fetch still in flight.
     */
    private static final String GET_NOTIFICATION = "get_notification";
    private AdLoadMoreListView listView;
    private ViewFlipper viewFlipper;
    private NotificationAdapter adapter;
    /**
     * The adapter shows this list and item clicks index into it. showData and a first-page
     * response replace it rather than copy it, so click positions refer to the list most recently
     * shown.
     */
    private List<Notification> data;
    private Dao<Notification, Integer> notificationIntegerDao;
    /**
     * It is only read to check whether the first stored IndexSummary has physical info.
     */
    private Dao<IndexSummary, Integral> indexSummaryIntegralDao;
    private DatabaseHelper databaseHelper;
    /**
     * This is the page start sent to the server. It steps by 10 to match the fixed limit, so after
     * two load-mores it is 20 and the request asks for items 20 to 29.
     */
    private int offset = 0;
    private int total;
    private int count;
    private int lastItem;
    private static final String READ_NOTIFICATION = "read_notification";
    private static final String READ_ALL = "read_all";
    private AdSwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        setBack();
        setTitle("消息中心");
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Notice");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Notice");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        offset = 0;
        viewFlipper = (ViewFlipper) findViewById(R.id.loading_flipper);
        setRefreshLayout();
        listView = (AdLoadMoreListView) findViewById(R.id.pull_to_refresh_listview);
        listView.setPullLoadEnable(true);
        listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is advanced before fetching, so the response handler sees a nonzero
                // offset and appends instead of replacing.
                offset += 10;
                getNotification();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.notification_empty);
        listView.setEmptyView(imageView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TCAgent.onEvent(getApplicationContext(), "home", "home_messages_see");
                Notification notification = data.get(position);
                // Marks the message read on the server before routing. The reply is ignored.
                readNotification(notification.getUsermsgid());
                // Checks run from most to least specific. The bare AIDING prefix must come after
                // its longer forms, or it would catch them first.
                if (notification.getContent().startsWith(HTTP)) {
                    // 网站
                    String url;
                    // The patient id is appended with & when the URL already has a query,
                    // otherwise with ?. For example, content ending in ?a=1 gains &userid=7.
                    if (notification.getContent().contains("?"))
                        url = notification.getContent() + "&userid=" + AppContext.getInstance().getUser_2().getPatientid();
                    else
                        url = notification.getContent() + "?userid=" + AppContext.getInstance().getUser_2().getPatientid();
                    GeneralWebActivity.startThisActivity(NotificationActivity.this, notification.getTitle(), url);
                } else if (notification.getContent().startsWith(POST)) {
                    // 话题
                    Intent intent = new Intent(NotificationActivity.this, PostDetailActivity.class);
                    intent.putExtra("tid", Integer.parseInt(notification.getContent().substring(POST.length(), notification.getContent().length())));
                    startActivity(intent);
                } else if (notification.getContent().startsWith(PROBLEM)) {
                    // 问题详情
                    Intent intent = new Intent(NotificationActivity.this, ChatDetailActivity.class);
                    intent.putExtra("questionId", Integer.parseInt(notification.getContent().substring(PROBLEM.length(), notification.getContent().length())));
                    startActivity(intent);
                } else if (notification.getContent().startsWith(COMMENT)) {
                    // 去点评
                    Intent intent = new Intent(NotificationActivity.this, CommentActivity.class);
                    intent.putExtra("questionid", Integer.parseInt(notification.getContent().substring(COMMENT.length(), notification.getContent().length())));
                    startActivity(intent);
                } else if (notification.getContent().startsWith(PHYSICAL)) {
                    //生理数据
                    Intent intent = null;
                    String physicalInfo = null;
                    try {
                        // queryForFirst runs twice, once for the null check and once to read. An
                        // empty table and a null physicalinfo both lead to InitialInfoActivity.
                        if (indexSummaryIntegralDao.queryBuilder().queryForFirst() != null)
                            physicalInfo = indexSummaryIntegralDao.queryBuilder().queryForFirst().getPhysicalinfo();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // A database error also leaves physicalInfo null, which routes to
                    // InitialInfoActivity.
                    if (physicalInfo == null) {
                        intent = new Intent(NotificationActivity.this, InitialInfoActivity.class);
                    } else {
                        intent = new Intent(NotificationActivity.this, CalendarActivity.class);
                    }
                    startActivity(intent);
                } else if (notification.getContent().startsWith(GIFT)) {
                    GeneralWebActivity.startThisActivity(NotificationActivity.this, "积分商城", WebParams.INTEGRAL_SHOP + "?userid=" + AppContext.getInstance().getUser_2().getPatientid());
                } else if (notification.getContent().startsWith(AIDING)) {
                    Intent intent = new Intent(NotificationActivity.this, MessageDetailActivity.class);
                    notification.setContent("当前版本不支持此消息类型");
                    intent.putExtra("value", notification);
                    startActivity(intent);
                } else {
                    // Any other content is treated as plain text for the detail screen.
                    Intent intent = new Intent(NotificationActivity.this, MessageDetailActivity.class);
                    intent.putExtra("value", notification);
                    startActivity(intent);
                }
            }
        });
        addItem("操作");

        // Confirmation goes through CustomDialog, and this activity receives the result as its
        // listener. Only the positive button calls readAll.
        findViewById(R.id.menu_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getApplicationContext(), "home", "home_messages_delete");
                CustomDialog customDialog = CustomDialog.newInstance("提示", "您确定要将所有消息标为已读吗?", "确定", "取消");
                customDialog.show(getSupportFragmentManager(), "readd_all_dialog");
            }
        });
    }

    private void initData() {
        // Opening the list clears the newMessage flag.
        SharedPreferenceHelper.getInstance().getSP().edit().putBoolean("newMessage", false).apply();
        databaseHelper = DatabaseHelper.getInstance(this);
        try {
            notificationIntegerDao = databaseHelper.getDao(Notification.class);
            indexSummaryIntegralDao = databaseHelper.getDao(IndexSummary.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        data = new ArrayList<>();
        adapter = new NotificationAdapter(this, data, R.layout.item_notification);
        listView.setAdapter(adapter);
        // The cached list is shown at once, before any network response arrives.
        showData(getLocalData());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppContext.getInstance().cancelRequest(GET_NOTIFICATION);
        AppContext.getInstance().cancelRequest(READ_ALL);
    }

    public void getNotification() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            // The query carries userid, the current offset and a fixed limit of 10.
            GsonRequest<ResponseEntity<NotificationList>> request = new GsonRequest<>(
                    Request.Method.GET,
                    WebParams.GET_NOTIFICATION + "?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                            + "&offset=" + offset + "&limit=" + 10,
                    new TypeToken<ResponseEntity<NotificationList>>() {
                    }.getType(), null, null,
                    new Response.Listener<ResponseEntity<NotificationList>>() {
                        @Override
                        public void onResponse(ResponseEntity<NotificationList> response) {
                            // Both loading indicators stop on any response; the error listener
                            // stops them as well.
                            refreshLayout.setRefreshing(false);
                            listView.stopLoadMore();
                            if (response != null) {
                                // Only status 0 updates anything. Other statuses leave the list
                                // and cache unchanged, though the indicators have already stopped.
                                if (response.getStatus() == 0) {
                                    total = response.getContent().getTotal();
                                    // A first-page response replaces the list, and later pages
                                    // append to the current list in place.
                                    if (offset == 0) {
                                        data = response.getContent().getList();
                                    } else {
                                        data.addAll(response.getContent().getList());
                                    }
                                    count = data.size();
                                    showData(data);
                                    // After this, the cache holds every page loaded so far, not
                                    // just the latest one.
                                    saveLocalData(data);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    refreshLayout.setRefreshing(false);
                    listView.stopLoadMore();
                    Toast.makeText(NotificationActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            });
            AppContext.getInstance().addRequest(request, GET_NOTIFICATION);
        }
    }

    /**
     * Without network only a toast is shown. Otherwise the request is fire-and-forget, since both
     * listeners are empty.
     */
    public void readNotification(int usermsgid) {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            // The updateIndex flag is set before the request goes out, whether or not it later
            // succeeds.
            SharedPreferenceHelper.getInstance().setUpdateIndex(true);
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<>(
                    Request.Method.GET,
                    WebParams.READ_NOTIFICATION + "?usermsgid=" + usermsgid,
                    new TypeToken<ResponseEntity<Object>>() {
                    }.getType(), null, null,
                    new Response.Listener<ResponseEntity<Object>>() {
                        @Override
                        public void onResponse(ResponseEntity<Object> response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            AppContext.getInstance().addRequest(request, READ_NOTIFICATION);
        }
    }

    private void saveLocalData(List<Notification> data) {
        try {
            // The table is emptied before inserting, so the cache matches the given list instead
            // of accumulating duplicates.
            if (!notificationIntegerDao.queryBuilder().query().isEmpty()) {
                databaseHelper.clearData(Notification.class);
            }
            for (Notification notification : data) {
                notificationIntegerDao.create(notification);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private List<Notification> getLocalData() {
        List<Notification> data = new ArrayList<>();
        try {
            // On SQLException, the empty list built above is returned.
            data = notificationIntegerDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void showData(List<Notification> data) {
        // A null list is ignored, and the current list stays shown.
        if (data != null) {
            this.data = data;
            adapter.refresh(data);
        }
    }

    private void readAll() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            // As with a single read, updateIndex is set as soon as the request is sent.
            SharedPreferenceHelper.getInstance().setUpdateIndex(true);
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<>(
                    Request.Method.POST,
                    WebParams.READ_ALL + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntity<Object>>() {
                    }.getType(), null, null,
                    new Response.Listener<ResponseEntity<Object>>() {
                        @Override
                        public void onResponse(ResponseEntity<Object> response) {
                            // After all are marked read, the spinner is shown and the list is
                            // reloaded from the first page.
                            refreshLayout.setRefreshing(true);
                            offset = 0;
                            getNotification();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            AppContext.getInstance().addRequest(request, READ_ALL);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        // readAll is queued before the dialog closes. Its network check may show a toast instead.
        readAll();
        dialogFragment.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    private void setRefreshLayout() {
        refreshLayout = (AdSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from the first page.
                offset = 0;
                getNotification();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        final TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        // The spinner's end offset is the theme's actionBarSize, resolved to a dimension resource
        // and then to pixels.
        refreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typedValue.resourceId));
        refreshLayout.autoRefresh();
    }
}
