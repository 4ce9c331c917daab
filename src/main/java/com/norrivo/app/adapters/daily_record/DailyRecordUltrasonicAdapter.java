/*
 * Binds one ultrasound record per list row through CommonAdapter. It hides or shows the ovulation
 * tag, formats the record date, fills in the left ovary, right ovary and intima values, and builds
 * a strip of server-hosted thumbnails from a comma-separated path list. A tap on the row opens
 * DailyRecordUltrasonicActivity with the record and its date. A long press opens a popup whose
 * click is forwarded to the hosting context as a delete request, and a tap on a thumbnail opens
 * the full image in ShowImageActivity.
 */
package com.norrivo.app.adapters.daily_record;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordUltrasonicActivity;
import com.norrivo.app.activity.daily_record.historyrecord.OnRecordDeleteListener;
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BUltraRecord;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class DailyRecordUltrasonicAdapter extends CommonAdapter<BUltraRecord> {
    private ImageLoader imageLoader;
    /**
     * Shared by every thumbnail this adapter loads; placeholders cover empty, failed and
     * in-progress loads, and results are cached in memory and on disk.
     */
    private final DisplayImageOptions attachementImageOptions;
    private OnRecordDeleteListener onRecordDeleteListener;

    public DailyRecordUltrasonicAdapter(Context context, List<BUltraRecord> data, int layoutId) {
        super(context, data, layoutId);
        // Precondition: the context must implement OnRecordDeleteListener, otherwise this cast
        // throws ClassCastException when the adapter is built.
        onRecordDeleteListener = (OnRecordDeleteListener) context;
        imageLoader = ImageLoader.getInstance();
        attachementImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_load_fail)
                .showImageOnFail(R.drawable.image_load_fail)
                .showImageOnLoading(R.drawable.image_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void setDetailView(ViewHolder holder, final BUltraRecord bUltraRecord, final int position) {
        // A null entry returns at once, so the recycled row keeps whatever it showed before.
        if (bUltraRecord == null) return;

        TextView itemTag = (TextView) holder.getView(R.id.item_tag);
        // Only a hasovulate value of exactly 0 hides the tag; any other value, such as 1 or 2,
        // shows it.
        if (bUltraRecord.getHasovulate() == 0) itemTag.setVisibility(View.GONE);
        else itemTag.setVisibility(View.VISIBLE);

        TextView itemTime = (TextView) holder.getView(R.id.item_time);
        // The stored date string is parsed and then reformatted for display, both through
        // DateUtil.
        itemTime.setText(DateUtil.formatDate(DateUtil.parseDate(bUltraRecord.getRecorddate())));

        TextView bulLeftValue = (TextView) holder.getView(R.id.left_bul_value);
        TextView bulRightValue = (TextView) holder.getView(R.id.right_bul_value);
        TextView bulInterValue = (TextView) holder.getView(R.id.inter_bul_value);

        // Listeners are set again on every bind and replace those of the row's previous record, so
        // the captured record and position always match what the row shows.
        final LinearLayout layout = (LinearLayout) holder.getView(R.id.item_layout);
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialogUtil.showPopUp(context, layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onRecordDeleteListener != null)
                            onRecordDeleteListener.onItemDelete(bUltraRecord, position);
                    }
                });
                // Returning true consumes the long press, so releasing the finger does not also
                // fire the row's click after the popup opens.
                return true;
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DailyRecordUltrasonicActivity.class);
                intent.putExtra("selectedDate", bUltraRecord.getRecorddate());
                intent.putExtra("value", bUltraRecord);
                // Mode 3 and the ULTRASONIC code travel with the record so the opened screen can
                // tell which record type it received.
                intent.putExtra("mode", 3);
                intent.putExtra("code", DailyRecordActivity.ULTRASONIC);
                context.startActivity(intent);
            }
        });

        bulLeftValue.setText(bUltraRecord.getLeftovary());
        bulRightValue.setText(bUltraRecord.getRightovary());
        bulInterValue.setText(bUltraRecord.getIntima());

        // The extra section stays hidden only when both the note and the image path list are
        // empty; either one alone shows it.
        if (TextUtils.isEmpty(bUltraRecord.getOther()) && TextUtils.isEmpty(bUltraRecord.getIconpath())) {
            holder.getView(R.id.item_extra).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.item_extra).setVisibility(View.VISIBLE);
            TextView itemComment = (TextView) holder.getView(R.id.item_comment);
            itemComment.setText(bUltraRecord.getOther());

            LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.show_image_layout);
            // Rows are recycled, so thumbnails from the previous record must be cleared before new
            // ones are added, or they would pile up.
            linearLayout.removeAllViews();
            if (bUltraRecord.getIconpath() != null && !TextUtils.isEmpty(bUltraRecord.getIconpath())) {
                // The path list is comma-separated; for example "a.jpg,b.jpg" yields two
                // thumbnails, each loaded from SERVER_URL followed by its path.
                final String[] imgs = bUltraRecord.getIconpath().split(",");
                for (int i = 0; i < imgs.length; i++) {
                    // A final copy of the loop index lets the click listener open the same image
                    // that this thumbnail shows.
                    final int item = i;
                    LinearLayout l = (LinearLayout) View.inflate(context, R.layout.item_imageview, null);
                    ImageView imageView = (ImageView) l.findViewById(R.id.add_image);
                    imageLoader.displayImage(WebParams.SERVER_URL + imgs[i], imageView, attachementImageOptions);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ShowImageActivity.class);
                            intent.putExtra("url", WebParams.SERVER_URL + imgs[item]);
                            context.startActivity(intent);
                        }
                    });
                    linearLayout.addView(l);
                }
            }
        }
    }
}
