/*
 * Binds comment rows for a ListBaseAdapter. Each getRealView call reuses or inflates an
 * item_comment_list row, keeps its views in a ButterKnife ViewHolder stored as the view tag, and
 * fills avatar, name, emoji-rendered text, like count, icon and time from mDatas. A tap on the
 * like area goes to zan, which updates the item and that row's views at once and then passes the
 * item to zanUrl for the POST. The server's answer at most adds a toast; it never changes the
 * data.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.bases.ListBaseAdapter;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.CommonList;
import com.norrivo.entity.MsgContent;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.jalbenia.commons.util.StringUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;

public class CommentListAdapter extends ListBaseAdapter<CommonList> {

    private static final String PRAISE_COMMENT = "praise_comment";
    /**
     * 用imageGetter把表情转成本地图片
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Reads the context field, which getRealView sets from the parent before fromHtml
            // runs; the img source must be a decimal drawable resource id or Integer.parseInt
            // throws.
            Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));//就是在这里获取的本地图片
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    /**
     * Refreshed from the logged-in user on every getRealView and read later by zanUrl when a tap
     * fires.
     */
    private Integer patientId;
    private DisplayImageOptions imageOptions;
    private Context context;
    private ImageLoader imageLoader;
    private Integer mount;//点赞的数量

    @Override
    protected View getRealView(int position, View v, ViewGroup parent) {
        context = parent.getContext();
        final CommonList commonList = mDatas.get(position);
        patientId = AppContext.getInstance().getUser_2().getPatientid();
        ViewHolder vh;
        // Built once, on the first row, and reused; avatars are cached in memory as well as on
        // disk.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.my_icon)
                    .showImageOnFail(R.drawable.my_icon)
                    .showImageOnLoading(R.drawable.my_icon)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new RoundedBitmapDisplayer(360))
                    .build();
        }
        imageLoader = ImageLoader.getInstance();

        // A view without a tag cannot supply a holder, so a fresh row is inflated; otherwise the
        // tagged holder saves the id lookups.
        if (v == null || v.getTag() == null) {
            v = View.inflate(context, R.layout.item_comment_list, null);
            vh = new ViewHolder(v);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        String iconUrl = commonList.getIcon();
        iconUrl = WebParams.fullUrl(iconUrl);
        imageLoader.displayImage(iconUrl, vh.ivHead, imageOptions);//默认为圆形头像
        vh.tvName.setText(commonList.getRealName());
        String content = commonList.getContent();
        vh.tvComment.setText(Html.fromHtml(StringUtil.replaceImage(content), imageGetter, null));
        vh.tvNum.setText(commonList.getAmount() + "");
        mount = mDatas.get(position).getAmount();
        if (commonList.getHadpraised() == 0) {//未点赞的图片
            vh.ivZan.setImageResource(R.drawable.zan2);
        } else {
            vh.ivZan.setImageResource(R.drawable.zan1);
        }
        vh.tvTime.setText(DateUtil.formateCustomDate(commonList.getCreatetime()));
        // Final copy so the anonymous listener can capture the holder; the listener is replaced on
        // each bind, so a reused row always acts on its current item.
        final ViewHolder holder = vh;
        vh.llZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zan(holder, commonList);
            }
        });
        return v;
    }

    /**
     * Example: an item with hadpraised 0 and amount 3 becomes hadpraised 1 and amount 4, and the
     * row shows zan1 and 4 at once. If hadpraised is already 1 the views stay as they are, but the
     * request is still sent on every tap.
     */
    private void zan(ViewHolder vh, CommonList commonList) {
        if (commonList.getHadpraised() != 1) {//未点赞,加一
            commonList.setHadpraised(1);
            commonList.setAmount(commonList.getAmount() + 1);
            vh.ivZan.setImageResource(R.drawable.zan1);
            vh.tvNum.setText(commonList.getAmount() + "");
        }
        //先更新界面,再发请求
        zanUrl(commonList);

    }

    /**
     * The parameter named position is the list item itself; only its id and the patientId field go
     * into the form body.
     */
    private void zanUrl(CommonList position) {
        //这个是 网络请求框架是Volley.实现点赞功能
        HashMap<String, String> map = new HashMap<>();
        map.put("patientid", String.valueOf(patientId));
        map.put("commentid", String.valueOf(position.getId()));
        GsonRequest<ResponseEntity<MsgContent>> request = new GsonRequest<ResponseEntity<MsgContent>>(
                Request.Method.POST, WebParams.PRAISE_COMMENT, new TypeToken<ResponseEntity<MsgContent>>() {
        }.getType(), null, map,
                new Response.Listener<ResponseEntity<MsgContent>>() {
                    @Override
                    public void onResponse(ResponseEntity<MsgContent> response) {
                        // Only status 0 is looked at; any other status, and a success flag, both
                        // end without feedback.
                        if (response.getStatus() == 0) {
                            MsgContent content = response.getContent();
                            if (content.isSuccess()) {
                                //点赞成功,界面已提前更新
                            } else {
                                //点赞失败
                                ToastHelper.show(content.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged under the AidingDebug tag; the like already shown in
                // the row is kept.
                if (error != null && error.getMessage() != null) {
                    Log.e("AidingDebug", error.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }
            }
        });
        AppContext.getInstance().addRequest(request, PRAISE_COMMENT);
    }

    /**
     * Each field is filled by ButterKnife.bind from the ids in item_comment_list through the
     * matching ViewBinder class.
     */
    static class ViewHolder {
        @Bind(R.id.iv_head)
        ImageView ivHead;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_time)
        TextView tvTime;
        @Bind(R.id.tv_comment)
        TextView tvComment;
        @Bind(R.id.iv_zan)
        ImageView ivZan;
        @Bind(R.id.tv_num)
        TextView tvNum;
        @Bind(R.id.ll_zan)
        LinearLayout llZan;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }


}
