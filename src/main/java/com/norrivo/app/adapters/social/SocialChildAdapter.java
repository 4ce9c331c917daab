/*
 * Feeds a list for one social circle from a single mixed list. Position 0 holds the circle's
 * SocialModule, the next topPostSize entries are pinned IndexSocialPost items, and the rest are
 * ordinary IndexSocialPost items. getItemViewType maps each position to one of three row types.
 * getView inflates and tags a holder per type on first use, reuses the tagged holder for recycled
 * views, and then binds the item. Join button taps and post taps go to the hosting context through
 * SocialChildCallback, while attachment taps open ShowImageActivity directly.
 */
package com.norrivo.app.adapters.social;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.social.Attachments;
import com.norrivo.entity.social.IndexSocialPost;
import com.norrivo.entity.social.SocialModule;
import com.norrivo.utils.DateUtil;
import com.jalbenia.commons.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 圈子子信息适配器
 */

public class SocialChildAdapter extends BaseAdapter {
    /**
     * The three row type values also index the framework's recycling pools, so they must stay
     * within 0 to TYPE_COUNT - 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TOP_POST = 1;
    private static final int TYPE_NORMAL_POST = 2;
    private static final int TYPE_COUNT = 3;
    private Context context;
    /**
     * Mixed list: the element types must match the positions that getItemViewType assigns, or the
     * casts in getView fail.
     */
    private List<Object> data;
    private LayoutInflater inflater;
    private ImageLoader mImageLoader;
    /**
     * Avatar options: the default icon stands in for empty, failed and loading images, and the
     * displayer rounds the bitmap with a corner radius of 360.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions attachementImageOptions;
    /**
     * Number of pinned posts that directly follow the header; it sets both the type boundary and
     * which pinned row shows the divider.
     */
    private int topPostSize = 0;
    private SocialChildCallback socialChildCallback;

    public SocialChildAdapter(Context context, List<Object> data, int topPostSize) {
        this.context = context;
        this.topPostSize = topPostSize;
        this.data = data;
        inflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.my_icon)
                .showImageOnFail(R.drawable.my_icon)
                .showImageOnLoading(R.drawable.my_icon)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();

        attachementImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_load_fail)
                .showImageOnFail(R.drawable.image_load_fail)
                .showImageOnLoading(R.drawable.image_loading)
                .cacheOnDisk(true)
                .build();

        // The context must implement SocialChildCallback, or this cast throws ClassCastException
        // when the adapter is built.
        socialChildCallback = (SocialChildCallback) context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so they stay tied to position and do not follow an
        // item across refresh.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The type decides both which holder is built or reused and which binding branch runs
        // below; only the matching holder variable is set.
        int type = getItemViewType(position);
        SocialChildHeaderHolder socialChildHeaderHolder = null;
        SocialChildTopHolder socialChildTopHolder = null;
        SocialPostHolder socialPostHolder = null;
        // First use of a row: inflate the layout for this type and keep the looked-up child views
        // in a holder stored as the view's tag.
        if (convertView == null) {
            switch (type) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.item_social_child_header, viewGroup, false);
                    socialChildHeaderHolder = new SocialChildHeaderHolder();
                    socialChildHeaderHolder.socialChildHeaderIcon = (ImageView) convertView.findViewById(R.id.social_child_header_icon);
                    socialChildHeaderHolder.socialChildHeaderName = (TextView) convertView.findViewById(R.id.social_child_header_name);
                    socialChildHeaderHolder.socialChildHeaderDesc = (TextView) convertView.findViewById(R.id.social_child_header_desc);
                    socialChildHeaderHolder.socialChildHeaderPeople = (TextView) convertView.findViewById(R.id.social_child_header_people);
                    socialChildHeaderHolder.socialChildHeaderPost = (TextView) convertView.findViewById(R.id.social_child_header_post);
                    socialChildHeaderHolder.socialChildHeaderJoin = (Button) convertView.findViewById(R.id.social_child_header_join);
                    convertView.setTag(socialChildHeaderHolder);
                    break;
                case TYPE_TOP_POST:
                    convertView = inflater.inflate(R.layout.item_social_child_top_post, viewGroup, false);
                    socialChildTopHolder = new SocialChildTopHolder();
                    socialChildTopHolder.socialChildTopContent = (TextView) convertView.findViewById(R.id.social_child_top_content);
                    socialChildTopHolder.socialChildTopDivideView = convertView.findViewById(R.id.social_child_top_divide_view);
                    socialChildTopHolder.socialChildTopLl = (LinearLayout) convertView.findViewById(R.id.social_child_top_ll);
                    convertView.setTag(socialChildTopHolder);
                    break;
                case TYPE_NORMAL_POST:
                    convertView = inflater.inflate(R.layout.item_post, viewGroup, false);
                    socialPostHolder = new SocialPostHolder();
                    socialPostHolder.postTitleTv = (TextView) convertView.findViewById(R.id.post_title);
                    socialPostHolder.postContentTv = (TextView) convertView.findViewById(R.id.post_content);
                    socialPostHolder.postAuthorIconIv = (ImageView) convertView.findViewById(R.id.post_author_icon);
                    socialPostHolder.postAuthorNameTv = (TextView) convertView.findViewById(R.id.post_author_name);
                    socialPostHolder.postTimeTv = (TextView) convertView.findViewById(R.id.post_time);
                    socialPostHolder.postViewTv = (TextView) convertView.findViewById(R.id.post_view_count);
                    socialPostHolder.showImageLayout = (LinearLayout) convertView.findViewById(R.id.show_image_layout);
                    socialPostHolder.postLl = (LinearLayout) convertView.findViewById(R.id.post_ll);
                    convertView.setTag(socialPostHolder);
                    break;
            }
        } else {
            // A recycled view comes from the pool for the same type, because getViewTypeCount and
            // getItemViewType are overridden, so its tag is the matching holder class.
            switch (type) {
                case TYPE_HEADER:
                    socialChildHeaderHolder = (SocialChildHeaderHolder) convertView.getTag();
                    break;
                case TYPE_TOP_POST:
                    socialChildTopHolder = (SocialChildTopHolder) convertView.getTag();
                    break;
                case TYPE_NORMAL_POST:
                    socialPostHolder = (SocialPostHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case TYPE_HEADER:
                final SocialModule socialModule = (SocialModule) getItem(position);
                mImageLoader.displayImage(socialModule.getIcon(), socialChildHeaderHolder.socialChildHeaderIcon, options);
                socialChildHeaderHolder.socialChildHeaderName.setText(socialModule.getName());
                socialChildHeaderHolder.socialChildHeaderDesc.setText(socialModule.getDescription());
                // The member and thread counts are turned into strings by concatenation before
                // being shown.
                socialChildHeaderHolder.socialChildHeaderPeople.setText(socialModule.getPersons() + "");
                socialChildHeaderHolder.socialChildHeaderPost.setText(socialModule.getThreads() + "");
                // A joined circle shows the leave label in the primary colour with a blue outline;
                // otherwise the join label appears in orange with an orange outline.
                if (socialModule.isjoined()) {
                    socialChildHeaderHolder.socialChildHeaderJoin.setText("退出");
                    socialChildHeaderHolder.socialChildHeaderJoin.setTextColor(context.getResources().getColor(R.color.primary_color));
                    socialChildHeaderHolder.socialChildHeaderJoin.setBackgroundResource(R.drawable.bg_white_stroke_blue);
                } else {
                    socialChildHeaderHolder.socialChildHeaderJoin.setText("加入");
                    socialChildHeaderHolder.socialChildHeaderJoin.setTextColor(context.getResources().getColor(R.color.bt_orange));
                    socialChildHeaderHolder.socialChildHeaderJoin.setBackgroundResource(R.drawable.bg_white_stroke_orange);
                }

                socialChildHeaderHolder.socialChildHeaderJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current joined state is passed along with the circle id as a string,
                        // so the callback can tell whether the tap means join or leave.
                        socialChildCallback.btJoinClick(socialModule.getFid() + "", socialModule.isjoined());
                    }
                });
                break;
            case TYPE_TOP_POST:
                final IndexSocialPost topPost = (IndexSocialPost) getItem(position);
                // Subjects are rendered as HTML, and any img tag in them is resolved by
                // imageGetter.
                socialChildTopHolder.socialChildTopContent.setText(Html.fromHtml(StringUtil.replaceImage(topPost.getSubject()), imageGetter, null));
                socialChildTopHolder.socialChildTopLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        socialChildCallback.llPostClick(topPost.getTid());
                    }
                });

                // With topPostSize 2, pinned posts sit at positions 1 and 2, and only position 2,
                // the last pinned row, shows the divider before the ordinary posts.
                if (position == topPostSize) {
                    socialChildTopHolder.socialChildTopDivideView.setVisibility(View.VISIBLE);
                } else {
                    socialChildTopHolder.socialChildTopDivideView.setVisibility(View.GONE);
                }

                break;
            case TYPE_NORMAL_POST:
                final IndexSocialPost indexSocialPost = (IndexSocialPost) getItem(position);
                socialPostHolder.postTitleTv.setText(Html.fromHtml(StringUtil.replaceImage(indexSocialPost.getSubject()), imageGetter, null));
                // An empty message hides the body view entirely; the else branch must show it
                // again because the row may be recycled.
                if (TextUtils.isEmpty(indexSocialPost.getMessage())) {
                    socialPostHolder.postContentTv.setVisibility(View.GONE);
                } else {
                    socialPostHolder.postContentTv.setVisibility(View.VISIBLE);
                    socialPostHolder.postContentTv.setText(Html.fromHtml(StringUtil.replaceImage(indexSocialPost.getMessage()), imageGetter, null));
                }

                // Avatars without an "http" prefix are relative to the server and get SERVER_URL
                // added in front; an empty avatar shows the default icon.
                if (!TextUtils.isEmpty(indexSocialPost.getAvatar()))
                    mImageLoader.displayImage(indexSocialPost.getAvatar().startsWith("http") ? indexSocialPost.getAvatar() : (WebParams.SERVER_URL + indexSocialPost.getAvatar()), socialPostHolder.postAuthorIconIv, options);
                else
                    mImageLoader.displayImage(null, socialPostHolder.postAuthorIconIv, options);

                // The real name is preferred, and the author field is the fallback when the real
                // name is empty.
                socialPostHolder.postAuthorNameTv.setText(TextUtils.isEmpty(indexSocialPost.getRealname()) ? indexSocialPost.getAuthor() : indexSocialPost.getRealname());

                socialPostHolder.postTimeTv.setText(DateUtil.formateCustomDate(indexSocialPost.getLastpost()));

                socialPostHolder.postViewTv.setText(indexSocialPost.getViews() + "人浏览");

                // Attachment thumbnails are rebuilt on every bind: old ones are removed because
                // the layout is recycled, and the layout is hidden when there are none.
                if (indexSocialPost.getAttachments() != null && !indexSocialPost.getAttachments().isEmpty()) {
                    socialPostHolder.showImageLayout.setVisibility(View.VISIBLE);
                    socialPostHolder.showImageLayout.removeAllViews();
                    for (final Attachments attachment : indexSocialPost.getAttachments()) {
                        View l = View.inflate(context, R.layout.item_imageview, null);
                        ImageView imageView = (ImageView) l.findViewById(R.id.add_image);
                        // Attachment urls get the same "http" prefix check as avatars; relative
                        // paths are loaded from SERVER_URL followed by the path.
                        mImageLoader.displayImage(attachment.getUrl().startsWith("http") ? attachment.getUrl() : (WebParams.SERVER_URL + attachment.getUrl()), imageView, attachementImageOptions);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ShowImageActivity.class);
                                intent.putExtra("url", attachment.getUrl());
                                context.startActivity(intent);
                            }
                        });
                        socialPostHolder.showImageLayout.addView(l);
                    }
                } else {
                    socialPostHolder.showImageLayout.setVisibility(View.GONE);
                }

                // Tapping the body of an ordinary post reports its tid through the same callback
                // as pinned posts.
                socialPostHolder.postLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        socialChildCallback.llPostClick(indexSocialPost.getTid());
                    }
                });

                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; positions 1 through topPostSize are pinned (TYPE_HEADER is 0,
        // so adding it changes nothing); everything after is ordinary. With topPostSize 2 and 5
        // items, the types are 0, 1, 1, 2, 2; with topPostSize 0, no position is pinned.
        return position == 0?TYPE_HEADER: (position > 0 && position <= topPostSize + TYPE_HEADER) ? TYPE_TOP_POST : TYPE_NORMAL_POST;
    }

    /**
     * Cached child views of the header row, stored as the view's tag.
     */
    class SocialChildHeaderHolder {
        ImageView socialChildHeaderIcon;
        TextView socialChildHeaderName;
        TextView socialChildHeaderDesc;
        TextView socialChildHeaderPeople;
        TextView socialChildHeaderPost;
        Button socialChildHeaderJoin;
    }

    /**
     * Cached child views of a pinned post row, including the divider that only the last pinned row
     * shows.
     */
    class SocialChildTopHolder {
        LinearLayout socialChildTopLl;
        TextView socialChildTopContent;
        View socialChildTopDivideView;
    }

    //交流圈帖子列表项属性容器
    class SocialPostHolder {
        TextView postTitleTv;//帖子标题
        TextView postContentTv;//帖子内容
        ImageView postAuthorIconIv;//作者头像
        TextView postAuthorNameTv;//作者名称
        TextView postTimeTv;//最后回复时间
        TextView postViewTv;//浏览人数
        LinearLayout showImageLayout;
        LinearLayout postLl;
    }

    /**
     * The new list and pinned count replace the old ones together before the list is redrawn, so
     * the position-to-type mapping matches the new data.
     */
    public void refresh(List<Object> data, int topPostSize) {
        this.data = data;
        this.topPostSize = topPostSize;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the hosting context; it receives header join taps with the circle id and
     * current joined state, and post taps with the post id.
     */
    public interface SocialChildCallback {
        void btJoinClick(String socialId, boolean isJoined);
        void llPostClick(String postId);
    }

    /**
     * Html.fromHtml calls this for each img tag, and the tag's source string is parsed as an
     * integer drawable resource id.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            Resources res = context.getResources();
            Drawable drawable = null;
            int rId = Integer.parseInt(s);
            drawable = res.getDrawable(rId);
            // Bounds are set to the drawable's intrinsic size, since a drawable with empty bounds
            // would not show in the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };


}
