/*
 * Binds ovulation test-paper rows grouped by date. A row shows the date label only when it starts
 * a run of equal dates, and a divider only when the next row shares its date. The tag image and
 * text come from a range code in recordvaluetwo or else from a named result in recordvalue. The
 * row also shows the time taken from recordtime and an optional photo. A long press offers
 * deletion through the hosting context's OnRecordDeleteListener, and a tap opens
 * TestPaperAddActivity to edit the record.
 */
package com.norrivo.app.adapters.daily_record;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.TestPaperAddActivity;
import com.norrivo.app.activity.daily_record.historyrecord.OnRecordDeleteListener;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TestPaperRecord;
import com.norrivo.utils.AlertDialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class DailyRecordPaperAdapter extends CommonAdapter<TestPaperRecord> {
    private OnRecordDeleteListener onRecordDeleteListener;
    /**
     * The adapter keeps the list passed in, which the grouping logic reads to compare a row's date
     * with its neighbours.
     */
    private List<TestPaperRecord> data;
    private ImageLoader imageLoader;

    public DailyRecordPaperAdapter(Context context, List<TestPaperRecord> data, int layoutId) {
        super(context, data, layoutId);
        // The context must implement OnRecordDeleteListener, or this cast throws
        // ClassCastException.
        onRecordDeleteListener= (OnRecordDeleteListener) context;
        imageLoader=ImageLoader.getInstance();
        this.data=data;
    }

    @Override
    public void setDetailView(ViewHolder holder, final TestPaperRecord testPaperRecord, final int position) {
        if (testPaperRecord != null) {
            ImageView testPaperTag = holder.getView(R.id.test_paper_tag_iv);
            TextView testPaperValue = holder.getView(R.id.test_paper_value_tv);
            TextView testPaperTime = holder.getView(R.id.test_paper_time_tv);
            ImageView showImage = holder.getView(R.id.show_image_iv);
            TextView testDate = holder.getView(R.id.test_paper_date_tv);
            View divider = holder.getView(R.id.item_divider);
            final LinearLayout layout = holder.getView(R.id.item_layout);
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialogUtil.showPopUp(context, layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onRecordDeleteListener!=null){
                                onRecordDeleteListener.onItemDelete(testPaperRecord,position);
                            }
                        }
                    });
                    // Returning true consumes the long press, so the tap handler below does not
                    // also fire.
                    return true;
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen receives the record's date, the record itself, mode 2 and
                    // the OVULATORY code.
                    Intent intent = new Intent(context, TestPaperAddActivity.class);
                    intent.putExtra("selectedDate", testPaperRecord.getRecorddate());
                    intent.putExtra("value", testPaperRecord);
                    intent.putExtra("mode", 2);
                    intent.putExtra("code", DailyRecordActivity.OVULATORY);
                    context.startActivity(intent);
                }
            });
            // Grouping assumes that records with the same date sit next to each other in the list.
            // For dates A, A, B, rows 0 and 2 show the label and row 1 hides it.
            if (position==0){
                testDate.setVisibility(View.VISIBLE);
            }else if (testPaperRecord.getRecorddate().equals(data.get(position-1).getRecorddate())){
                testDate.setVisibility(View.GONE);
            }else {
                testDate.setVisibility(View.VISIBLE);
            }
            // The bound check keeps the last row from reading past the list. With dates A, A, B,
            // only row 0 gets a divider.
            if (position<data.size()-1&&testPaperRecord.getRecorddate().equals(data.get(position+1).getRecorddate())){
                divider.setVisibility(View.VISIBLE);
            }else {
                divider.setVisibility(View.GONE);
            }

            // A range code in recordvaluetwo takes precedence over recordvalue whenever it is
            // present and is not "-1".
            if(testPaperRecord.getRecordvaluetwo() != null && !"-1".equals(testPaperRecord.getRecordvaluetwo())){
                testPaperTag.setImageResource(R.drawable.test_paper_half);
                // If parsing fails, value stays -1. That matches no case, so key stays "" and the
                // text is cleared, as it is for any number outside 0 to 4.
                Integer value = -1;
                try {
                    value =Integer.parseInt(testPaperRecord.getRecordvaluetwo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String key = "";
                // Codes 0 to 4 map to the five range labels; for example, "2" shows "26~45".
                switch (value){
                    case 0:
                        key = "<10";
                        break;
                    case 1:
                        key = "10~25";
                        break;
                    case 2:
                        key = "26~45";
                        break;
                    case 3:
                        key = "46~65";
                        break;
                    case 4:
                        key = ">65";
                        break;
                }
                testPaperValue.setText(key);
            }else if (testPaperRecord.getRecordvalue() != null){
                // The stored text is compared against localized string resources to pick the
                // matching tag image, and the raw text is shown either way.
                if(testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_feminine))){
                    testPaperTag.setImageResource(R.drawable.test_paper_feminine);
                }else if(testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_double_weak_positive))){
                    testPaperTag.setImageResource(R.drawable.test_paper_double_weak_positive);
                }else if(testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_weak_positive))){
                    testPaperTag.setImageResource(R.drawable.test_paper_weak_positive);
                }else if(testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_positive))){
                    testPaperTag.setImageResource(R.drawable.test_paper_positive);
                }else if(testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_strong_positive))){
                    testPaperTag.setImageResource(R.drawable.test_paper_strong_positive);
                }
                testPaperValue.setText(testPaperRecord.getRecordvalue());
            }else {
                // With neither value present, the image and the text are blanked so that a reused
                // row shows nothing.
                testPaperTag.setImageDrawable(new BitmapDrawable());
                testPaperValue.setText("");
            }
            if (testPaperRecord.getRecordtime()!=null){
                // This takes characters 11 to 15, so a "yyyy-MM-dd HH:mm:ss" string yields
                // "HH:mm". A string shorter than 16 characters throws
                // StringIndexOutOfBoundsException.
                testPaperTime.setText("("+testPaperRecord.getRecordtime().substring(11,16)+")");
            }

            testDate.setText(testPaperRecord.getRecorddate());
            String url = testPaperRecord.getPhoto();
            if (url != null && !TextUtils.isEmpty(url)) {
                showImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(WebParams.SERVER_URL + testPaperRecord.getPhoto(), showImage);
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so rows without a photo keep
                // the same layout.
                showImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
