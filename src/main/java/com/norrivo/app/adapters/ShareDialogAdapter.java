/*
 * Fills a share dialog with four fixed entries, each a text label and an icon taken from two
 * parallel arrays by position. The context passed in must be an Activity, since the constructor
 * casts it to get its layout inflater.
 */
package com.norrivo.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;

public class ShareDialogAdapter extends BaseAdapter {

    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Labels and icons pair by index, so both arrays must keep the same length and order; getCount
     * uses the label array's length.
     */
    private String[] share_txt = {"微信", "朋友圈", "微博", "QQ"};

    private int[] share_icon = {R.drawable.web_share_wechat,
            R.drawable.web_share_friend,
            R.drawable.web_share_webo,
            R.drawable.web_share_qq};

    public ShareDialogAdapter(Context context) {
        mContext = (Activity) context;
        mInflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return share_txt.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object; getView reads the two arrays directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call but is replaced by the tagged one whenever a
        // recycled view is supplied.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.share_item, null);

            holder.share_txt = (TextView) convertView.findViewById(R.id.share_txt);
            holder.share_img = (ImageView) convertView.findViewById(R.id.share_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.share_txt.setText(share_txt[position]);
        holder.share_img.setImageResource(share_icon[position]);

        return convertView;
    }

    class ViewHolder {
        TextView share_txt;
        ImageView share_img;
    }

}
