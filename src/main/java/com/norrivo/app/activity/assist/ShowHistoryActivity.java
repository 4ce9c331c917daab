/*
 * Lists the current patient's treatment-history entries for one event code. It shows rows cached
 * in the local database first, then replaces them with the server's list on each resume or
 * pull-to-refresh. A successful GET reaches the adapter through showData and the cache through
 * saveLocalData, which swaps the cached rows for that code. Tapping a row or the add button opens
 * a treatment form chosen by the caller's position extra. Deleting asks for confirmation, sends a
 * DELETE, drops the row from the list at once and reloads from the server when the reply reports
 * success.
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
import com.norrivo.app.adapters.EventAdapter;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TreatmentHistoryBrief;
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

public class ShowHistoryActivity extends GeneralActivity implements EventAdapter.DeleteEventListener, CustomDialog.CustomDialogListener {

    /**
     * Tags are used both when queuing the Volley requests and when cancelling them in onStop, so
     * each pair must stay identical.
     */
    private final static String SHOW_HISTORY = "showhistory";
    private final static String DELETE_HISTORY = "delete_history";

    private ListView listview;
    private ImageView emptyView;
    private AdSwipeRefreshLayout swipeRefreshLayout;

    private EventAdapter eventAdapter;
    private String event;
    private String eventcode;
    private boolean showTime;
    /**
     * Selects the form activity in jump(): values 0 to 8 map to a form, and any other value makes
     * taps and the add button do nothing.
     */
    private int position; //呼叫这个页面的治疗方案上一级页面的index

    /**
     * Backing list read by the row click, delete and confirmation handlers; showData replaces it
     * with each server list, so adapter indexes refer to whichever list was shown last.
     */
    private List<TreatmentHistoryBrief> data;
    /**
     * The uuid of the row chosen in delete(); the positive click finds the row again by it, as
     * data may have changed order while the dialog was open.
     */
    private String deleteUuid;

    private Dao<TreatmentHistoryBrief, Integer> treatmentHistoryBriefIntegerDao;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_record_test_paper);
        initData();
        // Restores the uuid picked before the activity was recreated, so a confirmation answered
        // afterwards still finds its row.
        if (savedInstanceState != null) {
            deleteUuid = savedInstanceState.getString("delete_uuid");
        }
        setBack();
        // event is read from the intent in initData, so initData has to run before this.
        setTitle(event);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("delete_uuid", deleteUuid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so entries saved in a form opened by jump()
        // appear here.
        getTreatmentHistoryBrief();
        swipeRefreshLayout.autoRefresh();
    }

    private void getTreatmentHistoryBrief(){
        // Without a network only a toast is shown, and the cached rows loaded in initView stay on
        // screen.
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        }

        // The URL is SHOW_HISTORY/<patient id>/<event code>; for example, patient 12 and code "A1"
        // give SHOW_HISTORY + "/12/A1".
        GsonRequest<ResponseEntityList<TreatmentHistoryBrief>> request = new GsonRequest<ResponseEntityList<TreatmentHistoryBrief>>(Request.Method.GET,
                WebParams.SHOW_HISTORY + "/" + AppContext.getInstance().getUser_2().getPatientid() + "/" + eventcode,
                new TypeToken<ResponseEntityList<TreatmentHistoryBrief>>() {
                }.getType(),
                null,
                null,
                new Response.Listener<ResponseEntityList<TreatmentHistoryBrief>>() {
                    @Override
                    public void onResponse(ResponseEntityList<TreatmentHistoryBrief> userResponseEntity) {
                        // Stops the spinner for any reply, so a non-zero status still ends the
                        // refresh.
                        swipeRefreshLayout.setRefreshing(false);
                        // Only status 0 is accepted; any other status leaves both the list and the
                        // cache as they were.
                        if(userResponseEntity != null && userResponseEntity.getStatus() == 0){
                            // The screen is updated before the database write, so it shows the new
                            // rows even if saveLocalData then hits an SQL error, which it only
                            // logs.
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
        // Queued under SHOW_HISTORY so that onStop can cancel it and a late reply is not delivered
        // to a stopped screen.
        AppContext.getInstance().addRequest(request, SHOW_HISTORY);
    }

    private void initData() {
        event = getIntent().getStringExtra("event");
        eventcode = getIntent().getStringExtra("eventcode");
        showTime = getIntent().getBooleanExtra("show_time",true);
        position = getIntent().getIntExtra("position", 0);

        // The dao is looked up once here and shared by saveLocalData and getLocalData.
        databaseHelper = DatabaseHelper.getInstance(this);
        try {
            treatmentHistoryBriefIntegerDao = databaseHelper.getDao(TreatmentHistoryBrief.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        data = new ArrayList<>();
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.daily_record_test_paper_list);
        // The adapter starts with the empty list from initData; the cached rows are handed to it
        // at the end of initView.
        eventAdapter = new EventAdapter(ShowHistoryActivity.this, data, R.layout.item_history);
        listview.setAdapter(eventAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Passes the tapped row so the form opens on it; position is the caller's index,
                // not the row index.
                jump(data.get(i), position);
            }
        });

        findViewById(R.id.daily_record_test_paper_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null brief opens the form with no existing entry.
                jump(null, position);
            }
        });

        emptyView = (ImageView) findViewById(R.id.empty_image);
        listview.setEmptyView(emptyView);

        swipeRefreshLayout = (AdSwipeRefreshLayout)findViewById(R.id.store_house_swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTreatmentHistoryBrief();
            }


        });
        // Cached rows are shown before any network reply, so the list is filled offline too;
        // onResume then runs after onCreate and fetches fresh rows.
        data = getLocalData();
        showData(data);
    }

    /**
     * 跳转到相应的治疗表单
     */
    private void jump(TreatmentHistoryBrief treatmentHistoryBrief, int pos) {
        Intent intent = null;
        // Position 0 opens TreatmentMedOvuActivity, 1 IUI, 2 IVF and 3 ET, while 4 to 8 share
        // TreatmentOtherActivity; for example, position 6 opens TreatmentOtherActivity.
        switch (pos) {
            case 0:
                intent = new Intent(ShowHistoryActivity.this, TreatmentMedOvuActivity.class);
                break;
            case 1: //IUI
                intent = new Intent(ShowHistoryActivity.this, TreatmentIUIActivity.class);
                break;
            case 2:
                intent = new Intent(ShowHistoryActivity.this, TreatmentIVFActivity.class);
                break;
            case 3: //ET
                intent = new Intent(ShowHistoryActivity.this, TreatmentETActivity.class);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                intent = new Intent(ShowHistoryActivity.this, TreatmentOtherActivity.class);
                break;
        }

        // For any other position intent stays null and nothing is started.
        if (intent == null) return;
        intent.putExtra("value", treatmentHistoryBrief);
        intent.putExtra("event", event);
        intent.putExtra("eventcode", eventcode);
        // show_time is always sent as true, whatever value this screen received.
        intent.putExtra("show_time", true);
        startActivity(intent);
    }

    @Override
    public void delete(int position) {
        // The pending delete is keyed by uuid rather than index; both here and in
        // onDialogPositiveClick the uuid goes through String.valueOf, so the two strings compare
        // alike.
        deleteUuid = String.valueOf(data.get(position).getUuid());
        CustomDialog customDialog = CustomDialog.newInstance("提示", "您确定要删除该条记录吗？", "确定", "取消");
        // This activity implements the CustomDialogListener callbacks below, which handle the
        // answer.
        customDialog.show(getSupportFragmentManager(), "delete_treatment_dialog");
    }

    private void executeDelete(final int position) {
        // The URL is DELETE_HISTORY + "/Head/" + the row's uuid, read before the row is removed
        // below.
        GsonRequest<ResponseEntity<TreatmentHistoryBrief>> request = new GsonRequest<ResponseEntity<TreatmentHistoryBrief>>(Request.Method.DELETE,
                WebParams.DELETE_HISTORY + "/Head/" + data.get(position).getUuid(),
                new TypeToken<ResponseEntity<TreatmentHistoryBrief>>() {
                }.getType(),
                null,
                null,
                new Response.Listener<ResponseEntity<TreatmentHistoryBrief>>() {
                    @Override
                    public void onResponse(ResponseEntity<TreatmentHistoryBrief> result) {
                        // On success the list is fetched again, which also rewrites the cache for
                        // this code.
                        if (result != null && result.getStatus() == 0) {
                            getTreatmentHistoryBrief();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        );
        AppContext.getInstance().addRequest(request, DELETE_HISTORY);
        // The row leaves the list as soon as the request is queued, without waiting for the reply;
        // after a failed delete it reappears only when a later refresh returns it.
        data.remove(position);
        listview.setEmptyView(emptyView);
        eventAdapter.refresh(data);
    }

    private void showData(List<TreatmentHistoryBrief> treatmentHistoryBriefList) {
        // Assigned only when not null, so after a null server content the activity's data and
        // the adapter both keep the old list.
        if(treatmentHistoryBriefList != null) {
            data = treatmentHistoryBriefList;
            eventAdapter.refresh(treatmentHistoryBriefList);
        }
    }

    /**
     * 将数据存入本地数据库
     */
    private void saveLocalData(List<TreatmentHistoryBrief> treatmentHistoryBriefList) {
        if (treatmentHistoryBriefList == null) return;
        try {
            // Rows are matched on the code column equal to eventcode, so cached rows of other
            // event codes are kept.
            if (!treatmentHistoryBriefIntegerDao.queryBuilder().where().eq("code", eventcode).query().isEmpty()){
                //如果已经保存过数据，就删除该数据，然后重新插入一遍
                DeleteBuilder<TreatmentHistoryBrief, Integer> deleteBuilder = treatmentHistoryBriefIntegerDao.deleteBuilder();
                deleteBuilder.where().eq("code", eventcode);
                deleteBuilder.delete();
            }
            // A null list never reaches here; the method returns before touching the database.
            for (TreatmentHistoryBrief treatmentHistoryBrief1 : treatmentHistoryBriefList) {
                //插入数据库
                treatmentHistoryBriefIntegerDao.create(treatmentHistoryBrief1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地查询数据
     */
    private List<TreatmentHistoryBrief> getLocalData() {
        List<TreatmentHistoryBrief> treatmentHistoryBriefs = new ArrayList<TreatmentHistoryBrief>();
        try {
            // When nothing is cached for this code, or an SQL error occurs, the fresh empty list
            // is returned, so callers never receive null from here.
            if (!treatmentHistoryBriefIntegerDao.queryBuilder().where().eq("code", eventcode).query().isEmpty()){
                treatmentHistoryBriefs = treatmentHistoryBriefIntegerDao.queryBuilder().where().eq("code", eventcode).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return treatmentHistoryBriefs;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels both tags so no reply reaches this activity while it is stopped; onResume
        // fetches again.
        AppContext.getInstance().cancelRequest(SHOW_HISTORY);
        AppContext.getInstance().cancelRequest(DELETE_HISTORY);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // If no row has the saved uuid, for example because a refresh removed it, nothing is
        // deleted and the dialog just closes; if uuids repeat, only the first match is deleted.
        for (int i = 0; i < data.size(); i++) {
            if (String.valueOf(data.get(i).getUuid()).equals(deleteUuid)) {
                executeDelete(i);
                break;
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
