/*
 * Base list adapter that turns each element of data into a row. getView asks ViewHolder for a
 * recycled or newly inflated row of layoutId, passes it with the element to the subclass's
 * setDetailView, and returns the row. The list is used as given, not copied.
 */
package com.garvinia.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for lists whose rows all use one layout. Subclasses bind a row in setDetailView through
 * the row's ViewHolder; data is the list shown, so changes to it show after notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;
    private int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so after refresh(null) the list shows no rows and getItem
        // is never asked for one.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than an element and changes
        // when data is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null when the list has no row to recycle; ViewHolder then inflates a new
        // one.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        setDetailView(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * Fills the row held by holder with item, the element at position.
     */
    public abstract void setDetailView(ViewHolder holder, T item, int position);

    /**
     * Shows the given list in place of the current one and redraws.
     */
    public void refresh(List<T> data) {
        // The list is kept by reference, so the caller's later changes to it show on the next
        // notifyDataSetChanged.
        this.data = data;
        notifyDataSetChanged();
    }
}
