/*
 * Lists the current patient's pregnancy-history entries for one event code. It shows locally
 * cached rows, then replaces them with the server's list on each resume or pull-to-refresh. A
 * successful GET updates the adapter through showData and rewrites the cache through
 * saveLocalData, keyed on the behavior column. Tapping a row opens PregnancyEventActivity with
 * that row's uuid, and the add button opens it with none. Deleting stores the row index and asks
 * for confirmation; it then sends a DELETE, removes the row at once and refetches when the server
 * reports success.
 */
package com.norrivo.app.activity.assist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.adapters.PregnancyHistoryAdapter;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.PregnancyBrief;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShowPregnancyHistoryActivity extends GeneralActivity implements PregnancyHistoryAdapter.DeletePregnancyListener, CustomDialog.CustomDialogListener {

    /**
     * Each tag is used both when queuing a request and when cancelling it in onStop.
     */
    private final static String SHOW_PREGNANCY_HISTORY = "showpregnancyhistory";
    private static final String DELETE_PREGNANCY_HISTORY = "deletepregnancyhistory";

    private ListView listview;
    private ImageView emptyView;
    private AdSwipeRefreshLayout swipeRefreshLayout;

    private PregnancyHistoryAdapter eventAdapter;
    private String event;
    private String eventcode;

    /**
     * Backing list read by the click, delete and confirmation handlers; showData swaps in each
     * server list.
     */
    private List<PregnancyBrief> data;
    private int position;   //父级activity的位置
    /**
     * Index of the row picked in delete(), reused by the confirmation; a refresh that reorders or
     * shrinks data between the two changes which row this index names.
     */
    private int deletePosition;

    private Dao<PregnancyBrief,Integer> pregnancyBriefIntegerDao;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_record_test_paper);
        initData();
        setBack();
        setTitle(event);
        initView();
    }

    private void initData() {
        event = getIntent().getStringExtra("event");
        eventcode = getIntent().getStringExtra("eventcode");
        position = getIntent().getIntExtra("position", 0);
        // The adapter is created with this empty list; cached rows replace it at the end of
        // initView.
        data = new ArrayList<>();
        databaseHelper = DatabaseHelper.getInstance(this);
        try {
            // The dao is looked up once here and shared by saveLocalData and getLocalData.
            pregnancyBriefIntegerDao = databaseHelper.getDao(PregnancyBrief.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.daily_record_test_paper_list);
        eventAdapter = new PregnancyHistoryAdapter(ShowPregnancyHistoryActivity.this, data, R.layout.item_history);
        listview.setAdapter(eventAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Only the tapped row's uuid is passed on; PregnancyEventActivity receives no
                // brief object.
                jump(data.get(i).getUuid());
            }
        });

        findViewById(R.id.daily_record_test_paper_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null uuid opens the form with no existing entry.
                jump(null);
            }
        });
        emptyView = (ImageView) findViewById(R.id.empty_image);
        listview.setEmptyView(emptyView);
        swipeRefreshLayout = (AdSwipeRefreshLayout)findViewById(R.id.store_house_swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPregnancyHistory();
            }
        });

        // Cached rows are shown before any network reply; onResume runs after onCreate and fetches
        // fresh ones.
        data = getLocalData();
        showData(data);
    }

    private void jump(String uuid){
        Intent intent = new Intent(ShowPregnancyHistoryActivity.this, PregnancyEventActivity.class);
        intent.putExtra("event", event);
        intent.putExtra("eventcode", eventcode);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so entries saved in PregnancyEventActivity appear here.
        getPregnancyHistory();
        swipeRefreshLayout.autoRefresh();
    }

    private void getPregnancyHistory(){
        // Without a network only a toast is shown and the cached rows stay.
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        }

        // The URL is SHOW_PREGNANCY_HISTORY/<patient id>/<event code>; for example, patient 12 and
        // code "B2" give SHOW_PREGNANCY_HISTORY + "/12/B2".
        GsonRequest<ResponseEntityList<PregnancyBrief>> request = new GsonRequest<ResponseEntityList<PregnancyBrief>>(Request.Method.GET,
                WebParams.SHOW_PREGNANCY_HISTORY + "/" + AppContext.getInstance().getUser_2().getPatientid() + "/" + eventcode,
                new TypeToken<ResponseEntityList<PregnancyBrief>>() {
                }.getType(),
                null,
                null,
                new Response.Listener<ResponseEntityList<PregnancyBrief>>() {
                    @Override
                    public void onResponse(ResponseEntityList<PregnancyBrief> userResponseEntity) {
                        // Stops the spinner for any reply, whatever its status.
                        swipeRefreshLayout.setRefreshing(false);
                        // Only status 0 updates the list and the cache; any other status leaves
                        // both unchanged.
                        if(userResponseEntity != null && userResponseEntity.getStatus() == 0){
                            showData(userResponseEntity.getContent());
                            saveLocalData(userResponseEntity.getContent());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Queued under its tag so that onStop can cancel it before a late reply reaches a stopped
        // screen.
        AppContext.getInstance().addRequest(request, SHOW_PREGNANCY_HISTORY);
    }

    @Override
    public void delete(int position) {
        // The index is kept until the dialog is answered, because the dialog callbacks receive no
        // position.
        deletePosition = position;
        CustomDialog customDialog = CustomDialog.newInstance("提示", "您确定要删除该条记录吗？", "确定", "取消");
        customDialog.show(getSupportFragmentManager(), "delete_pregnancy_dialog");
    }

    private void executeDelete(final int position) {
        // The URL is DELETE_PREGNANCY_HISTORY + "/" + the row's uuid, read before the row is
        // removed below.
        GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>(Request.Method.DELETE,
                WebParams.DELETE_PREGNANCY_HISTORY + "/" + data.get(position).getUuid(),
                new TypeToken<ResponseEntity<String>>() {
                }.getType(),
                null,
                null,
                new Response.Listener<ResponseEntity<String>>() {
                    @Override
                    public void onResponse(ResponseEntity<String> result) {
                        // On success the list is fetched again, which also rewrites the cache for
                        // this code.
                        if (result != null && result.getStatus() == 0) {
                            getPregnancyHistory();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        );
        AppContext.getInstance().addRequest(request, DELETE_PREGNANCY_HISTORY);
        // The row disappears as soon as the request is queued; if the server keeps it, a later
        // successful refresh shows it again.
        data.remove(position);
        listview.setEmptyView(emptyView);
        eventAdapter.refresh(data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels both tags so no reply reaches this activity while it is stopped.
        AppContext.getInstance().cancelRequest(SHOW_PREGNANCY_HISTORY);
        AppContext.getInstance().cancelRequest(DELETE_PREGNANCY_HISTORY);
    }

    private void showData(List<PregnancyBrief> pregnancyBriefList) {
        // A null list is ignored, so both data and the adapter keep the rows they had.
        if(pregnancyBriefList != null) {
            data = pregnancyBriefList;
            eventAdapter.refresh(pregnancyBriefList);
        }
    }

    private void saveLocalData(List<PregnancyBrief> pregnancyBriefList) {
        try {
            // Cached rows are matched on the behavior column equal to eventcode, so other codes'
            // rows are kept.
            if (!pregnancyBriefIntegerDao.queryBuilder().where().eq("behavior", eventcode).query().isEmpty()){
                //如果已经保存过数据，就删除该数据，然后重新插入一遍
                DeleteBuilder<PregnancyBrief, Integer> deleteBuilder = pregnancyBriefIntegerDao.deleteBuilder();
                deleteBuilder.where().eq("behavior", eventcode);
                deleteBuilder.delete();
            }
            for (PregnancyBrief pregnancyBrief1 : pregnancyBriefList) {
                //插入数据库
                pregnancyBriefIntegerDao.create(pregnancyBrief1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private List<PregnancyBrief> getLocalData() {
        List<PregnancyBrief> pregnancyBriefs = new ArrayList<>();
        try {
            // On an SQL error the empty list created above is returned.
            pregnancyBriefs = pregnancyBriefIntegerDao.queryBuilder().where().eq("behavior", eventcode).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pregnancyBriefs;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Uses the index saved by delete(); the row removed is whichever sits at that index when
        // the dialog is confirmed.
        executeDelete(deletePosition);
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
