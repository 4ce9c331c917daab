/*
 * Shows the knowledge-base categories as tabs in a ViewPager, one RepositoryFragment per category
 * whose state is "T" in CategoryManage. initView loads the stored lists and builds the pager.
 * initData then fetches the category list from the server: with nothing stored it seeds the store
 * (first six shown), and otherwise it merges saved states and rebuilds only when the set of ids
 * changed. The nav button opens RepositoryNavPopupwindow, and when that closes the tabs are
 * reloaded from CategoryManage and the pager jumps to the category it reports.
 */
package com.norrivo.app.activity.person_info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.fragment.RepositoryFragment;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.RepositoryCategory;
import com.norrivo.utils.GsonRequest;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.TabPageIndicator;
import com.garvinia.net_utils.ResponseEntityList;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业知识库
 */
public class RepositoryActivity extends CommonActivity {
	/**
	 * All known categories; whether it is empty decides, in onResponse, between first-time seeding
	 * and the update check.
	 */
	private List<RepositoryCategory> categoryArrayList = new ArrayList<>();
	/**
	 * Shown tabs in page order: page i is curCategoryList.get(i), which getFragments,
	 * getPageTitle, getCurPagePositon and the popup all rely on.
	 */
	private List<RepositoryCategory> curCategoryList = new ArrayList<>();
	private ImageButton navigationAllIBtn;
	private TabPageIndicator tabPageIndicator;
	private ViewPager viewPager;
	private NewsFragmentPagerAdapter newsFragmentAdapter;

	/**
	 * Replaces both lists with new ones from CategoryManage; callers rebuild the fragments
	 * afterwards so pages and titles match the new curCategoryList.
	 */
	private void getData(){
		categoryArrayList = CategoryManage.getInstance().getCategoryListAll();
		curCategoryList = CategoryManage.getInstance().getCategoryList("T");
	}

