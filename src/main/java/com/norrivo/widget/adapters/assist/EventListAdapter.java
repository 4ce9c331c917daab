/*
 * Fills a timeline list with mixed rows chosen by each item's type: treatment and pregnancy events
 * with optional thumbnails, period markers, and hint rows. Event rows reuse a view holder that
 * binds text, lets long content expand, and loads up to four thumbnails through a shared,
 * memory-bounded bitmap cache. Tapping an event's more button stores its position in
 * currentPosition and opens either an edit-and-delete popup or a delete-only popup. The adapter's
 * own click handler then reads that position to open the matching treatment editor, or to remove
 * the item and mark its database row deleted. The list passed in is kept by reference, so removals
 * also change the caller's list.
 */
package com.norrivo.widget.adapters.assist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.ShowImgActivity;
import com.norrivo.app.activity.assist.TreatmentETActivity;
import com.norrivo.app.activity.assist.TreatmentIUIActivity;
import com.norrivo.app.activity.assist.TreatmentIVFActivity;
import com.norrivo.app.activity.assist.TreatmentMedOvuActivity;
import com.norrivo.app.activity.assist.TreatmentOtherActivity;
import com.norrivo.utils.DateUtil;
import com.jalbenia.commons.util.BitmapUtil;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The caller's own list instance; delete removes items from it directly.
     */
    private List<EventItem> datas;
    private Context context;
    private ListView listView;
    private PopupWindow moreEditWindow, moreDeleteWindow;
    /**
     * Index of the row whose more button was last tapped. The holder sets it and the popup click
     * handler reads it, so a popup always acts on that row.
     */
    private int currentPosition;
    /**
     * Parallel arrays indexed by treatment type; jump reads the same index from both.
     */
    private String[] treatmentEventCodes, treatmentEvents;
    private LruCache<String, Bitmap> imgCache;
    /**
     * Edge length in pixels of the square thumbnails.
     */
    private int imageSize;
    /**
     * Character limit before event content is cut with "..." and the expand checkbox appears.
     */
    private static final int MAX_LENGTH = 30;

    public EventListAdapter(Context context, List<EventItem> datas, ListView listView) {
        this.context = context;
        this.datas = datas;
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.list_assist_event_image_size);
        // A sixteenth of the heap limit goes to thumbnails; for example, a 64 MB limit (67108864
        // bytes) gives a 4194304-byte cache. sizeOf charges each entry its bitmap byte count, so
        // eviction follows real memory use.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // cache budget is measured in bytes
        imgCache = new LruCache<String, Bitmap>(maxMemory >> 4) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        treatmentEventCodes = context.getResources().getStringArray(R.array.assist_treatment_event_code);
        treatmentEvents = context.getResources().getStringArray(R.array.assist_treatment_event);

        this.listView = listView;
    }

    /**
     * Swaps in a new list and redraws; later deletes act on this new list.
     */
    public void updateData(List<EventItem> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout depends on the item type. Pregnancy and treatment events share one layout
        // and holder, and other types get their own layouts.
        EventItem eventItem = datas.get(position);

        switch (eventItem.getType()) {
            case EventItem.TYPE_EVENT_PREGNANCY:
            case EventItem.TYPE_EVENT_TREATMENT:
                EventHolder eventHolder = null;
                // A recycled view is reused only if it carries an EventHolder tag. Menses and hint
                // rows set no tag, so recycling one of them into an event row inflates a fresh
                // layout.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof EventHolder)) {
                    convertView = View.inflate(context, R.layout.list_item_assist_event, null);
                    eventHolder = new EventHolder(convertView);
                    convertView.setTag(eventHolder);
                } else {
                    eventHolder = (EventHolder) convertView.getTag();
                }
                eventHolder.setHolder(position);
                break;
            case EventItem.TYPE_MENSES:
                // Menses and hint rows are inflated anew on every call rather than recycled, so
                // they need no holder.
                convertView = View.inflate(context, R.layout.list_item_assist_event_menses, null);

                TextView textView = (TextView) convertView.findViewById(R.id.assist_event_menses_text);
                textView.setText(String.format(context.getString(R.string.assist_timeline_menses), DateUtil.formatDate("MM.dd", eventItem.getDate())));
                // The current period gets orange text and a highlighted row background; earlier
                // periods get the muted style and a transparent row.
                if (eventItem.isCurrentPeriod()) {
                    textView.setTextColor(context.getResources().getColor(R.color.alert_orange));
                    textView.setBackgroundResource(R.drawable.assist_timeline_current_menses_bg);
                    convertView.setBackgroundResource(R.color.assist_timeline_bg);
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.actionbar_bg));
                    textView.setBackgroundResource(R.drawable.assist_timeline_pre_menses_bg);
                    convertView.setBackgroundResource(R.color.transparent);
                }
                break;
            case EventItem.TYPE_PREGNANCY:
                convertView = View.inflate(context, R.layout.list_item_assist_event_hint, null);
                convertView.setBackgroundResource(R.color.assist_timeline_bg);

                TextView titlePreg = (TextView) convertView.findViewById(R.id.assist_event_hint_title);
                titlePreg.setText(datas.get(position).getTitle());
                break;
            case EventItem.TYPE_NO_DATA:
                convertView = View.inflate(context, R.layout.list_item_assist_event_hint, null);
                convertView.setBackgroundResource(R.color.assist_timeline_bg);

                TextView title = (TextView) convertView.findViewById(R.id.assist_event_hint_title);
                title.setText(datas.get(position).getTitle());
                // The no-data hint hides its divider, unlike the pregnancy hint, which shares the
                // same layout.
                convertView.findViewById(R.id.assist_event_hint_divider).setVisibility(View.INVISIBLE);
                break;
        }
        return convertView;
    }

    /**
     * Holds one event row's views and the position last bound to it; its click handler uses that
     * position to fetch the item.
     */
    private class EventHolder implements View.OnClickListener {
        private TextView timeTv, yearTv, titleTv, contentTv, hintTv;
        private ImageView moreView, images[];
        private View rootView, imageLayout;
        private CheckBox checkBox;

        /**
         * Updated on every setHolder, so clicks resolve to the row's current item even after
         * recycling.
         */
        private int position;

        public EventHolder(View view) {
            rootView = view;
            timeTv = (TextView) view.findViewById(R.id.assist_event_time);
            yearTv = (TextView) view.findViewById(R.id.assist_event_year);
            titleTv = (TextView) view.findViewById(R.id.assist_event_title);
            contentTv = (TextView) view.findViewById(R.id.assist_event_content);
            hintTv = (TextView) view.findViewById(R.id.assist_event_hint);
            moreView = (ImageView) view.findViewById(R.id.assist_event_more);

            ImageView image0 = (ImageView) view.findViewById(R.id.assist_event_img0);
            ImageView image1 = (ImageView) view.findViewById(R.id.assist_event_img1);
            ImageView image2 = (ImageView) view.findViewById(R.id.assist_event_img2);
            ImageView image3 = (ImageView) view.findViewById(R.id.assist_event_img3);
            images = new ImageView[]{image0, image1, image2, image3};

            imageLayout = view.findViewById(R.id.assist_event_img_layout);

            checkBox = (CheckBox) view.findViewById(R.id.assist_event_switch);

            // Only the more button is registered here; thumbnails and the checkbox are registered
            // in setHolder when they are shown.
            moreView.setOnClickListener(this);
        }

        @SuppressLint("RtlHardcoded")
        @Override
        public void onClick(View v) {
            EventItem eventItem = datas.get(position);

            Intent intent;
            switch (v.getId()) {
                // Each thumbnail opens the image viewer at its own index within the item's file
                // list.
                case R.id.assist_event_img0:
                    intent = new Intent(context, ShowImgActivity.class);
                    intent.putExtra("index", 0);
                    intent.putStringArrayListExtra("files", (ArrayList<String>) eventItem.getFiles());
                    context.startActivity(intent);
                    break;
                case R.id.assist_event_img1:
                    intent = new Intent(context, ShowImgActivity.class);
                    intent.putExtra("index", 1);
                    intent.putStringArrayListExtra("files", (ArrayList<String>) eventItem.getFiles());
                    context.startActivity(intent);
                    break;
                case R.id.assist_event_img2:
                    intent = new Intent(context, ShowImgActivity.class);
                    intent.putExtra("index", 2);
                    intent.putStringArrayListExtra("files", (ArrayList<String>) eventItem.getFiles());
                    context.startActivity(intent);
                    break;
                case R.id.assist_event_img3:
                    intent = new Intent(context, ShowImgActivity.class);
                    intent.putExtra("index", 3);
                    intent.putStringArrayListExtra("files", (ArrayList<String>) eventItem.getFiles());
                    context.startActivity(intent);
                    break;
                case R.id.pop_assist_timeline_edit:
                    toEdit(eventItem);
                    break;
                // Saves the row for the adapter-level popup handler and selects it in the list.
                // Treatment events get the edit-and-delete popup; pregnancy events get delete
                // only. The other popup is dismissed so only one stays open.
                case R.id.assist_event_more:
                    currentPosition = position;
                    listView.setSelection(position);
                    if (eventItem.getType() == EventItem.TYPE_EVENT_TREATMENT) {
                        showMoreEditWindow(moreView);
                        if (moreDeleteWindow != null) {
                            moreDeleteWindow.dismiss();
                        }
                    } else {
                        showMoreDeleteWindow(moreView);
                        if (moreEditWindow != null) {
                            moreEditWindow.dismiss();
                        }
                    }
                    break;
                // Checked shows the full content, and unchecked returns to the first thirty
                // characters. The checkbox is visible only when the content is longer than that,
                // so the cut stays in range.
                case R.id.assist_event_switch:
                    if (checkBox.isChecked()) {
                        contentTv.setText(eventItem.getContent());
                    } else {
                        contentTv.setText(eventItem.getContent().substring(0, MAX_LENGTH) + "...");
                    }
                    break;
            }
        }

        public void setHolder(int position) {
            this.position = position;

            EventItem eventItem = datas.get(position);

            // The current-period background repeats here because recycled rows may carry the
            // previous item's color.
            if (eventItem.isCurrentPeriod()) {
                rootView.setBackgroundColor(context.getResources().getColor(R.color.assist_timeline_bg));
            } else {
                rootView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            timeTv.setText(DateUtil.formatDate("MM.dd", eventItem.getDate()));
            // The year label is the first four characters of the full formatted date, followed by
            // a dash.
            yearTv.setText(DateUtil.formatDate(eventItem.getDate()).substring(0, 4) + "-");
            titleTv.setText(eventItem.getTitle());

            String content = eventItem.getContent();
            // Empty content clears the text and hides the checkbox. Content over thirty characters
            // shows its first thirty plus "..." with the checkbox; shorter content shows whole.
            if (StringUtil.isNotEmpty(content)) {
                if (content.length() > MAX_LENGTH) {
                    contentTv.setText(content.substring(0, MAX_LENGTH) + "...");
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setOnClickListener(this);
                } else {
                    contentTv.setText(content);
                    checkBox.setVisibility(View.GONE);
                }
            } else {
                contentTv.setText("");
                checkBox.setVisibility(View.GONE);
            }

            // The hint is shown for items not marked complete.
            hintTv.setVisibility(eventItem.isComplete() ? View.GONE : View.VISIBLE);

            if (CollectionUtil.isNotEmpty(eventItem.getFiles())) {
                imageLayout.setVisibility(View.VISIBLE);

                // Every slot is cleared first so a recycled row shows no stale thumbnail. Only the
                // first four files are shown; extra files are ignored and unused slots stay empty.
                for (int i = 0; i < images.length; i++) {
                    images[i].setImageBitmap(null);
                    if (i < eventItem.getFiles().size()) {
                        String file = eventItem.getFiles().get(i);
                        // Thumbnails are cached by file path. A failed or null decode is not
                        // cached, so it is tried again on the next bind.
                        Bitmap bitmap = imgCache.get(file);
                        if (bitmap == null) {
                            try {
                                bitmap = BitmapUtil.getSquareCompressedBitmap(imageSize, file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                imgCache.put(file, bitmap);
                            }
                        }
                        if (bitmap != null) {
                            images[i].setImageBitmap(bitmap);
                            images[i].setOnClickListener(this);
                        }
                    }
                }
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        }

    }

    /* 显示pop window */
    private void showMoreEditWindow(View anchor) {
        // Built once on first use and reused afterwards. It is focusable and touchable outside,
        // and an empty background drawable is set so a tap outside can close it.
        if (moreEditWindow == null) {
            moreEditWindow = new PopupWindow(context);
            moreEditWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            moreEditWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            moreEditWindow.setFocusable(true);
            moreEditWindow.setTouchable(true);
            moreEditWindow.setOutsideTouchable(true);
            moreEditWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

            View view = View.inflate(context, R.layout.pop_assist_timeline_edit, null);
            moreEditWindow.setContentView(view);

            // Both buttons go to the adapter's onClick, which resolves the row through
            // currentPosition.
            view.findViewById(R.id.pop_assist_timeline_delete).setOnClickListener(this);
            view.findViewById(R.id.pop_assist_timeline_edit).setOnClickListener(this);
        }

        // Opens below the more button, shifted left by the margin dimension.
        moreEditWindow.showAsDropDown(anchor, -context.getResources().getDimensionPixelSize(R.dimen.list_assist_pop_margin_right), 0);
    }

    private void showMoreDeleteWindow(View anchor) {
        // Same setup as the edit popup but with only a delete button; it serves pregnancy events.
        if (moreDeleteWindow == null) {
            moreDeleteWindow = new PopupWindow(context);
            moreDeleteWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            moreDeleteWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            moreDeleteWindow.setFocusable(true);
            moreDeleteWindow.setTouchable(true);
            moreDeleteWindow.setOutsideTouchable(true);
            moreDeleteWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

            View view = View.inflate(context, R.layout.pop_assist_timeline_delete, null);
            moreDeleteWindow.setContentView(view);

            view.findViewById(R.id.pop_assist_timeline_delete).setOnClickListener(this);
        }

        moreDeleteWindow.showAsDropDown(anchor, -context.getResources().getDimensionPixelSize(R.dimen.list_assist_pop_margin_right), 0);
    }

    @Override
    public void onClick(View v) {
        // Acts on the row saved by the last more-button tap.
        EventItem eventItem = datas.get(currentPosition);
        switch (v.getId()) {
            case R.id.pop_assist_timeline_edit:
                toEdit(eventItem);
                if (moreEditWindow != null) {
                    moreEditWindow.dismiss();
                }
                break;
            // Closes any open popup, removes the item from the shared list, then soft-deletes its
            // row. A pregnancy event updates pregnancy_history_record and a treatment event
            // updates treatment_history_head, each setting deletestate to 1 and updatetime to
            // local now. Other types change only the list.
            case R.id.pop_assist_timeline_delete:
                if (moreEditWindow != null) {
                    moreEditWindow.dismiss();
                }
                if (moreDeleteWindow != null) {
                    moreDeleteWindow.dismiss();
                }

                // 删除item
                datas.remove(currentPosition);

                // 删除数据库中数据
                if (eventItem.getType() == EventItem.TYPE_EVENT_PREGNANCY) {
                    AppContext.getDb().execSQL("update pregnancy_history_record"
                            + " set deletestate=1, updatetime=datetime('now', 'localtime') where _id=" + eventItem.getId()
                    );
                } else if (eventItem.getType() == EventItem.TYPE_EVENT_TREATMENT) {
                    AppContext.getDb().execSQL("update treatment_history_head"
                            + " set deletestate=1, updatetime=datetime('now', 'localtime') where _id=" + eventItem.getId()
                    );
                }

                // Redraws after the removal; rows after the removed one move up by one position.
                this.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Maps the treatment type to its editor: 0 to 3 each have their own screen, 4 to 8 share the
     * generic one, and any other value opens nothing.
     */
    private void toEdit(EventItem eventItem) {
        int type = eventItem.getTreatmentType();
        int headId = eventItem.getId();
        switch (type) {
            case 0:
                jump(type, headId, TreatmentMedOvuActivity.class);
                break;
            case 1:
                jump(type, headId, TreatmentIUIActivity.class);
                break;
            case 2:
                jump(type, headId, TreatmentIVFActivity.class);
                break;
            case 3:
                jump(type, headId, TreatmentETActivity.class);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                jump(type, headId, TreatmentOtherActivity.class);
                break;
        }
    }

    /**
     * The first argument is the treatment type, used as an index into both string arrays, so each
     * needs at least nine entries for the types toEdit accepts. The context must be an Activity,
     * because the editor is started for a result that returns to it.
     */
    private void jump(int position, int headId, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("event", treatmentEvents[position]);
        intent.putExtra("eventcode", treatmentEventCodes[position]);
        intent.putExtra("head_id", headId);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Data for one timeline row. The type picks the row layout in getView and which popup the more
     * button offers.
     */
    public static class EventItem {
        public static final int TYPE_EVENT_TREATMENT = 0;
        public static final int TYPE_EVENT_PREGNANCY = 1;
        public static final int TYPE_MENSES = 2;
        public static final int TYPE_PREGNANCY = 3;
        public static final int TYPE_NO_DATA = 4;

        /**
         * Feeds both the month-day label and the year label.
         */
        private Date date;
        private String title;
        private String content;
        /**
         * Image paths shown as thumbnails. The list is cast to ArrayList when it is handed to the
         * viewer, so it must be one.
         */
        private List<String> files;
        private int type;
        private boolean complete;
        /**
         * The _id of the pregnancy or treatment head row; it is used by delete and passed to the
         * editor as head_id.
         */
        private int id;
        private boolean currentPeriod;
        /**
         * Exposed through getTreatmentType and setTreatmentType; it selects the editor and the
         * event string indexes.
         */
        private int treatmentIndex;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<String> getFiles() {
            return files;
        }

        public void setFiles(List<String> files) {
            this.files = files;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isComplete() {
            return complete;
        }

        public void setComplete(boolean complete) {
            this.complete = complete;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isCurrentPeriod() {
            return currentPeriod;
        }

        public void setCurrentPeriod(boolean currentPeriod) {
            this.currentPeriod = currentPeriod;
        }

        /**
         * toEdit reads this value to pick the editor screen.
         */
        public int getTreatmentType() {
            return treatmentIndex;
        }

        public void setTreatmentType(int treatmentType) {
            this.treatmentIndex = treatmentType;
        }
    }


}
