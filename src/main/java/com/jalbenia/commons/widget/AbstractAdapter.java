/*
 * Keeps its own copy of the list items for an Android list view and redraws the view after every
 * change by calling notifyDataSetChanged through refresh. Subclasses still supply getView. Items
 * are read by position, and addAtHead merges a new batch in front of the old items, capped by a
 * row limit.
 */
package com.jalbenia.commons.widget;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description : 抽象适配器，适用于默认的20条数据查询
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    public static final int DEFAULT_ROWNUM = 20;// 默认展示的数据条数

    protected Context context;
    /**
     * This is the adapter's own copy of the caller's list. getList hands out this same object, so
     * changes made through it skip refresh.
     */
    private List<T> list;

    /**
     * This page size decides, in addAtHead, whether new data replaces the list outright.
     */
    private int rowNum = DEFAULT_ROWNUM;

    public AbstractAdapter(Context context, List<T> list) {
        this(context, list, DEFAULT_ROWNUM);
    }

    public AbstractAdapter(Context context, List<T> list, int row) {
        this.context = context;
        this.list = new ArrayList<T>(AbstractAdapter.DEFAULT_ROWNUM);
        this.list.addAll(list);
        this.rowNum = row;
    }

    public T get(int position) {
        return list.get(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void add(T t) {
        list.add(t);
        refresh();
    }

    public void remove(T t) {
        list.remove(t);
        refresh();
    }

    public void removeAt(int location) {
        list.remove(location);
        refresh();
    }

    public void update(List<T> list) {
        this.list.clear();
        this.list.addAll(list);
        refresh();
    }

    /**
     * 增加子元素
     */
    public void addAll(List<T> list) {
        this.list.addAll(list);
        refresh();
    }

    /**
     * 移除所有子元素
     */
    public void removeAll() {
        this.list.clear();
        refresh();
    }

    /**
     * 添加一条数据到列表头
     */
    public void addAtHead(T data) {
        list.add(0, data);
        refresh();
    }

    public void addAtHead(List<T> data) {
        // A batch at least rowNum long replaces everything. For example, with rowNum 20, a batch
        // of 20 new items drops all the old ones.
        if (data.size() >= rowNum) {
            list.clear();
            list.addAll(data);
        } else {
            // A copy of the caller's list, so the old items are appended to the copy and the
            // caller's list is left as it was.
            List<T> lTemp = new ArrayList<T>(data);
            Iterator<T> iter = list.iterator();
            // At most DEFAULT_ROWNUM old items follow the new ones. For example, 5 new items in
            // front of 30 old ones give 25 items.
            for (int index = 0; index < DEFAULT_ROWNUM && iter.hasNext(); index++) {
                lTemp.add(iter.next());
            }
            list.clear();
            list.addAll(lTemp);
            lTemp.clear();
        }
        refresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed ahead of
        // it.
        return position;
    }

    /**
     * @return the list
     */
    public List<T> getList() {
        return list;
    }

    /**
     * This holder is inner and non-static so setHolder can take the adapter's item type. Its
     * constructor ignores the view it is given.
     */
    public abstract class AbstractHolder {
        public AbstractHolder(View view) {
        }

        public abstract void setHolder(T t);
    }

}
