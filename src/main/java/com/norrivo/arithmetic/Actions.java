/*
 * Four interchangeable actions report a date-entry outcome to an IFeedback callback. ActionMod1
 * has no UI. Each of the other three builds a titleless, non-cancelable dialog from the same
 * calendar layout in its constructor, and show() only displays it. When a day is picked, the
 * dialog looks up the newest menses_record with status 1 and enables confirm only for dates after
 * that record and not after today. Confirm reports OLD or NEW, and cancel reports CAN. Both then
 * dismiss the dialog, so each instance is meant for one round trip.
 */
package com.norrivo.arithmetic;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.MensesRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.view.SimpleCalendarView;
import com.norrivo.view.SimpleCalendarView.OnUpdateDataListener;

import java.util.Date;

/**
 * Container for the action variants; Factories has one factory per variant, and each getAction
 * call creates a new instance.
 */
public class Actions {
	
	/**
	 * Variant with no dialog: show() at once reports NONE with an empty string.
	 */
	public static class ActionMod1 extends AAction {

		public ActionMod1(Context context, IFeedback feedback) {
			super(context, feedback);
		}

		@Override
		public void show() {
			feedback.feedback(EType.NONE, "");
		}
		
	}
	
	/**
	 * Variant offering a choice between the old state and a new date, with a cover view that
	 * tracks the radio selection.
	 */
	public static class ActionMod2 extends AAction {

		/**
		 * Defaults to today's date string, so confirming NEW or cancelling before any pick reports
		 * today.
		 */
		private String selectedDate = DateUtil.formatDate(new Date());
		
		/**
		 * Field initialisers run after super() returns, so context is already set when the dialog
		 * is created here.
		 */
		Dialog dialog = new Dialog(context);
		
