/*
 * Full-screen popup for arranging repository tabs, with an upper grid of shown categories (state
 * "T") and a lower grid of hidden ones ("F"), both read from CategoryManage. In edit mode,
 * deleting moves a category down, and tapping a hidden category moves it up at any time. Tapping a
 * shown category outside edit mode records its id and closes the popup. Each dismissal writes both
 * lists back to CategoryManage and reports the selected id to the OnDismissWithIdListener.
 */
package com.norrivo.app.activity.person_info;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.norrivo.R;
import com.norrivo.app.adapters.OtherAdapter;
import com.norrivo.app.adapters.RepositoryCategoryAdapter;
import com.norrivo.app.views.AdAtMostGridView;
import com.norrivo.entity.RepositoryCategory;

import java.util.ArrayList;
import java.util.List;

public class RepositoryNavPopupwindow extends PopupWindow implements PopupWindow.OnDismissListener{
	private View conentView;
	private Context context;
	private Button stateChangeBtn;
	private GridView gridView;
	private AdAtMostGridView otherGridView;
	private List<RepositoryCategory> categoryArrayList = new ArrayList<>();
	private List<RepositoryCategory> curCategoryList = new ArrayList<>();
	private List<RepositoryCategory> otherCategoryList = new ArrayList<>();
	/**
	 * An id, not an index; it starts as the caller's current page and changes only when a shown
	 * item is tapped outside edit mode.
	 */
	private int curSelPositionId = -1;
	private View curSelView = null;
	/**
	 * Toggled by stateChangeBtn; while true, taps on shown items do not select.
	 */
	private boolean isTabEdit = false;

	private OnNavItemClickListener onNavItemClickListener;
	private OnDismissWithIdListener onDismissListener;
	
	/**
	 * Both grids are filled by getData from CategoryManage, not from the categories argument.
	 * Width and height come from the display, so the window covers the screen. Focusable plus
	 * outside-touchable with a background drawable set lets an outside touch close it.
	 * setOnDismissListener(this) routes every close through onDismiss.
	 */
	@SuppressWarnings("deprecation")
	public RepositoryNavPopupwindow(Activity context,List<RepositoryCategory> categories,int curSelPositionId) {
		this.context = context;
		this.categoryArrayList = categories;
		getData();
		this.curSelPositionId = curSelPositionId;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.repository_pop_window, null);
	
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(w);
		this.setHeight(h);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
		initView();
		setOnDismissListener(this);
	}
	private void initColumnData() {
		if (categoryArrayList!=null) {
			for (int i = 0; i < categoryArrayList.size(); i++) {
				if (i<=5) {
					curCategoryList.add(categoryArrayList.get(i));
				} else {
					otherCategoryList.add(categoryArrayList.get(i));
				}
			}
		}
	}

	private void getData(){
		curCategoryList = CategoryManage.getInstance().getCategoryList("T");
		otherCategoryList = CategoryManage.getInstance().getCategoryList("F");
	}

	/**
	 * Builds one list with shown categories first and hidden ones after, stamping "T" or "F" by
	 * the list each sits in, and stores it; this order is the tab order RepositoryActivity
	 * reloads.
	 */
	private void saveData(){
		List<RepositoryCategory> categoryList = new ArrayList<>();
		for (RepositoryCategory category:curCategoryList){
			category.setState("T");
			categoryList.add(category);
		}

		for (RepositoryCategory category:otherCategoryList){
			category.setState("F");
			categoryList.add(category);
		}
		 CategoryManage.getInstance().setCategoryList(categoryList);
	}

	private void initView(){
		stateChangeBtn = (Button) conentView.findViewById(R.id.state_change_btn);
		gridView = (GridView) conentView.findViewById(R.id.grid_view);
		otherGridView = (AdAtMostGridView) conentView.findViewById(R.id.other_grid_view);
		final RepositoryCategoryAdapter curAdapter = new RepositoryCategoryAdapter(context, curCategoryList,curSelPositionId);
		final OtherAdapter otherAdapter = new OtherAdapter(context, otherCategoryList);
		otherGridView.setAdapter(otherAdapter);
		gridView.setAdapter(curAdapter);

		// The first click enters edit mode and relabels the button "完成"; the next click leaves it,
		// relabels "编辑" and saves. Each click also tells the adapter whether to show its delete
		// controls.
		stateChangeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTabEdit == false) {
					isTabEdit = true;
					stateChangeBtn.setText("完成");
				} else {
					isTabEdit = false;
					stateChangeBtn.setText("编辑");

					saveData();
				}
				curAdapter.setVisible(isTabEdit);
				curAdapter.notifyDataSetChanged();
			}
		});

		// Deleting moves the category from the shown grid to the hidden grid.
		curAdapter.setOnItemDelClickListener(new RepositoryCategoryAdapter.OnItemDelClickListener() {
			public void onItemDelClick(RepositoryCategory category, int position) {
				otherAdapter.addItem(category);
				curAdapter.remove(position);
			}
		});

		conentView.findViewById(R.id.navigation_all_ibtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isTabEdit==false){
					RepositoryCategory category = (RepositoryCategory)parent.getAdapter().getItem(position);
					curSelPositionId = category.getId();
					dismiss();
				}
			}
			
		});

		// Works in and out of edit mode: the tapped hidden category moves to the end of the shown
		// grid.
		otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RepositoryCategory category = (RepositoryCategory)parent.getAdapter().getItem(position);
				curAdapter.addItem(category);
				otherAdapter.remove(position);
			}
			
		});
	}
	
	/**
	 * Toggles: shows the popup below the anchor, shifted right by half its layout width and up by
	 * its height, or dismisses it if already showing.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent,parent.getLayoutParams().width/2, -parent.getLayoutParams().height);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Runs on every close path (button, outside touch, item tap), so changes are always saved and
	 * the listener always gets an id, the original one if nothing was tapped.
	 */
	@Override
	public void onDismiss() {
		saveData();
		if (onDismissListener!=null){
			onDismissListener.dismiss(curSelPositionId);
		}
	}

	public void setOnNavItemClickListener(OnNavItemClickListener onNavItemClickListener){
		this.onNavItemClickListener=onNavItemClickListener;
	}

	public void setOnDismissWithIdListener(OnDismissWithIdListener onDismissListener){
		this.onDismissListener=onDismissListener;
	}

	public interface OnDismissWithIdListener{
		void dismiss(int positionId);
	}

	public interface OnNavItemClickListener{
		void onItemClick(int position);
	}
}
