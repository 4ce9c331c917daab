/*
 * Lists the news items the current user has favorited, in a swipe list. initData fetches the whole
 * list by patient id and replaces the shared data list, and pull-to-refresh calls initData again.
 * Swiping a row reveals a right-hand button that unfavors the item. Tapping a row records a read
 * and opens the item in a web view. onPause cancels only the list fetch.
 */
package com.norrivo.app.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.adapters.CollectAdapter;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.app.views.SwipeListView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.StickNews;
import com.norrivo.entity.StickNewsContent;
import com.norrivo.entity.SuccessContent;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SticCollectNewsActivity extends GeneralActivity {

    SwipeListView swipeListView;
    AdSwipeRefreshLayout swipeRefreshLayout;
    private CollectAdapter collectAdapter;
    /**
     * The same list instance is handed to the adapter, and every callback changes it in place
     * before refreshing the adapter.
     */
    List<StickNews> data;
    private  static  final String MY_NEWS = "my_news";
    private static final String ADD_NEWS_READ = "ADD_NEWS_READ";
    private static final  String UNFAVOR_NEWS="unfavor_news";
    /**
     * Both patient id fields come from the same user object: patientid feeds the list fetch, and
     * patientId feeds the read and unfavor posts.
     */
    private Integer patientId;
    private Integer patientid;

    /***
     * 列表为空时显示
     */
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stic_collect_news);
        // patientid must be set before initData builds its URL. initView must also run before
        // initData, because initData's callbacks use the views and the data list that initView
        // creates.
        patientid = AppContext.getInstance().getUser_2().getPatientid();
        initView();
        initData();


    }

    private void initData() {
        GsonRequest<ResponseEntity<StickNewsContent>> request = new GsonRequest<ResponseEntity<StickNewsContent>>(Request.Method.GET,
                WebParams.MY_NEWS + "?patientid=" + patientid, new TypeToken<ResponseEntity<StickNewsContent>>() {
        }.getType(), null, null, new Response.Listener<ResponseEntity<StickNewsContent>>() {


            @Override
            public void onResponse(ResponseEntity<StickNewsContent> response) {
                // The refresh spinner is stopped on success, on a non-zero status and on an error.
                swipeRefreshLayout.setRefreshing(false);
                if (response.getStatus() == 0) {
                    // Clearing before adding replaces the list instead of appending, so a repeated
                    // refresh does not duplicate rows.
                    data.clear();
                    data.addAll(response.getContent().getList());
                    // The empty image is shown only after a successful fetch that returns zero
                    // items.
                    if (data.size() == 0) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }

                    collectAdapter.refresh(data);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
                if (volleyError != null && volleyError.getMessage() != null) {
                    Log.e("AidingDebug", volleyError.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }
            }
        });
        // The MY_NEWS tag is the one onPause cancels.
        AppContext.getInstance().addRequest(request, MY_NEWS);

    }

    private void initView() {
        setBack();
        setTitle("收藏列表");
        patientId = AppContext.getInstance().getUser_2().getPatientid();
        data = new ArrayList<StickNews>();
        swipeRefreshLayout = (AdSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeListView = (SwipeListView) findViewById(R.id.swipe_list_view);
        // The adapter gets the list view's right-hand view width and calls back with the row
        // position when that button is tapped.
        collectAdapter = new CollectAdapter(this, data, R.layout.item_swipe_stick_news_list, swipeListView.getRightViewWidth(), new CollectAdapter.IOnItemRightClickListener() {
            @Override
            public void onRightClick(View v, int position) {
                unfavor(position);


            }
        });
        swipeListView.setAdapter(collectAdapter);
//list view可能为空 imageView显示
        imageView = (ImageView) findViewById(R.id.notification_empty);


        // The row position indexes data directly, which works because the list has no header rows.
        // The read is recorded before the detail screen opens.
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addNewRead(position);

                Intent intent = new Intent(SticCollectNewsActivity.this, StickNewDetailWebView.class);

                StickNews stickNews = data.get(position);
                intent.putExtra("sticknews", stickNews);
                startActivity(intent);

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        initData();
                                                    }
                                                }

        );
    }

    /**
     * Reports that the user opened a news item; a successful response is ignored, and errors are
     * only logged.
     */
    private void addNewRead(int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("patientid", String.valueOf(patientId));
        map.put("newsid", String.valueOf(data.get(position).getId()));

        GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>(Request.Method.POST,
                WebParams.ADD_NEWS_READ, new TypeToken<ResponseEntity<String>>() {
        }.getType(), null, map, new Response.Listener<ResponseEntity<String>>() {
            @Override
            public void onResponse(ResponseEntity<String> response) {



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null && volleyError.getMessage() != null) {
                    Log.e("AidingDebug", volleyError.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }
            }
        });
        AppContext.getInstance().addRequest(request, ADD_NEWS_READ);


    }

    /**
     * Sends the same endpoint used for favoriting, with order set to 0. The item is captured
     * before the request is sent so the response removes that exact object.
     */
    private void unfavor(final int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("patientid", String.valueOf(patientId));
        final StickNews item = data.get(position);
        map.put("newsid", String.valueOf(item.getId()));
        map.put("order", String.valueOf(0));

        GsonRequest<ResponseEntity<SuccessContent>> request = new GsonRequest<ResponseEntity<SuccessContent>>(Request.Method.POST,
                WebParams.FAVOR_NEWS, new TypeToken<ResponseEntity<SuccessContent>>() {
        }.getType(), null, map, new Response.Listener<ResponseEntity<SuccessContent>>() {
            @Override
            public void onResponse(ResponseEntity<SuccessContent> response) {
                if (response.getStatus() == 0) {
                    // The item captured when the row was clicked is removed as an object. If
                    // the list changed in between, for example after a refresh, and no longer
                    // holds that item, nothing is removed. The size check only guards against an
                    // empty list.
                    if (data.size() > 0) {

                        data.remove(item);
                        collectAdapter.refresh(data);

                    }
                    // This toast appears on every status 0 response, even when nothing was removed
                    // from the list.
                    com.norrivo.utils.ToastHelper.show(getApplicationContext(), "取消收藏成功");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null && volleyError.getMessage() != null) {
                    Log.e("AidingDebug", volleyError.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }
            }
        });
        AppContext.getInstance().addRequest(request, UNFAVOR_NEWS);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the list fetch is cancelled. Read and unfavor posts that are already queued keep
        // running.
        AppContext.getInstance().cancelRequest(MY_NEWS);
    }
}
