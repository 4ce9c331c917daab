/*
 * Shows short toasts through the application context from AppContext, so the Context argument of
 * each overload is ignored and a toast can outlive the screen that asked for it.
 */
package com.norrivo.utils;

import android.content.Context;
import android.widget.Toast;

import com.norrivo.AppContext;

public class ToastHelper {
    public static void show(Context context, String msg) {
        Toast.makeText(AppContext.context(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * String resource ids are also resolved with the application context.
     */
    public static void show(Context context, int resStrId) {
        Toast.makeText(AppContext.context(), AppContext.context().getString(resStrId), Toast.LENGTH_SHORT).show();
    }

    public static void show(String msg) {
        Toast.makeText(AppContext.context(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resStrId) {
        Toast.makeText(AppContext.context(), AppContext.context().getString(resStrId), Toast.LENGTH_SHORT).show();
    }

    /** The points just earned, e.g. "积分+10". */
    public static void showIntegal(Context context, int integral) {
        show(context, "积分+" + integral);
    }
}
