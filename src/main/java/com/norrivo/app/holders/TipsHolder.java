/*
 * Fills the home-screen daily tip card: an image, text, and like/dislike counts with buttons.
 * refreshView passes a DailyTip to fillTipUi. fillTipUi loads the image, sets the counts, and
 * highlights a button from the tip's flag. It also attaches click handlers that call zan or cai
 * with the tip's id. Each of zan and cai posts the patient id and tip id, then waits for a reply.
 * On status 0, it rewrites both counts from the returned tip and moves the highlight to the chosen
 * button. Any other status shows the error message as a toast, and network errors are ignored.
 * initView must run before refreshView.
 */
package com.norrivo.app.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.UiUtils;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.DailyTip;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: TipsHolder
 * @Description: 首页 每日一贴
 */
public class TipsHolder extends BaseHolder<Object> {
    //每日一帖
    private ImageView dailyTipImageView;
    private TextView dailyTipTextView;
    private LinearLayout llIndexLike, llIndexUnlike;
    private TextView tvIndexLike, tvIndexUnLike;
    private Context context;

    private final DisplayImageOptions options;
    /**
     * Holds the most recent tip passed to refreshView, which may be null.
     */
    private DailyTip tip;

    public TipsHolder(Context context) {
        this.context = context;
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory at the
        // cost of transparency. The same drawable is shown while loading and on failure. EXACTLY
        // scales the image to the exact target size.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.banner_failed)  //设置图像加载或解码过程中发生错误显示的图片
                .showImageOnLoading(R.drawable.banner_failed)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public View initView() {
        View rootView = UiUtils.inflate(R.layout.index_daily_tip);
        dailyTipImageView = (ImageView) rootView.findViewById(R.id.daily_tip_image);
        dailyTipTextView = (TextView) rootView.findViewById(R.id.daily_tip_content);
        llIndexLike = (LinearLayout) rootView.findViewById(R.id.ll_index_like);
        llIndexUnlike = (LinearLayout) rootView.findViewById(R.id.ll_index_unlike);
        tvIndexLike = (TextView) rootView.findViewById(R.id.tv_index_like);
        tvIndexUnLike = (TextView) rootView.findViewById(R.id.tv_index_unlike);
        return rootView;
    }

    @Override
    public void refreshView(Object o) {

        tip = (DailyTip) o;
        fillTipUi(tip);

    }

    private void fillTipUi(final DailyTip tip) {
        // A null tip returns early, so the card keeps whatever content and click handlers an
        // earlier refresh set.
        if (tip == null) return;
        // The tip's picture URL is passed through WebParams.fullUrl before loading.
        String iconUrl = WebParams.fullUrl(tip.getPictureurl());
        ImageLoader.getInstance().displayImage(iconUrl, dailyTipImageView, options);
        dailyTipTextView.setText(tip.getContent());
        // The counts are shown as the number plus a suffix. For example, 12 dislikes and 30 likes
        // display as "12人踩" and "30人赞".
        tvIndexUnLike.setText(tip.getCai() + "人踩");
        tvIndexLike.setText(tip.getZan() + "人赞");
        // TextUtils.isEmpty is true for null and "". In that case both buttons get the grey stroke
        // background. A flag of "0" highlights the like button. Any other non-empty flag
        // highlights only the dislike button and leaves the like background unchanged.
        if (TextUtils.isEmpty(tip.getFlag())) {
            llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
            llIndexLike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
        } else if (tip.getFlag().equals("0")) {
            //赞
            llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
            llIndexLike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
        } else {
            //踩
            llIndexUnlike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
        }
        // Both handlers capture the tip passed to this call. Each refresh with a non-null tip
        // replaces them, so clicks use the id of the latest tip.
        llIndexLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zan(tip.getId());
            }
        });
        // The dislike handler is attached to the dislike count text, while the like handler is on
        // the whole like row.
        tvIndexUnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cai(tip.getId());
            }
        });
    }

    /*
        踩
     */
    public void cai(final int id) {
        // Values are sent as strings built by concatenation. For example, patient 7 and tip 42
        // post patientid "7" and id "42".
        Map<String, String> map = new HashMap<String, String>();
        map.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
        map.put("id", "" + id);

        GsonRequest<ResponseEntity<DailyTip>> request = new GsonRequest<ResponseEntity<DailyTip>>(
                Request.Method.POST, WebParams.DAILY_TIP_CAI,
                new TypeToken<ResponseEntity<DailyTip>>() {
                }.getType(), null, map,

                new Response.Listener<ResponseEntity<DailyTip>>() {

                    @Override
                    public void onResponse(ResponseEntity<DailyTip> response) {
                        // If the response is null, no toast is shown. Only
                        // status 0 counts as success.
                        if (response == null || response.getStatus() != 0) {
                            if (response != null) ToastHelper.show(response.getErrmsg());
                            return;
                        } else {
                            //踩 成功
                            tvIndexUnLike.setText(response.getContent().getCai() + "人踩");
                            tvIndexLike.setText(response.getContent().getZan() + "人赞");
                            llIndexLike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                            llIndexUnlike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Queued on the app-wide request queue under the tag "cai".
        AppContext.getInstance().addRequest(request, "cai");
    }

    /*
        赞
     */
    public void zan(final int id) {
        // Only the like path records an analytics event, and it does so before the request is
        // built.
        TCAgent.onEvent(context, "home", "home_seeTips");
        Map<String, String> map = new HashMap<String, String>();
        map.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
        map.put("id", "" + id);
        GsonRequest<ResponseEntity<DailyTip>> request = new GsonRequest<ResponseEntity<DailyTip>>(
                Request.Method.POST, WebParams.DAILY_TIP_ZAN, new TypeToken<ResponseEntity<DailyTip>>() {
        }.getType(), null, map,
                new Response.Listener<ResponseEntity<DailyTip>>() {

                    @Override
                    public void onResponse(ResponseEntity<DailyTip> response) {
                        // Same handling as cai: a null response shows no toast, and only
                        // status 0 updates the counts and highlight.
                        if (response == null || response.getStatus() != 0) {
                            if (response != null) ToastHelper.show(response.getErrmsg());
                            return;
                        } else {
                            //赞 成功
                            tvIndexUnLike.setText(response.getContent().getCai() + "人踩");
                            tvIndexLike.setText(response.getContent().getZan() + "人赞");
                            llIndexUnlike.setBackgroundResource(R.drawable.bg_white_stroke_grey);
                            llIndexLike.setBackgroundResource(R.drawable.bt_circle_grey_efeff4);
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Queued on the app-wide request queue under the tag "zan".
        AppContext.getInstance().addRequest(request, "zan");
    }
}
