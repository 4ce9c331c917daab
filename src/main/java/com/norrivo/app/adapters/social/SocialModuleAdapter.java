/*
 * Fills each row of a module list from one SocialModule through the CommonAdapter base, fetching
 * child views from the ViewHolder passed to setDetailView. Row taps and join taps go to the
 * hosting Context, which must implement RecommedModuleCallback.
 */
package com.norrivo.app.adapters.social;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.social.SocialModule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class SocialModuleAdapter extends CommonAdapter<SocialModule> {

	/** 图片加载工具 */

	private ImageLoader mImageLoader;
	
	/**
	 * The constructor's context cast to the interface; construction throws ClassCastException if
	 * the context does not implement it.
	 */
	private RecommedModuleCallback recommedModuleCallback;
	
	private DisplayImageOptions options;

	public SocialModuleAdapter(Context context, List<SocialModule> data, int layoutId) {
		super(context, data, layoutId);
		
		recommedModuleCallback = (RecommedModuleCallback) context;
		
		mImageLoader = ImageLoader.getInstance();
		
		// Circular icon settings, with my_icon used while loading, for an empty URI and on
		// failure.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.my_icon)
				.showImageOnFail(R.drawable.my_icon)
				.showImageOnLoading(R.drawable.my_icon).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(360)).build();
	}

	@Override
	public void setDetailView(ViewHolder holder, final SocialModule socialModule, int position) {
		
		LinearLayout llLayout = (LinearLayout) holder.getView(R.id.social_module_ll);
		
		ImageView socialModuleIconIv = (ImageView) holder.getView(R.id.social_module_icon_iv);
		
		TextView socialModuleNameTv = (TextView) holder.getView(R.id.social_module_name_tv);
		
		TextView socialModuleDescTv = (TextView) holder.getView(R.id.social_module_desc_tv);
		
		Button socialJoinBt = (Button) holder.getView(R.id.social_module_join_bt);
		
		ImageView socialModuleDivider = (ImageView) holder.getView(R.id.social_module_divider);
		
		llLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recommedModuleCallback.llModuleClick(socialModule);
			}
		});
		
		mImageLoader.displayImage(socialModule.getIcon(), socialModuleIconIv, options);
		
		socialModuleNameTv.setText(socialModule.getName());
		
		socialModuleDescTv.setText(socialModule.getDescription());
		
		// Joined modules get a disabled button with the joined label, and a disabled button
		// delivers no clicks, so the listener set below only fires for unjoined modules. Both
		// branches set text and state, which a reused row needs.
		if (socialModule.isjoined()) {
			socialJoinBt.setText("已加入");
			socialJoinBt.setEnabled(false);
		}else{
			socialJoinBt.setText("加入");
			socialJoinBt.setEnabled(true);
		}
		
		socialJoinBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fid is turned into a String by concatenation.
				recommedModuleCallback.btJoinClick(socialModule.getFid()+"");
			}
		});

		// Only the last row drops its divider; with five modules, position 4 hides it.
		if (position == data.size() - 1) {
			socialModuleDivider.setVisibility(View.GONE);
		}else{
			socialModuleDivider.setVisibility(View.VISIBLE);

		}

 
	}
	
	/**
	 * Callback the hosting Context implements for module row taps and join button taps.
	 */
	public static interface RecommedModuleCallback {

		/** 圈子model的点击回调 */

		void llModuleClick(SocialModule socialModule);

		/** 圈子model"加入"按钮的点击回调 */

		void btJoinClick(String fid);
	}


}
