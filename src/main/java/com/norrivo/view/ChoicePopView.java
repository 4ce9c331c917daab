/*
 * Full-screen popup that lets the user pick options of one check task, loaded as child tasks from
 * the local database, and edits a working list of that day's actions. The constructor clones each
 * passed action, builds wrapped rows of option boxes and shows itself at once over the parent
 * view, which must be a CheckBox because onClick casts it. Type "3" check tasks allow several
 * options; other types act as a single choice. Cancel flips the parent box's state. Confirm copies
 * the working list into the caller's list, sets the parent box from whether any option is active,
 * and for certain ids opens a dialog whose confirm writes history, actions and follow-up task
 * state to the database.
 */
package com.norrivo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.assist.PregnancyEventDirActivity;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.CheckTask;
import com.norrivo.db.table.ChildTask;
import com.norrivo.db.table.Integral;
import com.norrivo.db.table.Task;
import com.norrivo.db.table.TaskHistory;
import com.norrivo.db.table.TaskStateRecord;
import com.norrivo.net.entity.TaskActionList;
import com.norrivo.net.entity.TaskActionList.TaskAction;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.ScreenUtil;
import com.norrivo.utils.TaskHelper;
import com.norrivo.utils.dialog.IDialog;
import com.norrivo.utils.dialog.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ChoicePopView extends PopupWindow implements View.OnClickListener {
	private TextView commentTv;
	private List<CheckBox> checkBoxsList;
	/**
	 * The caller's list, refilled in place only on confirm, so cancel leaves it untouched.
	 */
	private List<TaskActionList.TaskAction> orinActionList;
	/**
	 * Working actions edited by the boxes; deletestate "0" marks an active option, "1" a cleared
	 * one.
	 */
	private List<TaskActionList.TaskAction> actionList;
	private List<ChildTask> childTaskList;
	private CheckTask checkTask;
	private String actionDate;
	private Task task;
	/**
	 * Anchor for showing the popup, and also the CheckBox whose state onClick sets.
	 */
	private View parent;
	private LayoutInflater inflater;
	private Context context;
	private OnConfirmListener listener;

	/**
	 * Sets none of the fields; only the other constructor prepares the popup.
	 */
	public ChoicePopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public 	ChoicePopView(Context context,View parent,CheckTask checkTask,
			List<TaskActionList.TaskAction> _actionList,Task task,String actionDate) {
		super(context,null);
		this.context = context;
		this.parent = parent;
		this.checkTask = checkTask;
		this.task = task;
		this.actionDate = actionDate;
		orinActionList = _actionList;
		actionList = new  ArrayList<TaskActionList.TaskAction>();
		// Edits go to this separate list of clone() results, so the caller's list changes only on
		// confirm.
		for (TaskAction taskAction : orinActionList) {
			TaskAction clone =taskAction.clone();
			actionList.add(clone); 
		}
		checkBoxsList = new ArrayList<CheckBox>();
		inflater = LayoutInflater.from(context);
		init();
	}
	
	private void init() {
		View v = inflater.inflate(R.layout.pop_choice, null);
		TextView titleTV = (TextView) v
				.findViewById(R.id.choice_pop_title_tv);
		commentTv = (TextView) v.findViewById(R.id.choice_pop_comment_tv);
		LinearLayout changeLineView = (LinearLayout) v
				.findViewById(R.id.choice_pop_option_layout);
		View confirm = v.findViewById(R.id.choice_pop_confirm_btn);
		View cancel = v.findViewById(R.id.choice_pop_cancel_btn);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);

		titleTV.setText(checkTask.getChildtasktitle());
		commentTv.setText(checkTask.getChildtaskdesc());
		
		DBHelper dbHelper = AppContext.getDbHelper();
		// Only options of this check task whose deletestate is "0" are loaded.
		childTaskList = dbHelper.queryAll("child_task_lib", ChildTask.class, "parentid=? and deletestate=?",
				new String[]{checkTask.getId(),"0"});
		
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.color.transparent));
		// Shown before the options are built; the rows are then added to the visible layout.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		if (childTaskList != null) {
			// Rows get six sevenths of the screen width minus the container's side padding; a 1080
			// px screen with 20 px padding on each side gives 1080*6/7 - 40 = 925 - 40 = 885 px.
			int groupWidth = ScreenUtil.getScreenWidth((Activity) context)
					* 6 / 7 - changeLineView.getPaddingLeft()
					- changeLineView.getPaddingRight();
			int widthSum = 0;
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			changeLineView.addView(ll);
			for (final ChildTask childTask : childTaskList) {
				View viewChilld = inflater.inflate(R.layout.widget_check_task,
						null);
				final CheckBox checkBox = (CheckBox) viewChilld
						.findViewById(R.id.check_task_item_cb);
				checkBox.setText(childTask.getChlidoption());
				checkBox.setTag(childTask.getId());

				// A box starts checked only if a working action for this option has deletestate
				// "0"; if several actions match, the last one decides.
				for (TaskAction action : actionList) {
					if(action.getComponentid2().equals(childTask.getId())) {
						if(action.getDeletestate().equals("0")) {
							checkBox.setChecked(true);
						}else {
							checkBox.setChecked(false);
						}
					}					
				}

				
				checkBoxsList.add(checkBox);
				// Wraps greedily: if this item would push the row past groupWidth, a new row
				// starts. With 885 px and 300 px items, the third item makes 900 > 885 and goes to
				// a second row.
				int checkWidth = measureWidth(viewChilld);
				if ((widthSum + checkWidth) > groupWidth) {
					widthSum = 0;
					ll = new LinearLayout(context);
					ll.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					ll.setOrientation(LinearLayout.HORIZONTAL);
					changeLineView.addView(ll);
				}
				ll.addView(viewChilld);
				widthSum += checkWidth;
				
				// Rebuilt after each box. Once any option exists, this replaces the description
				// set above, even with an empty string when no option is active.
				setHint();
				
				if (checkTask.getChildtasktype().equals("3")) {
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (checkTask.getChildtasktype().equals("3")) {
								TaskAction temp = null;
								for (TaskAction action : actionList) {
									if(action.getComponentid2().equals(childTask.getId())) {
										temp = action;
										break;
									}
								}
								// Checking reactivates the existing action and moves it to the
								// end, or appends a new one, so the newest picks sit at the end of
								// the list.
								if(isChecked) {
									if(temp != null) {
										temp.setDeletestate("0");
										actionList.remove(temp);
										actionList.add(temp);
									}else {
										temp = new TaskAction();
										temp.setUserid(SPHelper.getPrimaryId(context));
										temp.setDeletestate("0");
										temp.setTaskid(checkTask.getTaskid());
										temp.setComponentid1(checkTask.getId());
										temp.setComponentid2(childTask.getId());
										temp.setTemplatetype(task.getTemplatetype());
										temp.setRecorddate(actionDate);
										temp.setSlipvalue("0");
										actionList.add(temp);
									}
								}else {
									if (temp != null) {
										temp.setDeletestate("1");
									}
								}
								setHint();
							}
							
						}
					});
					
				} else {
					checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Single choice: the clicked box becomes the only checked one, and
							// each box's action is brought in line with its box.
							for (CheckBox cb : checkBoxsList) {
								String childid = (String) cb.getTag();
								if (checkBox.getTag().equals(cb.getTag())) {
									cb.setChecked(true);
								} else {
									cb.setChecked(false);
								}
								
								
								TaskAction temp = null;
								for (TaskAction action : actionList) {
									if(action.getComponentid2().equals(childid)) {
										temp = action;
									}
								}
								if(cb.isChecked()) {									 
									if (temp != null) {
										temp.setDeletestate("0");
										actionList.remove(temp);
										actionList.add(temp);
									}else {
										// Only the clicked box is checked in this branch, so the
										// outer childTask's id matches the box being handled.
										TaskAction taskAction = new TaskAction();
										taskAction.setUserid(SPHelper.getPrimaryId(context));
										taskAction.setDeletestate("0");
										taskAction.setTaskid(checkTask.getTaskid());
										taskAction.setComponentid1(checkTask.getId());
										taskAction.setComponentid2(childTask.getId());
										taskAction.setRecorddate(actionDate);
										taskAction.setSlipvalue("0");
										taskAction.setTemplatetype(task.getTemplatetype());
										actionList.add(taskAction);
									}
								} else {
									if (temp != null) {
										temp.setDeletestate("1");
									}
								}
																
							}
							setHint();
						}
					});
				}
			}
		}

	}

	/**
	 * Measures with no constraints, which gives the item's natural width for row wrapping.
	 */
	private int measureWidth(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredWidth();
	}

	/**
	 * Walks actionList from its end, so the newest picks come first, and appends each active
	 * option's comment followed by a blank line. For example, active options A then B show B's
	 * comment above A's. The labeled continue moves on to the next action after the first matching
	 * child.
	 */
	private void setHint() {
		StringBuilder sb = new StringBuilder();
		Loop : for (int i = 0; i < actionList.size(); i++) {
			TaskAction action = actionList.get(actionList.size() - 1 - i);
			if(action.getComponentid1().equals(checkTask.getId()) && action.getDeletestate().equals("0")){
				for(ChildTask childTask : childTaskList) {
					if(childTask.getId().equals(action.getComponentid2())) {
						sb.append(childTask.getComments()).append("\n\n");
						continue Loop;
					}
				}
			}
		}
		commentTv.setText(sb.toString());
	}


	@Override
	public void onClick(View v) {
		// The cast happens on every click, so parent must be a CheckBox.
		CheckBox cb = (CheckBox) parent;

		switch (v.getId()) {
		case R.id.choice_pop_cancel_btn:
			dismiss();
			// Cancel inverts the parent box and leaves the caller's list as it was.
			if (cb.isChecked()) {
				cb.setChecked(false);
			} else {
				cb.setChecked(true);
			}
			break;
		case R.id.choice_pop_confirm_btn:
			dismiss();
			// Refilled in place, so every holder of the caller's list reference sees the edited
			// actions.
			orinActionList.clear();
			orinActionList.addAll(actionList);
			
			boolean hasData = false;
			// hasData becomes true if any active action of this check task remains. A confirmation
			// dialog opens for each matching active action.
			for (TaskActionList.TaskAction action : actionList) {
				if (action.getComponentid1().equals(checkTask.getId())
						&& action.getDeletestate().equals("0")) {
					hasData = true;

					// These ids are matched literally, against the check task here and against the
					// chosen option in the branch below. The dialog's confirm records history and
					// opens PregnancyEventDirActivity; its cancel only closes the dialog.
					if (checkTask.getId().equals("256068")||checkTask.getId().equals("256065")) {
						UiHelper.dialogPasswordPop(context,
								R.layout.dialog_pregnant, new IDialog() {
									
									@Override
									public void setView(View view, final Dialog dialog) {
										view.findViewById(R.id.dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												recordTaskHistory();
												context.startActivity(new Intent(context,PregnancyEventDirActivity.class));
											}
										});
										view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
									}
								});
					}else if (action.getComponentid2().equals("256068")||action.getComponentid2().equals("256065")) {
						UiHelper.dialogPasswordPop(context,
								R.layout.dialog_pregnant, new IDialog() {
									
									@Override
									public void setView(View view, final Dialog dialog) {
										view.findViewById(R.id.dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												recordTaskHistory();
												context.startActivity(new Intent(context,PregnancyEventDirActivity.class));
											}
										});
										view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
									}
								});
					}
				}
			}

			
			// The parent box ends up checked only when an active option remains, and only then is
			// the listener told.
			if(!hasData) {
				cb.setChecked(false);
			}else {
				cb.setChecked(true);
			}
			if(listener != null && hasData)
				listener.onConfirm();
			break;
		}
		
	}


	/**
	 * Writes the confirmed state for the task and actionDate. It upserts one history row and
	 * awards the task's points only when that row is new. It then upserts each action, applies the
	 * clear and next task lists of the check task behind each active stored action, and, for value
	 * type "1", mirrors every stored action into task_state_record.
	 */
	private void recordTaskHistory() {
		DBHelper dbHelper = AppContext.getDbHelper();
		String time = DateUtil.formatFullDate(new Date());
		TaskHelper taskHelper = new TaskHelper(context);
		TaskHistory local = dbHelper.query("task_history_record", TaskHistory.class, "taskid=? and date(actiontime)=?",
				new String[]{task.getId(),actionDate});
		if(local != null) {
			local.setUpdatetime(time);
			dbHelper.update("task_history_record", local, "taskid=? and date(actiontime)=?", new String[]{task.getId(),actionDate});
		}else {
			TaskHistory history = new TaskHistory();
			history.setActiontime(actionDate);
			history.setCreatetime(time);
			history.setTaskid(task.getId());
			history.setUpdatetime(time);
			history.setUserid(SPHelper.getPrimaryId(context));
			dbHelper.insert("task_history_record", history);
			
			// Points are awarded once per task and date, because a later confirm finds the history
			// row and only updates it. getIntegral() must parse as an int, or
			// NumberFormatException is thrown.
			addInteral(Integer.parseInt(task.getIntegral()));
		}
		
		//插入本地数据库
		for (TaskActionList.TaskAction action : orinActionList) {
			// The lookup matches on task, check task, option and date, so each action matches its
			// own stored row.
			TaskAction localAction = dbHelper.query("task_action_record", TaskAction.class,
					"taskid=? and componentid1=? and componentid2=? and date(recorddate)=?", new String[]{action.getTaskid(),
					action.getComponentid1(),action.getComponentid2(),actionDate});
			if(localAction != null) {
				// Only updated rows get a fresh updatetime; inserted actions keep whatever
				// updatetime they already carry.
				action.setUpdatetime(time);
				dbHelper.update("task_action_record", action, "taskid=? and componentid1=? and componentid2=? and date(recorddate)=?", new String[]{
						action.getTaskid(),action.getComponentid1(),action.getComponentid2(),actionDate});
			}else {
				dbHelper.insert("task_action_record", action);
			}
		}
		//清除表单痕迹
		List<TaskAction> queryAll = dbHelper.queryAll("task_action_record", TaskAction.class, "taskid=? and date(recorddate)=?",
				new String[]{task.getId(),actionDate});
		// Re-reads the stored rows, so actions saved on earlier confirms that day count too.
		if (queryAll != null) {
			for (TaskAction taskAction : queryAll) {
				// For each active action, the clear list is applied before the next task list.
				if(taskAction.getDeletestate().equals("0")) {
					CheckTask clearTask = dbHelper.query("check_task_lib", CheckTask.class, "taskid=? and id=?", 
							new String[]{taskAction.getTaskid(),taskAction.getComponentid1()});
					if(clearTask != null) {
						taskHelper.clearNextTask(clearTask.getCleartask());
						taskHelper.addNextTask(clearTask.getNexttask());
					}
				}
			}
			if (task.getValuetype().equals("1")) {
				List<TaskStateRecord> records = new ArrayList<TaskStateRecord>();
				for (TaskAction taskAction : queryAll) {
					// Keyed by task and both component ids but not by date, so one state row per
					// option spans all days.
					TaskStateRecord record = dbHelper.query("task_state_record", TaskStateRecord.class, 
							"taskid=? and componentid1=? and componentid2=?", new String[]{taskAction.getTaskid(),taskAction.getComponentid1(),
						taskAction.getComponentid2()});
					if(record == null) {
						record = new TaskStateRecord();
						record.setComponentid1(taskAction.getComponentid1());
						record.setComponentid2(taskAction.getComponentid2());
						record.setCreatetime(time);
						record.setDeletestate(taskAction.getDeletestate());
						record.setSlipvalue("0");
						record.setTaskid(taskAction.getTaskid());
						record.setTemplatetype(taskAction.getTemplatetype());
						record.setUserid(SPHelper.getPrimaryId(context));
						record.setUpdatetime(time);
						records.add(record);
					}else {
						record.setUpdatetime(time);
						record.setDeletestate(taskAction.getDeletestate());						
						dbHelper.update("task_state_record", record, "taskid=? and componentid1=? and componentid2=?",
								new String[]{taskAction.getTaskid(),taskAction.getComponentid1(),
							taskAction.getComponentid2()}); 
					}
				}
				// Runs after the loop, so each collected record is inserted once.
				dbHelper.insertCollection("task_state_record", records);
			}
			
		}		
	}
	
	/**
	 * Adds num to both the total and the updated integral of the single unfiltered integral row;
	 * that row must exist, or NullPointerException is thrown.
	 */
	private void addInteral(int num){
		DBHelper dbHelper = AppContext.getDbHelper();
		Integral ingral = dbHelper.query("integral", Integral.class, null, null);
		ingral.setTotalintegral(ingral.getTotalintegral()+num);
		ingral.setUpdatedintegral(ingral.getUpdatedintegral()+num);
		dbHelper.update("integral", ingral, null, null);
	}
	
	public void setOnConfirmListener(OnConfirmListener listener){
		this.listener = listener;
	}
	/**
	 * Called only after a confirm that leaves at least one active option.
	 */
	public interface OnConfirmListener{
		void onConfirm();
	}
}
