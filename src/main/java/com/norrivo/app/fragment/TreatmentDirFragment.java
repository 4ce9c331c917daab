/*
 * Shows a grid of assisted-treatment event types built from three parallel resource arrays: codes,
 * names and icons. Tapping a cell opens the history screen for that event, passing the name and
 * code found at the same index.
 */
package com.norrivo.app.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norrivo.R;
import com.norrivo.app.activity.assist.ShowHistoryActivity;
import com.norrivo.app.activity.assist.TreatmentETActivity;
import com.norrivo.app.activity.assist.TreatmentIUIActivity;
import com.norrivo.app.activity.assist.TreatmentIVFActivity;
import com.norrivo.app.activity.assist.TreatmentMedOvuActivity;
import com.norrivo.app.activity.assist.TreatmentOtherActivity;
import com.norrivo.app.adapters.EventGridAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 辅助治疗，事件记录
 */
public class TreatmentDirFragment extends Fragment implements AdapterView.OnItemClickListener {
    private String[] eventCodes;
    private String[] events;
    /**
     * TypedArray of icon drawables; it is obtained once in initView and must be recycled in
     * onDestroy.
     */
    private TypedArray images;
    private View rootView;
    public TreatmentDirFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.

     * @return A new instance of fragment TreatmentDirFragment.
     */
    public static TreatmentDirFragment newInstance() {
        TreatmentDirFragment fragment = new TreatmentDirFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TreatEvent");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TreatEvent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept, so the grid and resource arrays are set up once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_assist_event, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns the TypedArray obtained in initView to the system pool.
        images.recycle();
    }

    private void initView() {
        GridView gridView = (GridView) rootView.findViewById(R.id.assist_event_gridview);
        // eventCodes, events and images are indexed by the same grid position, so the three
        // resource arrays must keep the same order and length.
        eventCodes = this.getResources().getStringArray(R.array.assist_treatment_event_code);
        events = this.getResources().getStringArray(R.array.assist_treatment_event);
        images = this.getResources().obtainTypedArray(R.array.assist_treatment_event_drawable);
        EventGridAdapter adapter=new EventGridAdapter(getActivity(),events,images);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions 0 through 8 each start the history screen; any other position does nothing.
        switch (position) {
            case 0:
                jump(position, TreatmentMedOvuActivity.class);
                break;
            case 1:
                jump(position, TreatmentIUIActivity.class);
                break;
            case 2:
                jump(position, TreatmentIVFActivity.class);
                break;
            case 3:
                jump(position, TreatmentETActivity.class);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                jump(position, TreatmentOtherActivity.class);
                break;
        }
    }

    /**
     * Opens ShowHistoryActivity with the event name and event code at this position, the show_time
     * flag set to true and the position itself.
     */
    private void jump(int position, Class<?> cls) {
        Intent intent = new Intent(getActivity(),ShowHistoryActivity.class);
        intent.putExtra("event", events[position]);
        intent.putExtra("eventcode", eventCodes[position]);
        intent.putExtra("show_time", true);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
