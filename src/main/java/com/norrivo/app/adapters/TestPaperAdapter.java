/*
 * Binds test paper records to rows showing a result icon, result text, time of day, a delete
 * button and the record's photo. The result comes from recordvaluetwo when it parses to a value
 * other than -1. Otherwise it comes from recordvalue, matched against string resources, and when
 * both are missing it is left blank. Delete clicks are passed by position to the hosting context,
 * which must implement DeleteTestPaperListener because the constructor casts it.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TestPaperRecord;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class TestPaperAdapter extends CommonAdapter<TestPaperRecord> {
    private ImageLoader imageLoader;

    public TestPaperAdapter(Context context, List<TestPaperRecord> data, int layoutId) {
        super(context, data, layoutId);
        // Throws ClassCastException if the context does not implement DeleteTestPaperListener.
        listener = (DeleteTestPaperListener)context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void setDetailView(ViewHolder holder, final TestPaperRecord testPaperRecord, final int position) {
        if (testPaperRecord != null) {
            ImageView testPaperTag = holder.getView(R.id.test_paper_tag);   // 测试结果对应的图标ImageView
            TextView testPaperValue = holder.getView(R.id.test_paper_value);    // 测试结果代表的文字TextView
            TextView testPaperTime = holder.getView(R.id.test_paper_time);  // 测试时间的TextView
            ImageView testPaperDelete = holder.getView(R.id.test_paper_delete); // 删除按钮
            //如果Recordvaluetwo存在并且合法，那么显示其对应的区间，否则按Recordvalue显示
            try {
                // A non-numeric recordvaluetwo makes parseInt throw NumberFormatException, which
                // jumps to the catch and skips both the result and time text for this row; the
                // delete listener and photo below are still set.
                if (testPaperRecord.getRecordvaluetwo() != null
                        && Integer.parseInt(testPaperRecord.getRecordvaluetwo()) != -1) {
                    testPaperTag.setImageResource(R.drawable.test_paper_half);
                    int value = Integer.parseInt(testPaperRecord.getRecordvaluetwo());
                    String key = "";
                    // Codes 0 to 4 each map to an interval label, so 2 shows "26~45"; any other
                    // code leaves the text empty while the half icon stays.
                    switch (value) {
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
                } else if (testPaperRecord.getRecordvalue() != null) {
                    // The record's text must equal the resource string exactly; text that matches
                    // none of the five still shows, but the icon keeps whatever the view last
                    // displayed.
                    if (testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_feminine))) {
                        testPaperTag.setImageResource(R.drawable.test_paper_feminine);
                    } else if (testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_double_weak_positive))) {
                        testPaperTag.setImageResource(R.drawable.test_paper_double_weak_positive);
                    } else if (testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_weak_positive))) {
                        testPaperTag.setImageResource(R.drawable.test_paper_weak_positive);
                    } else if (testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_positive))) {
                        testPaperTag.setImageResource(R.drawable.test_paper_positive);
                    } else if (testPaperRecord.getRecordvalue().equals(context.getString(R.string.test_paper_strong_positive))) {
                        testPaperTag.setImageResource(R.drawable.test_paper_strong_positive);
                    }
                    testPaperValue.setText(testPaperRecord.getRecordvalue());
                } else {
                    // 没有结果，显示一个空图片和空字符串。
                    testPaperValue.setText("");
                    // An empty BitmapDrawable clears the icon.
                    testPaperTag.setImageDrawable(new BitmapDrawable());
                }
                if (testPaperRecord.getRecordtime() != null) {
                    // Characters 11 to 15 are the HH:mm part of a yyyy-MM-dd HH:mm:ss string; a
                    // string under 16 characters throws StringIndexOutOfBoundsException, which the
                    // NumberFormatException catch does not handle.
                    testPaperTime.setText(testPaperRecord.getRecordtime().substring(11, 16));
                } else {
                    testPaperTime.setText("");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The position is captured at bind time, so the listener reports the index this row
            // was last bound to.
            testPaperDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.deleteTestPaper(position);
                }
            });

            ImageView showImage = holder.getView(R.id.show_image);
            // The photo path is appended directly to SERVER_URL, without the fullUrl step the news
            // adapters use.
            imageLoader.displayImage(WebParams.SERVER_URL + testPaperRecord.getPhoto(), showImage);
        }
    }

    /**
     * Set once, in the constructor, from the context.
     */
    DeleteTestPaperListener listener;

    public interface DeleteTestPaperListener {
        void deleteTestPaper(int pos);
    }
}
