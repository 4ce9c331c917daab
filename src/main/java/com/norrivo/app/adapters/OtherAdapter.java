/*
 * Backs a list of knowledge base categories with the caller's list, which it changes in place.
 * addItem appends and remove deletes by position, each followed by a redraw. Rows reuse the
 * category nav layout with its delete icon hidden and show each category's title.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.RepositoryCategory;

import java.util.List;

/**
 * 知识库未添加的分类列表适配器
 */
public class OtherAdapter extends BaseAdapter {
    private Context context;
    private List<RepositoryCategory> channelList;

    public OtherAdapter(Context context, List<RepositoryCategory> channelList) {
        this.context = context;
        // The list is kept as given, so changes made through this adapter are seen by whoever
        // passed it in.
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public RepositoryCategory getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repository_nav, null);
            // The delete icon is hidden once, when the row is inflated, and a reused row keeps it
            // hidden.
            convertView.findViewById(R.id.icon_del_iv).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.title_tv)).setText(getItem(position).getTitle());
        return convertView;
    }

    /**
     * 添加频道
     */
    public void addItem(RepositoryCategory channel) {
        channelList.add(channel);
        notifyDataSetChanged();
    }

    /**
     * 移除指定位置的频道
     */
    public void remove(int position) {
        // position must be within the list; the items after it shift down by one.
        channelList.remove(position);
        notifyDataSetChanged();
    }
}
