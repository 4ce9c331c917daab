/*
 * Binds the user's own posts: subject and message rendered as HTML with inline images taken from
 * resources, plus avatar, display name, time, view count, attachment thumbnails and a divider. The
 * hosting Context must implement PersonActictyCallback. A tap on the post body hands the post's
 * tid to that callback instead of opening a screen here, while a tap on a thumbnail opens the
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
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.social.Attachments;
import com.norrivo.entity.social.MyPost;
import com.norrivo.utils.DateUtil;
import com.jalbenia.commons.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class MyPostAdapter extends CommonAdapter<MyPost>{
	/**
	 * Each img source in the HTML is read as a drawable resource id written in decimal, so any
	 * other source makes parseInt throw. The drawable is bounded to its intrinsic size so the text
	 * can lay it out.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {  
        @Override  
        public Drawable getDrawable(String source) {  
            Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));  
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
            return drawable;  
        }  
    };
	private PersonActictyCallback personActictyCallback;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar options: one placeholder for loading, empty URI and failure, with disk caching and a
	 * rounded display.
	 */
	private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.my_icon)
			.showImageOnFail(R.drawable.my_icon)
			.showImageOnLoading(R.drawable.my_icon)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(360))
			.build();
	/**
	 * Attachments use separate images for loading and for failure or an empty URI, and are not
	 * rounded.
	 */
	private DisplayImageOptions attachementImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.image_load_fail)
			.showImageOnFail(R.drawable.image_load_fail)
			.showImageOnLoading(R.drawable.image_loading)
			.cacheOnDisk(true)
			.build();
	public MyPostAdapter(Context context, List<MyPost> data, int layoutId) {
		super(context, data, layoutId);
		// Throws ClassCastException if the Context does not implement PersonActictyCallback.
		this.personActictyCallback = (PersonActictyCallback) context;
	}

	@Override
	public void setDetailView(ViewHolder holder, final MyPost myPost, int position) {
		if(myPost!=null){
			TextView title = holder.getView(R.id.post_title);
			TextView content = holder.getView(R.id.post_content);
			ImageView imageView = holder.getView(R.id.post_author_icon);
			TextView author = holder.getView(R.id.post_author_name);
			TextView lastpost = holder.getView(R.id.post_time);
			TextView viewcount = holder.getView(R.id.post_view_count);
			LinearLayout showImage = holder.getView(R.id.show_image_layout);
			LinearLayout llpost = holder.getView(R.id.post_ll);
			// The subject passes through StringUtil.replaceImage before Html.fromHtml, and
			// imageGetter supplies the inline drawables.
			title.setText(Html.fromHtml(StringUtil.replaceImage(myPost.getSubject()),imageGetter,null));

			if(TextUtils.isEmpty(myPost.getMessage())){
				content.setVisibility(View.GONE);
			}else{
				content.setVisibility(View.VISIBLE);
				content.setText(Html.fromHtml(StringUtil.replaceImage(myPost.getMessage()),imageGetter,null));
			}
			String image;
			// Absolute "http" URLs are kept as they are; any other path gets WebParams.SERVER_URL
			// prepended, as for attachments below.
			if(myPost.getAvatar().startsWith("http")){
				image = myPost.getAvatar();
			}else{
				image = WebParams.SERVER_URL+myPost.getAvatar();
			}
			imageLoader.displayImage(image,imageView,imageOptions);
			author.setText(TextUtils.isEmpty(myPost.getRealname())?myPost.getAuthor():myPost.getRealname());
			lastpost.setText(DateUtil.formateCustomDate(myPost.getLastpost()));
			viewcount.setText(myPost.getViews()+"人浏览");
			// The thumbnail layout is shown and rebuilt only when attachments exist; otherwise it
			// is hidden, so a reused row shows none of an earlier post's images.
			if(myPost.getAttachments()!=null&&!myPost.getAttachments().isEmpty()){
				showImage.setVisibility(View.VISIBLE);
				showImage.removeAllViews();
				for (final Attachments attachment:myPost.getAttachments()) {
                    View view = View.inflate(context,R.layout.item_imageview,null);
					ImageView image1 = (ImageView) view.findViewById(R.id.add_image);
					imageLoader.displayImage(attachment.getUrl().startsWith("http")?attachment.getUrl():WebParams.SERVER_URL+attachment.getUrl(),image1,attachementImageOptions);
					image1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context,ShowImageActivity.class);
							intent.putExtra("url",attachment.getUrl());
							context.startActivity(intent);
						}
					});
					showImage.addView(view);
				}

			}else{
				showImage.setVisibility(View.GONE);
			}
			llpost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the int tid is passed on; the hosting context decides what to open.
					personActictyCallback.llPostOnclikc(myPost.getTid());
				}
			});
			ImageView divider = holder.getView(R.id.divider);
			// The divider is hidden only on the last row and shown for every other row.
			if (position == data.size()-1) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 个人中心界面接口
	 */
	public interface PersonActictyCallback {
		public void llPostOnclikc(int tid);
	}
}
