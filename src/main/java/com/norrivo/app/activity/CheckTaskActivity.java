/*
 * Shows the check options of one task for one date as wrapping rows of checkboxes, lets the user
 * tick them, and stores the choices when the save menu item is pressed. onCreate reads the task id
 * from the "task" extra and the date from "actionDate". It then loads the options and that day's
 * saved actions, and builds the rows. Ticks change actionList in memory, and setHint re-lists the
 * comments of ticked options after each change. save writes a history row, upserts the action
 * records, can mirror them into state records, applies each ticked option's task links, and then
 * closes the screen.
 */
package com.norrivo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.CheckTask;
import com.norrivo.db.table.Integral;
import com.norrivo.db.table.Task;
import com.norrivo.db.table.TaskHistory;
import com.norrivo.db.table.TaskStateRecord;
import com.norrivo.net.entity.TaskActionList;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.ScreenUtil;
import com.norrivo.utils.TaskHelper;
import com.norrivo.utils.ToastHelper;
import com.norrivo.view.ChoicePopView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckTaskActivity extends AbsAvtivity{
	private TaskHelper taskHelper;
	/**
	 * Options of the task that are not deleted (deletestate "0"); if the query returns null, an
	 * empty list is used instead.
	 */
	private List<CheckTask> checkTasklist;
	/**
	 * Working copy of the day's actions: ticks add entries, re-activate them or mark them deleted
	 * ("1") here, and save persists it.
	 */
	private List<TaskActionList.TaskAction> actionList;
	/**
	 * Actions as loaded from task_action_record; used to set the first check states and, in save,
	 * to choose update over insert.
	 */
	private List<TaskActionList.TaskAction> orinActionList;
	
	private LinearLayout changeLineView;
	private TextView hintView;
	private Task task;
	/**
	 * Compared with date(recorddate) and date(actiontime) in queries, so it must match the text
	 * form SQLite's date() returns.
	 */
	private String actionDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_task);
		taskHelper=new TaskHelper(this);
		String taskId=getIntent().getStringExtra("task");
		DBHelper dbHelper=AppContext.getDbHelper();
		// The id must match a row in task_lib, since initViews and every later step read task
		// directly.
		this.task=dbHelper.query("task_lib",Task.class, "id=?", new String[]{taskId});
		this.actionDate=getIntent().getStringExtra("actionDate");
		actionList=new ArrayList<TaskActionList.TaskAction>();
		initViews();
		setData();
	}
	private void initViews() {
		changeLineView=(LinearLayout) findViewById(R.id.check_task_group);
		hintView=(TextView) findViewById(R.id.check_task_hint_tv);
		TextView view=(TextView) findViewById(R.id.check_task_title_tv);
		view.setText(task.getDescription());
	}
	private void setData() {
		// Options must be loaded before getOrinActions, whose setHint matches actions against
		// checkTasklist; setComponents needs both lists.
		getAllComponent1();
		getOrinActions();
		setComponents();
	}
	private void getAllComponent1() {
		DBHelper dbHelper=AppContext.getDbHelper();
		checkTasklist=dbHelper.queryAll("check_task_lib",CheckTask.class, "taskid=? and deletestate=?", new String[]{task.getId(),"0"});
		if (checkTasklist==null) {
			checkTasklist=new ArrayList<CheckTask>();
		}
	}
	private void getOrinActions() {
		DBHelper dbHelper=AppContext.getDbHelper();
		orinActionList=dbHelper.queryAll("task_action_record",TaskActionList.TaskAction.class,"taskid=? and date(recorddate)=?", new String[]{task.getId(),actionDate});
		if (orinActionList==null) {
			orinActionList=new ArrayList<TaskActionList.TaskAction>();
		}
		for (TaskActionList.TaskAction taskAction:orinActionList) {
			// Each record is cloned into actionList, so ticks work on actionList entries rather
			// than on the objects held in orinActionList.
			TaskActionList.TaskAction action=taskAction.clone();
			actionList.add(action);
		}
		setHint();
	}
	/**
	 * Measures with UNSPECIFIED specs to get the item's natural width, unbounded by any parent,
	 * since the inflated view is not attached yet.
	 */
	private int measureWidth(View view){
        int w = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
       view.measure(w, h);
       return view.getMeasuredWidth();
	}
	
	private void setComponents() {
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) changeLineView.getLayoutParams();
		// Width available to one row: screen width minus the group's side margins, e.g. 1080 - 20
		// - 20 = 1040 px.
		int groupwidth=ScreenUtil.getScreenWidth(this)-layoutParams.leftMargin-layoutParams.rightMargin;
		int widthSum=0;
		// The first row is created up front; later rows are added only when an item would
		// overflow.
		LinearLayout ll=new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		changeLineView.addView(ll);
		for (final CheckTask checkTask:checkTasklist) {
			View view=getLayoutInflater().inflate(R.layout.widget_check_task, null);
			final CheckBox checkBox=(CheckBox) view.findViewById(R.id.check_task_item_cb);
			checkBox.setText(checkTask.getOptiondescription());
			// The first state comes from the loaded records: ticked when a not-deleted action
			// refers to this option. setChecked runs before any listener is attached, so it
			// creates no actions.
			for (TaskActionList.TaskAction taskAction:orinActionList) {
				if (taskAction.getComponentid1().equals(checkTask.getId())&&taskAction.getDeletestate().equals("0")) {
					checkBox.setChecked(true);
				}
			}
			int checkWidth = measureWidth(view);
			
			// wrap to a new row when the item does not fit
			if (widthSum+checkWidth>groupwidth) {
				// E.g. with 1040 px free and items 400, 400 and 300 wide: the third gives 800 +
				// 300 = 1100 > 1040, so it starts a new row and widthSum restarts at 0, ending at
				// 300.
				widthSum=0;
				ll=new LinearLayout(this);
				ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.HORIZONTAL);
				changeLineView.addView(ll);
			}
			ll.addView(view);
			widthSum+=checkWidth;
			//1:多选方式显示  其他：选广泛
			if (checkTask.getChildtasktype().equals("1")) {
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (checkTask.getChildtasktype().equals("1")) {
							TaskActionList.TaskAction taskAction=null;
							// Finds this option's action, whether loaded or added earlier in this
							// session; the first match wins.
							for (TaskActionList.TaskAction action:actionList) {
								if (action.getComponentid1().equals(checkTask.getId())) {
									taskAction=action;
									break;
								}
							}
							if (isChecked) {
								if (taskAction!=null) {
									taskAction.setDeletestate("0");
									// Re-ticking moves the entry to the end of the list, so
									// setHint, which reads from the end, shows its comment first.
									actionList.remove(taskAction);
									actionList.add(taskAction);
								}else {
									// New action for a first tick; componentid2 and slipvalue are
									// "0" and recorddate is the screen's date.
									taskAction=new TaskActionList.TaskAction();
									taskAction.setUserid(SPHelper.getPrimaryId(CheckTaskActivity.this));
									taskAction.setDeletestate("0");
									taskAction.setTaskid(checkTask.getTaskid());
									taskAction.setComponentid1(checkTask.getId());
									taskAction.setComponentid2("0");
									taskAction.setRecorddate(actionDate);
									taskAction.setSlipvalue("0");
									taskAction.setTemplatetype(task.getTemplatetype());
									actionList.add(taskAction);
								}
							}else {
								if (taskAction!=null) {
									// Unticking only marks the entry deleted, so save can update a
									// loaded record's deletestate; an entry never saved before is
									// then skipped by save.
									taskAction.setDeletestate("1");
								}
							}
							setHint();
						}
					}
				});
			}else {
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Other option types are edited in ChoicePopView, which gets actionList
						// and the checkbox; the hint is rebuilt when it confirms.
						ChoicePopView choicePopView=new ChoicePopView(CheckTaskActivity.this, checkBox, checkTask, actionList,task,actionDate);
						choicePopView.setOnConfirmListener(new ChoicePopView.OnConfirmListener() {
							@Override
							public void onConfirm() {
								setHint();
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Rebuilds the hint from the comments of options that have active actions. It walks actionList
	 * from last to first, so the newest entries come first, and keeps each comment text once, even
	 * when two options share it.
	 */
	private void setHint() {
		ArrayList<String> strs=new ArrayList<String>();
		for (int i = 0; i < actionList.size(); i++) {
			TaskActionList.TaskAction action=actionList.get(actionList.size()-1-i);
			if (action.getDeletestate().equals("0")) {
				for (CheckTask checkTask:checkTasklist) {
					if (action.getComponentid1().equals(checkTask.getId())) {
						boolean exsit=false;
						for (String str:strs) {
							if (str.equals(checkTask.getComments())) {
								exsit=true;
								break;
							}
						}
						if (!exsit) {
							strs.add(checkTask.getComments());
						}
						// Stops at the first option whose id matches the action.
						break;
					}
				}
			}
			
		}
		StringBuilder sb=new StringBuilder();
		for (String str:strs) {
			// Each comment is followed by a blank line.
			sb.append(str).append("\n\n");
		}
		hintView.setText(sb.toString());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_save, menu);
		menu.findItem(R.id.menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			save();
			break;
		default:
			break;
		}
		// Every item, save included, still falls through to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Persists this session for the task and date, then closes the screen.
	 */
	private void save() {
		DBHelper dbHelper=AppContext.getDbHelper();
		TaskHistory history=dbHelper.query("task_history_record", TaskHistory.class, "taskid=? and date(actiontime)=?", new String[]{task.getId(),actionDate});
		String time=DateUtil.formatFullDate(new Date());
		// First save for this task and date: creates the history row and awards the task's
		// integral points, parsed as an int. Later saves only change updatetime, so the points are
		// awarded once per task per date.
		if (history==null) {
			history=new TaskHistory();
			history.setTaskid(task.getId());
			history.setUserid(SPHelper.getPrimaryId(this));
			history.setActiontime(actionDate);
			history.setCreatetime(time);
			history.setUpdatetime(time);
			dbHelper.insert("task_history_record", history);
			addInteral(Integer.parseInt(task.getIntegral()));
		}else {
			history.setUpdatetime(time);
			dbHelper.update("task_history_record", history, "taskid=? and date(actiontime)=?", new String[]{task.getId(),actionDate});
		}
		List<TaskActionList.TaskAction> taskActions=new ArrayList<TaskActionList.TaskAction>();
		// An action that matches a loaded record by componentid1 and componentid2 is updated in
		// place, including a change of deletestate; an unmatched one is inserted only if it is
		// still active.
		for (TaskActionList.TaskAction taskAction:actionList) {
			boolean exsit=false;
			for (TaskActionList.TaskAction orinAction:orinActionList) {
				if (taskAction.getComponentid1().equals(orinAction.getComponentid1())&&
						taskAction.getComponentid2().equals(orinAction.getComponentid2())) {
					exsit=true;
					break;
				}
			}
			if (exsit) {
				taskAction.setUpdatetime(time);
				dbHelper.update("task_action_record", taskAction,"taskid=? and componentid1=? and componentid2=? and date(recorddate)=?",
						new String[]{taskAction.getTaskid(),taskAction.getComponentid1(),taskAction.getComponentid2(),actionDate});
				// For valuetype "1" tasks, each action is also mirrored into task_state_record.
				if (task.getValuetype().equals("1")) {
					setTaskSate(taskAction);
				}
			}else {
				if (taskAction.getDeletestate().equals("0")) {
					taskAction.setCreatetime(time);
					taskAction.setUpdatetime(time);
					taskActions.add(taskAction);
				}
				if (task.getValuetype().equals("1")) {
					setTaskSate(taskAction);
				}
			}
		}
		// New actions are inserted together after the loop.
		dbHelper.insertCollection("task_action_record", taskActions);
		
		// Re-reads the stored actions so the task links come from what was saved: for each active
		// action, its option's cleartask goes to clearNextTask and its nexttask to addNextTask.
		List<TaskActionList.TaskAction> list=dbHelper.queryAll("task_action_record", TaskActionList.TaskAction.class, "taskid=? and date(recorddate)=?", new String[]{task.getId(),actionDate});
		if (list!=null) {
			for (TaskActionList.TaskAction taskAction:list) {
				if (taskAction.getDeletestate().equals("0")) {
					CheckTask checkTask=dbHelper.query("check_task_lib",CheckTask.class, "taskid=? and id=?",new String[]{taskAction.getTaskid(),taskAction.getComponentid1()});
					if (checkTask!=null) {
						taskHelper.clearNextTask(checkTask.getCleartask());
						taskHelper.addNextTask(checkTask.getNexttask());
					}
				}
			}
		}
		
		finish();
	}
	
	/**
	 * Adds value to both totalintegral and updatedintegral of the row read with no filter, writes
	 * that row back with no filter, and shows the points in a toast.
	 */
	private void addInteral(int value) {
		DBHelper dbHelper=AppContext.getDbHelper();
		Integral integral=dbHelper.query("integral", Integral.class, null, null);
		integral.setTotalintegral(integral.getTotalintegral()+value);
		integral.setUpdatedintegral(integral.getUpdatedintegral()+value);
		dbHelper.update("integral", integral, null, null);
		ToastHelper.showIntegal(this, value);
	}
	/**
	 * Upserts the state row keyed by task id, componentid1 and componentid2; an existing row only
	 * gets a new updatetime and the action's deletestate.
	 */
	private void setTaskSate(TaskActionList.TaskAction taskAction) {
		String taskId=taskAction.getTaskid();
		String componentid1=taskAction.getComponentid1();
		String componentid2=taskAction.getComponentid2();
		String time=DateUtil.formatFullDate(new Date());
		DBHelper dbHelper=AppContext.getDbHelper();
		TaskStateRecord taskStateRecord=dbHelper.query("task_state_record", TaskStateRecord.class, "taskid=? and componentid1=? and componentid2=?", new String[]{taskId,componentid1,componentid2});
		if (taskStateRecord==null) {
			taskStateRecord=new TaskStateRecord();
			taskStateRecord.setComponentid1(componentid1);
			taskStateRecord.setComponentid2(componentid2);
			taskStateRecord.setCreatetime(time);
			taskStateRecord.setDeletestate(taskAction.getDeletestate());
			taskStateRecord.setSlipvalue(taskAction.getSlipvalue());
			taskStateRecord.setTaskid(taskAction.getTaskid());
			taskStateRecord.setTemplatetype(taskAction.getTemplatetype());
			taskStateRecord.setUserid(taskAction.getUserid());
			taskStateRecord.setUpdatetime(time);
			dbHelper.insert("task_state_record", taskStateRecord);
		}else {
			taskStateRecord.setUpdatetime(time);
			taskStateRecord.setDeletestate(taskAction.getDeletestate());
			dbHelper.update("task_state_record", taskStateRecord, "taskid=? and componentid1=? and componentid2=?", new String[]{taskId,componentid1,componentid2});
		}
	}
}
