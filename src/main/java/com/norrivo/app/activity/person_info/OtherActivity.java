/*
 * Shows two rows that open AboutUsActivity and ServiceProtocolActivity; taps on any other view are
 * ignored.
 */
package com.norrivo.app.activity.person_info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;

/**
 * 其他: about us and the service agreement.
 */
public class OtherActivity extends GeneralActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);
		setBack();
		setTitle("其他");
		// Both rows share this activity as their click listener, and onClick tells them apart by
		// view id.
		findViewById(R.id.ll_other_about_us).setOnClickListener(this);
		findViewById(R.id.ll_other_service_protocol).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_other_about_us:
				startActivity(new Intent(this, AboutUsActivity.class));
				break;
			case R.id.ll_other_service_protocol:
				startActivity(new Intent(this, ServiceProtocolActivity.class));
				break;

			default:
				break;
		}
	}
}
