/*
 * Row cache used by CommonAdapter.getView. A new row is inflated once and the holder attaches
 * itself as the row's tag, so a recycled row passed back as convertView returns the same holder.
 * getView finds child views by id on first use and remembers them in a SparseArray, so repeated
 * binds of the row skip findViewById.
 */
package com.garvinia.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one row view of a CommonAdapter and the child views already looked up in it, so each id
 * is searched only once per row.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because the list adds the row itself; parent still supplies the
        // layout params for inflating.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads the holder back from this tag; a convertView tagged with anything else would
        // fail its cast.
        convertView.setTag(this);
    }

    /**
     * Returns the holder of a recycled row, or inflates layoutId into a new row when there is
     * none.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Returns the child view with the given id, cast to the type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // SparseArray.get answers null both for an id not yet looked up and for one stored as
        // null, so an id missing from the row is searched again on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (V) view;
    }
}
