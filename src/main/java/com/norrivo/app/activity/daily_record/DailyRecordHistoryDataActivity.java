/*
 * Shows a paged history list for one kind of daily record, with the kind chosen by the "mode"
 * intent extra. onCreate binds the shared layout, then loadData shows the loading flipper and
 * sends a GET for the first page. Each loader builds its URL from the current patient id, the
 * offset and the limit, and passes the parsed content of a status-0 reply to the subclass's
 * responseSuccess. Subclasses supply init, responseSuccess, responseError and onDelete, and call
 * deleteData, which sends a DELETE built from the "code" extra and calls onDelete when the server
 * answers with status 0.
 */
package com.norrivo.app.activity.daily_record;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.DailyRecordBean.BUltraRecordList;
import com.norrivo.entity.DailyRecordBean.DailyRecordList;
import com.norrivo.entity.DailyRecordBean.DoctorAdviceRecordList;
import com.norrivo.entity.DailyRecordBean.TemperatureRecordList;
import com.norrivo.entity.DailyRecordBean.TestPaperRecordList;
import com.norrivo.entity.DailyRecordBean.WhiteRecordList;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.CommonAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DailyRecordHistoryDataActivity extends GeneralActivity{

    private static final String FIND_DOCTOR_ADVICE_RECORD = "FindDoctorAdviceRecord";
    /**
     * Page size shared by every instance because it is static and not final; it is both the list's
     * count per page and the limit of the first request.
     */
    protected static int TOTAL_PER_PAGE = 15;
    protected ViewFlipper viewFlipper;
    protected LinearLayout noDataLayout;
    protected AdLoadMoreListView listView;
    protected AdSwipeRefreshLayout swipeRefreshLayout;
    protected CommonAdapter adapter;
    /**
     * Overwritten in onCreate by the "code" extra, which is null when the extra is absent, and
     * string concatenation then puts "null" into the delete URL path.
     */
    private String code = "";//删除某条记录需要要的字段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_record_history_data);
        setBack();
        viewFlipper = (ViewFlipper) findViewById(R.id.loading_flipper);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_no_data);
        listView = (AdLoadMoreListView) findViewById(R.id.list_view);
        swipeRefreshLayout = (AdSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        listView.setPullLoadEnable(true);
        // The list is given the same page size the first request asks for, so both agree on where
        // one page ends.
        listView.setCountPerPage(TOTAL_PER_PAGE);
        // A missing extra gives 0, which matches no case in loadData, so nothing is requested, no
        // title is set and the flipper is left as the layout defines it.
        int mode = getIntent().getIntExtra("mode", 0);
        code = getIntent().getStringExtra("code");
        // Requests are queued before the subclass's init runs; Volley posts its callbacks to the
        // main thread, so responseSuccess only runs after onCreate has returned and init has set
        // things up.
        loadData(mode);
        init();
    }


    /**
     * Maps mode 1 to 6 onto temperature, test-paper, B-ultrasound, leukorrhea, daily-condition and
     * doctor-advice records, always starting at offset 0; startLoading comes first so the
     * stopLoading in each callback hides the flipper again.
     */
    private void loadData(int mode) {
        switch (mode) {
            case 1:
                // 加载体温数据
                startLoading();
                loadTemperatureData(0, TOTAL_PER_PAGE);
                setTitle("体温数据");
                break;
            case 2:
                // 加载试纸数据
                startLoading();
                loadTestPaperData(0,TOTAL_PER_PAGE);
                setTitle("试纸数据");
                break;
            case 3:
                // 加载B超数据
                startLoading();
                loadBUltrasonicData(0,TOTAL_PER_PAGE);
                setTitle("B超数据");
                break;
            case 4:
                // 加载白带数据
                startLoading();
                loadWhiteData(0,TOTAL_PER_PAGE);
                setTitle("白带数据");
                break;
            case 5:
                // 加载身体状况数据
                startLoading();
                loadDailyRecordData(0,TOTAL_PER_PAGE);
                setTitle("身体状况数据");
                break;
            case 6:
                // 加载医嘱数据
                startLoading();
                loadDoctorAdviceData(0,TOTAL_PER_PAGE);
                setTitle("医嘱数据");
                break;
            default:
                break;
        }
    }

    /**
     * Fetches one page of temperature records, e.g. offset 15 and limit 15 gives
     * ".../temperature?userid=<patient id>&offset=15&limit=15", the second page.
     */
    protected void loadTemperatureData(int offset, int limit) {
        String url = WebParams.DAILY_RECORD_DATA+"/temperature?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                +"&offset=" + offset + "&limit=" + limit;
        Log.d("--url--",url);
        GsonRequest<ResponseEntity<TemperatureRecordList>> request = new GsonRequest<>(
                Request.Method.GET,
                url,
                new TypeToken<ResponseEntity<TemperatureRecordList>>() {
                }.getType(),
                null,
                null,
                new Response.Listener<ResponseEntity<TemperatureRecordList>>() {

                    @Override
                    public void onResponse(ResponseEntity<TemperatureRecordList> response) {
                        // Status 0 is the only success case; a null reply or any other status only
                        // shows a toast, and responseError is not called on this path in any
                        // loader.
                        if (response != null && response.getStatus() == 0) {
                            TemperatureRecordList data = response.getContent();
                            responseSuccess(data);
                        } else {
                            ToastHelper.show(DailyRecordHistoryDataActivity.this,
                                    "网络请求失败！");
                        }
                        // Runs on both branches so the flipper is hidden whether or not the data
                        // was usable.
                        stopLoading();
                    }
                }, new Response.ErrorListener() {
            // Unlike the other five loaders, this error listener does not call responseError, so
            // on a network failure the subclass is not told.
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(DailyRecordHistoryDataActivity.this,
                        "网络请求失败！");
                stopLoading();
            }
        });
        // The request is passed on together with its URL.
        AppContext.getInstance().addRequest(request, url);
    }

    /**
     * Same flow as the temperature loader, against the "ovulatory" endpoint, with test-paper
     * records as the content type.
     */
    protected void loadTestPaperData(int offset, int limit) {
        String url = WebParams.DAILY_RECORD_DATA+"/ovulatory?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                + "&offset="+ offset + "&limit=" + limit;
        Log.d("--url--",url);
        GsonRequest<ResponseEntity<TestPaperRecordList>> request = new GsonRequest<>(
                Request.Method.GET, url, new TypeToken<ResponseEntity<TestPaperRecordList>>() {
        }.getType(), null, null,
                new Response.Listener<ResponseEntity<TestPaperRecordList>>() {

                    @Override
                    public void onResponse(ResponseEntity<TestPaperRecordList> response) {
                        if (response != null && response.getStatus() == 0) {
                            TestPaperRecordList data = response.getContent();
                            responseSuccess(data);
                        } else {
                            ToastHelper.show(DailyRecordHistoryDataActivity.this,
                                    "网络请求失败！");
                        }
                        stopLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(DailyRecordHistoryDataActivity.this,
                        "网络请求失败！");
                stopLoading();
                // Called after stopLoading, so the subclass sees the flipper already hidden.
                responseError();
            }
        });
        AppContext.getInstance().addRequest(request, url);
    }

    /**
     * Same flow against the "doctoradvice" endpoint; unlike the first two loaders it does not log
     * its URL.
     */
    protected void loadDoctorAdviceData(int offset, int limit) {
        String url = WebParams.DAILY_RECORD_DATA+"/doctoradvice?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                + "&offset=" + offset + "&limit=" + limit;

        GsonRequest<ResponseEntity<DoctorAdviceRecordList>> request = new GsonRequest<>(
                Request.Method.GET, url,
                new TypeToken<ResponseEntity<DoctorAdviceRecordList>>() {
                }.getType(), null,
                null,
                new Response.Listener<ResponseEntity<DoctorAdviceRecordList>>() {

                    @Override
                    public void onResponse(
                            ResponseEntity<DoctorAdviceRecordList> response) {
                        if (response != null && response.getStatus() == 0) {

                            DoctorAdviceRecordList data = response.getContent();

                            responseSuccess(data);
                        } else {
                            ToastHelper.show(DailyRecordHistoryDataActivity.this,
                                    "网络请求失败！");
                        }
                        stopLoading();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(DailyRecordHistoryDataActivity.this,
                        "网络请求失败！");
                stopLoading();
                responseError();
            }
        });
        AppContext.getInstance().addRequest(request, url);
    }

    /**
     * Same flow against the "bultrasonicinspection" endpoint, with B-ultrasound records as the
     * content type.
     */
    protected void loadBUltrasonicData(int offset, int limit) {
        String url = WebParams.DAILY_RECORD_DATA+"/bultrasonicinspection?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                + "&offset="
                + offset + "&limit=" + limit;
        GsonRequest<ResponseEntity<BUltraRecordList>> request = new GsonRequest<>(
                Request.Method.GET, url, new TypeToken<ResponseEntity<BUltraRecordList>>() {
        }.getType(), null, null,
                new Response.Listener<ResponseEntity<BUltraRecordList>>() {

                    @Override
                    public void onResponse(ResponseEntity<BUltraRecordList> response) {
                        if (response != null && response.getStatus() == 0) {
                            BUltraRecordList data = response
                                    .getContent();
                            responseSuccess(data);
                        } else {
                            ToastHelper.show(DailyRecordHistoryDataActivity.this,
                                    "网络请求失败！");
                        }
                        stopLoading();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(DailyRecordHistoryDataActivity.this,
                        "网络请求失败！");
                stopLoading();
                responseError();
            }
        });
        AppContext.getInstance().addRequest(request, url);
    }

    /**
     * Same flow against the "leukorrhea" endpoint.
     */
    protected void loadWhiteData(int offset, int limit) {
        String url = WebParams.DAILY_RECORD_DATA+"/leukorrhea?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                + "&offset=" + offset + "&limit=" + limit;
        GsonRequest<ResponseEntity<WhiteRecordList>>
                request = new GsonRequest<>(
                Request.Method.GET, url,
                new TypeToken<ResponseEntity<WhiteRecordList>>() {
                }.getType(), null,
                null, new Response.Listener<ResponseEntity<WhiteRecordList>>() {

            @Override
            public void onResponse(
                    ResponseEntity<WhiteRecordList> response) {
                if (response != null && response.getStatus() == 0) {
                    WhiteRecordList data = response.getContent();
                    responseSuccess(data);
                } else {
                    ToastHelper.show(DailyRecordHistoryDataActivity.this,
                            "网络请求失败！");
                }
                stopLoading();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(DailyRecordHistoryDataActivity.this,
                        "网络请求失败！");

                stopLoading();
                responseError();
            }
        });
        AppContext.getInstance().addRequest(request, url);
    }

    /**
     * Same flow against the "daily" endpoint, which backs mode 5.
     */
    protected void loadDailyRecordData(int offset, int limit) {
        String url = WebParams.DAILY_RECORD_DATA+"/daily?userid=" + AppContext.getInstance().getUser_2().getPatientid()
                + "&offset=" + offset + "&limit=" + limit;
        GsonRequest<ResponseEntity<DailyRecordList>>
                request = new GsonRequest<>(
                Request.Method.GET, url,
                new TypeToken<ResponseEntity<DailyRecordList>>() {
                }.getType(), null,
                null, new Response.Listener<ResponseEntity<DailyRecordList>>() {

            @Override
            public void onResponse(
                    ResponseEntity<DailyRecordList> response) {
                if (response != null && response.getStatus() == 0) {
                    DailyRecordList data = response.getContent();
                    responseSuccess(data);
                } else {
                    ToastHelper.show(DailyRecordHistoryDataActivity.this,
                            "网络请求失败！");
                }
                stopLoading();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(DailyRecordHistoryDataActivity.this,
                        "网络请求失败！");
                stopLoading();
                responseError();
            }
        });
        AppContext.getInstance().addRequest(request, url);
    }

    /**
     * Receives the content of whichever list type the current mode requested, so an implementation
     * has to cast to the type matching the mode it was opened with.
     */
    public abstract void responseSuccess(Object data);

    /**
     * Called only from the network-error listeners of five loaders, never for a non-zero status
     * and never from the temperature loader.
     */
    public abstract void responseError();

    /**
     * Called only after a delete reply carrying status 0, with the position that was given to
     * deleteData.
     */
    protected abstract void onDelete(int position);

    //删除记录
    public void deleteData(String data, String uuid,final int position) {
        // The data string becomes the JSON body of the DELETE; if it is not valid JSON the
        // JSONException is caught at the bottom, nothing is sent and the user sees no message.
        try {
            JSONObject jsonObject = new JSONObject(data);

            // The URL is DAILY_RECORD_DATA, then "/", the code extra, "/" and the record uuid, so
            // the record kind and the record identity both come from the path.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.DELETE,
                    WebParams.DAILY_RECORD_DATA+"/" + code + "/" + uuid,
                    jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // A non-zero status gives no feedback, and a reply without a
                                // "status" key throws JSONException, which is only printed.
                                if (response != null && response.getInt("status") == 0) {
                                    onDelete(position);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only transport-level failures reach this toast; a server refusal that still
                    // returns a body is handled silently above.
                    ToastHelper.show(DailyRecordHistoryDataActivity.this,
                            "删除失败");
                }
            }) {
                // Replaces the default headers so the server is told that both the request and the
                // reply are JSON.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> stringMap = new HashMap<>();
                    stringMap.put("Accept",
                            "application/json");
                    stringMap.put(
                            "Content-Type",
                            "application/json; charset=UTF-8");
                    return stringMap;
                }
            };
            // Every delete is queued under the same fixed tag, unlike the loaders, which use their
            // URL.
            AppContext.getInstance().addRequest(jsonRequest, "aa");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void init();

    private void startLoading(){
        viewFlipper.setVisibility(View.VISIBLE);
        viewFlipper.startFlipping();
    }

    private void stopLoading(){
        viewFlipper.setVisibility(View.GONE);
        viewFlipper.stopFlipping();
    }

    /**
     * True hides the empty-state layout and false shows it; it does not touch the list itself.
     */
    protected void setIsHasDataView(boolean b){
        if(b) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

    }
}
