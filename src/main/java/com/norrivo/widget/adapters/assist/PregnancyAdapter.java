/*
 * Binds a list of date strings to rows that each show a date and a delete control, and keeps the
 * host activity's save button in step with the list. Tapping a date opens one shared date dialog,
 * created on first use, that writes a zero-padded year-month-day string into the tapped row's slot
 * through currentPosition. If the user is flagged as pregnant and a pregnancy record starts on or
 * before the chosen date, a hint dialog is shown whose text depends on the behavior code. The
 * context must be a PregnancyEventActivity, because both click paths cast it to that type.
 */
package com.norrivo.widget.adapters.assist;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.assist.PregnancyEventActivity;
import com.norrivo.db.table.PregnancyRecord;
import com.norrivo.view.SimpleTextDialog;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.util.VersionUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.List;

public class PregnancyAdapter extends AbstractAdapter<String> implements
		OnClickListener {

	DatePicker datePicker;
	String behavior;
	private String[] behaviorArray;
	Dialog dateDialog;
	SimpleTextDialog hintDialog;
	/**
	 * Index of the row the shared date dialog writes into; the holder sets it just before showing
	 * the dialog.
	 */
	int currentPosition;

	public PregnancyAdapter(Context context, List<String> list, String behavior) {
		super(context, list);
		this.behavior = behavior;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PregnancyHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_pregnancy,
					null);
			holder = new PregnancyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PregnancyHolder) convertView.getTag();
		}
		// Recycled views keep their old holder, so the position must be refreshed on every bind or
		// clicks would act on a stale row.
		holder.setPosition(position);
		holder.setHolder(get(position));
		return convertView;
	}

	@TargetApi(11)
	private void createDateDialog() {
		View dialog = View.inflate(context, R.layout.dialog_date, null);
		dateDialog = new Dialog(context);
		dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dateDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dateDialog.setContentView(dialog);
		datePicker = (DatePicker) dialog.findViewById(R.id.pop_date_picker);
		// Both calls below need API 11; the max date stops the user from picking a day after
		// today.
		if (VersionUtil.gtHC()) {
			datePicker.setCalendarViewShown(false);
			datePicker.setMaxDate(System.currentTimeMillis());
		}
		View confirm = dialog.findViewById(R.id.pop_date_confirm);
		View cancel = dialog.findViewById(R.id.pop_date_cancel);

		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void createHintDialog() {
		hintDialog = new SimpleTextDialog(context, null);
		hintDialog
				.init(null,
						context.getString(isAbortion() ? R.string.assist_event_pregnancy_abortion
								: R.string.assist_event_pregnancy_birth), null,
						null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_date_confirm:
			StringBuilder sb = new StringBuilder();
			sb.append(datePicker.getYear()).append("-");
			// DatePicker months are zero-based, so the value is shifted up by one, and values
			// below ten are padded: a picked day of 7 becomes "07".
			int month = datePicker.getMonth() + 1;
			if (month < 10) {
				sb.append(0);
			}
			sb.append(month).append("-");
			int day = datePicker.getDayOfMonth();
			if (day < 10) {
				sb.append(0);
			}
			sb.append(day);
			getList().set(currentPosition, sb.toString());
			notifyDataSetChanged();
			((PregnancyEventActivity) context).setSaveBtnEnabled(true);
			dateDialog.dismiss();
			
			//怀孕中且所选日期当天或之前已有怀孕记录时提示
			if("1".equals(AppContext.getDbUser().getIspregnancy())) {
				// Matches records whose start date is on or before the chosen date, newest first;
				// only whether any record exists is used.
				PregnancyRecord pr = AppContext.getDbHelper().query("pregnancy_record", PregnancyRecord.class, "date(hystarttime)<=?", new String[]{sb.toString()}, "hystarttime desc");
				if(pr != null) {
					// The hint dialog is built once, so its text is fixed by the behavior code at
					// that moment.
					if(hintDialog == null) {
						createHintDialog();
					}
					hintDialog.show();
				}
			}
			
			break;
		case R.id.pop_date_cancel:
			dateDialog.dismiss();
			break;
		}
	}

	private boolean isAbortion() {
		if (behaviorArray == null) {
			behaviorArray = context.getResources().getStringArray(
					R.array.assist_pregnancy_event_code);
		}
		// Codes at indexes 6, 7 and 8 select the birth text and every other code selects the
		// abortion text, so the resource array needs at least nine entries.
		if (behavior.equals(behaviorArray[6])
				|| behavior.equals(behaviorArray[7])
				|| behavior.equals(behaviorArray[8])) {
			return false;
		}
		return true;
	}

	private class PregnancyHolder extends AbstractHolder implements
			OnClickListener {

		TextView textView;
		View button;
		private int position;

		public PregnancyHolder(View view) {
			super(view);
			textView = (TextView) view.findViewById(R.id.pregnancy_time);
			button = view.findViewById(R.id.pregnancy_delete);
			textView.setOnClickListener(this);
			button.setOnClickListener(this);
		}

		@Override
		public void setHolder(String data) {
			textView.setText(data);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pregnancy_time:
				if (dateDialog == null) {
					createDateDialog();
				}
				// The dialog is shared by all rows, so this index tells the confirm handler which
				// slot to overwrite.
				currentPosition = position;
				dateDialog.show();
				break;
			case R.id.pregnancy_delete:
				removeAt(position);
				// After removal, saving stays enabled only if some remaining entry is non-empty;
				// an empty list disables it.
				boolean enable = false;
				for (String str : getList()) {
					if (StringUtil.isNotEmpty(str)) {
						enable = true;
						break;
					}
				}
				((PregnancyEventActivity) context).setSaveBtnEnabled(enable);
				break;
			}
		}
	}
}
