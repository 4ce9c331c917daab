/*
 * Binds one ListView over a flat mixed list laid out as a title string, the joined modules, a
 * second title, the recommended modules, a third title, then posts, with the two section sizes
 * marking where each part starts. getItemViewType derives each row's type from its position alone.
 * getView inflates or reuses a row of that type, keeps its child views in a holder stored as the
 * view tag, and fills it from the item. Header, join, module and post clicks go to the fragment
 * through SocialIndexCallBack, while attachment thumbnails open ShowImageActivity directly.
 * refresh swaps the list and both sizes together so that positions and types stay in step.
 */
package com.norrivo.app.adapters.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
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

public class SocialIndexAdapter extends BaseAdapter
{

    /**
     * Must equal the number of distinct values getItemViewType returns (0 through 3); ListView
     * sizes its recycle bins from it, and a type equal to or above this count breaks recycling.
     */
    private static final int TYPE_COUNT = 4;

    /**
     * Section header rows; their item is a plain String, not a module or post.
     */
    private static final int TYPE_TITLE = 0;

    /** 我加入的圈子item类型 */

    private static final int TYPE_MY_SOCIAL = 1;

    /** 推荐圈子item类型 */

    private static final int TYPE_RECOMMEND_SOCAIL = 2;

    /** 帖子item类型 */

    private static final int TYPE_POST = 3;

    /**
     * Used to inflate attachment views and to start ShowImageActivity from post thumbnails.
     */
    private Context context;

    /**
     * Mixed list whose order must match mySocialSize and recommendSocialSize, because getView
     * casts each item to the class its position implies; a mismatch throws ClassCastException.
     */
    private List<Object> data;

    private LayoutInflater inflater;

    private ImageLoader mImageLoader;

    private DisplayImageOptions options;

    /**
     * The fragment passed to the constructor, cast to the interface; it receives header, join,
     * module and post clicks.
     */
    public SocialIndexCallBack socialIndexCallBack;

    /**
     * Non-rounded loader settings for attachment thumbnails, with their own loading and failure
     * placeholders.
     */
    private DisplayImageOptions attachementImageOptions;

    /**
     * Number of joined modules, which sit at positions 1 to mySocialSize; with 0 the first two
     * titles land at positions 0 and 1.
     */
    private int mySocialSize;

    /**
     * Number of recommended modules, which follow the second title.
     */
    private int recommendSocialSize;

