/*
 * Lists the threads of one forum board, passed in as the "module" extra, with pull-to-refresh and
 * paged load-more. getPostList fetches the page number held in page; on success it advances page
 * and rebuilds the list with the board first and its threads after it. The adapter also receives
 * the count of pinned threads from page one. The adapter calls back through btJoinClick to join or
 * leave the board, which updates the joined flag and redraws, and through llPostClick to open a
 * thread. onResume reloads from page one on every return to the screen, and onStop cancels
 * outstanding requests.
 */
package com.norrivo.app.activity.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.adapters.social.SocialChildAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.core.RequestListener;
import com.norrivo.core.SocialAction;
import com.norrivo.entity.social.IndexSocialPost;
import com.norrivo.entity.social.SocialChildPostList;
import com.norrivo.entity.social.SocialModule;

import java.util.ArrayList;
import java.util.List;

public class SocialChildActivity extends CommonActivity implements
        SwipeRefreshLayout.OnRefreshListener, SocialChildAdapter.SocialChildCallback {
    private SocialModule socialModule;
    private AdSwipeRefreshLayout socialChildRefreshLl;
    private AdLoadMoreListView socialChildLv;
    private ImageView socialChildEmptyIv;
    private int page = 1;
    private SocialAction socialAction;
    private SocialChildAdapter adapter;
    private List<IndexSocialPost> postList;
    private List<Object> data;
    private int topPostSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Read first, because the title, the publish menu and every request use the module.
        socialModule = (SocialModule) getIntent().getSerializableExtra("module");
        setContentView(R.layout.activity_social_child);
        setBack();
        setTitle(socialModule.getName());
        addItem("发布帖子");
        findViewById(R.id.menu_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocialChildActivity.this, PublishPostActivity.class);
                // The publish screen receives this board's fid, so its tag row stays hidden unless
                // that fid is -1.
                intent.putExtra("fid", socialModule.getFid());
                startActivity(intent);
            }
        });
        socialChildRefreshLl = (AdSwipeRefreshLayout) findViewById(R.id.social_child_refresh_ll);
        socialChildRefreshLl.setOnRefreshListener(this);
        socialChildLv = (AdLoadMoreListView) findViewById(R.id.social_child_lv);
        // Load-more stays off until a successful page reports that more pages remain.
        socialChildLv.setPullLoadEnable(false);
        socialChildLv.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getPostList();
            }
        });
        socialChildEmptyIv = (ImageView) findViewById(R.id.social_child_empty_iv);
        socialChildLv.setEmptyView(socialChildEmptyIv);
    }

    @Override
    public void initData() {
        // Uses socialChildLv, so initView must have run first.
        socialAction = new SocialAction(this);
        data = new ArrayList<Object>();
        postList = new ArrayList<IndexSocialPost>();
        // Starts with 0 pinned posts; the real count arrives through setData.
        adapter = new SocialChildAdapter(this, data, topPostSize);
        socialChildLv.setAdapter(adapter);
        page = 1;
        startLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first load, so every return to the screen refetches page one and
        // replaces the list.
        onRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        socialAction.cancelSocialChildRequests();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onRefresh() {
        page = 1;
        getPostList();
    }

    private void getPostList() {
        socialAction.getSocialChildPostList("" + socialModule.getFid(), page, new RequestListener<SocialChildPostList>() {
            @Override
            public void onSuccess(SocialChildPostList entity) {
                socialChildRefreshLl.setRefreshing(false);
                socialChildLv.stopLoadMore();
                // Page one clears the list and recounts pinned threads; later pages only append,
                // so pinned threads are counted from the first page alone.
                if (page == 1) {
                    postList.clear();
                    topPostSize = 0;
                    for (int i = 0; i < entity.getThreadlist().size(); i++) {
                        if (entity.getThreadlist().get(i).isTop()) {
                            topPostSize++;
                        }
                    }
                }
                // Incremented only on success, so a failed load-more retries the same page.
                page++;
                postList.addAll(entity.getThreadlist());
                // Example: page 2 of 3 keeps load-more on; page 3 of 3 turns it off.
                if (entity.getPage() >= entity.getPages()) {
                    socialChildLv.setPullLoadEnable(false);
                } else {
                    socialChildLv.setPullLoadEnable(true);
                }
                setData();
            }

            @Override
            public void onFail() {
                socialChildRefreshLl.setRefreshing(false);
                socialChildLv.stopLoadMore();
                stopLoading();
            }
        });
    }

    private void setData() {
        // A new list is built each time with the module at index 0, so each post sits one position
        // after its index in postList.
        data = new ArrayList<Object>();
        data.add(socialModule);
        data.addAll(postList);
        adapter.refresh(data, topPostSize);
        stopLoading();
    }


    private void joinModule(String fid) {
        socialAction.joinModuleInChild(AppContext.getInstance().getUser_2().getDiscuzuid(), fid, new RequestListener<String>() {
            @Override
            public void onSuccess(String entity) {
                 // The joined flag changes only after the request succeeds; on failure both the
                 // flag and the view stay as they were.
                 socialModule.setIsjoined(true);
                setData();
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void exitModule(String fid) {
        socialAction.exitModuleInChild(AppContext.getInstance().getUser_2().getDiscuzuid(), fid, new RequestListener<String>() {
            @Override
            public void onSuccess(String entity) {
                socialModule.setIsjoined(false);
                setData();
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void btJoinClick(String fid, boolean isJoined) {
        // isJoined comes from the adapter and selects the opposite action.
        if (isJoined) {
            exitModule(fid);
        } else {
            joinModule(fid);
        }
    }

    @Override
    public void llPostClick(String tid) {
        Intent intent = new Intent(this, PostDetailActivity.class);
        // tid must be numeric, since Integer.parseInt throws NumberFormatException otherwise.
        intent.putExtra("tid", Integer.parseInt(tid));
        startActivity(intent);
    }
}
