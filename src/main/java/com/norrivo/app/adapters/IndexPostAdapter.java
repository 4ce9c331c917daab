/*
 * Binds a social post to a feed row: avatar, display name, subject, message, time, view and like
 * counts, and a strip of attachment thumbnails. Like state is kept in shared preferences under
 * "post" plus the post's tid. setLikeDrawable reads that state to pick the icon. The like click
 * flips the state, starts ExecuteLikeTask with the new value, and rewrites the count when the task
 * reports back. Tapping the row opens the post detail screen, and tapping a thumbnail opens the
 * image viewer.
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

public class IndexPostAdapter extends CommonAdapter<SocialPost> {
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The same placeholder icon is shown while loading, for an empty URI and on failure; images
     * are cached on disk and drawn rounded.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.my_icon)
            .showImageOnFail(R.drawable.my_icon)
            .showImageOnLoading(R.drawable.my_icon)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(360))
            .build();
    private final MediaUtil mediaUtil;
    public IndexPostAdapter(Context context, List<SocialPost> data, int layoutId) {
        super(context, data, layoutId);
        mediaUtil = MediaUtil.getInstance(context);
    }

    @Override
    public void setDetailView(ViewHolder holder, final SocialPost socialPost, int position) {
        // A null post leaves the row's views untouched.
        if(socialPost!=null){
            ImageView icon = holder.getView(R.id.post_user_icon);
            String image;
            // An avatar that already starts with "http" is used as-is; any other value is treated
            // as a server path, so "/a/1.png" becomes WebParams.SERVER_URL + "/a/1.png".
            if(socialPost.getAvatar().startsWith("http")){
                image = socialPost.getAvatar();
            }else{
                image = WebParams.SERVER_URL+socialPost.getAvatar();
            }
            imageLoader.displayImage(image,icon,imageOptions);
            TextView userName = holder.getView(R.id.post_username);
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the author
            // name.
            userName.setText(TextUtils.isEmpty(socialPost.getRealname())?socialPost.getAuthor():socialPost.getRealname());
            TextView subject = holder.getView(R.id.post_subject);
            subject.setText(Html.fromHtml(socialPost.getSubject()));
            TextView content = holder.getView(R.id.post_content);
            // The content view is hidden for an empty or null message, and its text is set only
            // when there is one.
            content.setVisibility(TextUtils.isEmpty(socialPost.getMessage())?View.GONE:View.VISIBLE);
            if(!TextUtils.isEmpty(socialPost.getMessage())){
                content.setText(socialPost.getMessage());
            }
            TextView postTime = holder.getView(R.id.post_time);
            postTime.setText(DateUtil.formateCustomDate(socialPost.getLastpost()));
            TextView toplayer = holder.getView(R.id.post_view);
            // Concatenating with "" passes a String; a plain int given to setText would be read as
            // a string resource id.
            toplayer.setText(""+socialPost.getViews());
            final TextView like = holder.getView(R.id.post_like);
            final ImageView likeIcon = holder.getView(R.id.iv_post_like);
            setLikeDrawable(socialPost, likeIcon);
            like.setText(socialPost.getFavtimes());
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the stored state. For tid "42" the key is "post42", and a stored
                    // false or a missing entry becomes true, so the task is told to like. commit()
                    // writes synchronously, so setLikeDrawable below already sees the new value.
                    boolean isLike = SharedPreferenceHelper.getInstance().getSP().getBoolean("post" + socialPost.getTid(), false);
                    SharedPreferenceHelper.getInstance().getSP().edit().putBoolean("post" + socialPost.getTid(), !isLike).commit();
                    // parseInt throws NumberFormatException if the tid is not a decimal integer.
                    ExecuteLikeTask executeLikeTask = new ExecuteLikeTask(context, !isLike, Integer.parseInt(socialPost.getTid()));
                    executeLikeTask.setListener(new ExecuteLikeTask.UpdateLikeTimesListener() {
                        @Override
                        public void updateTimes(int times) {
                            // The returned count is stored back on the post as a String, so later
                            // rebinds of this row show it too.
                            socialPost.setFavtimes(times+"");
                            like.setText(socialPost.getFavtimes());
                        }
                    });
                    executeLikeTask.execute();
                    mediaUtil.scaleAnimation(likeIcon,R.anim.like_animation);
                    // This must follow the preference write above, or the icon would show the old
                    // state.
                    setLikeDrawable(socialPost, likeIcon);
                }
            });
            // The divider is hidden only under the final row; with 5 posts that is position 4. The
            // else branch restores it for every other position.
            if(position==data.size()-1){
                holder.getView(R.id.line_divider).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.line_divider).setVisibility(View.VISIBLE);
            }
            holder.getView(R.id.post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,PostDetailActivity.class);
                    intent.putExtra("tid",Integer.parseInt(socialPost.getTid()));
                    context.startActivity(intent);
                    SharedPreferenceHelper.getInstance().setUpdateIndex(true);
                    SharedPreferenceHelper.getInstance().setShareModule(3);
                }
            });
            LinearLayout showImage = holder.getView(R.id.show_image_layout);
            // Clears thumbnails left from an earlier bind before adding one view per attachment;
            // with no attachments the layout stays empty.
            showImage.removeAllViews();
            if(socialPost.getAttachments()!=null&&!socialPost.getAttachments().isEmpty()){
                for (final Attachments attachment:socialPost.getAttachments()) {
                    View view = View.inflate(context,R.layout.item_imageview,null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.add_image);
                    imageView.setFocusable(false);
                    String url ;
                    // Uses the same "http" test as the avatar. Thumbnails load with the loader's
                    // default options, not the rounded avatar options.
                    if(attachment.getUrl().startsWith("http")){
                        url = attachment.getUrl();
                    }else{
                        url = WebParams.SERVER_URL+attachment.getUrl();
                    }
                    imageLoader.displayImage(url,imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context,ShowImageActivity.class);
                            // The viewer receives the URL as stored on the attachment, without the
                            // server prefix added above.
                            intent.putExtra("url",attachment.getUrl());
                            context.startActivity(intent);
                        }
                    });
                    showImage.addView(view);
                }

            }
        }
    }

    /**
     * Picks like_unselected when the stored flag is false or missing and post_like when it is
     * true. The bounds are sized to the drawable's minimum width and height.
     */
    private void setLikeDrawable(SocialPost socialPost, ImageView likeIcon) {
        Drawable drawable;
        boolean isLike = SharedPreferenceHelper.getInstance().getSP().getBoolean("post"+socialPost.getTid(),false);
        if(!isLike){
            drawable = context.getResources().getDrawable(R.drawable.like_unselected);
        }else{
            drawable = context.getResources().getDrawable(R.drawable.post_like);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        likeIcon.setImageDrawable(drawable);
    }
}
