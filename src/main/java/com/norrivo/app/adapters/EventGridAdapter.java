/*
 * Adapts a string array of event names and a typed array of drawable ids to grid cells, reusing
 * cells through a ViewHolder kept in each view's tag.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;

/**
 * Grid of events: an icon over its label. events and images are paired by index, so both arrays
 * must keep the same length and order. The caller owns images and recycles it.
 */
public class EventGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] events;
    private TypedArray images;

    public EventGridAdapter(Context context, String[] events, TypedArray images) {
        mInflater = LayoutInflater.from(context);
        this.events = events;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The count follows events, so images must hold at least as many entries.
        return events.length;
    }

    @Override
    public String getItem(int position) {
        return events[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the index, since events has no ids of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell and its holder are created only when there is no view to reuse; a reused view
        // already carries its holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_assist_event_grid, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.assist_event_item_image);
            holder.text = (TextView) convertView.findViewById(R.id.assist_event_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 0 is the default given when the entry at position holds no resource id.
        holder.image.setImageResource(images.getResourceId(position, 0));
        holder.text.setText(events[position]);

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView text;
    }
}
