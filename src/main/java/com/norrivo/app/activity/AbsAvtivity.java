/*
 * Keeps the Sherlock support action bar in actionBar during onCreate; subclasses can read it once
 * their own onCreate has called super.
 */
package com.norrivo.app.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the older version's screens: a Sherlock activity whose subclasses use its action bar.
 */
public class AbsAvtivity extends SherlockFragmentActivity {

	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
	}
}
