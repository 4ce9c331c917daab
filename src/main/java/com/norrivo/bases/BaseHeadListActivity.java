/*
 * Base activity for a paged list with pull-to-refresh, a title bar and a reply bar. onCreate runs
 * onBefore, sets the layout, binds views and calls initView, which attaches the adapter and starts
 * the first requestData. requestData either replays a cached page through CacheTask or calls
 * sendRequestData. Loaded lists go through saveList, which shows them, writes the cache and
 * records the refresh time. mState guards refresh and load-more, and mCurrentPage is a row offset
 * that also forms the cache key.
 */
package com.norrivo.bases;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.views.FaceView;
import com.norrivo.entity.TopicalDetail;
import com.norrivo.utils.CacheManager;
import com.norrivo.utils.NetUtil;
import com.jalbenia.commons.util.StringUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 有下拉刷新的ListView列表，带标题栏
 */
public abstract class BaseHeadListActivity<T extends Entity> extends GeneralActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public static final String BUNDLE_KEY_CATALOG = "BUNDLE_KEY_CATALOG";

    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;
    public static final int STATE_NOMORE = 3;
    public static final int STATE_PRESSNONE = 4;
    /**
     * Static, so there is a single value for every instance of every subclass, not one per screen.
     */
    public static int mState = STATE_NONE;
    @Bind(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    @Bind(R.id.listview)
    protected ListView mListView;
    @Bind(R.id.swiperefreshlayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ListBaseAdapter<T> mAdapter;
    @Bind(R.id.title_bar_layout)
    RelativeLayout titleBarLayout;
    /**
     * 返回
     */
    @Bind(R.id.home)
    protected ImageView home;
    /**
     * 标题
     */
    @Bind(R.id.title)
    protected TextView title;
    /**
     * 菜单文字部分
     */
    @Bind(R.id.menu_text)
    protected TextView menuText;
    /**
     * 菜单
     */
    @Bind(R.id.menu_image)
    protected ImageView menuImage;

    /**
     * 添加表情
     */
    @Bind(R.id.add_face)
    protected ImageView addFace;
    @Bind(R.id.reply_content)
    protected EditText replyContent;
    @Bind(R.id.reply_send)
    protected Button replySend;
    @Bind(R.id.ll_reply)
    protected LinearLayout llReply;
    /**
     * 显示表情
     */
    @Bind(R.id.ll_face)
    protected FaceView llFace;
    /**
     * 空白
     */
    @Bind(R.id.empty_image)
    protected ImageView emptyImage;
    /**
     * -1 means no error state has been stored. onDestroy stores one and initView reapplies it.
     */
    protected int mStoreEmptyState = -1;
    /**
     * Row offset rather than a page number. Load-more adds 10 and a failed load subtracts 10,
     * whatever getPageSize returns.
     */
    protected int mCurrentPage = 0;
    protected int mCatalog = 1;
    private AsyncTask<String, Void, ArrayList<T>> mCacheTask;
    private ArrayList<T> dataList;
    private TopicalDetail topicDetail;

    /**
     * Hook run after super.onCreate but before the layout exists, so overrides must not touch
     * bound views.
     */
    protected void onBefore() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBefore();
        setContentView(R.layout.acitivity_pull_refresh_head_listview);
        // Must follow setContentView, because the binder looks views up in the inflated content,
        // and must precede initView, which uses them.
        ButterKnife.bind(this);
        initView();
    }

    public void initView() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the error layout restarts from offset 0 with refresh=true, so a cached
                // first page is skipped when online.
                mCurrentPage = 0;
                mState = STATE_REFRESH;
                mErrorLayout.setErrorType(2);
                requestData(true);
            }
        });

        // 设置列表监听
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        if (isDividerNull())
            mListView.setDivider(null);

        if (getListLayoutParamas() != null)
            mListView.setLayoutParams(getListLayoutParamas());

        // An existing adapter is only reattached, with no new request. Otherwise one is built and,
        // by default, the first page is requested with refresh=false so a cached copy can be
        // shown.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(4); // 重新显示
        } else {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            if (requestDataIfViewCreated()) {
                mErrorLayout.setErrorType(2);
                mState = STATE_NONE;
                requestData(false);
            } else {
                mErrorLayout.setErrorType(4);
            }
        }

        if (mStoreEmptyState != -1)
            mErrorLayout.setErrorType(mStoreEmptyState);

    }

    /**
     * Returning null keeps the list's params from the layout file.
     */
    protected android.widget.LinearLayout.LayoutParams getListLayoutParamas() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Read before unbind, which nulls mErrorLayout.
        if (mErrorLayout != null)
            mStoreEmptyState = mErrorLayout.getErrorState();

        ButterKnife.unbind(this);
        // Stops a pending cache read whose onPostExecute would otherwise touch unbound views.
        cancelReadCacheTask();
    }

    @Override
    public void onRefresh() {
        // Ignored while a refresh is running. Otherwise the list scrolls to the top, the spinner
        // shows with swipe disabled, and offset 0 is requested with refresh=true.
        if (mState == STATE_REFRESH) {
            return;
        }
        // 设置顶部正在刷新
        mListView.setSelection(0);
        setSwipeRefreshLoadingState();
        mCurrentPage = 0;
        mState = STATE_REFRESH;
        requestData(true);
    }

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    protected String getCacheKeyPrefix() {
        return null;
    }

    protected ArrayList<T> readList(Serializable seri) {
        return null;
    }

    protected boolean isDividerNull() {
        return false;
    }

    // 缓存key
    private String getCacheKey() {
        // For example, prefix "news" at offset 20 gives "news_20". A null prefix yields "null_20".
        return getCacheKeyPrefix() + "_" + mCurrentPage;
    }

    /**
     * 是否需要后台执行自动刷新
     */
    protected boolean needAutoRefresh() {
        return true;
    }

    protected void requestData(boolean refresh) {
        String key = getCacheKey();
        if (isReadCacheData(refresh)) {
            readCacheData(key);
        } else {
            sendRequestData(mCurrentPage);
        }
    }

    protected boolean isReadCacheData(boolean refresh) {
        String key = getCacheKey();
        // Cache is chosen in three cases: when offline; at offset 0 on a non-refresh load when a
        // cache exists; and at a later offset when a cache exists and isCacheDataFailure is false.
        // An online refresh at offset 0 therefore always goes to sendRequestData.
        return !NetUtil.hasInternet() || (CacheManager.isExistDataCache(this, key) && !refresh && mCurrentPage == 0) ||
                (CacheManager.isExistDataCache(this, key) && !CacheManager.isCacheDataFailure(this, key) && mCurrentPage != 0);
    }

    /**
     * Compares the stored time for the current key with now. saveList stores it only at offset 0,
     * so at other offsets the stored time for that key is not written here.
     */
    private boolean onTimeRefresh() {
        String lastRefreshTime = AppContext.getLastRefreshTime(getCacheKey());
        String currTime = StringUtil.getCurTimeStr();
        long diff = StringUtil.calDateDifferent(lastRefreshTime, currTime);
        return needAutoRefresh() && diff > getAutoRefreshTime();
    }

    protected long getAutoRefreshTime() {
        // 60 * 60 * 12 = 43200, in the unit calDateDifferent returns.
        return 60 * 60 * 12;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRefresh's own guard prevents this from overlapping a running refresh.
        if (onTimeRefresh()) {
            onRefresh();
        }
    }

    /**
     * The base only shows error type 1 when offline. Results reach the screen through saveList.
     */
    protected void sendRequestData(int mCurrentPage) {
        if (!NetUtil.hasInternet()) {
            mErrorLayout.setErrorType(1);
        }
    }

    private void readCacheData(String cacheKey) {
        // Cancels first so only one cache read is in flight.
        cancelReadCacheTask();
        mCacheTask = new CacheTask(this).execute(cacheKey);
    }

    private void cancelReadCacheTask() {
        if (mCacheTask != null) {
            mCacheTask.cancel(true);
            mCacheTask = null;
        }
    }

    /**
     * Holds the context weakly so the task does not keep the activity alive. With the default
     * readList returning null, every cache read ends in executeOnLoadDataError.
     */
    private class CacheTask extends AsyncTask<String, Void, ArrayList<T>> {
        private final WeakReference<Context> mContext;

        private CacheTask(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected ArrayList<T> doInBackground(String... params) {
            Serializable seri = CacheManager.readObject(mContext.get(), params[0]);
            if (seri == null) {
                return null;
            } else {
                return readList(seri);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<T> list) {
            super.onPostExecute(list);
            if (list != null) {
                // An empty cached list falls back to sendRequestData, while a null list from a
                // missing or unreadable cache is treated as an error.
                if (list.size() == 0) {
                    sendRequestData(mCurrentPage);
                } else {
                    executeOnLoadDataSuccess(list);
                }
            } else {
                executeOnLoadDataError(null);
            }
            // Runs in every case, so the spinner is always cleared and mState returns to
            // STATE_NONE.
            executeOnLoadFinish();
        }

    }

    /**
     * 数据加载
     *
     * @param list
     */
    protected void executeOnLoadDataSuccess(ArrayList<T> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (mErrorLayout != null) {
            mErrorLayout.setErrorType(4);
        }

        // Offset 0 replaces the contents, and later offsets append.
        if (mCurrentPage == 0) {
            mAdapter.clear();
        }

        int adapterState = 0;
        // For example, with a page size of 10: at offset 0, 7 items give state 2 and 10 items give
        // state 1. At offset 10, 3 items give state 1, and a later empty page gives state 2. Only
        // states 1 and 5 allow load-more.
        if ((mAdapter.getCount() + list.size()) == 0) {
            adapterState = 0;
        } else if (list.size() == 0 || (list.size() < getPageSize() && mCurrentPage == 0)) {
            // 没有更多数据
            adapterState = 2;
            mAdapter.notifyDataSetChanged();
        } else {
            // 还可以加载更多
            adapterState = 1;
        }


        mAdapter.setState(adapterState);
        mAdapter.addData(list);
        // When the adapter holds exactly one entry, needShowEmptyNoData chooses between
        // setEmptyLayoutImg and resetting the state to 0.
        if (mAdapter.getCount() == 1) {
            if (needShowEmptyNoData()) {
                setEmptyLayoutImg();
            } else {
                mAdapter.setState(0);
            }
        }
        Log.i("==", "state==" + adapterState);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置无数据时的显示
     */
    protected void setEmptyLayoutImg() {

    }

    protected boolean isNeedLoadMore() {
        return true;
    }


    /**
     * 是否显示空无数据
     *
     * @return
     */
    protected boolean needShowEmptyNoData() {
        return false;
    }


    protected abstract ListBaseAdapter<T> getListAdapter();

    protected int getPageSize() {
        return 10;
    }

    /**
     * 刷新成功
     */
    protected void onRefreshNetworkSuccess() {
    }

    protected void executeOnLoadDataError(String error) {
        // A first-page failure with no cache shows error type 1. Otherwise the offset steps back
        // 10 to undo the load-more increment, and adapter state 5 lets the next scroll to the
        // footer retry.
        if (mCurrentPage == 0 && !CacheManager.isExistDataCache(BaseHeadListActivity.this, getCacheKey())) {
            mErrorLayout.setErrorType(1);
        } else {
            mCurrentPage -= 10;
            mErrorLayout.setErrorType(4);
            mAdapter.setState(5);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 完成刷新
     */
    protected void executeOnLoadFinish() {
        setSwipeRefreshLoadedState();
        // Reopens onRefresh and load-more, which both require STATE_NONE.
        mState = STATE_NONE;

    }

    /**
     * 设置顶部正在加载的状态
     */
    protected void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            // 防止多次重复刷新
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * 设置顶部加载完毕的状态
     */
    protected void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    protected void saveList(ArrayList<T> saveList) {
        dataList = saveList;
        // Captured before executeOnLoadFinish resets mState, since afterwards a refresh can no
        // longer be detected.
        boolean wasRefresh = mState == STATE_REFRESH;
        executeOnLoadDataSuccess(saveList);
        executeOnLoadFinish();

        // Written under the key for the offset just loaded. The timestamp that drives onResume's
        // auto-refresh is stored only for offset 0.
        new SaveCacheTask(this, saveList, getCacheKey()).execute();
        if (mCurrentPage == 0 && needAutoRefresh()) {
            AppContext.putToLastRefreshTime(getCacheKey(), StringUtil.getCurTimeStr());
        }

        if (wasRefresh) {
            onRefreshNetworkSuccess();
        }
    }

    /**
     * Writes the list in the background and holds the context weakly, like CacheTask.
     */
    private class SaveCacheTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> mContext;
        private final Serializable seri;
        private final String key;

        private SaveCacheTask(Context context, Serializable seri, String key) {
            mContext = new WeakReference<>(context);
            this.seri = seri;
            this.key = key;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CacheManager.saveObject(mContext.get(), seri, key);
            return null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to page through while the adapter is empty.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }

        // 判断是否滚动到底部
        boolean scrollEnd = false;
        try {
            // The bottom counts as reached when the footer is the last visible row. Any exception,
            // such as the footer not being attached, counts as not at the bottom.
            if (view.getPositionForView(mAdapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }

        // Loads more only when idle, at the bottom, and when the adapter state is 1 (more
        // available) or 5 (retry after error). The offset is advanced before requestData so that
        // the cache key matches the new page.
        if (mState == STATE_NONE && scrollEnd && isNeedLoadMore()) {
            if (mAdapter.getState() == 1
                    || mAdapter.getState() == 5) {
                mCurrentPage += 10;
                mState = STATE_LOADMORE;
                requestData(false);
                mAdapter.setFooterViewLoading();
            }
        }
    }

    /**
     * Empty so that subclasses can override item taps and scrolling without affecting paging.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}
