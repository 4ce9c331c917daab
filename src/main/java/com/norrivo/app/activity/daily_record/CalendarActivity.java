/*
 * Shows a calendar screen as a list whose first two rows are fixed markers and whose remaining
 * rows are menses history entries fetched from the server for the current patient. onCreate wires
 * the views and then calls initData, which resets the list and starts the history request. The
 * adapter's submit callback and updateMensesHistory both trigger a reload. The data list is owned
 * here and handed to the adapter, so each change to it is followed by notifyDataSetChanged, and a
 * loading flipper is shown while a history request runs.
 */
package com.norrivo.app.activity.daily_record;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.adapters.CalendarActivityAdapter;
import com.norrivo.app.views.CalendarModifyInfoView;
import com.norrivo.app.views.CalendarView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.MensesHistory;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.SharedPreferenceHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntityList;

import java.util.ArrayList;
import java.util.List;

public class CalendarActivity extends GeneralActivity implements CalendarModifyInfoView.UpdateMensesHistoryListener
{

    /**
     * Tag under which the history request is queued with AppContext.
     */
    private static final String GET_MENSES_RECORD_HISTORY = "get_menses_record_history";

    private ListView listView;

    private CalendarActivityAdapter adapter;

    /**
     * The same list instance the adapter displays: index 0 holds "calendar", index 1 holds
     * "physical", and history objects follow from index 2, so it mixes String and MensesHistory
     * elements.
     */
    private List<Object> data = new ArrayList<>();

    private CalendarView calendarView;


    private ViewFlipper viewFlipper;

    private int mode;

    private RelativeLayout tipLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        tipLayout = (RelativeLayout)findViewById(R.id.tip_daily_layout);

        // The tip defaults to visible when the preference has never been written; once dismissed,
        // the stored false hides it on later launches.
        if(SharedPreferenceHelper.getInstance().getSP().getBoolean("tip_daily_is_show",true))
            tipLayout.setVisibility(View.VISIBLE);
        else
            tipLayout.setVisibility(View.GONE);

        setBack();
        setTitle("日历");
        viewFlipper = (ViewFlipper) findViewById(R.id.loading_flipper);
        listView = (ListView) findViewById(R.id.list_view);

        findViewById(R.id.tip_daily_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipLayout.setVisibility(View.GONE);
                // commit writes the flag synchronously, so later onCreate calls read false and
                // keep the tip hidden.
                SharedPreferenceHelper.getInstance().getSP().edit().putBoolean("tip_daily_is_show",false).commit();
            }
        });
        // The adapter must exist before initData runs, because initData calls notifyDataSetChanged
        // on it.
        adapter = new CalendarActivityAdapter(this,data);
        listView.setAdapter(adapter);
        adapter.setListener(new CalendarActivityAdapter.onSubmitListener()
        {
            @Override
            public void submit()
            {
                initData();
            }
        });
        initData();
    }

    private void initData()
    {
        // Clearing first and then adding the two markers keeps them at positions 0 and 1 on every
        // call; old history rows disappear until the new response arrives.
        data.clear();
        data.add("calendar");
        data.add("physical");
        adapter.notifyDataSetChanged();
        initMensesHistoryData();
    }

    private void initMensesHistoryData()
    {
        startLoading();
        // GET whose URL carries the current patient id as patientid; Gson parses the body into a
        // ResponseEntityList of MensesHistory.
        GsonRequest<ResponseEntityList<MensesHistory>> request = new GsonRequest<>(
                Request.Method.GET,
                WebParams.GET_MENSES_RECORD_HISTORY+"?patientid="+ AppContext.getInstance().getUser_2().getPatientid(),
                new TypeToken<ResponseEntityList<MensesHistory>>(){}.getType(),
                null,
                null,
                new Response.Listener<ResponseEntityList<MensesHistory>>()
                {
                    @Override
                    public void onResponse(ResponseEntityList<MensesHistory> response)
                    {
                        // The loader is hidden on any response, including one with a non-zero
                        // status, which leaves the list unchanged.
                        stopLoading();
                        if(response!=null && response.getStatus() == 0)
                        {
                            // Removes everything after the two markers so a reload replaces
                            // earlier history instead of appending to it; with 5 entries, 3
                            // removals leave 2.
                            while (data.size() > 2)
                            {
                                data.remove(data.size() - 1);
                            }
                            data.addAll(response.getContent());
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On an error only the loader is hidden, and whatever rows the list holds
                        // stay as they are.
                        stopLoading();
                    }
                }
                );
        AppContext.getInstance().addRequest(request, GET_MENSES_RECORD_HISTORY);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancels requests queued under these tags when the screen leaves the foreground.
        AppContext.getInstance().cancelRequest("get_ovulatory_date_interval");
        AppContext.getInstance().cancelRequest("update_last_physical_by_ovulatory_date");
        AppContext.getInstance().cancelRequest("update_yj_start_date");
        AppContext.getInstance().cancelRequest("get_last_ovulatory_date");
        AppContext.getInstance().cancelRequest("get_last_physical_period");
        AppContext.getInstance().cancelRequest("update_menses_duration");
        AppContext.getInstance().cancelRequest("update_menses_length");
    }

    @Override
    public void updateMensesHistory()
    {
        initMensesHistoryData();
    }

    /**
     * Shows the flipper and starts its animation; stopLoading reverses both steps.
     */
    private void startLoading(){
        viewFlipper.setVisibility(View.VISIBLE);
        viewFlipper.startFlipping();
    }

    private void stopLoading(){
        viewFlipper.setVisibility(View.GONE);
        viewFlipper.stopFlipping();
    }
}
