/*
 * Base list adapter that keeps its own copy of the items and calls notifyDataSetChanged after
 * every change made through its methods. Subclasses supply getView. rowNum is the page size that
 * decides whether a batch added at the head replaces the list or is merged in front of it.
 */
package jalbenia.commons.widget;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractAdapter<T> extends BaseAdapter {
	public static final int DEFAULT_ROWNUM = 20;
	protected Context context;
	private List<T> list;
	private int rowNum;

	public AbstractAdapter(Context context, List<T> data) {
		this(context, data, DEFAULT_ROWNUM);
	}

	public AbstractAdapter(Context context, List<T> data, int rowNum) {
		this.context = context;
		list = new ArrayList<T>(DEFAULT_ROWNUM);
		list.addAll(data);
		this.rowNum = rowNum;
	}

	public T get(int position) {
		return this.list.get(position);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void add(T t) {
		this.list.add(t);
		refresh();
	}

	public void remove(T t) {
		this.list.remove(t);
		refresh();
	}

	public void removeAt(int location) {
		this.list.remove(location);
		refresh();
	}

	public void update(List<T> data) {
		list.clear();
		this.list.addAll(data);
		refresh();
	}

	public void addAll(List<T> data) {
		this.list.addAll(data);
		refresh();
	}

	public void removeAll() {
		list.clear();
		refresh();
	}

	public void addAtHead(T data) {
		this.list.add(0, data);
		refresh();
	}

	public void addAtHead(List<T> data) {
		// A full page or more replaces everything: with rowNum 20, 25 new items leave exactly
		// those 25.
		if (data.size() >= rowNum) {
			this.list.clear();
			this.list.addAll(data);
		} else {
			// temp is a copy of the caller's list: current items are appended to it and it is cleared
			// at the end, so the caller's list is left as it was.
			List<T> temp = new ArrayList<T>(data);
			Iterator<T> i = this.list.iterator();
			int j = 0;
			// Otherwise up to DEFAULT_ROWNUM current items follow the new ones: 5 new items and 30
			// old ones give 25.
			while (j < DEFAULT_ROWNUM && i.hasNext()) {
				temp.add(i.next());
				j++;
			}
			this.list.clear();
			this.list.addAll(temp);
			temp.clear();
		}
		refresh();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Returns the live list, so changes made through it are not followed by a refresh.
	 */
	public List<T> getList() {
		return this.list;
	}


	public abstract class AbstractHolder {
		public AbstractHolder(View view){}
		public abstract void setHolder(T t);
	}
}
