/*
 * Lists the ovulation test-paper records for one selected date. It shows any list passed in the
 * intent first, then reloads it from the summary endpoint on every resume and cancels that request
 * on stop using the shared GET_SUMMARY tag. Adding or tapping a record opens TestPaperAddActivity
 * with mode 2 and the OVULATORY code. A delete request coming back from the adapter is sent to the
 * server as an HTTP DELETE, and the row is removed from the list only after the server reports
 * status 0.
 */
package com.norrivo.app.activity.daily_record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.adapters.TestPaperAdapter;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.Summary;
import com.norrivo.entity.TestPaperRecord;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRecordTestPaperActivity extends CommonRecordActivity implements View.OnClickListener, TestPaperAdapter.DeleteTestPaperListener, UploadDataTask.ExecuteListener {

    /**
     * Request tag shared by getData, which queues the summary request under it, and onStop, which
     * cancels it.
     */
    private static final String GET_SUMMARY = "get_summary";
    private String selectedDate;
    private List<TestPaperRecord> testPaperRecordList;
    private TestPaperAdapter adapter;

    @Override
    public void onCreateSuperView() {
        setContentView(R.layout.activity_daily_record_test_paper);
        setTitle(getString(R.string.daily_record_test_paper));
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        selectedDate = getIntent().getStringExtra("selectedDate");
        // The intent extra is only a starting list that shows at once; getData replaces it once
        // the server answers.
        testPaperRecordList = (List<TestPaperRecord>) getIntent().getSerializableExtra("value");
        // Falls back to an empty list so the adapter and deleteTestPaper never work on null.
        if (testPaperRecordList == null) {
            testPaperRecordList = new ArrayList<>();
        }

        initView();
    }

    @Override
    public void onExecuteSuccess(Object object) {
        // Finishes the screen once an upload task reports success.
        finish();
    }

    @Override
    public void saveData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddLH");
        MobclickAgent.onResume(this);
        // Reloading on every resume means the list reflects records added or edited on the add
        // screen when the user comes back.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddLH");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the summary request queued under the same tag, so a late response is not applied
        // to a stopped screen.
        AppContext.getInstance().cancelRequest(GET_SUMMARY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.daily_record_test_paper_add:
                // No record is passed here, only the date, so the add screen starts a new entry
                // instead of editing one.
                Bundle bundle = new Bundle();
                bundle.putString("selectedDate", selectedDate);
                Intent intent = new Intent(this, TestPaperAddActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("mode", 2);
                intent.putExtra("code", DailyRecordActivity.OVULATORY);
                startActivity(intent);
                break;
            case R.id.menu_image:
                // 转到说明页面(ShowKnowledgeActivity)
                Intent intent1 = new Intent(this, ShowKnowledgeActivity.class);
                intent1.putExtra("mode", 2);
                startActivity(intent1);
                break;
        }
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.daily_record_test_paper_list);
        findViewById(R.id.daily_record_test_paper_add).setOnClickListener(this);

        adapter = new TestPaperAdapter(this, testPaperRecordList, R.layout.item_test_paper);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DailyRecordTestPaperActivity.this, TestPaperAddActivity.class);
                intent.putExtra("selectedDate", selectedDate);
                // The tapped record is passed for editing, and this list screen then finishes
                // instead of waiting underneath.
                intent.putExtra("value", (Serializable) testPaperRecordList.get(position));
                intent.putExtra("mode", 2);
                intent.putExtra("code", DailyRecordActivity.OVULATORY);
                startActivity(intent);
                finish();
            }
        });

        ImageView emptyImage = (ImageView) findViewById(R.id.empty_image);
        // The empty image is shown in place of the list whenever the adapter has no rows, for
        // example on a date with no tests.
        listView.setEmptyView(emptyImage);
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        // The server looks up the summary for this patient and date; recorddate is sent exactly as
        // received in the intent.
        params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        params.put("recorddate", selectedDate);

        GsonRequest<ResponseEntity<Summary>> request = new GsonRequest<>(Request.Method.POST, WebParams.GET_SUMMARY, new TypeToken<ResponseEntity<Summary>>() {
        }.getType(), null, params, new Response.Listener<ResponseEntity<Summary>>() {
            @Override
            public void onResponse(ResponseEntity<Summary> response) {
                if (response != null && response.getStatus() == 0) {
                    Summary summary = response.getContent();
                    // The field is replaced by the server list; a missing summary or list
                    // becomes an empty list so the adapter and the field stay in step.
                    List<TestPaperRecord> records = summary != null ? summary.getOvulatory() : null;
                    testPaperRecordList = records != null ? records : new ArrayList<TestPaperRecord>();
                    adapter.refresh(testPaperRecordList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, GET_SUMMARY);
    }

    @Override
    public void deleteTestPaper(int pos) {
        // pos is the adapter row, which matches the index in testPaperRecordList because both
        // share the same list.
        TestPaperRecord data = testPaperRecordList.get(pos);
        // The record goes out as its JSON form, and its uuid builds the DELETE URL.
        deleteData(new Gson().toJson(data), data.getUuid(), pos);
    }

    public void deleteData(String data, String uuid, final int position) {

        try {
            JSONObject object = new JSONObject(data);
            // The record's uuid goes into the URL path, and the record JSON is the request body.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.DELETE, WebParams.DAILY_RECORD_DATA + "/ovulatory/" + uuid, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getInt throws when the reply has no status field, and that case falls
                        // into the failure toast below.
                        if (response != null && response.getInt("status") == 0) {
                            // The local list is changed only after the server confirms, so a
                            // failed delete leaves the row visible.
                            testPaperRecordList.remove(position);
                            adapter.notifyDataSetChanged();
                            ToastHelper.show(DailyRecordTestPaperActivity.this, "删除成功");
                        } else {
                            ToastHelper.show(DailyRecordTestPaperActivity.this, "删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.show(DailyRecordTestPaperActivity.this, "删除失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastHelper.show(DailyRecordTestPaperActivity.this, "删除失败");
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Declares JSON for both the request body and the expected reply.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // The tag is the record's own URL, so each record's delete request is tagged
            // separately from the GET_SUMMARY request.
            AppContext.getInstance().addRequest(jsonRequest, WebParams.DAILY_RECORD_DATA + "/ovulatory/" + uuid);
        } catch (JSONException e) {
            // If the record JSON cannot be parsed, no request is sent and no message is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void execute(ResponseState responseState) {

    }
}
