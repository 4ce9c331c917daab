/*
 * Adapter for a paged list that adds one footer row after the data whenever the state calls for
 * it. getCount and getItemViewType both depend on state and on the size of mDatas. The data
 * methods call notifyDataSetChanged, but setState does not, so a state change shows only at the
 * next refresh. getRealView draws the data rows. The footer is a single view, built the first time
 * it is drawn and given new text on every getView to match the state.
 */
package com.norrivo.bases;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a paged list: the rows of mDatas, drawn by getRealView, and after them a footer row
 * whose look follows the state (no data, loading more, all loaded, load failed).
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    /** 没有数据：页脚显示无数据文字 */
    public static final int STATE_EMPTY_ITEM = 0;
    /** 还可以加载更多：页脚显示加载中 */
    public static final int STATE_LOAD_MORE = 1;
    /** 已全部加载 */
    public static final int STATE_NO_MORE = 2;
    /** 不足一页：不显示页脚 */
    public static final int STATE_LESS_ONE_PAGE = 4;
    /** 加载出错：页脚显示出错，再次滚到底部时重试 */
    public static final int STATE_NETWORK_ERROR = 5;

    /**
     * Two view types keep the list from handing a data row's view to the footer, or the footer to
     * a data row.
     */
    private static final int TYPE_ROW = 0;
    private static final int TYPE_FOOTER = 1;

    protected ArrayList<T> mDatas = new ArrayList<>();
    /**
     * Starts at STATE_LESS_ONE_PAGE, so a new adapter shows no footer row.
     */
    protected int state = STATE_LESS_ONE_PAGE;
    /**
     * 0 means unset; the STATE_EMPTY_ITEM footer then falls back to its built-in no-data text.
     */
    private int mNoDataText;
    private LinearLayout mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Does not notify the list, so the footer row appears or disappears only at the next
        // refresh, for example through addData or clear.
        this.state = state;
    }

    /**
     * Text the footer shows in STATE_EMPTY_ITEM.
     */
    public void setNoDataText(int resId) {
        mNoDataText = resId;
    }

    private boolean hasFooter() {
        // STATE_LESS_ONE_PAGE, or any value not listed here, means there is no footer row.
        return state == STATE_EMPTY_ITEM || state == STATE_LOAD_MORE
                || state == STATE_NO_MORE || state == STATE_NETWORK_ERROR;
    }

    @Override
    public int getCount() {
        // For example, 20 rows in STATE_LOAD_MORE give 21 positions, and the last one, index 20,
        // is the footer.
        return hasFooter() ? mDatas.size() + 1 : mDatas.size();
    }

    public int getDataSize() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // The footer position has no item, so it gets null instead of an index error.
        return position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mDatas.size() ? TYPE_ROW : TYPE_FOOTER;
    }

    public void addData(List<T> data) {
        // Appends a page at the end, so existing rows keep their positions and the footer moves
        // below the new rows.
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        mDatas.add(position, item);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * The footer row; null until the list has drawn it once.
     */
    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterViewLoading() {
        // Works on the footer's child views directly, so the footer must already have been built
        // by getView.
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterText.setText("加载中…");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < mDatas.size()) {
            return getRealView(position, convertView, parent);
        }
        // The footer is one shared view, created with the first parent and reused on every later
        // draw; convertView is ignored for it.
        if (mFooterView == null) {
            createFooterView(parent);
        }
        // STATE_LESS_ONE_PAGE never has a footer position, so it has no case here.
        switch (state) {
            case STATE_LOAD_MORE:
                setFooterViewLoading();
                break;
            case STATE_NO_MORE:
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText("已加载全部");
                break;
            case STATE_EMPTY_ITEM:
                mFooterProgress.setVisibility(View.GONE);
                if (mNoDataText != 0) {
                    mFooterText.setText(mNoDataText);
                } else {
                    mFooterText.setText("暂无数据");
                }
                break;
            case STATE_NETWORK_ERROR:
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText("加载失败");
                break;
        }
        return mFooterView;
    }

    private void createFooterView(ViewGroup parent) {
        // 12dp in pixels: at density 2.0 this gives 24px of padding around the footer and half of
        // it, 12px, between the spinner and the text.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        mFooterView = new LinearLayout(parent.getContext());
        mFooterView.setOrientation(LinearLayout.HORIZONTAL);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(padding, padding, padding, padding);
        // Uses AbsListView.LayoutParams because the footer's parent is a list view; it spans the
        // full width and is as tall as its content.
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterProgress = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleSmall);
        mFooterView.addView(mFooterProgress);
        mFooterText = new TextView(parent.getContext());
        mFooterText.setPadding(padding / 2, 0, 0, 0);
        mFooterView.addView(mFooterText);
    }

    /**
     * Returns the view of the data row at position (an index into mDatas).
     */
    protected abstract View getRealView(int position, View convertView, ViewGroup parent);
}
