/*
 * Shows a guide view full screen; when the user clicks its last page, the activity returns result
 * code 1 to its caller and closes.
 */
package com.norrivo.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norrivo.app.views.FirstGuideView;

public class SplashActivity extends Activity {
	private FirstGuideView mFirstGuideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirstGuideView = new FirstGuideView(this);
		setContentView(mFirstGuideView);
		mFirstGuideView.setOnLastPagerClickListener(new FirstGuideView.OnLastPagerClickListener() {
			@Override
			public void onClick() {
				setResult(1);
				finish();
			}
		});
	}

}
