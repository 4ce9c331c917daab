/*
 * Shows a paged list of news items, ten per request, with pull-to-refresh, load-more, and a tap
 * that opens an item's detail screen. The offset field ties it together: a refresh resets it to 0,
 * load-more adds 10, a failed request steps it back, and initData builds each request URL from it.
 * The response handler replaces the list on the first page and appends on later pages, and a page
 * shorter than ten turns load-more off. Tapping an item posts a read record and opens
 * StickNewDetailWebView with the item as an extra; the menu text opens the favourites list.
 */
package com.norrivo.app.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.adapters.StickNewsListAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.StickNews;
import com.norrivo.entity.StickNewsContent;
import com.norrivo.utils.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickNewsListActivity extends GeneralActivity {

    private static final String GET_HEALTH_INFOR = "get_health_infor";
    private static final String STICK_TIME_STAMP = "stick_time_stamp";
    private static final String ADD_NEWS_READ = "add_news_read";
    private AdLoadMoreListView lv_news_list;
    private List<StickNews> stickList;
    private StickNewsListAdapter stickNewsListAdapter;
    /**
     * Index of the first item of the next request; it moves in steps of 10 to match the limit in
     * the URL.
     */
    private int offset = 0;
    private TextView menu;
    private Integer patientId;
    private AdSwipeRefreshLayout swipeRefresh;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stick_news_list);
        setBack();
        setTitle("资讯列表");
        initView();
        addItem("收藏列表");
    }

    private void initData() {

        // The returned value is discarded here.
        AppContext.getLastRefreshTime(STICK_TIME_STAMP);
        // With offset 20 the query is "?offset=20&limit=10&patientid=" plus the patient id; a null
        // id is written as "null".
        GsonRequest<ResponseEntity<StickNewsContent>> stickNewsReq =
                new GsonRequest<ResponseEntity<StickNewsContent>>(
                        Request.Method.GET,
                        WebParams.GET_HEALTH_INFOR + "?offset=" + offset + "&limit=10&patientid=" + patientId,
                        new TypeToken<ResponseEntity<StickNewsContent>>() {
                        }.getType(),
                        null,
                        null,
                        new Response.Listener<ResponseEntity<StickNewsContent>>() {

                            @Override
                            public void onResponse(ResponseEntity<StickNewsContent> response) {
                                // Both spinners stop before the status check, so they also stop
                                // when the server returns a non-zero status.
                                lv_news_list.stopLoadMore();
                                swipeRefresh.setRefreshing(false);
                                if (response.getStatus() == 0) {
                                    AppContext.putToLastRefreshTime(STICK_TIME_STAMP, response.getTimestamp());
                                    // A refresh (offset 0) replaces the list, while load-more
                                    // appends; for example, two pages of 10 give 20 rows.
                                    if (offset == 0) {
                                        stickList.clear();
                                    }
                                    stickList.addAll(response.getContent().getList());
                                    // The empty-state image depends on the whole accumulated list,
                                    // not only on the latest page.
                                    if (stickList.size() == 0) {
                                        imageView.setVisibility(View.VISIBLE);
                                    } else {
                                        imageView.setVisibility(View.GONE);
                                    }
                                    stickNewsListAdapter.refresh(stickList);
                                    // A page shorter than the limit means there is nothing more to
                                    // fetch: 7 items turn load-more off, while exactly 10 leave it
                                    // on even if the next page is empty.
                                    if (response.getContent().getList().size() < 10) {
                                        lv_news_list.setPullLoadEnable(false);
                                    } else {
                                        lv_news_list.setPullLoadEnable(true);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefresh.setRefreshing(false);
                        lv_news_list.stopLoadMore();
                        // Both spinners stop on failure too, and a failed load-more steps offset
                        // back so the same page is fetched on the next attempt.
                        if (offset > 0) {
                            // For example, a load-more that raised offset from 20 to 30 and then
                            // failed returns it to 20, while a failed refresh at 0 stays at 0.
                            offset -= 10;
                        }
                        if (error != null && error.getMessage() != null) {
                            Log.e("AidingDebug", error.getMessage());
                        } else {
                            Log.e("AidingDebug", "network_error_calendar");
                        }
                    }
                }
                );

        AppContext.getInstance().addRequest(stickNewsReq, GET_HEALTH_INFOR);
    }


    private void initView() {
        // The patient id is read once here and reused by every list and read-record request.
        patientId = AppContext.getInstance().getUser_2().getPatientid();
        lv_news_list = (AdLoadMoreListView) findViewById(R.id.lv_news_list);
        menu = (TextView) findViewById(R.id.menu_text);
        swipeRefresh = (AdSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The adapter gets this same list, and each refresh passes the list back to it.
        stickList = new ArrayList<>();
        stickNewsListAdapter = new StickNewsListAdapter(this, stickList, R.layout.item_stick_news_list);
        lv_news_list.setAdapter(stickNewsListAdapter);
        // Load-more starts off and is turned on only after a response returns a full page of 10.
        lv_news_list.setPullLoadEnable(false);
        imageView = (ImageView) findViewById(R.id.notification_empty);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                initData();
            }
        });
        // Called after the refresh listener is set, so the listener that resets offset and loads
        // data is already in place.
        swipeRefresh.autoRefresh();

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StickNewsListActivity.this, SticCollectNewsActivity.class);
                startActivity(intent);

            }
        });

        lv_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The read record is posted before the detail screen opens, and its result is not
                // waited for.
                addNewRead(position);
                Intent intent = new Intent(StickNewsListActivity.this, StickNewDetailWebView.class);
                // The tap position is used directly as an index into stickList, and the item is
                // passed as a Serializable extra that the detail screen reads under the same key.
                StickNews stickNews = stickList.get(position);
                intent.putExtra("sticknews", stickNews);
                startActivity(intent);
            }
        });

        lv_news_list.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, with 20 items shown, offset becomes 20 and the request asks for
                // items 20 to 29.
                offset += 10;
                initData();
            }
        });
    }

    /**
     * Posts the patient id and the tapped item's id as form fields; a success response is ignored
     * and a failure is only logged.
     */
    private void addNewRead(int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("patientid", String.valueOf(patientId));
        map.put("newsid", String.valueOf(stickList.get(position).getId()));

        GsonRequest<ResponseEntity<String>> addNewReq = new GsonRequest<ResponseEntity<String>>(
                Request.Method.POST,
                WebParams.ADD_NEWS_READ,
                new TypeToken<ResponseEntity<String>>() {
                }.getType(),
                null,
                map,
                new Response.Listener<ResponseEntity<String>>() {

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
        AppContext.getInstance().addRequest(addNewReq, ADD_NEWS_READ);

    }

}
