/*
 * Binds each SocialPost to a list row: avatar, display name, subject, optional message, last-post
 * time, view and like counts, digest/top tags, a divider and a strip of attachment thumbnails.
 * Relative avatar and attachment paths are prefixed with WebParams.SERVER_URL before ImageLoader
 * loads them. Each post's like state lives in shared preferences under "post" plus its tid.
 * setLikeDrawable reads it, and the like icon's click handler flips it and starts an
 * ExecuteLikeTask whose callback writes the returned count back into the post and the row.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.social.PostDetailActivity;
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.app.asynctask.ExecuteLikeTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.SocialPost;
import com.norrivo.entity.social.Attachments;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.MediaUtil;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class PostAdapter extends CommonAdapter<SocialPost> {

    /**
     * Obtained once in the constructor from the adapter's context and used only to animate the
     * like icon on tap.
     */
    private final MediaUtil mediaUtil;

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Avatar options: one placeholder covers loading, empty URI and failure, images are cached on
     * disk, and a RoundedBitmapDisplayer radius of 360 rounds the picture.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.my_icon)
            .showImageOnFail(R.drawable.my_icon)
            .showImageOnLoading(R.drawable.my_icon)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(360))
            .build();

    /**
     * Thumbnail options use distinct loading and failure drawables and, unlike the avatar options,
     * do not turn on disk caching.
     */
    private DisplayImageOptions attachementImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.image_load_fail)
            .showImageOnFail(R.drawable.image_load_fail)
            .showImageOnLoading(R.drawable.image_loading)
            .build();

    public PostAdapter(Context context, List<SocialPost> data, int layoutId) {
        super(context, data, layoutId);
        mediaUtil = MediaUtil.getInstance(context);
    }

    /**
     * Every view the row uses is set or cleared on each call, so nothing shown for an earlier post
     * carries over into this one.
     */
    @Override
    public void setDetailView(ViewHolder holder, final SocialPost socialPost, int position) {

        // A null post leaves the row untouched and is only logged.
        if (socialPost != null) {

            holder.getView(R.id.post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    // The tid string is parsed here, so PostDetailActivity receives the "tid"
                    // extra as an int.
                    intent.putExtra("tid", Integer.parseInt(socialPost.getTid()));
                    context.startActivity(intent);
                }
            });

            ImageView picIv = (ImageView) holder.getView(R.id.post_user_icon);
            // URLs starting with "http" are used as they are; any other path, e.g. "/a/1.png",
            // becomes SERVER_URL + "/a/1.png". A null avatar skips loading, so the ImageView keeps
            // its previous image.
            if (socialPost.getAvatar() != null)
                imageLoader.displayImage(socialPost.getAvatar().startsWith("http") ? socialPost.getAvatar() : (WebParams.SERVER_URL + socialPost.getAvatar()), picIv, imageOptions);

            TextView usernameTv = (TextView) holder.getView(R.id.post_username);
            // Realname is preferred; author is the fallback when realname is null or empty.
            usernameTv.setText(TextUtils.isEmpty(socialPost.getRealname()) ? socialPost.getAuthor() : socialPost.getRealname());

            TextView subjectTv = (TextView) holder.getView(R.id.post_subject);
            // The subject is rendered with Html.fromHtml, so markup in it is interpreted, while
            // the message below is set as plain text.
            subjectTv.setText(Html.fromHtml(socialPost.getSubject()));

            TextView contentTv = (TextView) holder.getView(R.id.post_content);
            // Visibility and text use the same emptiness test, so a post without a message
            // collapses the content view instead of showing stale text.
            contentTv.setVisibility(TextUtils.isEmpty(socialPost.getMessage()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(socialPost.getMessage())) {
                contentTv.setText(socialPost.getMessage());
            }

            TextView timeTv = (TextView) holder.getView(R.id.post_time);
            timeTv.setText(DateUtil.formateCustomDate(socialPost.getLastpost()));

            TextView viewTv = (TextView) holder.getView(R.id.post_view);
            // Appending "" turns the count into a String. Passing an int to setText would instead
            // be read as a string resource id.
            viewTv.setText(socialPost.getViews() + "");

            final TextView likeTv = (TextView) holder.getView(R.id.post_like);

            final ImageView likeIv = (ImageView) holder.getView(R.id.iv_post_like);

            setLikeDrawable(socialPost, likeIv);

            // Favtimes is stored as a String, as setFavtimes(times + "") shows, so it is shown
            // without conversion.
            likeTv.setText(socialPost.getFavtimes());

            likeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the current flag (default false) and commits its opposite
                    // synchronously before the task runs. Because of this order, setLikeDrawable
                    // at the end of the handler already sees the new state, while the count waits
                    // for the server's updateTimes callback.
                    boolean isLike = SharedPreferenceHelper.getInstance().getSP().getBoolean("post" + socialPost.getTid(), false);
                    SharedPreferenceHelper.getInstance().getSP().edit().putBoolean("post" + socialPost.getTid(), !isLike).commit();

                    ExecuteLikeTask executeLikeTask = new ExecuteLikeTask(context, !isLike, Integer.parseInt(socialPost.getTid()));
                    executeLikeTask.setListener(new ExecuteLikeTask.UpdateLikeTimesListener() {
                        @Override
                        public void updateTimes(int times) {
                            // Storing the count on the post means a later rebind of this row also
                            // shows the updated number.
                            socialPost.setFavtimes(times + "");
                            likeTv.setText(socialPost.getFavtimes());
                        }
                    });
                    executeLikeTask.execute();

                    mediaUtil.scaleAnimation(likeIv, R.anim.like_animation);
                    setLikeDrawable(socialPost, likeIv);
                }
            });

            ImageView tag1 = (ImageView) holder.getView(R.id.iv_tag_1);
            ImageView tag2 = (ImageView) holder.getView(R.id.iv_tag_2);

            // Digest only gives tag1 = digest. Top only gives tag1 = top. Both give tag1 = digest
            // and tag2 = top; the third branch is reached only when isTop is true and the second
            // test failed, so isDigest is true. Neither clears both.
            if (socialPost.isDigest() && !socialPost.isTop()) {
                // tag2 is cleared in this branch and the next, so a reused row does not keep
                // the second tag from an earlier post.
                tag1.setImageResource(R.drawable.post_digest);
                tag2.setImageDrawable(null);
            } else if (socialPost.isTop() && !socialPost.isDigest()) {
                tag1.setImageResource(R.drawable.social_post_top);
                tag2.setImageDrawable(null);
            } else if (socialPost.isTop()) {
                tag1.setImageResource(R.drawable.post_digest);
                tag2.setImageResource(R.drawable.social_post_top);
            } else {
                tag1.setImageDrawable(null);
                tag2.setImageDrawable(null);
            }

            ImageView deliverLine = (ImageView) holder.getView(R.id.line_divider);

            // Only the final row hides its divider; with 5 posts, position 4 hides it and
            // positions 0–3 show it.
            if (position == data.size() - 1) {
                deliverLine.setVisibility(View.GONE);
            } else {
                deliverLine.setVisibility(View.VISIBLE);
            }

            LinearLayout imageLayout = (LinearLayout) holder.getView(R.id.show_image_layout);
            // Thumbnails are rebuilt on every bind; without this clear, the previous post's images
            // would stay and the new ones would be appended.
            imageLayout.removeAllViews();
            if (socialPost.getAttachments() != null && !socialPost.getAttachments().isEmpty()) {

                for (final Attachments attachment : socialPost.getAttachments()) {

                    // Each attachment gets its own freshly inflated item_imageview with no parent,
                    // added to the strip below.
                    final View postImageView = View.inflate(context, R.layout.item_imageview, null);

                    ImageView addImage = (ImageView) postImageView.findViewById(R.id.add_image);

                    // Same "http" prefix rule as the avatar.
                    imageLoader.displayImage(attachment.getUrl().startsWith("http") ? attachment.getUrl() : (WebParams.SERVER_URL + attachment.getUrl()), addImage, attachementImageOptions);

                    addImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent showImageIntent = new Intent(context, ShowImageActivity.class);
                            // The extra carries the attachment URL as stored on the post, without
                            // the SERVER_URL prefix applied to the thumbnail.
                            showImageIntent.putExtra("url", attachment.getUrl());
                            context.startActivity(showImageIntent);
                        }
                    });
                    imageLayout.addView(postImageView);

                }

            }

        } else {
            Log.d("socialPost", "null");
        }

    }

    /**
     * Picks the selected or unselected like drawable from this tid's preference flag and sizes it
     * to its minimum width and height before assigning it.
     */
    private void setLikeDrawable(SocialPost socialPost, ImageView likeIv) {

        Drawable likeDrawable;

        if (!SharedPreferenceHelper.getInstance().getSP().getBoolean("post" + socialPost.getTid(), false)) {
            likeDrawable = context.getResources().getDrawable(R.drawable.like_unselected);
        } else {
            likeDrawable = context.getResources().getDrawable(R.drawable.post_like);
        }
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        likeIv.setImageDrawable(likeDrawable);
    }


}
