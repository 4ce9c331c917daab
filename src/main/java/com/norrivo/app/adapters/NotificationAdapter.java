/*
 * Shows a notification's title and update time, colours both by read state, and picks an icon from
 * the kind of link in its content.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.Notification;
import com.norrivo.utils.DateUtil;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class NotificationAdapter extends CommonAdapter<Notification> {
	public NotificationAdapter(Context context, List<Notification> data, int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void setDetailView(ViewHolder holder, Notification notification, int position) {
		TextView title = holder.getView(R.id.title);
		title.setText(notification.getTitle());
		//updatetime
		TextView time = holder.getView(R.id.time);
		// The time text is set only when an update time exists.
		if(notification.getUpdatetime()!=null){
			time.setText(DateUtil.formateCustomDate(notification.getUpdatetime()));
		}
		// Only an isread value of 1 counts as read and uses grey_c for both texts; any other value
		// uses grey_3.
		if(notification.getIsread()==1){//阅读过了
			time.setTextColor(context.getResources().getColor(R.color.grey_c));
			title.setTextColor(context.getResources().getColor(R.color.grey_c));
		}else{
			time.setTextColor(context.getResources().getColor(R.color.grey_3));
			title.setTextColor(context.getResources().getColor(R.color.grey_3));
		}
		ImageView icon = holder.getView(R.id.message_icon);
		// The checks run in order: content starting with "http" gets the activity icon, content
		// with the post-link prefix gets the post icon, and anything else gets the default icon.
		// getContent must not return null here.
		if(notification.getContent().startsWith("http")){
			icon.setImageResource(R.drawable.message_activity);
		}else if(notification.getContent().startsWith("aiding://post/")){
			icon.setImageResource(R.drawable.message_post);
		}else{
			icon.setImageResource(R.drawable.message_normai);
		}
	}
}
