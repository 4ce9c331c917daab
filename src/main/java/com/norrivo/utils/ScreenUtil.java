/*
 * Gives the width and height of an activity's default display, read into a new DisplayMetrics on
 * every call.
 */
package com.norrivo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place with the size available to the app, which can leave out
        // system bars.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
