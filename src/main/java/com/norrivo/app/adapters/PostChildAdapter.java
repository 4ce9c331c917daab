/*
 * Binds SocialPost rows using one of two layouts. A top post shows only its subject in the
 * item_top_post section. Any other post fills item_normal_post with avatar, name, subject,
 * message, digest tag, time, views, likes, divider and attachment thumbnails. Likes are read from
 * and written to shared preferences under the same "post" + tid keys that PostAdapter uses, so a
 * toggle made in either list appears in the other on its next bind. ExecuteLikeTask's callback
 * pushes the server count back into the post and the row.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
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

public class PostChildAdapter extends CommonAdapter<SocialPost> {

    /**
     * Created from the adapter's context in the constructor and used only for the like icon's
     * scale animation.
     */
    private final MediaUtil mediaUtil;

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Round avatar options: one placeholder for loading, empty URI and failure, disk caching on,
     * corners rounded with radius 360.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.my_icon)
            .showImageOnFail(R.drawable.my_icon)
            .showImageOnLoading(R.drawable.my_icon)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(360))
            .build();

    /**
     * Attachment thumbnails get separate loading and failure images and no disk-cache request.
     */
    private final DisplayImageOptions attachementImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.image_load_fail)
            .showImageOnFail(R.drawable.image_load_fail)
            .showImageOnLoading(R.drawable.image_loading)
            .build();

    public PostChildAdapter(Context context, List<SocialPost> data, int layoutId) {
        super(context, data, layoutId);
        mediaUtil = MediaUtil.getInstance(context);
    }

    @Override
    public void setDetailView(ViewHolder holder, final SocialPost socialPost, int position) {

        LinearLayout postNormal = (LinearLayout) holder.getView(R.id.item_normal_post);
        LinearLayout postTop = (LinearLayout) holder.getView(R.id.item_top_post);

        // The detail click handler is attached before the layout branch, so top and normal posts
        // both open PostDetailActivity with an int "tid".
        holder.getView(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tid = Integer.parseInt(socialPost.getTid());
                Intent intent = new Intent(context, PostDetailActivity.class);
                intent.putExtra("tid", tid);
                context.startActivity(intent);
            }
        });

        // The two sections are toggled as a pair so exactly one is visible. The top branch sets no
        // other views, because they sit in the hidden normal section.
        if (socialPost.isTop()) {
            postNormal.setVisibility(View.GONE);
            postTop.setVisibility(View.VISIBLE);

            TextView topSubject = (TextView) holder.getView(R.id.post_top_subject);

            // The top layout sets the subject as plain text, whereas the normal layout below
            // renders it through Html.fromHtml.
            topSubject.setText(socialPost.getSubject());

        } else {
            postNormal.setVisibility(View.VISIBLE);
            postTop.setVisibility(View.GONE);

            ImageView picIv = (ImageView) holder.getView(R.id.post_user_icon);
            // Paths not starting with "http" are prefixed with SERVER_URL, e.g. "/a/1.png" →
            // SERVER_URL + "/a/1.png". A null avatar skips the load and keeps the previous image.
            if (socialPost.getAvatar() != null)
                imageLoader.displayImage(socialPost.getAvatar().startsWith("http") ? socialPost.getAvatar() : (WebParams.SERVER_URL + socialPost.getAvatar()), picIv, imageOptions);

            TextView usernameTv = (TextView) holder.getView(R.id.post_username);
            // Shows realname when present, otherwise author.
            usernameTv.setText(TextUtils.isEmpty(socialPost.getRealname()) ? socialPost.getAuthor() : socialPost.getRealname());

            TextView subjectTv = (TextView) holder.getView(R.id.post_subject);
            subjectTv.setText(Html.fromHtml(socialPost.getSubject()));

            TextView contentTv = (TextView) holder.getView(R.id.post_content);
            // The view collapses when the message is null or empty, so no stale text from another
            // post shows.
            contentTv.setVisibility(TextUtils.isEmpty(socialPost.getMessage()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(socialPost.getMessage())) {
                contentTv.setText(socialPost.getMessage());
            }

            ImageView tag = (ImageView) holder.getView(R.id.iv_tag_1);
            // Only the digest tag is drawn here; top status is expressed by the layout choice
            // above, and the tag is hidden for non-digest posts.
            if (socialPost.isDigest()) {
                tag.setVisibility(View.VISIBLE);
                tag.setImageResource(R.drawable.post_digest);
            } else {
                tag.setVisibility(View.GONE);
            }

            TextView timeTv = (TextView) holder.getView(R.id.post_time);
            timeTv.setText(DateUtil.formateCustomDate(socialPost.getLastpost()));

            TextView viewTv = (TextView) holder.getView(R.id.post_view);
            // Concatenating "" makes the count a String, so setText treats it as text rather than
            // as a resource id.
            viewTv.setText(socialPost.getViews() + "");

            final TextView likeTv = (TextView) holder.getView(R.id.post_like);

            final ImageView likeIv = (ImageView) holder.getView(R.id.iv_post_like);

            setLikeDrawable(socialPost, likeIv);

            likeTv.setText(socialPost.getFavtimes());

            likeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Inverts the stored flag and commits it before starting the task, so the
                    // setLikeDrawable call at the end of the handler already draws the new state.
                    // The count updates only when the server calls updateTimes.
                    boolean isLike = SharedPreferenceHelper.getInstance().getSP().getBoolean("post" + socialPost.getTid(), false);
                    SharedPreferenceHelper.getInstance().getSP().edit().putBoolean("post" + socialPost.getTid(), !isLike).commit();

                    ExecuteLikeTask executeLikeTask = new ExecuteLikeTask(context, !isLike, Integer.parseInt(socialPost.getTid()));
                    executeLikeTask.setListener(new ExecuteLikeTask.UpdateLikeTimesListener() {
                        @Override
                        public void updateTimes(int times) {
                            // Writing the count onto the post keeps it correct if this row is
                            // bound again.
                            socialPost.setFavtimes(times + "");
                            likeTv.setText(socialPost.getFavtimes());
                        }
                    });
                    executeLikeTask.execute();

                    mediaUtil.scaleAnimation(likeIv, R.anim.like_animation);
                    setLikeDrawable(socialPost, likeIv);
                }
            });

            ImageView deliverLine = (ImageView) holder.getView(R.id.line_divider);

            // Position is compared with the full data list, which includes top posts; with 5
            // posts, only position 4 drops its divider.
            if (position == data.size() - 1) {
                deliverLine.setVisibility(View.GONE);
            } else {
                deliverLine.setVisibility(View.VISIBLE);
            }

            LinearLayout imageLayout = (LinearLayout) holder.getView(R.id.show_image_layout);
            // Clearing the strip first keeps thumbnails from a previously bound post from piling
            // up under this one.
            imageLayout.removeAllViews();
            if (socialPost.getAttachments() != null && !socialPost.getAttachments().isEmpty()) {

                for (final Attachments attachment : socialPost.getAttachments()) {

                    final View postImageView = View.inflate(context, R.layout.item_imageview, null);

                    ImageView addImage = (ImageView) postImageView.findViewById(R.id.add_image);

                    // Same "http" prefix rule as the avatar.
                    imageLoader.displayImage(attachment.getUrl().startsWith("http") ? attachment.getUrl() : (WebParams.SERVER_URL + attachment.getUrl()), addImage, attachementImageOptions);

                    addImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent showImageIntent = new Intent(context, ShowImageActivity.class);
                            // The viewer receives the stored attachment URL, without the
                            // SERVER_URL prefix used for the thumbnail.
                            showImageIntent.putExtra("url", attachment.getUrl());
                            context.startActivity(showImageIntent);
                        }
                    });
                    imageLayout.addView(postImageView);

                }

            }

        }
    }

    /**
     * Chooses the selected or unselected drawable from this tid's preference flag and sets its
     * bounds to the drawable's minimum size.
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
