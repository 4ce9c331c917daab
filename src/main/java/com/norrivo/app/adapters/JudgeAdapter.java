/*
 * Renders one judgement-question option per row, showing its content text and a selection icon
 * chosen from the option's selected flag.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.ArticalQuestion;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class JudgeAdapter extends CommonAdapter<ArticalQuestion.OptionsEntity> {
    private TextView tv_ques;
    private LinearLayout ll_result;
    private ImageView iv_select;

    public JudgeAdapter(Context context, List<ArticalQuestion.OptionsEntity> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void setDetailView(ViewHolder holder, ArticalQuestion.OptionsEntity entity, int position) {
        // These fields are reassigned on every bind, so they only ever refer to the row bound most
        // recently.
        tv_ques = holder.getView(R.id.tv_ques);
        iv_select = holder.getView(R.id.iv_select);
        ll_result = holder.getView(R.id.ll_result);
        tv_ques.setText(entity.getContent());

        // The icon is set on both branches, so a reused row never keeps the previous option's
        // selection image.
        if (!entity.getSelected()) {
            iv_select.setImageResource(R.drawable.group_unselected);
        } else {
            iv_select.setImageResource(R.drawable.group_selected);
        }
    }
}
