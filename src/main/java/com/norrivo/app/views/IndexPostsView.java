/*
 * A vertical container holding a non-scrolling list of SocialPost items. Each constructor inflates
 * the layout into this view and binds an IndexPostAdapter that starts on an empty list. After
 * that, callers supply content through setPosts, which hands the new list to the adapter's
 * refresh.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norrivo.R;
import com.norrivo.app.adapters.IndexPostAdapter;
import com.norrivo.entity.SocialPost;
import com.garvinia.widget.ListviewWithoutScroll;

import java.util.ArrayList;
import java.util.List;

public class IndexPostsView extends LinearLayout {
    private View rootView;
    private ListviewWithoutScroll listView;
    private List<SocialPost> list;
    private IndexPostAdapter indexPostAdapter;


    public IndexPostsView(Context context) {
        super(context);
        initView();
    }

    public IndexPostsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexPostsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view, so rootView and this
        // share the list child.
        rootView = li.inflate(R.layout.view_index_posts, this);

        list = new ArrayList<SocialPost>();
        indexPostAdapter = new IndexPostAdapter(getContext(), list, R.layout.item_index_post);
        listView = (ListviewWithoutScroll) rootView.findViewById(R.id.social_post_index);
        listView.setAdapter(indexPostAdapter);
    }

    public void setPosts(List<SocialPost> list) {
        // Replaces the held list with the caller's list and then hands that same list to the
        // adapter.
        this.list = list;
        indexPostAdapter.refresh(this.list);
    }

}
