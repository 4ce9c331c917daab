/*
 * Binds conversation summaries to list rows. Each row shows the item's content as its title and
 * its formatted creation time, a header only on the first row, a footer only on the last, and a
 * read-state icon chosen from the newmessage flag.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.ChatList;
import com.norrivo.utils.DateUtil;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class ChatListAdapter extends CommonAdapter<ChatList> {


    public ChatListAdapter(Context context, List<ChatList> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void setDetailView(ViewHolder viewHolder, ChatList chatList, int position) {
        // A null item leaves the recycled row's views as they were on their previous bind.
        if (chatList != null) {
            View header = viewHolder.getView(R.id.item_header);
            View footer = viewHolder.getView(R.id.item_footer);
            TextView chatTitle = (TextView) viewHolder.getView(R.id.chat_title);
            TextView chatTime = (TextView) viewHolder.getView(R.id.chat_time);
            ImageView isOver = (ImageView) viewHolder.getView(R.id.is_over);
            chatTitle.setText(chatList.getContent());
            chatTime.setText(DateUtil.formateCustomDate(chatList.getCreatetime()));
            if (position == 0) {
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
            // getCount() identifies the last row; for example, with 5 items only position 4 shows
            // the footer.
            if (position == getCount() - 1) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }
            // newmessage 1 shows the read icon, 0 hides the icon, and any other value shows the
            // unread icon. The title colour is grey_3 in all three cases.
            if (chatList.getNewmessage() == 1) {
                chatTitle.setTextColor(context.getResources().getColor(R.color.grey_3));
                isOver.setVisibility(View.VISIBLE);
                isOver.setImageResource(R.drawable.readed);
            } else if (chatList.getNewmessage() == 0) {
                chatTitle.setTextColor(context.getResources().getColor(R.color.grey_3));
                isOver.setVisibility(View.GONE);
            } else {
                chatTitle.setTextColor(context.getResources().getColor(R.color.grey_3));
                isOver.setVisibility(View.VISIBLE);
                isOver.setImageResource(R.drawable.unread);
            }
        }
    }

}
