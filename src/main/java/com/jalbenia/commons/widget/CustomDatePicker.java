/*
 * Hides the year part of a DatePicker by reading a private DatePicker field through reflection and
 * setting that view to GONE. Each constructor runs this after the parent constructor has built its
 * views.
 */
package com.jalbenia.commons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.jalbenia.commons.util.VersionUtil;

import java.lang.reflect.Field;

/**
 * @Description : 日期选择控件，隐藏年选择控件
 */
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

    /**
     * 反射机制来隐藏DatePicker中年Spinner
     */
    private void hideYearPicker() {
        // 得到类的实例
        Class<?> c = DatePicker.class;
        try {
            // The private field's name differs by platform level, so the version check picks which
            // field to look up.
            if (VersionUtil.gtICS()) {
                Field f = c.getDeclaredField("mYearSpinner");
                f.setAccessible(true);
                LinearLayout ff = (LinearLayout) f.get(this);
                ff.setVisibility(View.GONE);
            } else {
                Field f = c.getDeclaredField("mYearPicker");
                f.setAccessible(true);
                LinearLayout ff = (LinearLayout) f.get(this);
                ff.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A missing field, or a value that is not a LinearLayout, lands here. The stack trace
            // is printed and the year stays visible.
            e.printStackTrace();
        }

    }
}
