/*
 * Feeds a list view from a List of items and hands each row to a BaseHolder. When there is no row
 * to recycle, getView takes a new holder from the subclass's getHolder; otherwise it reads the
 * holder back from the recycled row's tag. It then binds the item at that position and returns the
 * holder's root view. setDatas swaps the list and refreshes the list view.
 */
package com.norrivo.bases;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Adapter whose rows are drawn by holders: getHolder gives the holder of a new row, a reused row
 * keeps the holder in its tag. Each position is its own view type unless getInnerItemViewType says
 * otherwise; subclasses add their types to getViewTypeCount.
 */
public abstract class DefaultAdapter<T> extends BaseAdapter {
    private List<T> datas;
    private ListView listView;

    public DefaultAdapter(List<T> datas, ListView listView) {
        this.datas = datas;
        this.listView = listView;
    }

    protected abstract BaseHolder getHolder();

    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows before data arrives.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getInnerItemViewType(position);
    }

    protected int getInnerItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder;
        if (convertView == null) {
            holder = getHolder();
        } else {
            // Expects the recycled row's tag to hold its BaseHolder; the cast throws if the tag
            // holds anything else.
            holder = (BaseHolder) convertView.getTag();
        }
        // The holder is given the item at this position on every call, whether it is new or
        // recycled.
        holder.setData(datas.get(position));
        return holder.getRootView();
    }
}
