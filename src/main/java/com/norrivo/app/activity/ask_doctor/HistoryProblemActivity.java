/*
 * Shows the patient's closed questions ten at a time, using its own Volley queue, which is made in
 * initData and cancelled by tag in onStop. Each onResume restarts from offset 0 and replaces the
 * list. Reaching the end of the list advances offset by limit and appends the next page, while
 * fewer rows are held than the server's total. offset is moved back when a later page cannot be
 * sent or fails, so it keeps pointing at the last page loaded. Tapping a row opens the detail
 * screen with the question id and module 1.
 */
package com.norrivo.app.activity.ask_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.adapters.ChatListAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ChatClosed;
import com.norrivo.entity.ChatList;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class HistoryProblemActivity extends CommonActivity {
    private AdLoadMoreListView listView;
    private List<ChatList> data;
    private ChatListAdapter adapter;
    private RequestQueue requestQueue;

    private static final String GET_CLOSED_PROBLEM = "get_closed_problem";//获取历史问题列表
    /**
     * total is the server's row count; together with count it decides whether another page exists.
     */
    private int lastItem, total;
    private static final int limit = 10;
    /**
     * offset is the first row index of the latest requested page; count is how many rows are held.
     */
    private int offset = 0, count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        requestQueue.cancelAll(GET_CLOSED_PROBLEM);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_history_problem);
        listView = (AdLoadMoreListView) findViewById(R.id.problem_list);
        ImageView empty = (ImageView) findViewById(R.id.history_problem_empty);
        listView.setEmptyView(empty);

        setBack();
        setTitle(getString(R.string.chat_history_problem));
    }

    @Override
    public void initData() {

        data = new ArrayList<>();
        adapter = new ChatListAdapter(this, data, R.layout.item_chat_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(HistoryProblemActivity.this, ChatDetailActivity.class);
                intent.putExtra("questionId", data.get(i).getId());
                intent.putExtra("module", 1);
                startActivity(intent);
            }
        });

        // The queue is created only once, so a repeated initData keeps the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新从第一页加载
        offset = 0;
        // With offset at 0, the reply replaces the list rather than being appended to it.
        getData(true);
    }

    @Override
    public void setListener() {
        listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With total 23 and limit 10: offsets 0 and 10 leave count at 10 and then 20, so
                // more loads follow; offset 20 brings count to 23 and loading stops.
                if (count < total) {
                    offset += limit;
                    getData(false);
                }
            }
        });
    }


    //获取历史问咨询列表
    private void getData(final boolean first) {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            // Rolls back the advance made in onLoadMore, since no page was fetched.
            if (!first) {
                offset -= limit;
            }
        } else {
            if (first) {
                startLoading();
            }
            // Builds a paged URL, e.g. ".../42?offset=10&limit=10" for the second page of patient
            // 42.
            GsonRequest<ResponseEntity<ChatClosed>> request = new GsonRequest<>(Request.Method.GET,
                    WebParams.GET_CLOSED_CHAT_LIST
                            + "/" + AppContext.getInstance().getUser_2().getPatientid() + "?offset=" + offset +
                            "&" + "limit=" + limit, new TypeToken<ResponseEntity<ChatClosed>>() {
            }.getType(), null, null,
                    new Response.Listener<ResponseEntity<ChatClosed>>() {
                        @Override
                        public void onResponse(ResponseEntity<ChatClosed> response) {
                            if (first) {
                                stopLoading();
                            }

                            if (response != null && response.getStatus() == 0) {
                                listView.setPullLoadEnable(false);
                                // offset is read when the reply arrives. At 0 the server's list
                                // replaces data, so item clicks index that new list; any other
                                // offset appends the page.
                                if (offset == 0) {
                                    data = response.getContent().getList();
                                } else {
                                    data.addAll(response.getContent().getList());
                                }
                                adapter.refresh(data);

                                count = data.size();
                                total = response.getContent().getTotal();
                                // Once every row is held, setPullLoadAll(true) is called, and
                                // onLoadMore stops requesting because count is no longer below
                                // total.
                                if (count >= total) {
                                    listView.setPullLoadAll(true);
                                } else {
                                    listView.setPullLoadAll(false);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (first) {
                        stopLoading();
                    } else if (offset > 0) {
                        offset -= limit;
                    }
                }
            });
            // This tag is what cancelAll in onStop matches.
            request.setTag(GET_CLOSED_PROBLEM);
            requestQueue.add(request);
        }
    }


}
