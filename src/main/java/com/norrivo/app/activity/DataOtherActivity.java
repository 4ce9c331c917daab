/*
 * Shows the menses, life and diary data as three tabbed fragment pages inside the drawer screen.
 * TabPagerAdapter ties the title indicator to the ViewPager, so swiping and tab titles stay in
 * step.
 */
package com.norrivo.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.norrivo.R;
import com.norrivo.app.fragment.DataDiaryFragment;
import com.norrivo.app.fragment.DataLifeFragment;
import com.norrivo.app.fragment.DataMensesFragment;
import com.jalbenia.commons.tabindicator.TabPagerAdapter;
import com.jalbenia.commons.tabindicator.TabTitleIndicator;

import java.util.ArrayList;
import java.util.List;

public class DataOtherActivity extends AbsMenuDrawerActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuDrawer.setContentView(R.layout.activity_data_life);
		actionBar.setTitle(R.string.md_all_data);
		mdAllData.setSelected(true);
		
		TabTitleIndicator indicator = (TabTitleIndicator) findViewById(R.id.pagerindicator);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		// Titles and fragments are paired by index, so both lists must keep the same order.
		List<String> titleList = new ArrayList<String>();
		titleList.add(getString(R.string.data_other_menses));
		titleList.add(getString(R.string.data_other_life));
		titleList.add(getString(R.string.data_other_diary));
		Fragment mensesFragment = new DataMensesFragment();
		Fragment lifeFragment = new DataLifeFragment();
		Fragment diaryFragment = new DataDiaryFragment();
		List<Fragment> fragments=new ArrayList<Fragment>();
		fragments.add(mensesFragment);
		fragments.add(lifeFragment);
		fragments.add(diaryFragment);
		TabPagerAdapter adapter = new TabPagerAdapter(this,getSupportFragmentManager() , titleList ,  fragments , indicator ,viewPager  );
		viewPager.setAdapter(adapter);
	}
}
