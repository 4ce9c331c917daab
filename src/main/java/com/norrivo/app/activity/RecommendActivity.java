/*
 * Builds a plain-text ACTION_SEND intent, wraps it in a chooser so the user picks the target each
 * time, and finishes at once, leaving only the chooser.
 */
package com.norrivo.app.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 推荐给朋友 (the task that TaskHelper opens): hands the app's recommendation to the system's share
 * chooser and closes.
 */
public class RecommendActivity extends AbsAvtivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, "我在用爱丁备孕，推荐给你！");
		startActivity(Intent.createChooser(share, "推荐给朋友"));
		finish();
	}
}
