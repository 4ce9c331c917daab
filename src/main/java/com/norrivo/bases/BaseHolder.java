/*
 * Ties one adapter row's data to its views. The views are created once on first access and tagged
 * with the holder. Every setData stores the data, makes sure the views exist, and then calls
 * refreshView to show it.
 */
package com.norrivo.bases;

import android.view.View;

/**
 * One row of a DefaultAdapter: initView builds the row's views (once, on first use, tagged with
 * this holder), setData keeps the data and shows it through refreshView.
 */
public abstract class BaseHolder<T> {
    private View rootView;
    private T data;

    public abstract View initView();

    public abstract void refreshView(T data);

    public View getRootView() {
        if (rootView == null) {
            rootView = initView();
            // The tag lets an adapter get this holder back from a recycled row view.
            rootView.setTag(this);
        }
        return rootView;
    }

    public void setData(T data) {
        this.data = data;
        // Builds the views first, so refreshView can always assume they exist.
        getRootView();
        refreshView(data);
    }
}
