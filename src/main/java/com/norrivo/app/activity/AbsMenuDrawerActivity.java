/*
 * onCreate sets the drawer layout as the content view, wraps its md_content container in a
 * MenuDrawer and wires the three menu items to their screens, so subclasses must call
 * super.onCreate before using menuDrawer or the md views. A tap starts the chosen screen without
 * finishing this one, so back returns here.
 */
package com.norrivo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norrivo.R;
import com.norrivo.app.activity.assist.DataHormoneActivity;

/**
 * Base of the older version's data screens: a side menu of the data sections beside the
 * screen's own content. A subclass puts its layout in with menuDrawer.setContentView and marks
 * its own section selected (mdBichaoData, mdAllData, mdHormoneData). A tapped section opens its
 * screen.
 */
public class AbsMenuDrawerActivity extends AbsAvtivity {

	protected MenuDrawer menuDrawer;
	protected View mdBichaoData, mdAllData, mdHormoneData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which look in this layout.
		setContentView(R.layout.activity_menu_drawer);
		menuDrawer = new MenuDrawer((ViewGroup) findViewById(R.id.md_content));
		mdBichaoData = findViewById(R.id.md_bichao_data);
		mdAllData = findViewById(R.id.md_all_data);
		mdHormoneData = findViewById(R.id.md_hormone_data);
		opens(mdBichaoData, DataBUltraActivity.class);
		opens(mdHormoneData, DataHormoneActivity.class);
		opens(mdAllData, DataOtherActivity.class);
	}

	/** A tap on the menu item opens its data screen. */
	private void opens(View item, final Class<?> screen) {
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AbsMenuDrawerActivity.this, screen));
			}
		});
	}

	/** The content part beside the menu. */
	protected class MenuDrawer {
		private final ViewGroup content;

		MenuDrawer(ViewGroup content) {
			this.content = content;
		}

		public void setContentView(int layoutResId) {
			// Old children are removed first, so a second call replaces the content instead of
			// stacking layouts.
			content.removeAllViews();
			getLayoutInflater().inflate(layoutResId, content, true);
		}
	}
}
