/*
 * DatePicker that hides its own year column from every constructor, as soon as it is built, by
 * setting the platform's private year field GONE through reflection. The field name depends on the
 * platform level. Any failure is printed and leaves the picker showing the year.
 */
package jalbenia.commons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import jalbenia.commons.util.VersionUtil;

public class CustomDatePicker extends DatePicker {
	public CustomDatePicker(Context context) {
		super(context);
		hideYearPicker();
	}

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideYearPicker();
	}

	public CustomDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hideYearPicker();
	}

	private void hideYearPicker() {
		// the fields are declared on DatePicker, not on this subclass
		Class<DatePicker> c = DatePicker.class;
		try {
			// This is true only above API 14, so API 14 reads mYearPicker.
			if (VersionUtil.gtICS()) {
				Field f = c.getDeclaredField("mYearSpinner");
				f.setAccessible(true);
				LinearLayout yearPicker = (LinearLayout) f.get(this);
				yearPicker.setVisibility(View.GONE);
			} else {
				Field f = c.getDeclaredField("mYearPicker");
				f.setAccessible(true);
				LinearLayout yearPicker = (LinearLayout) f.get(this);
				yearPicker.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
