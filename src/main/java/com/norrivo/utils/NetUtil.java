/*
 * Checks connectivity through ConnectivityManager and reports its absence with a toast that can be
 * requested from any thread.
 */
package com.norrivo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norrivo.AppContext;

public class NetUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Same as checkNetwork, on the application context.
     */
    public static boolean hasInternet() {
        return checkNetwork(AppContext.context());
    }

    /**
     * Shows the "no network" toast. Callers also run in doInBackground, so the toast is posted to
     * the main thread.
     */
    public static void showToast(final Context context) {
        // Posting to the main looper runs the Runnable on the UI thread whatever thread calls
        // this, so the toast appears after the method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Using the application context keeps the posted toast from holding the caller's
                // activity.
                Toast.makeText(context.getApplicationContext(), "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