		public ActionMod2(Context mContext, IFeedback ifeedback) {
			super(mContext, ifeedback);
		    // Back and outside taps cannot close the dialog, so only confirm or cancel end it, and
		    // both report feedback first.
		    dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Android requires window features to be requested before setContentView, which is why
			// this comes before the inflate below.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		    View view = View.inflate(context, R.layout.dialog_menstruation,null);
			dialog.setContentView(view);
			final RadioButton oldBox = (RadioButton)view.findViewById(R.id.menstruation_select_old);
			final RadioButton newBox = (RadioButton)view.findViewById(R.id.menstruation_select_new);
			final TextView monthTv = (TextView) view.findViewById(R.id.calendar_month_tv);
			// Starts the month label at the current month in the same year-month pattern that
			// onUpdateMonth writes later.
			monthTv.setText(DateUtil.formatDate("yyyy年M月", new Date()));//设置第一个月份
			final ImageView coverIv = (ImageView) view.findViewById(R.id.menstruation_cover_iv);
			final Button confirmBtn = (Button)view.findViewById(R.id.menstruation_confirm);
			// The cover starts visible, matching the old option, and consumes every touch so
			// nothing beneath it reacts while it shows.
			coverIv.setVisibility(View.VISIBLE);
			coverIv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// Only the checked side acts: checking old shows the cover, and checking new hides it,
			// so they never conflict.
			oldBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						coverIv.setVisibility(View.VISIBLE);
					}
				}
			});
			newBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						coverIv.setVisibility(View.GONE);
					}
				}
			});
			final SimpleCalendarView calendarView = (SimpleCalendarView) view.findViewById(R.id.calendar_view2);
			//设置用于展示数据的接口
			calendarView.setOnUpdateDataListener(new OnUpdateDataListener() {
				@Override
				public void onUpdateMonth(int year, int month) {
					monthTv.setText(year+"年"+month+"月");
				}
				
				@Override
				public void onGetSelectedDates(String dateString) {
					selectedDate = dateString;
					DBHelper dbHelper = AppContext.getDbHelper();
					// Newest record with status 1, since results are ordered by recordtime
					// descending; the pick is validated against its date.
					MensesRecord mensesRecord = dbHelper.query("menses_record", MensesRecord.class, "status=?", new String[]{"1"}, "recordtime desc");
					String today = DateUtil.formatDate(new Date());
					// String comparison decides the range, so it follows the character order of
					// DateUtil output. Confirm is enabled only when the pick is strictly after the
					// record's day and no later than today. Example: with a record on the 3rd and
					// today the 10th, the 3rd disables confirm and the 4th through 10th enable it.
					if (dateString.compareTo(DateUtil.getDateString(mensesRecord.getRecordtime())) > 0 && dateString.compareTo(today) <=0) {
						confirmBtn.setEnabled(true);
					} else {
						confirmBtn.setEnabled(false);
					}
				}
			});
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// OLD carries an empty string; NEW carries the last picked or default date.
					if (oldBox.isChecked()) {
						feedback.feedback(EType.OLD, "");
					} else {
						feedback.feedback(EType.NEW, selectedDate);
					}
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.menstruation_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel still passes the current selectedDate, which is the default today if
					// nothing was picked.
					feedback.feedback(EType.CAN, selectedDate);
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.calendar_last_month_iv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// roll(false) moves the calendar back a month and roll(true) forward;
					// onUpdateMonth then refreshes the label.
					calendarView.roll(false);
				}
			});
			view.findViewById(R.id.calendar_next_month_iv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					calendarView.roll(true);
				}
			});
		}
  
		@Override
		public void show() {
			dialog.show();
		}
	}
	
	/**
	 * Same dialog without the old/new choice: the selector row is hidden, so confirm can only
	 * report NEW, and the cover is left untouched.
	 */
	public static class ActionMod3 extends AAction {
		
		private String selectedDate = DateUtil.formatDate(new Date());

		/**
		 * Created after super() has stored context, as in ActionMod2.
		 */
		Dialog dialog = new Dialog(context);
		
		public ActionMod3(Context mContext, IFeedback ifeedback) {
			super(mContext, ifeedback);
		    dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		    View view = View.inflate(context, R.layout.dialog_menstruation,null);
			dialog.setContentView(view);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.menstruation_select_ll);
			final SimpleCalendarView calendarView = (SimpleCalendarView) view.findViewById(R.id.calendar_view2);
			final Button confirmBtn = (Button)view.findViewById(R.id.menstruation_confirm);
			final TextView monthTv = (TextView) view.findViewById(R.id.calendar_month_tv);
			monthTv.setText(DateUtil.formatDate("yyyy年M月", new Date()));//设置第一个月份
			calendarView.setOnUpdateDataListener(new OnUpdateDataListener() {
				@Override
				public void onUpdateMonth(int year, int month) {
					monthTv.setText(year+"年"+month+"月");
				}
				
				@Override
				public void onGetSelectedDates(String dateString) {
					selectedDate = dateString;
					DBHelper dbHelper = AppContext.getDbHelper();
					// Same validation as ActionMod2: the newest status-1 record bounds the range
					// from below and today bounds it from above.
					MensesRecord mensesRecord = dbHelper.query("menses_record", MensesRecord.class, "status=?", new String[]{"1"}, "recordtime desc");
					String today = DateUtil.formatDate(new Date());
					if (dateString.compareTo(DateUtil.getDateString(mensesRecord.getRecordtime())) > 0 && dateString.compareTo(today) <=0) {
						confirmBtn.setEnabled(true);
					} else {
						confirmBtn.setEnabled(false);
					}
				}
			});
			// Hiding the selector row removes the old/new radios from view, which is why confirm
			// below never checks them.
			ll.setVisibility(View.GONE);
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Always NEW with the selected date, whether picked or the default today.
					feedback.feedback(EType.NEW, selectedDate);
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.menstruation_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					feedback.feedback(EType.CAN, selectedDate);
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.calendar_last_month_iv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					calendarView.roll(false);
				}
			});
			view.findViewById(R.id.calendar_next_month_iv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					calendarView.roll(true);
				}
			});
		}

		@Override
		public void show() {
			dialog.show();
		}
		
	}
	
	/**
	 * Like ActionMod2 but without the new-radio and cover listeners; confirm still branches on
	 * whether old is checked.
	 */
	public static class ActionMod4 extends AAction {

		private String selectedDate = DateUtil.formatDate(new Date());
		
		Dialog dialog = new Dialog(context);
		
		public ActionMod4(Context mContext, IFeedback ifeedback) {
			super(mContext, ifeedback);
		    dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		    View view = View.inflate(context, R.layout.dialog_menstruation,null);
			dialog.setContentView(view);
			final RadioButton oldBox = (RadioButton)view.findViewById(R.id.menstruation_select_old);
			final TextView monthTv = (TextView) view.findViewById(R.id.calendar_month_tv);
			// Initial month label, replaced by onUpdateMonth as the calendar rolls.
			monthTv.setText(DateUtil.formatDate("yyyy年M月", new Date()));//设置第一个月份
			final SimpleCalendarView calendarView = (SimpleCalendarView) view.findViewById(R.id.calendar_view2);
			final Button confirmBtn = (Button)view.findViewById(R.id.menstruation_confirm);
			//设置用于展示数据的接口
			calendarView.setOnUpdateDataListener(new OnUpdateDataListener() {
				@Override
				public void onUpdateMonth(int year, int month) {
					monthTv.setText(year+"年"+month+"月");
				}
				
				@Override
				public void onGetSelectedDates(String dateString) {
					selectedDate = dateString;
					DBHelper dbHelper = AppContext.getDbHelper();
					MensesRecord mensesRecord = dbHelper.query("menses_record", MensesRecord.class, "status=?", new String[]{"1"}, "recordtime desc");
					String today = DateUtil.formatDate(new Date());
					// Enables confirm only for a pick after the latest status-1 record's date and
					// not after today, compared as strings.
					if (dateString.compareTo(DateUtil.getDateString(mensesRecord.getRecordtime())) > 0 && dateString.compareTo(today) <=0) {
						confirmBtn.setEnabled(true);
					} else {
						confirmBtn.setEnabled(false);
					}
				}
			});
			confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the radio state only at click time; OLD sends an empty string,
					// otherwise NEW sends selectedDate.
					if (oldBox.isChecked()) {
						feedback.feedback(EType.OLD, "");
					} else {
						feedback.feedback(EType.NEW, selectedDate);
					}
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.menstruation_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel reports CAN with the current selection, then closes the dialog.
					feedback.feedback(EType.CAN, selectedDate);
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.calendar_last_month_iv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					calendarView.roll(false);
				}
			});
			view.findViewById(R.id.calendar_next_month_iv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					calendarView.roll(true);
				}
			});
		}

		@Override
		public void show() {
			dialog.show();
		}
	}
}
