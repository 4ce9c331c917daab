/*
 * Lays tab indicators out in a column rather than a row, and gives tabs that are added without
 * layout parameters compact ones.
 */
package com.jalbenia.commons.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

public class VerticalTabWidget extends TabWidget {

    public VerticalTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void addView(@NonNull View child) {
        // Only children lacking parameters get wrap-content size, weight 0 and no margins, so they
        // don't stretch to share the column. Existing parameters are kept.
        if (child.getLayoutParams() == null) {
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
            lp.setMargins(0, 0, 0, 0);
            child.setLayoutParams(lp);
        }
        super.addView(child);
    }

}
