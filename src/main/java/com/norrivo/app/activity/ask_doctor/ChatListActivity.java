/*
 * Shows the patient's active consultation questions, filling the list first from a local ORMLite
 * table and then from the server. initData builds the adapter and shows the cached rows. onResume
 * and each pull-to-refresh fetch the list by patient id, and a successful reply both replaces what
 * is shown and rewrites the cache. Tapping a row sends a mark-as-read request whose result is
 * ignored, then opens the detail screen with the question id and creation time. Both request tags
 * are cancelled in onStop.
 */
package com.norrivo.app.activity.ask_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.adapters.ChatListAdapter;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ChatList;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * DAO for the cached question rows; it stays null if getDao throws in initData.
     */
    private Dao<ChatList, Integer> chatListIntegerDao;
    private DatabaseHelper databaseHelper;
    private ListView listView;
    private ChatListAdapter adapter;
    /**
     * The list the adapter was last refreshed with. showData replaces it, so a row position in
     * onItemClick indexes this same list.
     */
    private List<ChatList> chatLists;
    /**
     * Request tags, passed to addRequest when sending and to cancelRequest in onStop.
     */
    private static final String READ_PROBLEM = "read_problem";
    private static final String CHAT_LIST = "chat_list";
    private AdSwipeRefreshLayout swipeRefreshLayout;//下拉刷新控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
        // swipeRefreshLayout is only found in setListener, so this needs setListener to have run
        // before onResume.
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels by tag both the list fetch and any pending mark-as-read request.
        AppContext.getInstance().cancelRequest(CHAT_LIST);
        AppContext.getInstance().cancelRequest(READ_PROBLEM);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_chat_list);
        listView = (ListView) findViewById(R.id.chat_list);
        // The empty view shows whenever the adapter has no rows, including before any data
        // arrives.
        listView.setEmptyView(findViewById(R.id.chat_empty));

        addItem(R.drawable.history_problem);
        setBack();
        setTitle(getString(R.string.chat_title));
    }

    @Override
    public void initData() {
        databaseHelper = DatabaseHelper.getInstance(this);
        try {
            chatListIntegerDao = databaseHelper.getDao(ChatList.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        chatLists = new ArrayList<>();
        adapter = new ChatListAdapter(this, chatLists, R.layout.item_chat_list);
        listView.setAdapter(adapter);
        // Cached rows appear at once. If the query fails, getLocalData returns an empty list, so
        // nothing is shown until the server replies.
        showData(getLocalData());
    }

    @Override
    public void setListener() {
        findViewById(R.id.menu_image).setOnClickListener(this);
        findViewById(R.id.add_chat).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        swipeRefreshLayout = (AdSwipeRefreshLayout) findViewById(R.id.store_house_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_image:
                startActivity(new Intent(this, HistoryProblemActivity.class));
                break;
            case R.id.add_chat:
                startActivity(new Intent(this, AddChatActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The read mark is sent before the detail screen opens, and its reply is ignored either
        // way.
        setRead(chatLists.get(position).getId());
        Intent intent = new Intent(this, ChatDetailActivity.class);
        intent.putExtra("questionId", chatLists.get(position).getId());
        intent.putExtra("createtime", chatLists.get(position).getCreatetime());
        startActivity(intent);
    }

    //将咨询问题标记为已读
    private void setRead(int questionId) {
        // Offline, only a toast is shown and nothing is marked read.
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            Map<String, String> body = new HashMap<>();
            // Ids go into the form body as strings, e.g. question 15 becomes "15".
            body.put("questionid", questionId + "");
            body.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<>(Request.Method.POST, WebParams.READ_PROBLEM,
                    new TypeToken<ResponseEntity<Object>>() {
                    }.getType(),
                    null, body, new Response.Listener<ResponseEntity<Object>>() {
                @Override
                public void onResponse(ResponseEntity<Object> response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            AppContext.getInstance().addRequest(request, READ_PROBLEM);
        }
    }


    //请求数据
    private void getData() {

        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {

            // Fetches the active list for this patient, e.g. the base URL followed by "/42" for
            // patient id 42.
            GsonRequest<ResponseEntityList<ChatList>> request = new GsonRequest<>(GsonRequest.Method.GET, WebParams.GET_ACTIVE_CHAT_LIST
                    + "/" + AppContext.getInstance().getUser_2().getPatientid(),
                    new com.google.gson.reflect.TypeToken<ResponseEntityList<ChatList>>() {
                    }.getType(),
                    null, null, new Response.Listener<ResponseEntityList<ChatList>>() {
                @Override
                public void onResponse(ResponseEntityList<ChatList> response) {
                    // The spinner is stopped on every reply, whatever its status, and also in the
                    // error listener below.
                    swipeRefreshLayout.setRefreshing(false);
                    // Status 0 is the success code. Any other status, or a null reply, leaves both
                    // the shown list and the cache untouched.
                    if (response != null && response.getStatus() == 0) {
                        showData(response.getContent());
                        // The reply is shown first, then cached, so the next initData starts from
                        // this reply.
                        saveLocalData(response.getContent());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            AppContext.getInstance().addRequest(request, CHAT_LIST);
        }
    }

    //保存本地数据
    private void saveLocalData(List<ChatList> chatLists) {
        if (chatLists == null) {
            return;
        }
        try {
            // Existing rows are wiped before inserting, so the table holds only the latest reply
            // rather than adding it to earlier ones.
            if (!chatListIntegerDao.queryForAll().isEmpty()) {
                databaseHelper.clearData(ChatList.class);
            }
            // A null list from the server returns before the cache is cleared, so the last good
            // rows are kept.
            for (ChatList chatList : chatLists) {
                chatListIntegerDao.create(chatList);
            }

        } catch (SQLException e) {
            // An SQLException partway through is only printed, which leaves just the rows created
            // so far.
            e.printStackTrace();
        }

    }

    //刷新数据
    private void showData(List<ChatList> results) {
        // The field is replaced even with null, but the adapter is only refreshed with a non-null
        // list.
        this.chatLists = results;
        if (results != null) {
            adapter.refresh(results);
        }
    }

    //查找本地数据
    private List<ChatList> getLocalData() {
        List<ChatList> chatLists = new ArrayList<>();
        try {
            // On failure, the empty list made above is what gets returned.
            chatLists = chatListIntegerDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return chatLists;
    }
}
