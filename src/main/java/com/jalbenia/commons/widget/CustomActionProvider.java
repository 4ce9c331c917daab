/*
 * Supplies a CustomChooserView as an action bar item view and reports that it has a submenu. The
 * data, icon, description and both listeners are stored first and are only copied into the view
 * when the framework calls onCreateActionView, so they must be set before then. setIcon and
 * notifyDataSetChanged reach the view only once it exists.
 */
package com.jalbenia.commons.widget;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

import java.util.List;

public class CustomActionProvider extends ActionProvider {
    private final Context mContext;
    private List<CustomChooserView.CustomChooser> list;
    private CustomChooserView customChooserView;

    private int icon;// 图标
    private int description;// 图标描述

    private CustomChooserView.OnItemChooserListener onItemChooserListener;
    private CustomChooserView.OnExpandListerner onExpandListerner;


    public CustomActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    public void setData(List<CustomChooserView.CustomChooser> list, int icon, int description) {
        this.list = list;
        this.icon = icon;
        this.description = description;
    }


    @Override
    public View onCreateActionView() {
        // A new view is built on each call, and the reference is kept for setIcon and
        // notifyDataSetChanged. Listeners set after this point are not passed to it.
        customChooserView = new CustomChooserView(mContext);
        customChooserView.setCustomChooserData(list);
        customChooserView.setOnItemChooserListener(onItemChooserListener);
        customChooserView.setOnExpandListerner(onExpandListerner);

        customChooserView.setExpandActivityOverflowButtonResource(icon);
        customChooserView.setProvider(this);
        customChooserView.setExpandActivityOverflowButtonContentDescription(description);
        return customChooserView;
    }


    @Override
    public boolean hasSubMenu() {
        return true;
    }

    public void setIcon(int icon) {
        // Before the view exists this does nothing, not even storing the icon, so
        // onCreateActionView would still use the value from setData.
        if (customChooserView != null) {
            this.icon = icon;
            customChooserView.setExpandActivityOverflowButtonResource(icon);
        }
    }

    public void notifyDataSetChanged() {
        if (customChooserView != null) {
            customChooserView.notifyDataSetChanged();
        }
    }

    public void setOnItemChooserListener(CustomChooserView.OnItemChooserListener onItemChooserListener) {
        this.onItemChooserListener = onItemChooserListener;
    }

    public void setOnExpandListerner(CustomChooserView.OnExpandListerner onExpandListerner) {
        this.onExpandListerner = onExpandListerner;
    }
}
