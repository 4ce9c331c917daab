/*
 * Shows a two-page image guide on first launch and offers two ways on. Signing up sets the stored
 * user's pregnancy mode to 0 and opens InitialInfoActivity, while logging in opens
 * FindBackActivity. The screen closes itself whenever an init_complete broadcast arrives, either
 * the one it sends after sign-up or one sent during recovery. The receiver lives from onCreate to
 * onDestroy.
 */
package com.norrivo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.utils.UmengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 初次启动 [我的爱丁]
 * 
 */
public class InitActivity extends AbsAvtivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ImageView pointLeft, pointRight;
	private ViewPager viewPager;
	private List<View> viewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.hide();
		setContentView(R.layout.activity_init);
		setPager();
		// Registered here so the broadcast sent from onClick, and any sent while the login screen
		// is on top, reach this activity while it is still alive.
		this.registerReceiver(receiver, new IntentFilter("com.norrivo.intent.action.init_complete"));
	}

	private void setPager() {
		// The list order is the page order: index 0 is the first guide image and index 1 the
		// second, matching the left and right indicator dots.
		viewList = new ArrayList<View>();
		ImageView guidePregnant = new ImageView(this);
		guidePregnant.setImageResource(R.drawable.first_launch_guide_1);
		ImageView guideMine = new ImageView(this);
		guideMine.setImageResource(R.drawable.first_launch_guide_2);
		viewList.add(guidePregnant);
		viewList.add(guideMine);

		viewPager = (ViewPager) findViewById(R.id.first_launch_viewpager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		findViewById(R.id.guide_init_iv).setOnClickListener(this);
		findViewById(R.id.guide_find_back_iv).setOnClickListener(this);
		findViewById(R.id.init_back).setOnClickListener(this);
		pointLeft = (ImageView) findViewById(R.id.first_launch_point_left);
		pointRight = (ImageView) findViewById(R.id.first_launch_point_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.init_back://返回键
				finish();
				break;
			case R.id.guide_find_back_iv://"登录"
				UmengUtils.onEvent(this, "Alogin");
				startActivity(new Intent(this, FindBackActivity.class));
				break;
			case R.id.guide_init_iv://"开启我的爱丁"
				UmengUtils.onEvent(this, "Asignup");
				// The mode is set to 0 and persisted through updateUser before the next screen
				// starts.
				AppContext.getDbUser().setPregnancymodel(0);
				AppContext.updateUser();
				startActivity(new Intent(this, InitialInfoActivity.class));
				// Broadcast after InitialInfoActivity starts, so that screen is already launched
				// when this receiver closes the guide.
				sendBroadcast(new Intent("com.norrivo.intent.action.init_complete"));
				break;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.norrivo.intent.action.init_complete")) {
				InitActivity.this.finish();
			}
		}
	};

	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns each page's view as its key object, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are reused from viewList rather than created, so destroyItem only detaches the
			// same view and a later call can attach it again.
			View view = viewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = viewList.get(position);
			container.removeView(view);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// With only two pages, any position other than 0 is the second page and lights the right
		// dot.
		if (arg0 == 0) {
			pointLeft.setImageResource(R.drawable.first_launch_point_blue);
			pointRight.setImageResource(R.drawable.first_launch_point_grey);
		} else {
			pointLeft.setImageResource(R.drawable.first_launch_point_grey);
			pointRight.setImageResource(R.drawable.first_launch_point_blue);
		}

	}

	protected void onResume() {
		super.onResume();
	};

	protected void onPause() {
		super.onPause();
	};

}
