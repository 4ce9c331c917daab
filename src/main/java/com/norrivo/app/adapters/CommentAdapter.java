/*
 * Binds each comment row: round avatar, author name, comment text with inline emoji images, like
 * count, like icon and formatted time. setDetailView fills the row and attaches a click handler to
 * the like area, which posts the current patient id and the comment id through Volley. Only when
 * the server answers with status 0 and a success flag does zan raise the item's count in the
 * shared data list and redraw the whole list with refresh. Network errors are only logged, so the
 * row stays as it was.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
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
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends CommonAdapter<CommonList> {

    /**
     * Tag under which each like request is queued with AppContext.addRequest.
     */
    private static final String PRAISE_COMMENT = "praise_comment";
    /**
     * These view fields are reassigned on every setDetailView call, so they hold the views of
     * whichever row was bound last; the click handler uses only the captured item and position.
     */
    ImageView ivHead;
    TextView tvName;
    TextView tvComment;
    ImageView ivZan;
    TextView tvNum;
    LinearLayout ll_zan;//整个点赞的layout
    private TextView tv_time;//时间
    private Integer patientId;

    public CommentAdapter(Context context, List<CommonList> list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * 用imageGetter把表情转成本地图片
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The source of each img tag is taken as a drawable resource id written in decimal, so
            // any other text makes Integer.parseInt throw NumberFormatException; the context is
            // the inherited one.
            Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));//就是在这里获取的本地图片
            // A drawable's default bounds are empty, so without this the emoji would draw at zero
            // size; intrinsic bounds keep it at the resource's own size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    /**
     * Shared by all rows: one placeholder icon covers empty, failed and in-progress loads, bitmaps
     * are cached on disk, and corners are rounded with a radius of 360.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.my_icon)
            .showImageOnFail(R.drawable.my_icon)
            .showImageOnLoading(R.drawable.my_icon)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(360))
            .build();
    private ImageLoader imageLoader;

    @Override
    public void setDetailView(ViewHolder holder, final CommonList commonList, final int position) {
        patientId = AppContext.getInstance().getUser_2().getPatientid();
        ivHead = holder.getView(R.id.iv_head);
        tvName = holder.getView(R.id.tv_name);
        tvComment = holder.getView(R.id.tv_comment);
        ivZan = holder.getView(R.id.iv_zan);
        tvNum = holder.getView(R.id.tv_num);
        ll_zan = holder.getView(R.id.ll_zan);
        tv_time = holder.getView(R.id.tv_time);
        imageLoader = ImageLoader.getInstance();

        String iconUrl = commonList.getIcon();
        iconUrl = WebParams.fullUrl(iconUrl);
        imageLoader.displayImage(iconUrl, ivHead, imageOptions);//默认为圆形头像
        tvName.setText(commonList.getRealName());
        String content = commonList.getContent();
        tvComment.setText(Html.fromHtml(StringUtil.replaceImage(content), imageGetter, null));
        // Appending an empty string turns the int count into text; an int passed alone to setText
        // would be read as a string resource id.
        tvNum.setText(commonList.getAmount() + "");
        if (commonList.getHadpraised() == 0) {//未点赞的图片
            ivZan.setImageResource(R.drawable.zan2);
        } else {
            ivZan.setImageResource(R.drawable.zan1);
        }
        tv_time.setText(DateUtil.formateCustomDate(commonList.getCreatetime()));
        ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这个是 网络请求框架是Volley.实现点赞功能
                HashMap<String, String> map = new HashMap<>();
                map.put("patientid", String.valueOf(patientId));
                map.put("commentid", String.valueOf(commonList.getId()));
                // Builds a POST to WebParams.PRAISE_COMMENT with the two form fields; the
                // TypeToken tells Gson to parse the body as a ResponseEntity holding a MsgContent.
                GsonRequest<ResponseEntity<MsgContent>> request = new GsonRequest<ResponseEntity<MsgContent>>(
                        Request.Method.POST, WebParams.PRAISE_COMMENT, new
                        TypeToken<ResponseEntity<MsgContent>>() {
                        }.getType(), null, map,
                        new Response.Listener<ResponseEntity<MsgContent>>() {
                            @Override
                            public void onResponse(ResponseEntity<MsgContent> response) {
                                // A non-zero status shows the envelope's errmsg; with status 0 the
                                // result still depends on the inner success flag.
                                if (response.getStatus() == 0) {
                                    MsgContent content = response.getContent();
                                    if (content.isSuccess()) {
                                        //点赞成功
                                        zan(position);
                                    } else {
                                        //点赞失败
                                        ToastHelper.show(content.getMsg());
                                    }
                                } else {
                                    //status 出现问题
                                    ToastHelper.show(response.getErrmsg());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged; the user sees no message and the count is not
                        // changed.
                        if (error != null && error.getMessage() != null) {
                            Log.e("AidingDebug", error.getMessage());
                        } else {
                            Log.e("AidingDebug", "network_error_calendar");
                        }
                    }
                });
                AppContext.getInstance().addRequest(request, PRAISE_COMMENT);
            }
        });

    }

    /**
     * Example: an item with amount 5 becomes amount 6 with hadpraised 1, then refresh redraws
     * every row from data so its icon turns to zan1. No check on hadpraised is made here, so each
     * successful answer adds one.
     */
    private void zan(int position) {
        int mount = data.get(position).getAmount();
        mount++;
        data.get(position).setAmount(mount);
        data.get(position).setHadpraised(1);
        refresh(data);
    }
}
