/*
 * Fills the home-screen health news card: a list of news items and a link to the full news list.
 * refreshView copies the incoming list into the holder's own list. It creates the adapter on the
 * first call only, then refreshes it. Tapping an item does two things in sequence. It first posts
 * a read-count increment for that item, without waiting for the reply. It then opens the detail
 * web view with the StickNews object as the "sticknews" extra. The patient id used in the request
 * is read once in initView, so initView must run before any refresh or click.
 */
package com.norrivo.app.holders;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.home.StickNewDetailWebView;
import com.norrivo.app.activity.home.StickNewsListActivity;
import com.norrivo.app.adapters.StickNewsAdapter;
import com.norrivo.app.views.ListViewForScrollView;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.UiUtils;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.StickNews;
import com.norrivo.utils.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 首页-健康资讯
 */
public class Health_News_Holder extends BaseHolder<Object> {
    /**
     * Created in the constructor and only cleared and refilled afterward. The adapter is given
     * this same list, so both always see the same contents.
     */
    private List<StickNews> stickList;
    private StickNewsAdapter stickNewsAdapter;
    private Context context;

    private ListViewForScrollView lv_health_infor;
    private View ll_more_news;

    private Intent intent;
    /**
     * Captured from the current user when the view is built. Later clicks reuse this value even if
     * the user changes.
     */
    private Integer patientId;//当前patientid

    private final static String ADD_NEWS_READ = "add_news_read";//增加阅读次数

    public Health_News_Holder(Context content) {
        this.context = content;
        stickList = new ArrayList<StickNews>();
    }

    @Override
    public View initView() {
        patientId = AppContext.getInstance().getUser_2().getPatientid();
        View rootView = UiUtils.inflate(R.layout.index_health_news);
        lv_health_infor = (ListViewForScrollView) rootView.findViewById(R.id.lv_health_infor);
        ll_more_news = rootView.findViewById(R.id.ll_more_news);
        ll_more_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, StickNewsListActivity.class);
                context.startActivity(intent);
            }
        });

        lv_health_infor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into stickList, so the list must still match the rows
                // the adapter is showing.
                if (stickList != null) {
                    // The read request is queued before the detail screen opens. Its outcome does
                    // not affect navigation.
                    addNewRead(position);
                    Intent intent = new Intent(context, StickNewDetailWebView.class);
                    StickNews news = stickList.get(position);
                    intent.putExtra("sticknews", news);
                    context.startActivity(intent);
                }
            }
        });
        return rootView;
    }


    @Override
    public void refreshView(Object o) {
        stickList.clear();
        // Unchecked cast: the argument must be a List of StickNews. A null argument throws from
        // addAll.
        stickList.addAll((List<StickNews>) o);
        // The adapter is built once and bound to stickList. Later calls only refill the shared
        // list and refresh.
        if (stickNewsAdapter == null) {
            stickNewsAdapter = new StickNewsAdapter(context, stickList, R.layout.item_stick_news);
            lv_health_infor.setAdapter(stickNewsAdapter);
        }
        refresh();

    }
    /**
     * @Description: 更新
     */
    public void refresh() {
        // stickNewsAdapter is created only in refreshView, so calling this public method before
        // the first refreshView throws a NullPointerException.
        stickNewsAdapter.refresh(stickList);
    }

    /**
     * 阅读文章，增加阅读+=1；
     */
    private void addNewRead(int id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("patientid", String.valueOf(patientId));
        map.put("newsid", String.valueOf(stickList.get(id).getId()));
        // The request is a POST with the map as form parameters. A success response is ignored,
        // and an error is only logged, using its message when one is present.
        GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>(
                Request.Method.POST, WebParams.ADD_NEWS_READ, new TypeToken<ResponseEntity<String>>() {
        }.getType(), null, map,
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
        // The request is queued on the app-wide queue under the ADD_NEWS_READ tag.
        AppContext.getInstance().addRequest(request, ADD_NEWS_READ);
    }

}
