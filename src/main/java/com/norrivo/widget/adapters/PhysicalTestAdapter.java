/*
 * Self-test list in which each PhysicalTest row has a title, a status point and five radio buttons
 * for a score from 1 to 5. Only open tests show their radio group. Picking a score stores it in
 * the test, opens the next test, refreshes the whole list and calls the optional
 * OnItemChangeListener with the position. Every refresh runs getView again and builds the row from
 * the PhysicalTest objects alone, so the model, not the widgets, holds the state. getView inflates
 * a new row on every call and never uses the recycled view.
 */
package com.norrivo.widget.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.net.entity.PhysicalTest;

import java.util.ArrayList;

/**
 * 自测列表适配器
 *
 */
public class PhysicalTestAdapter extends BaseAdapter {
    private Context context;

    /**
     * The models are changed in place by the radio listeners (score) and by openNext (open flag).
     */
    private ArrayList<PhysicalTest> list;

    /**
     * Optional; when it is null, score changes only update the list.
     */
    private OnItemChangeListener listener;

    public PhysicalTestAdapter(Context context, ArrayList<PhysicalTest> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint warning is suppressed because each call inflates a new row and a new holder instead
     * of reusing conventView.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View conventView, ViewGroup parent) {
        final PhysicalTest test = list.get(position);

        View view = View.inflate(context, R.layout.list_item_physical_assessment, null);

        ViewHolder viewHolder = new ViewHolder();
        // 给控件赋值
        viewHolder.tv = (TextView) view.findViewById(R.id.list_item_physical_assessment_title_tv);
        viewHolder.rg = (RadioGroup) view.findViewById(R.id.physical_item_rg);
        viewHolder.rb1 = (RadioButton) view.findViewById(R.id.physical_item_rb_1);
        viewHolder.rb2 = (RadioButton) view.findViewById(R.id.physical_item_rb_2);
        viewHolder.rb3 = (RadioButton) view.findViewById(R.id.physical_item_rb_3);
        viewHolder.rb4 = (RadioButton) view.findViewById(R.id.physical_item_rb_4);
        viewHolder.rb5 = (RadioButton) view.findViewById(R.id.physical_item_rb_5);
        viewHolder.point = (ImageView) view.findViewById(R.id.list_item_physical_assessment_point);

        view.setTag(viewHolder);
        viewHolder.tv.setText(test.getTitle());
        // 根据状态设置状态样式
        if (test.isOpen()) {
            // Open tests get a blue point and a visible radio group. Closed tests get a grey
            // point, and their group is GONE, so no score can be picked until openNext opens them.
            viewHolder.point.setBackgroundResource(R.drawable.point_blue);
            viewHolder.rg.setVisibility(View.VISIBLE);

        } else {
            viewHolder.point.setBackgroundResource(R.drawable.point_grey);
            viewHolder.rg.setVisibility(View.GONE);
        }
        // 获取得分
        int score = test.getScore();
        // 设置圆圈针状态和数字颜色
        if (score == 0) {
            // Score 0 means nothing is picked: all five buttons are unchecked and use the default
            // color. Scores 1 to 5 check exactly the matching button and turn its text white. Any
            // other value matches no branch, so the buttons keep their inflated state and no text
            // color is set.
            viewHolder.rb1.setChecked(false);
            viewHolder.rb2.setChecked(false);
            viewHolder.rb3.setChecked(false);
            viewHolder.rb4.setChecked(false);
            viewHolder.rb5.setChecked(false);

            setTextColor(viewHolder.rb1, false);
            setTextColor(viewHolder.rb2, false);
            setTextColor(viewHolder.rb3, false);
            setTextColor(viewHolder.rb4, false);
            setTextColor(viewHolder.rb5, false);

        } else if (score == 1) {

            viewHolder.rb1.setChecked(true);
            viewHolder.rb2.setChecked(false);
            viewHolder.rb3.setChecked(false);
            viewHolder.rb4.setChecked(false);
            viewHolder.rb5.setChecked(false);

            setTextColor(viewHolder.rb1, true);
            setTextColor(viewHolder.rb2, false);
            setTextColor(viewHolder.rb3, false);
            setTextColor(viewHolder.rb4, false);
            setTextColor(viewHolder.rb5, false);

        } else if (score == 2) {
            viewHolder.rb1.setChecked(false);
            viewHolder.rb2.setChecked(true);
            viewHolder.rb3.setChecked(false);
            viewHolder.rb4.setChecked(false);
            viewHolder.rb5.setChecked(false);

            setTextColor(viewHolder.rb1, false);
            setTextColor(viewHolder.rb2, true);
            setTextColor(viewHolder.rb3, false);
            setTextColor(viewHolder.rb4, false);
            setTextColor(viewHolder.rb5, false);

        } else if (score == 3) {
            viewHolder.rb1.setChecked(false);
            viewHolder.rb2.setChecked(false);
            viewHolder.rb3.setChecked(true);
            viewHolder.rb4.setChecked(false);
            viewHolder.rb5.setChecked(false);

            setTextColor(viewHolder.rb1, false);
            setTextColor(viewHolder.rb2, false);
            setTextColor(viewHolder.rb3, true);
            setTextColor(viewHolder.rb4, false);
            setTextColor(viewHolder.rb5, false);

        } else if (score == 4) {
            viewHolder.rb1.setChecked(false);
            viewHolder.rb2.setChecked(false);
            viewHolder.rb3.setChecked(false);
            viewHolder.rb4.setChecked(true);
            viewHolder.rb5.setChecked(false);

            setTextColor(viewHolder.rb1, false);
            setTextColor(viewHolder.rb2, false);
            setTextColor(viewHolder.rb3, false);
            setTextColor(viewHolder.rb4, true);
            setTextColor(viewHolder.rb5, false);

        } else if (score == 5) {
            viewHolder.rb1.setChecked(false);
            viewHolder.rb2.setChecked(false);
            viewHolder.rb3.setChecked(false);
            viewHolder.rb4.setChecked(false);
            viewHolder.rb5.setChecked(true);

            setTextColor(viewHolder.rb1, false);
            setTextColor(viewHolder.rb2, false);
            setTextColor(viewHolder.rb3, false);
            setTextColor(viewHolder.rb4, false);
            setTextColor(viewHolder.rb5, true);

        }
        // 设置观察者
        viewHolder.rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The listeners are attached only after the checked states are set. Because the row is
            // freshly inflated and has no listener yet, the setChecked calls above do not fire
            // onCheckedChanged and do not write the score back.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the button becoming checked acts. The callback for a button being unchecked
                // passes false and is ignored, so one pick stores one score.
                if (isChecked) {
                    test.setScore(1);
                    // The next test is opened before the refresh so that the refresh already draws
                    // it expanded. Then notifyDataSetChanged rebuilds the rows, which redraws
                    // checked states and colors from the new score.
                    openNext(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChange(position);
                    }
                }
            }
        });
        // Same steps as the first button, storing score 2.
        viewHolder.rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    test.setScore(2);
                    openNext(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChange(position);
                    }
                }
            }
        });

        // Same steps as the first button, storing score 3.
        viewHolder.rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    test.setScore(3);
                    openNext(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChange(position);
                    }
                }
            }
        });
        // Same steps as the first button, storing score 4.
        viewHolder.rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    test.setScore(4);
                    openNext(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChange(position);
                    }
                }
            }
        });
        // Same steps as the first button, storing score 5.
        viewHolder.rb5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    test.setScore(5);
                    openNext(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChange(position);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Opens only the test right after the given position. For the last row nothing happens: with 3
     * tests and position 2, nextPosition is 3, which equals the size. Tests are never closed here,
     * so opening is one-way, and picking a score again on an earlier row leaves later rows as they
     * are.
     */
    private void openNext(int position) {
        int nextPosition = position + 1;
        if (nextPosition != list.size()) {
            PhysicalTest nextTest = list.get(nextPosition);
            if (!nextTest.isOpen()) {
                nextTest.setOpen(true);
            }

        }
    }

    /**
     * true gives white text for the checked button; false gives the normal assessment_radio_button
     * color.
     */
    private void setTextColor(RadioButton rb, boolean flag) {
        if (flag) {
            rb.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            rb.setTextColor(context.getResources().getColor(R.color.assessment_radio_button));
        }
    }

    /**
     * Plain field bag for one inflated row, filled once in getView.
     */
    private class ViewHolder {
        RadioGroup rg;
        TextView tv;
        RadioButton rb1;
        RadioButton rb2;
        RadioButton rb3;
        RadioButton rb4;
        RadioButton rb5;
        ImageView point;
    }


    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }
    // 监听器

    public interface OnItemChangeListener {
        /**
         * Called with the position of the test whose score changed, after the score is stored, the
         * next test is opened and the refresh has been requested.
         */
        public void onItemChange(int position);
    }
}
