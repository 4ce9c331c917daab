/*
 * Records ovulation test papers for one day and shows them. The date comes from the host
 * activity's intent, and existing rows are read from "ovulation_record" newest first. An add
 * dialog builds one pending TestPaperRecord from any of these: a qualitative radio choice, one of
 * five quantity boxes, a camera photo and a chosen time. Each choice refreshes the advice text
 * from MenstrualCalculator. Saving inserts the record, puts it at the head of the list, clears the
 * dialog and advances recordOrder. onCreate must set date and inMense before onActivityCreated
 * reads them, and dialog widgets exist only once showPaperDialog has built the dialog.
 */
package com.norrivo.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.TestPaperCameraActivity;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.MensesRecord;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.OvulationHelper;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.TestPaperUtil;
import com.norrivo.utils.ToastHelper;
import com.norrivo.utils.UmengUtils;
import com.norrivo.widget.adapters.DailyRecordPaperAdapter;
import com.zenvidex.zygote.MenstrualCalculator;
import com.zenvidex.zygote.RecordModel;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DailyRecordPaperFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	/** 每日试纸记录上限 **/
	private static final int DAILY_LIMIT = 6;
	
	/** 试纸操作类型单选按钮 **/
	RadioGroup testpaperRg;
	/** 图片试纸对应的radiogroup **/
	RadioGroup qualitativeGroup;
	/** 数值试纸对应的选项 **/
	CheckBox quantityBox1, quantityBox2, quantityBox3, quantityBox4, quantityBox5;
	/** 数值试纸的布局 **/
	View quantityLayout;
	/** 试纸测试添加box **/
	CheckBox testPaperCheckBox;
	/** 试纸记录布局 **/
	View testPaperLayout;
	/** 试纸添加布局 **/
	View testPaperAddLayout;
	/** 试纸记录list **/
	ListView testPaperList;
	/** 排卵试纸中，试纸图片用提示 **/
	View testPaperCameraHint;
	/** 试纸记录照片 **/
	ImageView testPaperImage;
	/** 试纸建议 **/
	TextView testPaperAdviseTv;
	/** 试纸添加时间 **/
	TextView testPaperTime;
	
	/** 试纸添加对话框 **/
	Dialog paperDialog;
	/** 时间对话框 **/
	Dialog timeDialog;
	/** 时间选择器 **/
	TimePicker timePicker;
	
	/** 记录日期 **/
	String date;
	/** 某日的试纸记录用 **/
	List<TestPaperRecord> dataList;
	/** 当前的试纸记录 **/
	TestPaperRecord testPaperRecord;
	/** 试纸adapter **/
	DailyRecordPaperAdapter paperAdapter;
	/** 照片路径 **/
	String imagePath;
	/** 经期计算工具类 **/
	MenstrualCalculator mc;
	/** 排卵管家 **/
	OvulationHelper ovulationHelper;
	/** 是否经期内 **/
	boolean inMense;
	/** 排序参考，0开始，依次递增 **/
	int recordOrder = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fallback formats today with DateUtil.formatDate, and this value is matched against
		// the recordtime and recorddate columns in the queries below, so both must use that
		// format.
		date = getActivity().getIntent().getStringExtra("date");
		if(StringUtil.isEmpty(date))
			date = DateUtil.formatDate(new Date());
		ovulationHelper = new OvulationHelper(getActivity());
		mc = MenstrualCalculator.getInstance();
		// Set only when a menses_record row has recordtime equal to this date and status "1";
		// nothing here ever resets it to false.
		if(getMensesrecord() != null)
			inMense = true;
	}
	
	private MensesRecord getMensesrecord(){
		DBHelper dbHelper = AppContext.getDbHelper();
		// Judged by the null check in onCreate, this returns one matching row or null when the day
		// is not marked.
		return dbHelper.query("menses_record", MensesRecord.class, "recordtime=? and status=?",
               new String[]{ date, "1"});
				
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating with a null root means the container's layout params are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.fragment_daily_record_paper, null);
		testPaperCheckBox = (CheckBox)view.findViewById(R.id.daily_record_paper_checkbox);
		testPaperLayout = view.findViewById(R.id.daily_record_paper_layout);
		testPaperAddLayout = view.findViewById(R.id.daily_record_paper_record_layout);
		View testPaperAdd = view.findViewById(R.id.daily_record_paper_add);
		testPaperList = (ListView)view.findViewById(R.id.daily_record_paper_list);
		
		// Both views route to onClick, whose switch dispatches by view id.
		testPaperAdd.setOnClickListener(this);
		testPaperCheckBox.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DBHelper dbHelper = AppContext.getDbHelper();
		// 排了以后不让添加试纸
		if(ovulationHelper.isOvulated()) {
			testPaperAddLayout.setVisibility(View.GONE);
		}else if(inMense){
			// 处于经期内
			testPaperAddLayout.setVisibility(View.GONE);
		} else {
			String lastMensestime = AppContext.getDbUser().getLastmensestime();
			String lastBultraOvalutedTime = SPHelper.getSP(getActivity()).getString("bultra_ovulated_date", "");
			// This is a string comparison, so it orders correctly only when both values share one
			// fixed-width format; equal strings count as ovulated.
			boolean isBultraOvulated = StringUtil.isNotEmpty(lastBultraOvalutedTime)
					&& lastBultraOvalutedTime.compareTo(lastMensestime) >= 0;
			if(isBultraOvulated) {
				testPaperAddLayout.setVisibility(View.GONE);
			}
		}
		
		
		// Sorting by recordorder descending puts the newest entry first, which matches addAtHead
		// in addTestPaper. recordOrder then starts at the row count, so with 3 rows the next
		// record gets order 3.
		dataList = dbHelper.queryAll("ovulation_record", TestPaperRecord.class, "recorddate=?", 
				new String[]{date}, "recordorder desc");
		if(CollectionUtil.isNotEmpty(dataList)){
			testPaperCheckBox.setChecked(true);
			testPaperLayout.setVisibility(View.VISIBLE);
			paperAdapter = new DailyRecordPaperAdapter(getActivity(), dataList);
			testPaperList.setAdapter(paperAdapter);
			recordOrder = dataList.size();
		}else{
			testPaperCheckBox.setChecked(false);
			testPaperLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示试纸添加对话框
	 */
	private void showPaperDialog(){
		// The dialog and its widgets are built once and reused. The time label is set to now only
		// here, so a later opening keeps the last time shown.
		if (paperDialog == null) {

			paperDialog = new Dialog(getActivity());
			View view = View.inflate(getActivity(),
					R.layout.pop_add_test_paper, null);

			paperDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			paperDialog.getWindow().setGravity(Gravity.BOTTOM);
			paperDialog.setContentView(view);
			
			testpaperRg = (RadioGroup)view.findViewById(R.id.daily_record_paper_type);
			testpaperRg.setOnCheckedChangeListener(this);
			quantityLayout = view.findViewById(R.id.daily_record_paper_quantify_layout);
			qualitativeGroup = (RadioGroup)view.findViewById(R.id.daily_record_paper_qualitative_rg);
			qualitativeGroup.setOnCheckedChangeListener(this);
			testPaperCameraHint = view.findViewById(R.id.daily_record_paper_camera_hint);
			
			testPaperImage = (ImageView)view.findViewById(R.id.daily_record_paper_image);
			testPaperAdviseTv = (TextView)view.findViewById(R.id.daily_record_paper_advise);
			testPaperTime = (TextView)view.findViewById(R.id.daily_record_paper_time);
			testPaperTime.setText(DateUtil.formatTime(new Date()));
			testPaperTime.setOnClickListener(this);
			
			View testPaperCamera = view.findViewById(R.id.daily_record_paper_camera);
			testPaperCamera.setOnClickListener(this);
			
			quantityBox1 = (CheckBox)view.findViewById(R.id.daily_record_paper_quantify_r1);
			quantityBox1.setOnClickListener(this);
			quantityBox2 = (CheckBox)view.findViewById(R.id.daily_record_paper_quantify_r2);
			quantityBox2.setOnClickListener(this);
			quantityBox3 = (CheckBox)view.findViewById(R.id.daily_record_paper_quantify_r3);
			quantityBox3.setOnClickListener(this);
			quantityBox4 = (CheckBox)view.findViewById(R.id.daily_record_paper_quantify_r4);
			quantityBox4.setOnClickListener(this);
			quantityBox5 = (CheckBox)view.findViewById(R.id.daily_record_paper_quantify_r5);
			quantityBox5.setOnClickListener(this);
			View testPaperSave = view.findViewById(R.id.daily_record_paper_save);
			testPaperSave.setOnClickListener(this);
			} 
			paperDialog.show();
			// Window attributes are copied and reapplied after each show so the bottom dialog
			// spans the full screen width.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(paperDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			paperDialog.getWindow().setAttributes(lp);
	}
	
	private void showTimeDialog(){
		// Built lazily like the paper dialog, and its confirm and cancel buttons share onClick.
		// The picker is reset to the current time on every opening, not to the time shown in the
		// label.
		if (timeDialog == null) {
			// 修改时间框
			View contentView = View.inflate(getActivity(), R.layout.dialog_time,
					null);
			this.timeDialog = new Dialog(getActivity());
			timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = this.timeDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			timeDialog.setContentView(contentView);
			this.timePicker = (TimePicker) contentView.findViewById(R.id.pop_date_picker);
			timePicker.setIs24HourView(true);
			View confirmBtn = contentView.findViewById(R.id.pop_date_confirm);
			View cancelBtn = contentView.findViewById(R.id.pop_date_cancel);
			confirmBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
		}
		
		Calendar calendar = Calendar.getInstance();
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timeDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_date_confirm:
			timeDialog.dismiss();
			// Pads hour and minute to two digits, so 7 and 5 become "07:05"; addTestPaper later
			// appends ":00" to make "07:05:00".
			StringBuilder builder = new StringBuilder();
			int hour = timePicker.getCurrentHour();
			if(hour < 10){
				builder.append(0);
			}
			builder.append(hour).append(":");
			int min = timePicker.getCurrentMinute();
			if(min < 10){
				builder.append(0);
			}
			builder.append(min);
			testPaperTime.setText(builder.toString());
			break;
		case R.id.pop_date_cancel:
			timeDialog.dismiss();
			break;
		case R.id.daily_record_paper_checkbox:
			// When the add area is hidden and the day has no records, the checkbox is forced back
			// off. The toast shows the menses text only if inMense is set; hiding for any other
			// reason shows the ovulated text.
			if(testPaperAddLayout.getVisibility() == View.GONE
					&& CollectionUtil.isEmpty(dataList)){
				testPaperCheckBox.setChecked(false);
				ToastHelper.show(getActivity(), inMense?R.string.daily_record_test_paper_in_menses
						:R.string.daily_record_test_paper_ovulated);
				break;
			}
				
			if(testPaperCheckBox.isChecked())
				testPaperLayout.setVisibility(View.VISIBLE);
			else
				testPaperLayout.setVisibility(View.GONE);
			break;
		case R.id.daily_record_paper_add:
			UmengUtils.onEvent(getActivity(), "AddLH");
			// The limit is checked before the dialog opens, so nothing is created once six orders
			// are used.
			if(recordOrder >= DAILY_LIMIT)
				ToastHelper.show(getActivity(), R.string.daily_record_test_paper_max_record);
			else
				showPaperDialog();
			break;
		case R.id.daily_record_paper_time:
			showTimeDialog();
			break;
		case R.id.daily_record_paper_quantify_r1:
		case R.id.daily_record_paper_quantify_r2:
		case R.id.daily_record_paper_quantify_r3:
		case R.id.daily_record_paper_quantify_r4:
		case R.id.daily_record_paper_quantify_r5:
			CheckBox box = (CheckBox)v;
			// The five boxes act as one single choice: checking one unchecks the other four. Its
			// index from TestPaperUtil.getQuantifyIndex is then stored in recordvaluetwo.
			// Unchecking a box only hides the advice and leaves the stored value on the pending
			// record.
			if(box.isChecked()){
				if(v.getId() != R.id.daily_record_paper_quantify_r1)
					quantityBox1.setChecked(false);
				if(v.getId() != R.id.daily_record_paper_quantify_r2)
					quantityBox2.setChecked(false);
				if(v.getId() != R.id.daily_record_paper_quantify_r3)
					quantityBox3.setChecked(false);
				if(v.getId() != R.id.daily_record_paper_quantify_r4)
					quantityBox4.setChecked(false);
				if(v.getId() != R.id.daily_record_paper_quantify_r5)
					quantityBox5.setChecked(false);
				createRecord();
				testPaperRecord.setRecordvaluetwo(TestPaperUtil.getQuantifyIndex(v.getId()));
				setAdvise();
			}else{
				testPaperAdviseTv.setVisibility(View.GONE);
			}
			break;
		case R.id.daily_record_paper_camera:
			UmengUtils.onEvent(getActivity(), "LHCamera");
			Intent intent = new Intent(getActivity(), TestPaperCameraActivity.class);
			// Request code 1 is passed, but onActivityResult checks only resultCode.
			startActivityForResult(intent, 1);
			break;
		case R.id.daily_record_paper_save:
			UmengUtils.onEvent(getActivity(), "SaveLH");
			// Saving needs a pending record, which any selection or photo creates, or an image
			// path; otherwise a toast asks for a value.
			if(testPaperRecord == null && StringUtil.isEmpty(imagePath))
				ToastHelper.show(getActivity(), R.string.daily_record_test_paper_no_value);
			else{
				addTestPaper();
				paperDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(data != null){
				// The path arrives in the "picPath" extra. If decoding yields no bitmap, nothing
				// changes. Calling createRecord here lets a photo-only entry be saved with
				// recordvaluetwo still -1.
				String temp = data.getExtras().getString("picPath");
				Bitmap bitmap = BitmapFactory.decodeFile(temp);
				if(bitmap != null){
					createRecord();
					testPaperImage.setVisibility(View.VISIBLE);
					testPaperImage.setImageBitmap(bitmap);
					imagePath = temp;
					testPaperCameraHint.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	
	public void addTestPaper(){
		// createRecord does nothing when a record is already pending. The time is taken from the
		// label with ":00" seconds appended.
		createRecord();
		testPaperRecord.setPhoto(imagePath);
		testPaperRecord.setRecordtime(testPaperTime.getText().toString() + ":00");
		AppContext.getDbHelper().insert("ovulation_record", testPaperRecord);
		// 已排卵时更新生理周期
		if(ovulationHelper.isOvulated()){
			ovulationHelper.updatePhysicalPeriod(ovulationHelper.getThisPlDate());
		}
		
		// The first record of the day creates the list and adapter. Later records go in through
		// addAtHead, which keeps the newest-first order of the initial query.
		if(CollectionUtil.isEmpty(dataList)){
			dataList = new ArrayList<TestPaperRecord>();
			dataList.add(testPaperRecord);
			paperAdapter = new DailyRecordPaperAdapter(getActivity(), dataList);
			testPaperList.setAdapter(paperAdapter);
		}else
			paperAdapter.addAtHead(testPaperRecord);
		
		// Resets the reused dialog for the next entry. The time label is left as it was.
		clearCheck();
		testPaperImage.setVisibility(View.INVISIBLE);
		testPaperCameraHint.setVisibility(View.VISIBLE);
		testPaperAdviseTv.setVisibility(View.GONE);
		imagePath = null;
		testPaperRecord = null;

		// Once ovulation is reported, the add area is hidden so no further papers can be added.
		if(ovulationHelper.isOvulated())
			testPaperAddLayout.setVisibility(View.GONE);
		// Incremented only after the record has taken the old value, so orders run 0, 1, 2 and so
		// on.
		recordOrder++;
	}
	
	private void clearCheck(){
		// check(NO_ID) passes -1 to onCheckedChanged, which hides the advice text.
		qualitativeGroup.check(View.NO_ID);
		quantityBox1.setChecked(false);
		quantityBox2.setChecked(false);
		quantityBox3.setChecked(false);
		quantityBox4.setChecked(false);
		quantityBox5.setChecked(false);
	}
	
	private void createRecord(){
		// Created lazily and shared by every selection until save or a type switch sets it back to
		// null. The order is captured at creation, and recordvaluetwo starts at -1 until a
		// quantity box sets it.
		if(testPaperRecord == null){
			String time = DateUtil.formatFullDate(new Date());
			testPaperRecord = new TestPaperRecord();
			testPaperRecord.setCreatetime(time);
			testPaperRecord.setUpdatetime(time);
			testPaperRecord.setRecordorder(recordOrder);
			testPaperRecord.setRecorddate(date);
			testPaperRecord.setUserid(SPHelper.getPrimaryId(getActivity()));
			testPaperRecord.setRecordvaluetwo(-1);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A negative id arrives when the group is cleared, so only the advice is hidden and no
		// record is created.
		if(group.getId() == R.id.daily_record_paper_qualitative_rg){
			// 图片
			if(checkedId < 0)
				testPaperAdviseTv.setVisibility(View.GONE);
			else{
				createRecord();
				testPaperRecord.setRecordvalue(TestPaperUtil.getRecordResult(checkedId));
				setAdvise();
			}
		}else if(group.getId() == R.id.daily_record_paper_type){
			// Switching type discards the pending record and all selections, so qualitative and
			// quantity values never carry over. imagePath and the shown photo are kept, so a later
			// save builds a new record around them.
			clearCheck();
			testPaperRecord = null;
			testPaperAdviseTv.setVisibility(View.GONE);
			if(checkedId == R.id.daily_record_paper_type_qualitative){
				// 图片
				quantityLayout.setVisibility(View.INVISIBLE);
				qualitativeGroup.setVisibility(View.VISIBLE);
			}else{
				// 数值
				qualitativeGroup.setVisibility(View.INVISIBLE);
				quantityLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setAdvise(){
		// Loads test results from the last menses time up to this date. Only when the helper
		// returns null does the list fall back to the current model alone; a non-null list is
		// passed as returned.
		List<RecordModel> modelList = ovulationHelper.getPlTestResults(AppContext.getDbUser().getLastmensestime(), date);
		RecordModel rm = ovulationHelper.transRecordToModel(testPaperRecord);
		if(modelList  == null) {
			modelList = new ArrayList<RecordModel>();
			modelList.add(rm);
		}
		MenstrualCalculator.FigureResult result = mc.calculate(rm, modelList);
		// An empty result leaves the advice view in whatever visibility it already had.
		if(StringUtil.isNotEmpty(result.getResult())) {
			testPaperAdviseTv.setVisibility(View.VISIBLE);
			testPaperAdviseTv.setText(result.getResult());
		}
	}


}
