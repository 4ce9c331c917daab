/*
 * Shows feedback history rows: each row has the submitted text and its time, plus a reply block
 * that appears only when a reply exists. getView reuses the holder kept in a recycled row's tag or
 * inflates a new row, then setHolder binds the item at that position.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.db.table.Feedback;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.List;

/**
 * feedbackadapter  意见反馈历史模块列表项条目
 */
public class FeedBackAdapter extends AbstractAdapter<Feedback> {

    public FeedBackAdapter(Context context, List<Feedback> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	//给活动的的布局列表赋值 setHolder
        FeedbackHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.list_item_feedback, null);//生产列表条目
            holder = new FeedbackHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackHolder) convertView.getTag();// 回收机制
        }
        holder.setHolder(this.get(position));//调用holder赋值方法
        return convertView;
    }

    class FeedbackHolder extends AbstractHolder {
          //获得控件
        TextView content;
        TextView responseContent;
        TextView feedbackTime;
        TextView responseTime;
        /**
         * Container for the reply text and reply time, shown or hidden as one block.
         */
        View responseView;

        public FeedbackHolder(View view) {
            super(view);
            this.content = (TextView) view.findViewById(R.id.activity_feedback_content);
            this.responseContent = (TextView) view.findViewById(R.id.activity_feedback_response_content);
            this.feedbackTime = (TextView) view.findViewById(R.id.activity_feedback_time);
            this.responseTime = (TextView) view.findViewById(R.id.activity_feedback_response_time);
            this.responseView = view.findViewById(R.id.activity_feedback_response);

        }

        @Override
        public void setHolder(Feedback t) {

            content.setText(t.getSuggest());//意见反馈内容
            feedbackTime.setText(t.getCreatetime());//反馈时间
            // Both branches set the visibility because rows are recycled and could otherwise keep
            // the previous item's state. When there is no reply, the block is set to GONE so it
            // takes no space. Its old text is left in place but hidden.
            if (StringUtil.isNotEmpty(t.getReply())) {//判读是否有回复
                responseView.setVisibility(View.VISIBLE);
                this.responseContent.setText(t.getReply());//反馈内容
                this.responseTime.setText(t.getReplytime());
            } else {
                this.responseView.setVisibility(View.GONE);
            }
        }
    }

}
