/*
 * Hides the year column of a DatePicker or the minute column of a TimePicker by reading the
 * widget's private column field by reflection and setting it GONE. The field name depends on the
 * platform level. Any failure, such as a missing field or a column that can't be cast to
 * LinearLayout, is logged and leaves the widget as it was.
 */
package jalbenia.commons.util;

import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class DatePickerUtil {

	private static final String TAG = "DatePickerUtil";

	public static void hideYearPicker(DatePicker datePicker) {
		Class<?> c = datePicker.getClass();
		try {
			// gtICS is true only above API 14, so API 14 itself reads mYearPicker.
			if (VersionUtil.gtICS()) {
				Field f = c.getDeclaredField("mYearSpinner");
				f.setAccessible(true);
				LinearLayout yearPicker = (LinearLayout) f.get(datePicker);
				yearPicker.setVisibility(View.GONE);
			} else {
				Field f = c.getDeclaredField("mYearPicker");
				f.setAccessible(true);
				LinearLayout yearPicker = (LinearLayout) f.get(datePicker);
				yearPicker.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public static void hideMinutePicker(TimePicker timePicker) {
		Class<?> c = timePicker.getClass();
		try {
			if (VersionUtil.gtICS()) {
				Field f = c.getDeclaredField("mMinuteSpinner");
				f.setAccessible(true);
				LinearLayout minutePicker = (LinearLayout) f.get(timePicker);
				minutePicker.setVisibility(View.GONE);
			} else {
				Field f = c.getDeclaredField("mMinutePicker");
				f.setAccessible(true);
				LinearLayout minutePicker = (LinearLayout) f.get(timePicker);
				minutePicker.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

}
