/*
 * A grid of fixed personal-data entries, each shown as an icon above a label. Construction
 * inflates the layout and then runs initGridView. initGridView first fills data via initData,
 * binds it through MineDataAdapter and routes taps to the listener. A tap looks up the bean at the
 * tapped position in the same list the adapter shows.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.MineDataBean;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineDataView extends LinearLayout{
    private View rootView;
    private List<MineDataBean> data;
    OnClickDataItemListener dataItemListener;

    /**
     * This is the only constructor, so the view can only be created with an AttributeSet, as
     * layout inflation does.
     */
    public MineDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = li.inflate(R.layout.view_mine_data_layout, this);
        initGridView(context);
    }

    private void initGridView(Context context) {
        GridView gridView = (GridView) rootView.findViewById(R.id.data_layout);

        // initialize grid view.
        initData();
        // initData must run before this line because the adapter is given the data list it fills.
        MineDataAdapter faceItemAdapter = new MineDataAdapter(context, data,
                R.layout.item_mine_data);
        gridView.setAdapter(faceItemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made while no listener is set are ignored.
                if (dataItemListener != null) {
                    dataItemListener.onClickFaceItem(data.get(position));
                }
            }
        });
    }

    public void setDataItemListener(OnClickDataItemListener dataItemListener) {
        this.dataItemListener = dataItemListener;
    }

    private void initData() {
        data = new ArrayList<>();
        // Reads the current user's patient id once, when the view is built. Appending "" turns it
        // into a string, so an id of 42 makes each web entry's URL its base address plus
        // "?userid=42".
        String url = AppContext.getInstance().getUser_2().getPatientid() + "";
        // The picture entry carries an empty URL, unlike the web-backed entries below it.
        data.add(new MineDataBean("picture", "发送图片", "", R.drawable.icon_add_pic_100));
        data.add(new MineDataBean("menses", "月经记录", WebParams.WEB_MENSES + "?userid=" + url, R.drawable.icon_menstruation_100_sel));
        data.add(new MineDataBean("temperature", "体温数据", WebParams.WEB_TEMPERATURE + "?userid=" + url, R.drawable.icon_temperature_100_sel));
        data.add(new MineDataBean("ovulatory", "试纸数据", WebParams.WEB_TEST_PAPER + "?userid=" + url, R.drawable.icon_ovulatory_100_sel));
        data.add(new MineDataBean("bultrasonicinspection", "B超数据", WebParams.WEB_DAILY_RECORD + "?userid=" + url, R.drawable.icon_ultrasonic_100_sel));
        data.add(new MineDataBean("leukorrhea", "白带数据", WebParams.WEB_LEUCORRHEA + "?userid=" + url, R.drawable.icon_leaukorrhea_100_sel));
        data.add(new MineDataBean("daily", "身体状况", WebParams.WEB_DAILY_RECORD + "?userid=" + url, R.drawable.icon_physical_100_sel));
        data.add(new MineDataBean("doctoradvice", "医嘱数据", WebParams.WEB_DOCTOR_ADVICE + "?userid=" + url, R.drawable.icon_doctor_advice_100_sel));
        data.add(new MineDataBean("memorabilia", "诊疗记录", WebParams.WEB_MENSES + "?userid=" + url, R.drawable.icon_treatment_100_sel));
    }


    public class MineDataAdapter extends CommonAdapter<MineDataBean> {
        public MineDataAdapter(Context context, List<MineDataBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void setDetailView(ViewHolder helper, MineDataBean item, int position) {
            // A null item leaves the recycled row's icon and label as they were.
            if (item !=null ) {
                ImageView imageView = (ImageView) helper.getView(R.id.item_mine_data_iv);
                TextView textView = (TextView) helper.getView(R.id.item_mine_data_lable_tv);
                imageView.setImageResource(item.getIconId());
                textView.setText(item.getLable());
            }
        }
    }

    /**
     * Receives the full bean of the tapped entry, including its key and URL.
     */
    public interface OnClickDataItemListener {
        void onClickFaceItem(MineDataBean faceBean);
    }
}
