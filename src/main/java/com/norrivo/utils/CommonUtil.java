/*
 * Screen width from the system display metrics, plus keyboard show and hide helpers that go
 * through InputMethodManager.
 */
package com.norrivo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        // Uses the system resources, so it needs no Context and can be called from anywhere.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Closes the keyboard opened for the activity's focused view; nothing happens when no view has
     * focus.
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view's window token tells the input method which window's keyboard to
            // close; flag 0 adds no conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the keyboard for the view, which should already have focus.
     */
    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
