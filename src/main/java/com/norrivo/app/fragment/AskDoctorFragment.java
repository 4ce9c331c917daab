/*
 * Shows the user's active doctor-question list, first from the local ORMLite cache and then from
 * the server. onCreateView inflates the root view once and reuses it, then initView finds views
 * and sets listeners, and initData opens the DAO, attaches the adapter and shows the cached rows.
 * Each onResume starts the refresh indicator and fetches the list. A successful response replaces
 * both the shown rows and the cached table. Tapping a row posts a read mark and opens the detail
 * screen, and onStop cancels both kinds of pending request by their tags.
 */
package com.norrivo.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.ask_doctor.AddChatActivity;
import com.norrivo.app.activity.ask_doctor.ChatDetailActivity;
import com.norrivo.app.activity.ask_doctor.HistoryProblemActivity;
import com.norrivo.app.adapters.ChatListAdapter;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ChatList;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskDoctorFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tags passed to addRequest so that onStop can cancel each kind of pending request by name.
     */
    private static final String CHAT_LIST = "chat_list";
    private static final String READ_PROBLEM = "read_problem";
    private DatabaseHelper databaseHelper;

    private Dao<ChatList, Integer> chatListIntegerDao;

    private List<ChatList> chatLists;
    private ChatListAdapter adapter;
    private ListView listView;

    private AdSwipeRefreshLayout adSwipeRefreshLayout;
    private PtrFrameLayout frameLayout;
    private View rootView;

    public static AskDoctorFragment newInstance() {
        return new AskDoctorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated hierarchy is kept in a field and reused when the view is created again, but
        // initView and initData still run every time, so listeners are set again and a fresh
        // adapter is attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_chat_list, container, false);
        }
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The indicator is started here and stopped in the getData callbacks, and getData is
        // called directly rather than waiting for a pull gesture.
        adSwipeRefreshLayout.autoRefresh();
        getData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag drops both the list fetch and any read marks still in flight, so their
        // listeners are not run after the fragment stops.
        AppContext.getInstance().cancelRequest(CHAT_LIST);
        AppContext.getInstance().cancelRequest(READ_PROBLEM);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        listView = (ListView) rootView.findViewById(R.id.chat_list);
        // The list shows the empty view whenever the adapter has no rows, for example on first
        // launch before any data has been cached or fetched.
        listView.setEmptyView(rootView.findViewById(R.id.chat_empty));
        adSwipeRefreshLayout = (AdSwipeRefreshLayout) rootView.findViewById(R.id.store_house_refresh_layout);
        rootView.findViewById(R.id.menu_image).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.menu_image)).setImageResource(R.drawable.history_problem);
        ((TextView) rootView.findViewById(R.id.title)).setText(getString(R.string.chat_title));
        setListener();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        databaseHelper = DatabaseHelper.getInstance(getActivity());
        try {
            chatListIntegerDao = databaseHelper.getDao(ChatList.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The adapter starts on an empty list and then gets the cached rows from getLocalData, so
        // the screen can show data before the network answers.
        chatLists = new ArrayList<>();
        adapter = new ChatListAdapter(getActivity(), chatLists, R.layout.item_chat_list);
        listView.setAdapter(adapter);
        showData(getLocalData());
    }

    public void setListener() {
        rootView.findViewById(R.id.menu_image).setOnClickListener(this);
        rootView.findViewById(R.id.add_chat).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        adSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_chat:
                startActivity(new Intent(getActivity(), AddChatActivity.class));
                break;
            case R.id.menu_image:
                startActivity(new Intent(getActivity(), HistoryProblemActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes chatLists, which showData keeps pointing at the same list last
        // handed to the adapter.
        setRead(chatLists.get(position).getId());
        Intent intent = new Intent(getActivity(), ChatDetailActivity.class);
        intent.putExtra("questionId", chatLists.get(position).getId());
        intent.putExtra("createtime", chatLists.get(position).getCreatetime());
        startActivity(intent);
    }

    /**
     * Fire-and-forget: both listeners are empty, so the result is ignored. When offline only a
     * toast is shown, and onItemClick still opens the detail screen.
     */
    private void setRead(int id) {
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
        } else {
            Map<String, String> params = new HashMap<>();
            // Both ids are sent as form strings, built by concatenation with an empty string.
            params.put("questionid", "" + id);
            params.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<>(Request.Method.POST,
                    WebParams.READ_PROBLEM, new TypeToken<ResponseEntity<Object>>() {
            }.getType(), null, params, new Response.Listener<ResponseEntity<Object>>() {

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

    /**
     * 网络获取数据
     */
    private void getData() {
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
        } else {
            // The patient id is a path segment, so patient id 42 gives GET_ACTIVE_CHAT_LIST +
            // "/42".
            GsonRequest<ResponseEntityList<ChatList>> request = new GsonRequest<>(Request.Method.GET,
                    WebParams.GET_ACTIVE_CHAT_LIST + "/" + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntityList<ChatList>>() {
                    }.getType(), null, null,
                    new Response.Listener<ResponseEntityList<ChatList>>() {

                        @Override
                        public void onResponse(ResponseEntityList<ChatList> response) {
                            // The indicator is stopped before the status check, so it also stops
                            // when the server answers with a nonzero status.
                            adSwipeRefreshLayout.setRefreshing(false);
                            // Only status 0 counts as success. Any other answer leaves the shown
                            // rows and the cache as they were.
                            if (response != null && response.getStatus() == 0) {
                                showData(response.getContent());
                                saveLocalData(response.getContent());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    adSwipeRefreshLayout.setRefreshing(false);
                }
            });
            AppContext.getInstance().addRequest(request, CHAT_LIST);
        }
    }

    /**
     * A null list leaves the cache unchanged. An empty list still clears the table, because the
     * clear step runs and the loop then inserts nothing.
     */
    private void saveLocalData(List<ChatList> list) {
        if (list == null) {
            return;
        }
        try {
            // The table is cleared only if it already holds rows, and then every row is inserted
            // one by one. If a create call throws partway through, the table keeps the rows
            // inserted before the failure.
            if (!chatListIntegerDao.queryForAll().isEmpty()) {
                databaseHelper.clearData(ChatList.class);
            }
            for (ChatList chatList : list) {
                chatListIntegerDao.create(chatList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void showData(List<ChatList> list) {
        // chatLists is always reassigned, but the adapter is refreshed only for a non-null list,
        // so for null it keeps showing its previous rows.
        chatLists = list;
        if (chatLists != null)
            adapter.refresh(list);
    }

    private List<ChatList> getLocalData() {
        List<ChatList> list = new ArrayList<>();
        try {
            // If the query throws, the empty list made above is returned, so the screen starts out
            // empty.
            list = chatListIntegerDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 首次使用，显示提示
     */
    private void initTip() {

        final SharedPreferences pre = SharedPreferenceHelper.getInstance().getSP();
        // The flag defaults to true, so the tip stays visible until it is dismissed once. Tapping
        // the image hides the layout and commits false, so later calls hide it at once.
        boolean isFirst = pre.getBoolean("TIP_ASK_DOCTOR", true);

        final ImageView imageView = (ImageView) rootView.findViewById(R.id.tip_ask_doctor_iv);
        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.tip_ask_doctor_layout);
        if (isFirst) {
            layout.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    layout.setVisibility(View.GONE);
                    pre.edit().putBoolean("TIP_ASK_DOCTOR", false).commit();
                }
            });

        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
