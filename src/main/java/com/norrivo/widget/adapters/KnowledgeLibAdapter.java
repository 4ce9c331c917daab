/*
 * Backs a two-level expandable list of knowledge directories. firstLevelList holds the groups, and
 * secondLevelList holds, at the same index, the children of each group. Group rows show an
 * expand/collapse indicator, an icon loaded from the server and a name; child rows show only a
 * name. Both view methods inflate a fresh row on every call and ignore the recycled view they are
 * passed.
 */
package com.norrivo.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.db.table.KnowledgeDirectory;
import com.norrivo.utils.ScreenUtil;
import com.jalbenia.commons.LoadImgTask;
import com.jalbenia.commons.util.MediaUtil;

import java.util.List;

/**知识库适配器
 * KnowledgeLibAdapter
 *
 */

public class KnowledgeLibAdapter extends BaseExpandableListAdapter {

    List<KnowledgeDirectory> firstLevelList;
    /**
     * Must have an entry for every group index: getChildrenCount and getChild index it by group
     * position, so a shorter list throws IndexOutOfBoundsException.
     */
    List<List<KnowledgeDirectory>> secondLevelList;

    Context context;

    public KnowledgeLibAdapter(Context context, List<KnowledgeDirectory> firstLevelList, List<List<KnowledgeDirectory>> secondLevelList) {
        this.firstLevelList = firstLevelList;
        this.secondLevelList = secondLevelList;
        this.context = context;
    }

    //获得分组数目
    @Override
    public int getGroupCount() {
        return firstLevelList.size();
    }

    //获得子项数目
    @Override
    public int getChildrenCount(int groupPosition) {
        return secondLevelList.get(groupPosition).size();
    }

    //获得分组item
    @Override
    public Object getGroup(int groupPosition) {

        return firstLevelList.get(groupPosition);
    }

    //获得子项item

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.secondLevelList.get(groupPosition).get(childPosition);
    }
//获取分组id

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. A child id is unique only within its group.
        return groupPosition;
    }

    //获取子项id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list that ids are positions, which can change when the data
        // changes.
        return false;
    }

    //获得父项的View
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
           //获得控件
        View v = View.inflate(context, R.layout.list_group_knowledge, null);
        ImageView indicatorIv = (ImageView) v.findViewById(R.id.knowledge_list_group_indicator);
        // isExpanded comes from the list, so the indicator is chosen again each time the group row
        // is drawn.
        if (isExpanded)
            indicatorIv.setImageResource(R.drawable.knowledge_list_expand);
        else
            indicatorIv.setImageResource(R.drawable.knowledge_list_collapse);

        ImageView icon = (ImageView) v.findViewById(R.id.knowledge_list_group_image);
        TextView name = (TextView) v.findViewById(R.id.knowledge_list_group_text);

        KnowledgeDirectory knowledgeDirectory = firstLevelList.get(groupPosition);

        // The context is cast to Activity, so building this adapter with any other kind of Context
        // throws ClassCastException here.
        int iconWidth = ScreenUtil.getScreenWidth((Activity) context);
        // A right shift by 3 divides by 8: a 1080 px wide screen gives a 135 px icon size for the
        // loader.
        iconWidth = iconWidth >> 3;

        MediaUtil mediaUtil = MediaUtil.getInstance(context, context.getString(R.string.folder_name));
        LoadImgTask.getInstance(mediaUtil).setImage(WebParams.SERVER_URL + knowledgeDirectory.getIcon(), icon, iconWidth);

        name.setText(knowledgeDirectory.getName());
        return v;
    }
   //获取子项View
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
           //获得子项控件
        View v = View.inflate(context, R.layout.list_child_knowledge, null);
        TextView name = (TextView) v.findViewById(R.id.knowledge_list_child_text);
        KnowledgeDirectory knowledgeDirectory = secondLevelList.get(groupPosition).get(childPosition);
        name.setText(knowledgeDirectory.getName());

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so that child click events reach the list's listener.
        return true;
    }
}
