/*
 * Shows category titles in a list, each row with a delete icon that appears only in edit mode.
 * getView reads three pieces of shared state to style each row: channelList, the edit flag
 * isVisible and the selected id curSelCategoryId. addItem and remove change the list and redraw at
 * once. setListDate and setVisible only change state, so the change shows at the next
 * notifyDataSetChanged. Clicks on a delete icon go to the registered OnItemDelClickListener with
 * the category and its position.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.RepositoryCategory;

import java.util.List;

/**
 * 知识库分类列表适配器
 */
public class RepositoryCategoryAdapter extends BaseAdapter {
    private Context context;

    /**
     * 当前频道列表
     */
    public List<RepositoryCategory> channelList;
    private OnItemDelClickListener onItemDelClickListener;
    /**
     * Id of the category whose title is drawn in pink; -1 until the constructor sets it.
     */
    private int curSelCategoryId = -1;
    /**
     * 控制删除图标是否显示
     */
    boolean isVisible = false;

    public RepositoryCategoryAdapter(Context context, List<RepositoryCategory> channelList, int curSelCategoryId) {
        this.context = context;
        this.channelList = channelList;
        this.curSelCategoryId = curSelCategoryId;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public RepositoryCategory getItem(int position) {
        return channelList == null || channelList.size() == 0 ? null : channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once per row object and their children cached in a ViewHolder tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_repository_nav, null);
            holder.textView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon_del_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RepositoryCategory channel = getItem(position);
        holder.textView.setText(channel.getTitle());
        // The click listener is attached only in edit mode; outside it the icon is GONE, so it
        // cannot be tapped.
        if (!isVisible) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemDelClickListener != null) {
                        onItemDelClickListener.onItemDelClick(channel, position);
                    }

                }
            });
        }
        // Runs after the edit-mode branch, so a category with retainflag 1 keeps its delete icon
        // hidden even in edit mode; its title is drawn in the selected state.
        if (1 == channel.getRetainflag()) {
            holder.textView.setSelected(true);
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.textView.setSelected(false);
        }

        // Compares against the id given at construction; with curSelCategoryId 3, only the row
        // whose getId() is 3 turns pink and every other row is grey.
        if (curSelCategoryId == channel.getId()) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_pink));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.grey_6));
        }


        return convertView;
    }

    public List<RepositoryCategory> getChannnelLst() {
        return channelList;
    }

    /**
     * 添加频道
     */
    public void addItem(RepositoryCategory channel) {
        channelList.add(channel);
        notifyDataSetChanged();
    }

    public void setRemove(int position) {
        notifyDataSetChanged();
    }

    /**
     * 移除指定位置的频道
     */
    public void remove(int position) {
        channelList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Swaps the list reference without redrawing; later addItem and remove calls act on the new
     * list.
     */
    public void setListDate(List<RepositoryCategory> list) {
        channelList = list;
    }


    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 设置删除图标的显示与隐藏
     */
    public void setVisible(boolean visible) {
        // Takes effect only when getView next runs, so callers redraw after changing it.
        isVisible = visible;
    }

    /**
     * 删除图标的点击事件
     */
    public static interface OnItemDelClickListener {
        void onItemDelClick(RepositoryCategory channel, int position);
    }

    public void setOnItemDelClickListener(OnItemDelClickListener onItemDelClickListener) {
        this.onItemDelClickListener = onItemDelClickListener;
    }

    private class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

}
