/*
 * Full-screen viewer that loads the image from the "url" extra without disk caching and closes
 * when the surrounding layout is tapped.
 */
package com.norrivo.app.activity.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrivo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowImageActivity extends Activity {

	private ImageView imageView;
	private LinearLayout layout;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		imageLoader = ImageLoader.getInstance();
		// Disk caching is off, so the viewed image is not written to the disk cache.
		imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
		layout = (LinearLayout) findViewById(R.id.show_image_layout);
		imageView = (ImageView) findViewById(R.id.show_image);
		String url = getIntent().getStringExtra("url");
		imageLoader.displayImage(url, imageView, imageOptions);
		// The layout's click handler is the only way this screen closes itself.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
