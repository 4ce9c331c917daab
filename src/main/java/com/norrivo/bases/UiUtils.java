/*
 * Inflates a layout with the application context and no parent view, so the caller attaches the
 * result itself.
 */
package com.norrivo.bases;

import android.view.LayoutInflater;
import android.view.View;

import com.norrivo.AppContext;

/**
 * Layout helpers on the application's context.
 */
public class UiUtils {

    public static View inflate(int layoutId) {
        return LayoutInflater.from(AppContext.getInstance()).inflate(layoutId, null);
    }
}
