/*
 * Hides the year column of a DatePicker or the minute column of a TimePicker. It does this by
 * reading a private field of the picker through reflection and setting that view to GONE. The
 * field name depends on VersionUtil.gtICS(). Any failure, such as a missing field or a view that
 * is not a LinearLayout, is logged and leaves the picker unchanged.
 */
package com.jalbenia.commons.util;

import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class DatePickerUtil
{
    private static final String TAG = "DatePickerUtil";

    public static void hideYearPicker(DatePicker datePicker)
    {
        // getDeclaredField looks only at this exact runtime class, so the field must be declared
        // there and not in a superclass.
        Class<?> c = datePicker.getClass();
        try
        {
            if (VersionUtil.gtICS())
            {
                Field f = c.getDeclaredField("mYearSpinner");
                f.setAccessible(true);
                ((LinearLayout) f.get(datePicker)).setVisibility(View.GONE);
            } else
            {
                Field f = c.getDeclaredField("mYearPicker");
                f.setAccessible(true);
                ((LinearLayout) f.get(datePicker)).setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    public static void hideMinutePicker(TimePicker timePicker)
    {
        Class<?> c = timePicker.getClass();
        try
        {
            if (VersionUtil.gtICS())
            {
                Field f = c.getDeclaredField("mMinuteSpinner");
                f.setAccessible(true);
                ((LinearLayout) f.get(timePicker)).setVisibility(View.GONE);
            } else
            {
                Field f = c.getDeclaredField("mMinutePicker");
                f.setAccessible(true);
                ((LinearLayout) f.get(timePicker)).setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }
}
