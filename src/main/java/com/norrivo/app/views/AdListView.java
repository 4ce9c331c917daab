/*
 * Holds the app's list views as nested classes. AdLoadMoreListView is a ListView that owns its
 * scroll listener and a footer row. When a scroll comes to rest with the footer row last visible,
 * it switches the footer to loading and calls OnLoadMoreListener. The caller then ends the load
 * with stopLoadMore and reports whether pages remain with setPullLoadAll. A scroll listener set
 * from outside is kept and forwarded, so the list's own check always runs first.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrivo.R;

/**
 * List views of the app. A layout names the nested class as
 * {@code <view class="com.norrivo.app.views.AdListView$AdLoadMoreListView" ... />}.
 */
public class AdListView {

    /**
     * Namespace only; never instantiated.
     */
    private AdListView() {
    }

    /**
     * ListView that asks its OnLoadMoreListener for the next page when the user scrolls to the
     * bottom. A footer row shows the state: more to load, loading, or all loaded. The caller ends
     * a load with stopLoadMore and tells the list with setPullLoadAll whether more pages exist.
     */
    public static class AdLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

        public interface OnLoadMoreListener {
            void onLoadMore();
        }

        /**
         * Footer states. Only FOOTER_NORMAL lets a scroll start a load.
         */
        private static final int FOOTER_HIDDEN = 0;
        private static final int FOOTER_NORMAL = 1;
        private static final int FOOTER_LOADING = 2;
        private static final int FOOTER_ALL = 3;

        private OnLoadMoreListener mOnLoadMoreListener;
        /**
         * Outside scroll listener. The list itself stays registered as the real one.
         */
        private OnScrollListener mOnScrollListener;
        private int mFooterState = FOOTER_HIDDEN;
        /**
         * Defaults to 0, so until it is set any non-empty list can load more.
         */
        private int mCountPerPage;
        private LinearLayout mFooterContent;
        private ProgressBar mFooterProgress;
        private TextView mFooterText;

        public AdLoadMoreListView(Context context) {
            super(context);
            init(context);
        }

        public AdLoadMoreListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private void init(Context context) {
            // 12 dp converted to pixels for the footer padding.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            LinearLayout footer = new LinearLayout(context);
            mFooterContent = new LinearLayout(context);
            mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
            mFooterContent.setGravity(Gravity.CENTER);
            mFooterContent.setPadding(padding, padding, padding, padding);
            mFooterProgress = new ProgressBar(context, null, 0, R.style.progress_small);
            mFooterContent.addView(mFooterProgress);
            mFooterText = new TextView(context);
            mFooterText.setPadding(padding / 2, 0, 0, 0);
            mFooterContent.addView(mFooterText);
            // The footer content sits inside an outer layout. Hiding the content collapses the row
            // while the footer view itself stays in the list.
            footer.addView(mFooterContent, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The footer is added with no data and as not selectable, so it cannot be clicked or
            // selected like a data row.
            addFooterView(footer, null, false);
            setFooterState(FOOTER_HIDDEN);
            // Calls super directly because the override below would only store this list as the
            // forwarded listener.
            super.setOnScrollListener(this);
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            mOnLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public void setOnScrollListener(OnScrollListener l) {
            // Stored rather than registered, so the load-more check can never be replaced.
            mOnScrollListener = l;
        }

        /**
         * Turns loading more on (the footer shows) or off (the footer hides).
         */
        public void setPullLoadEnable(boolean enable) {
            setFooterState(enable ? FOOTER_NORMAL : FOOTER_HIDDEN);
        }

        /**
         * true: every page is loaded, the footer says so and no more loads start; false: more
         * pages may follow and loading more is on again.
         */
        public void setPullLoadAll(boolean all) {
            setFooterState(all ? FOOTER_ALL : FOOTER_NORMAL);
        }

        /**
         * Page size of the caller: while the list holds fewer rows than one page there is no next
         * page, so no load starts.
         */
        public void setCountPerPage(int countPerPage) {
            mCountPerPage = countPerPage;
        }

        /**
         * Ends the running load; the next scroll to the bottom may start another.
         */
        public void stopLoadMore() {
            // Only a running load returns to normal. After setPullLoadAll(true) the footer keeps
            // showing all loaded.
            if (mFooterState == FOOTER_LOADING) {
                setFooterState(FOOTER_NORMAL);
            }
        }

        /**
         * Every state change goes through here, so mFooterState and the footer views always agree.
         */
        private void setFooterState(int state) {
            mFooterState = state;
            switch (state) {
                case FOOTER_HIDDEN:
                    mFooterContent.setVisibility(View.GONE);
                    break;
                case FOOTER_NORMAL:
                    mFooterContent.setVisibility(View.VISIBLE);
                    mFooterProgress.setVisibility(View.GONE);
                    mFooterText.setText("上拉加载更多");
                    break;
                case FOOTER_LOADING:
                    mFooterContent.setVisibility(View.VISIBLE);
                    mFooterProgress.setVisibility(View.VISIBLE);
                    mFooterText.setText("正在加载…");
                    break;
                case FOOTER_ALL:
                    mFooterContent.setVisibility(View.VISIBLE);
                    mFooterProgress.setVisibility(View.GONE);
                    mFooterText.setText("已加载全部");
                    break;
            }
        }

        private int getDataCount() {
            ListAdapter adapter = getAdapter();
            // With a footer added, getAdapter returns a wrapping adapter whose count includes
            // header and footer rows. For example, 20 data rows plus 1 footer give 21 - 0 - 1 =
            // 20.
            return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        }

        private void startLoadMore() {
            // The state becomes loading before the listener runs. Any scroll during the load then
            // fails the FOOTER_NORMAL test, so no second load starts.
            setFooterState(FOOTER_LOADING);
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onLoadMore();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // All must hold: the scroll has stopped, the state is normal, there is at least one
            // full page, and the last visible position is the last row (the footer). For example,
            // with 10 per page, 10 rows can load but 7 rows cannot.
            if (scrollState == SCROLL_STATE_IDLE && mFooterState == FOOTER_NORMAL
                    && getDataCount() > 0 && getDataCount() >= mCountPerPage
                    && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
            // Forwarded after the list's own check, whatever that check decided.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Passed straight through; the list itself does nothing on onScroll.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
