/*
 * Pages the topic list from the server into the list provided by BaseHeadListActivity. The base
 * class calls sendRequestData with the offset of each page. The answer goes to saveList on
 * success, or is reported through executeOnLoadDataError and executeOnLoadFinish on any failure.
 * Items open CenterArticalActivity by topic id, and readList restores a cached page stored under
 * this class's cache key prefix.
 */
package com.norrivo.app.activity.home;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.norrivo.AppContext;
import com.norrivo.app.adapters.ArticalListAdapter;
import com.norrivo.bases.BaseHeadListActivity;
import com.norrivo.bases.ListBaseAdapter;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TopicList;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题列表: every vote and quiz topic, 10 a page; a tap opens the topic in CenterArticalActivity.
 */
public class ArticalListActivity extends BaseHeadListActivity<TopicList.ListEntity> {

    /**
     * Tag of the page requests in the app's request queue.
     */
    private static final String TOPIC_LIST = "TOPIC_LIST";

    @Override
    public void initView() {
        super.initView();
        setBack();
        setTitle("话题列表");
        // The shared layout's comment bar belongs to the topic screen, not to this list.
        llReply.setVisibility(View.GONE);
    }

    @Override
    protected ListBaseAdapter<TopicList.ListEntity> getListAdapter() {
        return new ArticalListAdapter();
    }

    /**
     * mCurrentPage is the offset of the page: 0, 10, 20...
     */
    @Override
    protected void sendRequestData(int mCurrentPage) {
        super.sendRequestData(mCurrentPage);
        // For the logged-in patient; with a page size of 10, the third page asks for
        // limit=10&offset=20.
        GsonRequest<ResponseEntity<TopicList>> request = new GsonRequest<ResponseEntity<TopicList>>(Request.Method.GET,
                WebParams.TOPIC_LIST + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid()
                        + "&limit=" + getPageSize() + "&offset=" + mCurrentPage,
                new TypeToken<ResponseEntity<TopicList>>() {
                }.getType(), null, null, new Response.Listener<ResponseEntity<TopicList>>() {
            @Override
            public void onResponse(ResponseEntity<TopicList> response) {
                // On success only saveList is called; both failure paths call the error and finish
                // hooks instead.
                if (response != null && response.getStatus() == 0 && response.getContent() != null) {
                    saveList(response.getContent().getList());
                } else {
                    if (response != null) {
                        // The server's message is shown only when there was an answer; a null
                        // answer shows nothing.
                        ToastHelper.show(response.getErrmsg());
                    }
                    executeOnLoadDataError(null);
                    executeOnLoadFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null && volleyError.getMessage() != null) {
                    // Logged only when the error has a message; the list is told of the failure
                    // either way.
                    Log.e("AidingDebug", volleyError.getMessage());
                }
                executeOnLoadDataError(null);
                executeOnLoadFinish();
            }
        });
        AppContext.getInstance().addRequest(request, TOPIC_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row has no topic.
        TopicList.ListEntity topic = mAdapter.getItem(position);
        if (topic != null) {
            Intent intent = new Intent(this, CenterArticalActivity.class);
            intent.putExtra("id", topic.getId());
            startActivity(intent);
        }
    }

    @Override
    protected String getCacheKeyPrefix() {
        // Keeps this list's cached pages apart from those of other lists.
        return "artical_list_activity";
    }

    @Override
    protected ArrayList<TopicList.ListEntity> readList(Serializable seri) {
        // The cast checks only that the cache holds an ArrayList; its elements are taken to be
        // topics.
        return (ArrayList<TopicList.ListEntity>) seri;
    }
}
