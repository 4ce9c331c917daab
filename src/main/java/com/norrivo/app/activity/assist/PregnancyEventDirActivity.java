/*
 * Lists the pregnancy event names from a string array resource and opens
 * ShowPregnancyHistoryActivity for the tapped one, passing its name and the code at the same index
 * of the code array.
 */
package com.norrivo.app.activity.assist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrivo.R;
import com.norrivo.app.activity.AbsAvtivity;

/**
 * List of the pregnancy events. Choosing one opens its history with the event's name and code.
 */
public class PregnancyEventDirActivity extends AbsAvtivity implements AdapterView.OnItemClickListener {
	private String[] eventCodes;
	private String[] events;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		actionBar.setTitle(R.string.assist_timeline_add_pregnancy);
		// The two arrays are matched by position, so they must keep the same length and order.
		eventCodes = getResources().getStringArray(R.array.assist_pregnancy_event_code);
		events = getResources().getStringArray(R.array.assist_pregnancy_event);
		ListView listView = (ListView) findViewById(R.id.simple_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, events));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowPregnancyHistoryActivity.class);
		// position indexes events directly, since the adapter shows that array in order.
		intent.putExtra("event", events[position]);
		intent.putExtra("eventcode", eventCodes[position]);
		startActivity(intent);
	}
}