    public SocialIndexAdapter(Context context, Fragment fragment,
            List<Object> socialModuleAndPosts, int mySocialSize,
            int recommendSocialSize)
    {

        this.context = context;

        this.mySocialSize = mySocialSize;

        this.recommendSocialSize = recommendSocialSize;

        this.data = socialModuleAndPosts;

        inflater = LayoutInflater.from(context);

        mImageLoader = ImageLoader.getInstance();

        // Settings for avatars and module icons: my_icon stands in while loading, for an empty URI
        // and on failure, and the 360-pixel corner radius rounds small icons into circles.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.my_icon)
                .showImageOnFail(R.drawable.my_icon)
                .showImageOnLoading(R.drawable.my_icon)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360)).build();

        attachementImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_load_fail)
                .showImageOnFail(R.drawable.image_load_fail)
                .showImageOnLoading(R.drawable.image_loading).cacheOnDisk(true)
                .build();

        // Throws ClassCastException unless the fragment implements SocialIndexCallBack.
        socialIndexCallBack = (SocialIndexCallBack) fragment;

    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    /**
     * Works in two steps: inflate or recycle a row for the position's type, then bind the item.
     * Because getViewTypeCount and getItemViewType are overridden, ListView only passes a
     * convertView built for the same type, so the tag cast in the recycle branch matches the
     * holder class set in the inflate branch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);

        SocialModuleTitleHolder socialModuleTitle = null;

        SocialModuleContentHolder socialModuleHolder = null;

        SocialPostHolder postHolder = null;

        if (convertView == null)
        {
            switch (type)
            {
                case TYPE_TITLE:

                    // Inflated against parent with attachToRoot false, so the list supplies the
                    // layout params while ListView adds the row itself.
                    convertView = inflater.inflate(
                            R.layout.item_social_index_module_title, parent,
                            false);

                    socialModuleTitle = new SocialModuleTitleHolder();

                    socialModuleTitle.socialModuleTitleTv = (TextView) convertView
                            .findViewById(R.id.social_module_title_tv);

                    socialModuleTitle.socialModuleTitleBt = (TextView) convertView
                            .findViewById(R.id.social_module_title_bt);

                    socialModuleTitle.socialModuleBgDivider = (ImageView) convertView
                            .findViewById(R.id.bg_divider);

                    convertView.setTag(socialModuleTitle);

                    break;
                case TYPE_MY_SOCIAL:
                case TYPE_RECOMMEND_SOCAIL:

                    convertView = inflater.inflate(
                            R.layout.item_social_index_module_content, parent,
                            false);

                    socialModuleHolder = new SocialModuleContentHolder();

                    socialModuleHolder.socialModuleNameTv = (TextView) convertView
                            .findViewById(R.id.social_module_name_tv);

                    socialModuleHolder.socialModuleDescTv = (TextView) convertView
                            .findViewById(R.id.social_module_desc_tv);

                    socialModuleHolder.socialModuleIconIv = (ImageView) convertView
                            .findViewById(R.id.social_module_icon_iv);

                    socialModuleHolder.socialModuleJoinBt = (Button) convertView
                            .findViewById(R.id.social_module_join_bt);

                    socialModuleHolder.socialModuleLl = (LinearLayout) convertView
                            .findViewById(R.id.social_module_ll);

                    socialModuleHolder.socialModuleDivider = (ImageView) convertView
                            .findViewById(R.id.social_module_divider);

                    convertView.setTag(socialModuleHolder);

                    break;
                case TYPE_POST:

                    convertView = inflater.inflate(R.layout.item_post, parent,
                            false);

                    postHolder = new SocialPostHolder();

                    postHolder.postTitleTv = (TextView) convertView
                            .findViewById(R.id.post_title);

                    postHolder.postContentTv = (TextView) convertView
                            .findViewById(R.id.post_content);

                    postHolder.postAuthorIconIv = (ImageView) convertView
                            .findViewById(R.id.post_author_icon);

                    postHolder.postAuthorNameTv = (TextView) convertView
                            .findViewById(R.id.post_author_name);

                    postHolder.postTimeTv = (TextView) convertView
                            .findViewById(R.id.post_time);

                    postHolder.postViewTv = (TextView) convertView
                            .findViewById(R.id.post_view_count);

                    postHolder.showImageLayout = (LinearLayout) convertView
                            .findViewById(R.id.show_image_layout);

                    postHolder.postLl = (LinearLayout) convertView
                            .findViewById(R.id.post_ll);

                    convertView.setTag(postHolder);

                    break;

                default:
                    break;
            }

        } else
        {

            switch (type)
            {
                case TYPE_TITLE:

                    socialModuleTitle = (SocialModuleTitleHolder) convertView
                            .getTag();

                    break;
                case TYPE_MY_SOCIAL:
                case TYPE_RECOMMEND_SOCAIL:

                    socialModuleHolder = (SocialModuleContentHolder) convertView
                            .getTag();

                    break;
                case TYPE_POST:

                    postHolder = (SocialPostHolder) convertView.getTag();

                    break;

                default:
                    break;
            }
        }

        switch (type)
        {
            case TYPE_TITLE:

                // Header rows hold plain strings, so this cast relies on the data order.
                String title = (String) getItem(position);

                socialModuleTitle.socialModuleTitleTv.setText(title);

                // Only the header whose text equals this literal shows the side button; every
                // other header hides it and drops the listener, so a recycled header carries no
                // stale click.
                if (title.equals("推荐圈子"))
                {

                    socialModuleTitle.socialModuleTitleBt
                            .setVisibility(View.VISIBLE);

                    socialModuleTitle.socialModuleTitleBt
                            .setOnClickListener((new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {
                                    socialIndexCallBack
                                            .btSocialTitleOnclick();
                                }
                            }));
                } else
                {

                    socialModuleTitle.socialModuleTitleBt
                            .setVisibility(View.GONE);

                    socialModuleTitle.socialModuleTitleBt
                            .setOnClickListener(null);

                }

                // The top header hides the spacer above it, and later headers show it to separate
                // the sections.
                if (position != 0)
                {
                    socialModuleTitle.socialModuleBgDivider
                            .setVisibility(View.VISIBLE);
                } else
                {
                    socialModuleTitle.socialModuleBgDivider
                            .setVisibility(View.GONE);
                }

                break;
            case TYPE_MY_SOCIAL:
            case TYPE_RECOMMEND_SOCAIL:

                final SocialModule socialModule = (SocialModule) getItem(position);

                socialModuleHolder.socialModuleNameTv.setText(socialModule
                        .getName());

                socialModuleHolder.socialModuleDescTv.setText(socialModule
                        .getDescription());

                // The icon URL last loaded is kept as the ImageView tag, so rebinding the same
                // module into a recycled row skips the reload; getIcon must be non-null because
                // equals is called on it.
                if (!socialModule.getIcon().equals(
                        socialModuleHolder.socialModuleIconIv.getTag()))
                {

                    socialModuleHolder.socialModuleIconIv.setTag(socialModule
                            .getIcon());

                    mImageLoader.displayImage(socialModule.getIcon(),
                            socialModuleHolder.socialModuleIconIv, options);
                }

                // Joined modules hide the button with INVISIBLE, which keeps its space so the text
                // lines up with unjoined rows, and clear its listener so a recycled row cannot
                // fire a stale join.
                if (socialModule.isjoined())
                {
                    socialModuleHolder.socialModuleJoinBt
                            .setVisibility(View.INVISIBLE);

                    socialModuleHolder.socialModuleJoinBt.setOnClickListener(null);
                } else
                {
                    socialModuleHolder.socialModuleJoinBt
                            .setVisibility(View.VISIBLE);

                    socialModuleHolder.socialModuleJoinBt
                            .setOnClickListener((new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {
                                    // The numeric fid becomes a String by concatenation, which is
                                    // the type the callback takes.
                                    socialIndexCallBack
                                            .btJoinOnclick(socialModule
                                                    .getFid() + "");
                                }
                            }));
                }

                socialModuleHolder.socialModuleLl
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {

                                socialIndexCallBack.llModuleOnclick(socialModule);
                                
                            }
                        });
                
                // Hides the divider under the last module of each section. With mySocialSize 2 and
                // recommendSocialSize 3, joined modules sit at positions 1 and 2 and recommended
                // modules at 4 to 6, so positions 2 and 6 lose their divider.
                if (position == mySocialSize
                        || position == mySocialSize + recommendSocialSize + 1)
                {
                    socialModuleHolder.socialModuleDivider
                            .setVisibility(View.GONE);
                } else
                {
                    socialModuleHolder.socialModuleDivider
                            .setVisibility(View.VISIBLE);
                }

                break;
            
            case TYPE_POST:

                // Every position past the third title maps to TYPE_POST whatever the item is; an
                // item that is not a post leaves the row's views as they were.
                if (!(getItem(position) instanceof IndexSocialPost))
                    break;

                final IndexSocialPost indexSocialPost = (IndexSocialPost) getItem(position);

                // imageGetter resolves every img source as a drawable resource id, so the markup
                // produced by StringUtil.replaceImage must carry numeric ids; any other source
                // throws NumberFormatException while the text is parsed.
                postHolder.postTitleTv.setText(Html.fromHtml(
                        StringUtil.replaceImage(indexSocialPost.getSubject()),
                        imageGetter, null));

                // A null or empty message hides the body line instead of leaving a blank gap.
                if (TextUtils.isEmpty(indexSocialPost.getMessage()))
                {
                    postHolder.postContentTv.setVisibility(View.GONE);
                } else
                {
                    postHolder.postContentTv.setVisibility(View.VISIBLE);

                    postHolder.postContentTv.setText(Html.fromHtml(StringUtil
                            .replaceImage(indexSocialPost.getMessage()),
                            imageGetter, null));
                }

                // As with module icons, the raw avatar value is the cache tag, not the expanded
                // URL; getAvatar must be non-null.
                if (!indexSocialPost.getAvatar().equals(
                        postHolder.postAuthorIconIv.getTag()))
                {

                    postHolder.postAuthorIconIv.setTag(indexSocialPost
                            .getAvatar());

                    // Relative paths get the server base URL in front, and anything starting with
                    // http, including https, is used as is; a value of /a/b.png becomes SERVER_URL
                    // followed by /a/b.png.
                    mImageLoader.displayImage(
                            indexSocialPost.getAvatar()
                                    .startsWith("http") ? indexSocialPost
                                    .getAvatar() : WebParams.SERVER_URL
                                    + indexSocialPost.getAvatar(),
                            postHolder.postAuthorIconIv, options);
                }

                // Shows the real name when it is present, otherwise the author field.
                postHolder.postAuthorNameTv
                        .setText(TextUtils.isEmpty(indexSocialPost
                                .getRealname()) ? indexSocialPost.getAuthor()
                                : indexSocialPost.getRealname());

                postHolder.postTimeTv.setText(DateUtil
                        .formateCustomDate(indexSocialPost.getLastpost()));

                // The view count is followed by a fixed suffix label.
                postHolder.postViewTv.setText(
                        indexSocialPost.getViews() + "人浏览");

                // A null or empty attachment list hides the whole image strip.
                if (indexSocialPost.getAttachments() != null
                        && !indexSocialPost.getAttachments().isEmpty())
                {
                    postHolder.showImageLayout.setVisibility(View.VISIBLE);
                    
                    // Clears thumbnails left over from the post this recycled row showed before,
                    // so images do not pile up across binds.
                    postHolder.showImageLayout.removeAllViews();

                    for (final Attachments attachment : indexSocialPost
                            .getAttachments())
                    {

                        // A new thumbnail view is inflated for each attachment on every bind;
                        // nothing inside the strip is recycled.
                        View view = View.inflate(context,
                                R.layout.item_imageview, null);

                        ImageView addImage = (ImageView) view
                                .findViewById(R.id.add_image);

                        if (!attachment.getUrl().equals(addImage.getTag()))
                        {
                            addImage.setTag(attachment.getUrl());

                            mImageLoader.displayImage(
                                    (attachment.getUrl().startsWith("http")
                                            ? attachment.getUrl()
                                            : WebParams.SERVER_URL
                                                    + attachment.getUrl()),
                                    addImage, attachementImageOptions);
                        }

                        addImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {
                                // Opens the viewer with the raw attachment URL under the extra key
                                // url, not the server-prefixed address used for the thumbnail.
                                Intent intent = new Intent(context,
                                        ShowImageActivity.class);
                                intent.putExtra("url", attachment.getUrl());
                                context.startActivity(intent);
                            }
                        });

                        postHolder.showImageLayout.addView(view);
                    }

                } else
                {
                    postHolder.showImageLayout.setVisibility(View.GONE);
                }

                // A tap anywhere on the post row reports only the post's tid to the callback.
                postHolder.postLl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        socialIndexCallBack.llPostOnclikc(indexSocialPost
                                .getTid());
                    }
                });

                break;

            default:
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_COUNT;
    }
    
    /**
     * Derives the type from position alone. With sizes 2 and 3, positions 0, 3 and 7 are titles, 1
     * and 2 are joined modules, 4 to 6 are recommended modules, and 8 onward are posts. With both
     * sizes 0 the titles fall at 0, 1 and 2.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (position == 0 || position == mySocialSize + 1
                || position == mySocialSize + recommendSocialSize + 2)
        {
            return TYPE_TITLE;
        } else if (position > 0 && position < mySocialSize + 1)
        {
            return TYPE_MY_SOCIAL;
        } else if (position > mySocialSize + 1
                && position < (mySocialSize + recommendSocialSize + 2))
        {
            return TYPE_RECOMMEND_SOCAIL;
        } else
        {
            return TYPE_POST;
        }
    }

    /**
     * Replaces the list and both sizes before notifying, because getItemViewType reads the sizes;
     * all three must describe the same layout.
     */
    public void refresh(List<Object> socialModuleAndPosts, int mySocialSize,
            int recommendSocialSize)
    {
        this.data = socialModuleAndPosts;

        this.mySocialSize = mySocialSize;

        this.recommendSocialSize = recommendSocialSize;

        notifyDataSetChanged();
    }

    /**
     * Serves img tags for Html.fromHtml: parses the source as an integer resource id, loads that
     * drawable and sets its bounds to its intrinsic size, since a drawable with empty bounds draws
     * nothing in the text.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source)
        {

            Drawable d = context.getResources()
                    .getDrawable(Integer.parseInt(source));
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };
    
    /**
     * Implemented by the fragment given to the constructor; ids reach it as Strings.
     */
    public static interface SocialIndexCallBack
    {

        /** 圈子标题"推荐圈子"按钮的点击回调 */

        void btSocialTitleOnclick();

        /** 圈子"加入"按钮的点击回调 */

        void btJoinOnclick(String fid);

        /** 圈子model的点击回调 */

        void llModuleOnclick(SocialModule socialModule);

        /** 帖子item的点击回调 */

        void llPostOnclikc(String tid);
    }

    /**
     * Views of a section header row, kept as the row's tag.
     */
    class SocialModuleTitleHolder
    {

        TextView socialModuleTitleTv;

        TextView socialModuleTitleBt;

        ImageView socialModuleBgDivider;
    }

    /**
     * Views of a module row, shared by the joined and recommended sections.
     */
    class SocialModuleContentHolder
    {

        LinearLayout socialModuleLl;

        ImageView socialModuleIconIv;

        TextView socialModuleNameTv, socialModuleDescTv;

        Button socialModuleJoinBt;

        ImageView socialModuleDivider;
    }

    /**
     * Views of a post row; showImageLayout is emptied and refilled on every bind.
     */
    class SocialPostHolder
    {
        TextView postTitleTv, postContentTv, postAuthorNameTv, postTimeTv,
                postViewTv;
        ImageView postAuthorIconIv;
        LinearLayout showImageLayout;
        LinearLayout postLl;
    }
}
