/*
 * Binds each chat message to a list row that holds two layouts, one for messages the user sent and
 * one for the other party, and shows exactly one of them per row. The constructor builds a fixed
 * table of health-record entries and caches the current user. setDetailView then picks widgets by
 * role, delivery status and message type, and loads pictures through the shared ImageLoader with
 * one of two option sets. Record-link messages are matched against that table through getMineData
 * and getMineDataAppendKey, and hint messages are parsed from JSON. Rows are recycled, so each
 * branch sets the visibility of the widgets it shows or hides.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.person_info.RepositoryActivity;
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ChatDetail;
import com.norrivo.entity.MineDataBean;
import com.norrivo.entity.User;
import com.norrivo.entity.WebHint;
import com.norrivo.utils.CommonUtil;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.DensityUtils;
import com.norrivo.utils.SharedPreferenceHelper;
import com.jalbenia.commons.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;
import com.garvinia.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailAdapter extends CommonAdapter<ChatDetail> {
    /**
     * Lookup table that initMineDataList fills in the constructor. Each entry pairs a record key
     * with a label, a web URL for the current patient and an icon resource.
     */
    private List<MineDataBean> mineDataBeanList = new ArrayList<>();

    /**
     * When a load finishes, resizes the target view to its measured width and to a height that
     * keeps the bitmap's aspect ratio. If that size is not positive, it falls back to MATCH_PARENT
     * by WRAP_CONTENT. The other callbacks do nothing.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A view that has not been laid out yet measures 0 wide. widthAdjust then becomes
            // infinite and the computed height 0, so the MATCH_PARENT/WRAP_CONTENT branch below
            // applies.
            int imageWidth = view.getMeasuredWidth();
            int imageHeight = view.getMeasuredHeight();
            if (imageWidth != loadedImage.getWidth()
                    || imageHeight != loadedImage.getHeight()) {
                // 设置图片新的宽高
                if (loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                    // Example: a 300 px wide view and a 600x400 bitmap give widthAdjust 2.0 and a
                    // new height of 400 / 2.0 = 200 px.
                    double widthAdjust = loadedImage.getWidth() / (double) imageWidth;
                    imageWidth = imageWidth;
                    imageHeight = (int) (loadedImage.getHeight() / widthAdjust);
                    ViewGroup.LayoutParams imageLayoutParams = view.getLayoutParams();
                    if (imageWidth > 0 && imageHeight > 0) {
                        imageLayoutParams.height = imageHeight;
                        imageLayoutParams.width = imageWidth;
                    } else {
                        imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Html.fromHtml calls this for img tags in text messages. Each tag's src must be a decimal
     * drawable resource id, which is parsed here; a non-numeric src makes Integer.parseInt throw
     * NumberFormatException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));
            // Without bounds the drawable has a 0x0 size and does not appear in the TextView, so
            // it is given its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar options: a 360 px corner radius rounds the picture, a default icon stands in when the
     * URI is empty or the load fails, and results are cached on disk only.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.my_icon)
            .showImageOnFail(R.drawable.my_icon)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(360))
            .build();

    /**
     * Options for message pictures: one placeholder while loading, for empty URIs and on failure,
     * a 300 ms fade-in, and caching in memory and on disk.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_image_vertical)
            .showImageOnFail(R.drawable.empty_image_vertical)
            .showImageOnLoading(R.drawable.empty_image_vertical)
            .displayer(new FadeInBitmapDisplayer(300))
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();
    /**
     * Current user; its real name goes in front of the record label in the title of record-link
     * cards.
     */
    private User user;

    /**
     * Both initMineDataList and the user lookup read from AppContext, so a logged-in user must be
     * available before the adapter is created.
     */
    public ChatDetailAdapter(Context context, List<ChatDetail> data, int layoutId) {
        super(context, data, layoutId);
        initMineDataList();
        user = AppContext.getInstance().getUser_2();
    }

    @Override
    public void setDetailView(ViewHolder holder, ChatDetail chatDetail, int position) {
        // Avatar path for the other party's messages, read from preferences on every bind. An
        // empty value still gets the server URL put in front of it.
        final String icon = SharedPreferenceHelper.getInstance().getSP().getString("icon", "");
        TextView timeView = holder.getView(R.id.chat_time);
        // The first row always shows the raw createtime string. A later row shows a formatted time
        // only when it is more than one minute after the row before it. Example: previous message
        // at 10:00:00 and this one at 10:00:45 differ by 45000 ms, which is not above 60000, so
        // the header is hidden. Both createtime values must be parseable by DateUtil.
        if (position > 0) {
            long now = DateUtil.parseDate(chatDetail.getCreatetime()).getTime();
            long past = DateUtil.parseDate(getItem(position - 1).getCreatetime()).getTime();
            if (now - past > 60 * 1000) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(DateUtil.formateCustomDate(chatDetail.getCreatetime()));
            } else {
                timeView.setVisibility(View.GONE);
            }
        } else {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(chatDetail.getCreatetime());
        }
        // Role 1 rows use the sent layout; every other role value uses the other-party layout.
        if (chatDetail.getRole() == 1) {
            holder.getView(R.id.ll_send).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_other).setVisibility(View.GONE);
            TextView contentSend = holder.getView(R.id.chat_send_content);
            final TextView tv_detail = holder.getView(R.id.tv_detail);
            ImageView contentSendImg = holder.getView(R.id.chat_send_image);
            final TextView dataTitleTv = holder.getView(R.id.chat_send_data_title_tv);
            final ImageView dataIconImg = holder.getView(R.id.chat_send_data_img);
            ImageView dataArrowImg = holder.getView(R.id.chat_send_arrow_iv);
            final LinearLayout dataLayout = holder.getView(R.id.chat_send_data_layout);
            final LinearLayout ll_hint = holder.getView(R.id.ll_hint);
            final TextView tv_hint = holder.getView(R.id.tv_hint);
            ProgressBar loading = holder.getView(R.id.chat_detail_progress);
            ImageView loadFail = holder.getView(R.id.chat_detail_fail);
            // Status 1 shows the progress spinner, 2 shows the failure icon, and any other value
            // shows neither.
            if (chatDetail.getStatus() == 1) {
                loading.setVisibility(View.VISIBLE);
                loadFail.setVisibility(View.GONE);
            } else if (chatDetail.getStatus() == 2) {
                loading.setVisibility(View.GONE);
                loadFail.setVisibility(View.VISIBLE);
            } else {
                loading.setVisibility(View.GONE);
                loadFail.setVisibility(View.GONE);
            }
            // Sent message types: 0 is HTML text, 1 a picture, 2 a health-record link card and 3 a
            // knowledge hint card. Other values change no content widgets.
            if (chatDetail.getType() == 0) {
                contentSend.setVisibility(View.VISIBLE);
                contentSendImg.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
                dataArrowImg.setVisibility(View.VISIBLE);
                contentSend.setText(Html.fromHtml(StringUtil.replaceImage(chatDetail.getContent()), imageGetter, null));
            } else if (chatDetail.getType() == 1) {
                contentSend.setVisibility(View.GONE);
                contentSendImg.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
                dataArrowImg.setVisibility(View.VISIBLE);
                // Content that starts with file: is a local URI and is loaded as is; any other
                // content is a server path and gets SERVER_URL put in front of it. The click
                // handler below uses the same rule, so the full-screen viewer opens the address
                // that was displayed.
                if (chatDetail.getContent().startsWith("file:")) {
                    imageLoader.displayImage(chatDetail.getContent(), contentSendImg, options);
                } else {
                    imageLoader.displayImage(WebParams.SERVER_URL + chatDetail.getContent(), contentSendImg, options);
                }
                contentSendImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ShowImageActivity.class);
                        if (chatDetail.getContent().startsWith("file:")) {
                            intent.putExtra("url", chatDetail.getContent());
                        } else {
                            intent.putExtra("url", WebParams.SERVER_URL + chatDetail.getContent());
                        }
                        context.startActivity(intent);
                    }
                });
            } else if (chatDetail.getType() == 2) {
                contentSend.setVisibility(View.GONE);
                contentSendImg.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                ll_hint.setVisibility(View.GONE);
                // The card's right margin is half the space left beside it, minus 22 dp. This
                // needs a fixed pixel width in the layout. Example: a 1080 px screen, a 600 px
                // card and 22 dp = 66 px at density 3 give (1080 - 600) / 2 - 66 = 174 px.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataLayout.getLayoutParams();
                int margin = (CommonUtil.getScreenWidth() - params.width) / 2 - DensityUtils.dp2px(context,22);
                params.setMargins(0, 0, margin, 0);
                dataLayout.setLayoutParams(params);
                // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
                dataArrowImg.setVisibility(View.INVISIBLE);
                //需要手动根据url匹配相关数据类型
                final MineDataBean mineData = getMineData(chatDetail.getContent());
                if (mineData != null) {
                    dataIconImg.setBackgroundResource(mineData.getIconId());
                    dataTitleTv.setText(user.getRealname() + "的" + mineData.getLable());
                    dataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GeneralWebActivity.startThisActivity(context, mineData.getLable(), mineData.getUrl());
                        }
                    });
                }
            } else if (chatDetail.getType() == 3) {
                // The content is WebHint JSON. Malformed JSON makes Gson throw. Empty content
                // makes fromJson return null, and the hint.getMatchcontent call below then throws
                // a NullPointerException.
                Gson gson = new Gson();
                WebHint hint = gson.fromJson(chatDetail.getContent(), new TypeToken<WebHint>() {
                }.getType());
                contentSend.setVisibility(View.GONE);
                contentSendImg.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                ll_hint.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataLayout.getLayoutParams();
                int margin = (CommonUtil.getScreenWidth() - params.width) / 2 - DensityUtils.dp2px(context,22);
                params.setMargins(0, 0, margin, 0);
                dataLayout.setLayoutParams(params);
                dataArrowImg.setVisibility(View.INVISIBLE);
                dataIconImg.setBackgroundResource(R.drawable.knowage);
                // With no matched content, the card is a generic entry that opens
                // RepositoryActivity. Otherwise the card shows the hint's title and a line with
                // the matched text highlighted. A tap logs an analytics event and then opens the
                // hint URL in GeneralWebActivity.
                if (hint.getMatchcontent() == null) {
                    dataTitleTv.setText(R.string.chat_knownage);
                    tv_detail.setText(R.string.chat_read);
                    dataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, RepositoryActivity.class));
                        }
                    });
                } else {
                    tv_detail.setText(R.string.chat_knownage);
                    String text = hint.getMatchcontent();
                    tv_hint.setText(Html.fromHtml("温馨提示:医生很快就会回答哦，先学习下<font color=#ff9900>" + text + "</font>相关的小知识吧"));
                    dataTitleTv.setText(hint.getTitle());
                    dataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TCAgent.onEvent(context, "askDoctor", "askDoctor_repository");
                            GeneralWebActivity.startThisActivity(context, hint.getTitle(), hint.getUrl());
                        }
                    });
                }
            }
        } else {
            holder.getView(R.id.ll_send).setVisibility(View.GONE);
            holder.getView(R.id.ll_other).setVisibility(View.VISIBLE);
            CircleImageView iconOp = holder.getView(R.id.chat_icon);
            TextView contentOp = holder.getView(R.id.chat_content);
            ImageView contentOpImg = holder.getView(R.id.chat_image);

            // Every other-party row loads the same preference avatar with the rounded avatar
            // options.
            imageLoader.displayImage(WebParams.SERVER_URL + icon, iconOp, imageOptions);
            // Type 0 is text. Every other type, 2 and 3 included, is shown as a picture whose path
            // always gets SERVER_URL in front of it, with no file: check as on the sent side.
            if (chatDetail.getType() == 0) {
                contentOp.setVisibility(View.VISIBLE);
                contentOpImg.setVisibility(View.GONE);
                contentOp.setText(Html.fromHtml(StringUtil.replaceImage(chatDetail.getContent()), imageGetter, null));
            } else {
                contentOp.setVisibility(View.GONE);
                contentOpImg.setVisibility(View.VISIBLE);
                imageLoader.displayImage(WebParams.SERVER_URL + chatDetail.getContent(), contentOpImg, options);
                contentOpImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ShowImageActivity.class);
                        intent.putExtra("url", WebParams.SERVER_URL + chatDetail.getContent());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    private MineDataBean getMineData(String content) {
        MineDataBean mineDataBean = null;
        if (content.startsWith("aiding://record/")) {
            String key = content.substring(content.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(key)) {
                mineDataBean = getMineDataAppendKey(key);
            }
        }
        return mineDataBean;
    }

    /**
     * Linear search that returns the first entry whose key equals the given key exactly
     * (case-sensitive), or null when there is none.
     */
    private MineDataBean getMineDataAppendKey(String key) {
        MineDataBean mineDataBean = null;
        int num = mineDataBeanList.size();
        for (int i = 0; i < num; i++) {
            if (mineDataBeanList.get(i).getKey().equals(key)) {
                mineDataBean = mineDataBeanList.get(i);
                break;
            }
        }
        return mineDataBean;
    }

    /**
     * Clears the list first, so calling this again rebuilds the eight entries without duplicating
     * them. Each URL is a WebParams page with the patient id as a query parameter; the last entry
     * names it patientId and the others userid. Concatenating an empty string turns the id into a
     * String.
     */
    private void initMineDataList() {
        mineDataBeanList.clear();
        final String userId = AppContext.getInstance().getUser_2().getPatientid() + "";
        mineDataBeanList.add(new MineDataBean("menses", "月经记录", WebParams.WEB_MENSES + "?userid=" + userId, R.drawable.icon_menstruation_100_sel));
        mineDataBeanList.add(new MineDataBean("temperature", "体温数据", WebParams.WEB_TEMPERATURE + "?userid=" + userId, R.drawable.icon_temperature_100_sel));
        mineDataBeanList.add(new MineDataBean("ovulatory", "试纸数据", WebParams.WEB_TEST_PAPER + "?userid=" + userId, R.drawable.icon_ovulatory_100_sel));
        mineDataBeanList.add(new MineDataBean("bultrasonicinspection", "B超数据", WebParams.WEB_B_ULTRASONIC + "?userid=" + userId, R.drawable.icon_ultrasonic_100_sel));
        mineDataBeanList.add(new MineDataBean("leukorrhea", "白带数据", WebParams.WEB_LEUCORRHEA + "?userid=" + userId, R.drawable.icon_leaukorrhea_100_sel));
        mineDataBeanList.add(new MineDataBean("daily", "身体状况", WebParams.WEB_DAILY_RECORD + "?userid=" + userId, R.drawable.icon_physical_100_sel));
        mineDataBeanList.add(new MineDataBean("doctoradvice", "医嘱数据", WebParams.WEB_DOCTOR_ADVICE + "?userid=" + userId, R.drawable.icon_doctor_advice_100_sel));
        mineDataBeanList.add(new MineDataBean("memorabilia", "诊疗记录", WebParams.WEB_TREAT + "?patientId=" + userId, R.drawable.icon_treatment_100_sel));
    }
}