	/**
	 * Marks entries 0 to 5 of categoryList as shown ("T") and appends them to curCategoryList,
	 * marks the rest "F", then stores the whole list. The loop bound comes from categoryArrayList,
	 * which has the same size when called from onResponse right after addAll. With 8 categories,
	 * indices 0 to 5 become tabs and 6 and 7 stay hidden.
	 */
	private void saveDate(List<RepositoryCategory> categoryList){
		if (categoryArrayList!=null){
			int num = categoryArrayList.size();
			for (int i=0;i<num;i++){
				RepositoryCategory category = categoryList.get(i);
				if (i<=5){
					category.setState("T");
					curCategoryList.add(category);
				}else{
					category.setState("F");
				}
			}
			CategoryManage.getInstance().setCategoryList(categoryList);
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_repository);
		// Must run before getFragments so the pager starts with the stored tabs; with nothing
		// stored the pager starts empty until onResponse seeds it.
		getData();
		
		setBack();
		navigationAllIBtn = (ImageButton) findViewById(R.id.navigation_all_ibtn);
		tabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		
		newsFragmentAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), getFragments());
		viewPager.setAdapter(newsFragmentAdapter);
		tabPageIndicator.setViewPager(viewPager);
	}
	
	private ArrayList<Fragment> getFragments(){
		ArrayList<Fragment> arrayList = new ArrayList<>();

		for(RepositoryCategory category:curCategoryList){
			Fragment fragment = RepositoryFragment.newInstance(category);
			arrayList.add(fragment);
		}
		return arrayList;
	}

	@Override
	public void initData() {
		GsonRequest<ResponseEntityList<RepositoryCategory>> latestConstructionRequest =
				new GsonRequest<>(
						Method.GET,
						WebParams.REPOSITORY_CATEGORY_LIST,
						new TypeToken<ResponseEntityList<RepositoryCategory>>() {
						}.getType(), null, null,
						new Response.Listener<ResponseEntityList<RepositoryCategory>>() {

							@Override
							public void onResponse(ResponseEntityList<RepositoryCategory> response) {
								// Only status 0 is acted on; other responses and network errors
								// leave the tabs as loaded.
								if (null != response && 0 == response.getStatus()) {
									// An empty local list means nothing is stored yet, so the
									// store is seeded and the pages and indicator rebuilt;
									// otherwise the store is rewritten only when the id set
									// differs.
									if (categoryArrayList.size()==0) {
										categoryArrayList.clear();
										categoryArrayList.addAll(response.getContent());
										saveDate(response.getContent());
										initFragment();
										initTabColumn();
									} else {
										boolean isDataUpdate = isdataUpdate(response.getContent());
										if (isDataUpdate){
											updateDataBase(response.getContent());
										}
									}
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		AppContext.getInstance().addRequest(latestConstructionRequest, WebParams.REPOSITORY_CATEGORY_LIST);

	}

	@Override
	public void setListener() {
		navigationAllIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard keeps get(getCurrentItem()) in range; the popup receives the id of the
				// page now showing so it can mark it.
				if (curCategoryList!=null&&curCategoryList.size()>0){
					final RepositoryNavPopupwindow popupwindow = new RepositoryNavPopupwindow(RepositoryActivity.this, curCategoryList, curCategoryList.get(viewPager.getCurrentItem()).getId());
					popupwindow.showPopupWindow(navigationAllIBtn);
					popupwindow.setOnDismissWithIdListener(new RepositoryNavPopupwindow.OnDismissWithIdListener() {
						@Override
						public void dismiss(final int positionId) {
							setChangelView();
							// Posting defers the page change until the pager has taken in the
							// rebuilt adapter data.
							viewPager.post(new Runnable() {
								@Override
								public void run() {
									int offset =  getCurPagePositon(positionId);
									viewPager.setCurrentItem(offset);
								}
							});
						}
					});
				}
			}
		});
	}

	private void setChangelView(){
		getData();
		initFragment();
		initTabColumn();
	}

	/**
	 * Returns the index of the category with this id in curCategoryList, or 0 when none matches.
	 * With ids [3, 7, 9], id 9 gives 2 and id 5 gives 0.
	 */
	private int getCurPagePositon(int id){
		int positon = 0;
		for (RepositoryCategory category:curCategoryList){
			if (id== category.getId()){
				return positon;
			}
			positon++;
		}
		return 0;
	}

	/**
	 * True when the sizes differ or some new id is absent from the stored list. Stored [1, 2, 3]
	 * against new [1, 2, 4]: 4 is not found, so true. The same ids in another order give false.
	 */
	private boolean isdataUpdate(List<RepositoryCategory> categoryList){
		boolean isTrue = false;
		if (categoryList.size()==categoryArrayList.size()){
			boolean isHas = false;
			for (RepositoryCategory category1:categoryList){
				isHas = false;
				for (RepositoryCategory category2:categoryArrayList){
					if (category1.getId()==category2.getId()){
						isHas = true;break;
					}
				}
				if (isHas==false){
					isTrue = true;
					break;
				}
			}
		}else{
			isTrue = true;
		}

		return isTrue;
	}

	/**
	 * Copies each stored category's state onto the new category with the same id, so the user's
	 * tab choices survive; new ids keep the state they arrived with. The merged list is stored,
	 * the tabs reloaded, and the first page is selected once the pager has children.
	 */
	private void updateDataBase(List<RepositoryCategory> categoryList){
		for (RepositoryCategory category1:categoryArrayList){
			for (RepositoryCategory category2:categoryList){
				if (category1.getId()==category2.getId()){
					category2.setState(category1.getState());
					break;
				}
			}

		}
		CategoryManage.getInstance().setCategoryList(categoryList);

		setChangelView();
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				if (viewPager.getChildCount()>0){
					viewPager.setCurrentItem(0);
				}
			}
		});
	}

	private void initFragment() {
		newsFragmentAdapter.setFragments(getFragments());
	}

	private void initTabColumn() {// 将从本地读取出来的tab展示出来
		tabPageIndicator.notifyDataSetChanged();
	}

	private void initColumnData() {
		if (categoryArrayList!=null) {
			for (int i = 0; i < categoryArrayList.size(); i++) {
				if (i<=5) {
					curCategoryList.add(categoryArrayList.get(i));
				} else {
					break;
				}
			}
		}
	}
	/**
	 * Pager adapter over a list of fragments that can be swapped; titles come from the outer
	 * curCategoryList, so that list and the fragment list must match in length and order.
	 */
	public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public NewsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		/**
		 * POSITION_NONE makes the ViewPager drop and recreate every page on notifyDataSetChanged,
		 * which is needed because setFragments replaces the whole list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Removes the old fragments and executes the transaction before the swap;
		 * FragmentPagerAdapter otherwise finds an existing fragment by its position tag and
		 * reattaches the old page instead of calling getItem.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragments){
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			return obj;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return curCategoryList.get(position)
					.getTitle();
		}

	}
}
