/*
 * Lists knowledge detail entries, each with a title, content text and a thumbnail loaded from the
 * server. The constructor computes one image height from the screen width so that images keep the
 * 720:320 proportion, and every holder applies that height to its image view. getView reuses the
 * holder stored in a recycled row's tag or inflates a row and creates a new holder.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.net.entity.KnowledgeDetail;
import com.jalbenia.commons.LoadImgTask;
import com.norrivo.utils.DensityUtils;
import com.jalbenia.commons.util.MediaUtil;

import java.util.List;

/**
 * KnowledgeDetailAdapter
 * 知识库详情总模块列表
 */

public class KnowledgeDetailAdapter extends BaseAdapter {
    /**
     * Reference image size; only the ratio of the two values matters, and it sets the displayed
     * image height.
     */
    private static final int IMG_WIDTH = 720;
    private static final int IMG_HEIGHT = 320;
    List<KnowledgeDetail> dataList;
    Context context;

    /**
     * Pixel height for every thumbnail, computed once in the constructor and read by each holder.
     */
    int scaleHeight;

    public KnowledgeDetailAdapter(List<KnowledgeDetail> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        Point point = DensityUtils.getScreenPt(context);
        // Float division keeps the fraction. For example, a 1080 px wide screen gives scale 1.5
        // and a height of 320 × 1.5 = 480. With integer division, a 540 px screen would give a
        // scale of 0 instead of 0.75. The cast to int truncates the height.
        float scale = point.x / (float) IMG_WIDTH;
        this.scaleHeight = (int) (IMG_HEIGHT * scale);
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the list position, so it changes whenever the data list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        KnowledgeDetailHolder detailHolder;
        // 对控件进行赋值setHolder()
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_knowledge_detail, null);
            detailHolder = new KnowledgeDetailHolder(convertView);
            convertView.setTag(detailHolder);
        } else {
            detailHolder = (KnowledgeDetailHolder) convertView.getTag();//回收机制
        }
        detailHolder.setHolder(dataList.get(position));
        return convertView;
    }

    private class KnowledgeDetailHolder {
        //获得控件
        ImageView imageView;
        TextView title, content;

        public KnowledgeDetailHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.knowledge_detail_image);
            title = (TextView) view.findViewById(R.id.knowledge_detail_title);
            content = (TextView) view.findViewById(R.id.knowledge_detail_content);

            // The minimum height, the maximum height and the layout height are all fixed to
            // scaleHeight, while the width fills the parent.
            imageView.setMinimumHeight(scaleHeight);
            imageView.setMaxHeight(scaleHeight);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaleHeight));
        }

        // 对控件进行赋值
        public void setHolder(KnowledgeDetail knowledgeDetail) {
            title.setText(knowledgeDetail.getTitle());//标题
            content.setText(knowledgeDetail.getContent());//内容
            // Gets the media helper for the app folder on each bind. The thumb path is appended to
            // the server base URL to build the image address.
            MediaUtil mediaUtil = MediaUtil.getInstance(context, context.getString(R.string.folder_name));
            LoadImgTask.getInstance(mediaUtil).setImage(WebParams.SERVER_URL + knowledgeDetail.getThumb(), imageView, 0);//图片
        }
    }
}
