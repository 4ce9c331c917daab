/*
 * Shows a grid of treatment event types built from three resource arrays (codes, names, drawables)
 * that share one index. Tapping a cell opens the matching form for a result and passes it the name
 * and code at that position. When a form returns OK, the activity may award points, then sets its
 * own result to OK. After that it either finishes or opens EventsDirActivity, depending on how it
 * was launched. The drawable array stays open until onDestroy recycles it.
 */
package com.norrivo.app.activity.assist;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.AbsAvtivity;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.Integral;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.ToastHelper;
import com.norrivo.app.adapters.EventGridAdapter;

import java.util.Date;

public class TreatmentEventDirActivity extends AbsAvtivity implements AdapterView.OnItemClickListener {
	/**
	 * Points added when the saved record is the first treatment record of the day.
	 */
	private static final int INTEGRAL = 10;
	private String[] eventCodes;
	private String[] events;
	/**
	 * Read from the "from_event_list" extra. In onActivityResult it decides between finishing back
	 * to the caller and starting EventsDirActivity.
	 */
	private boolean fromEventList;	
	private TypedArray images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assist_event);
		actionBar.setTitle(R.string.assist_timeline_add_treatment);
		fromEventList = getIntent().getBooleanExtra("from_event_list", false);
		eventCodes = getResources().getStringArray(R.array.assist_treatment_event_code);
		events = getResources().getStringArray(R.array.assist_treatment_event);
		GridView gridView = (GridView) findViewById(R.id.assist_event_gridview);
		// Kept in a field so onDestroy can recycle it, which means the adapter must not touch it
		// after the activity is destroyed.
		images = getResources().obtainTypedArray(R.array.assist_treatment_event_drawable);
		EventGridAdapter adapter = new EventGridAdapter(this, events, images);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the resource array order. Positions 0–3 each have their own form, 4–8
		// share TreatmentOtherActivity, and any other position does nothing.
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
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		images.recycle();
	}

	private void jump(int position, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// The name and code arrays must line up index for index, because both are read at the same
		// position.
		intent.putExtra("event", events[position]);
		intent.putExtra("eventcode", eventCodes[position]);
		intent.putExtra("show_time", true);
		// onActivityResult checks only the result code, not this request code.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Counts today's treatment records where the forms save them. A count of exactly 1 means
			// the record just saved is today's first, so points are added only once per day.
			long count = DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(this).getReadableDatabase(),
					"treatment_history_record_table", "date(createtime)=?", new String[] { DateUtil.formatDate(new Date()) });
			if (count == 1) {
				addIntegral(INTEGRAL);
			}
			setResult(RESULT_OK);
			if (fromEventList) {
				finish();
			} else {
				startActivity(new Intent(this, EventsDirActivity.class));
			}
		}
	}
	
	private void addIntegral(int integral) {
		DBHelper dbHelper = AppContext.getDbHelper();
		// The query has no selection, so it reads the first integral row. Both counters grow by
		// the same amount: a total of 40 and an updated count of 5 become 50 and 15 when 10 points
		// are added.
		Integral itg = dbHelper.query("integral", Integral.class, null, null);
		itg.setTotalintegral(itg.getTotalintegral() + integral);
		itg.setUpdatedintegral(itg.getUpdatedintegral() + integral);
		dbHelper.update("integral", itg, null, null);
		ToastHelper.showIntegal(this, integral);
	}
}
