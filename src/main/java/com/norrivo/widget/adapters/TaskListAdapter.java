/*
 * Shows each task for one day as a list row and turns taps on the row's button into writes to the
 * local task tables and the points total. getView reads the task's history and action rows for
 * actionDate, picks a Status and widgets by template type, and wires the task button. setCheckTask
 * and setSlipTask build the option grid and the seek bar; these feed crtActionList or the seek bar
 * layout tag, which the button handler saves later. Completed rows open a TaskChangePopView whose
 * callback, onTaskChangeListener, undoes or reopens them. History and action writes are keyed by
 * task id and actionDate, and after a change the adapter calls notifyDataSetChanged so rows are
 * rebuilt from the database.
 */
package com.norrivo.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.CheckTaskActivity;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.CheckTask;
import com.norrivo.db.table.Integral;
import com.norrivo.db.table.SlipTask;
import com.norrivo.db.table.Task;
import com.norrivo.db.table.TaskHistory;
import com.norrivo.db.table.TaskStateRecord;
import com.norrivo.net.entity.TaskActionList;
import com.norrivo.net.entity.TaskActionList.TaskAction;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.ScreenUtil;
import com.norrivo.utils.TaskHelper;
import com.norrivo.utils.ToastHelper;
import com.norrivo.view.ChoicePopView;
import com.norrivo.view.ChoicePopView.OnConfirmListener;
import com.norrivo.view.MySeekBar;
import com.norrivo.view.MySeekBar.OnRangeSeekBarChangeListener;
import com.norrivo.view.TaskChangePopView;
import com.norrivo.view.TaskChangePopView.OnTaskChangeListener;
import com.jalbenia.commons.LoadImgTask;
import com.norrivo.utils.DensityUtils;
import com.jalbenia.commons.util.MediaUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter whose rows are built from the database on each getView call, so a row's look follows the
 * stored history, action and state records for actionDate.
 */
public class TaskListAdapter extends BaseAdapter{
	
	/**
	 * Backing list; getCount and getItem index into it directly, and the position doubles as the
	 * item id.
	 */
	private List<Task> taskList;
	private Context context;
	private OnTaskFinishListener listener;
	private String actionDate;//行为选择日期
	private TaskHelper taskHelper;
	/**
	 * Database helper from AppContext, shared by getView, the two setup methods and the change
	 * listener; the points methods fetch their own reference.
	 */
	DBHelper dbHelper;
	/**
	 * Held only so a tapped row can be scrolled to with setSelection.
	 */
	ListView listView;
	
	/**
	 * actionDate is the day string compared against the actiontime and recorddate columns in the
	 * queries; taskHelper is built once here and reused for special tasks and next-task updates.
	 */
	public TaskListAdapter(Context context,List<Task> taskList,String actionDate,ListView listView){
		this.taskList = taskList;
		this.context = context;
		this.actionDate = actionDate;
		this.taskHelper = new TaskHelper(context);
		this.dbHelper = AppContext.getDbHelper();
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Task task = taskList.get(position);
		// Points awarded or removed for this task, parsed once and reused by every branch of the
		// click handler; a non-numeric integral string throws NumberFormatException before the row
		// is built.
		final int integral = Integer.parseInt(task.getIntegral());
		final ViewHolder holder = new ViewHolder();
		// A new view is inflated on every call and its children are bound into the new holder.
		View view = convert(holder);

		holder.titleTv.setText(task.getTitle());

		holder.hintTv.setText(task.getDescription());
		// A history row for this task and day means the task was done on actionDate, and its
		// presence selects the first branch below.
		TaskHistory history = dbHelper.query("task_history_record",
				TaskHistory.class, "taskid=? and actiontime=?",
				new String[] { task.getId(), actionDate });
		
		// Filled by setCheckTask with one CheckBox per option; the click handler scans it to see
		// whether any option is ticked.
		final ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		List<TaskAction> list = dbHelper.queryAll(
				"task_action_record", TaskAction.class,
				"taskid=? and recorddate=?",
				new String[] { task.getId(), actionDate });
		// Two lists built from the same stored actions: orinActionList stays as loaded so saving
		// can tell updated rows from new ones, while crtActionList is edited by the check box
		// handlers. Both lists hold the same TaskAction objects, so a deletestate change made
		// through one is seen through the other.
		final ArrayList<TaskAction> orinActionList = new ArrayList<>();
		final ArrayList<TaskAction> crtActionList = new ArrayList<>();
		if (list != null) {
			orinActionList.addAll(list);
			crtActionList.addAll(list);
		}
		// The template type drives both the display branch here and the switch in the click
		// handler.
		final int type = Integer.parseInt(task.getTemplatetype());// 获取任务类型
		if (history != null) {// 今日已完成
			// 单一任务
			if (type == 1) {
				// For types 1 and 2 a history row alone is not enough: only an action with
				// deletestate "0" counts as done. A task undone through onTaskChangeListener keeps
				// its history row but has its action marked "1", so it shows as INIT again.
				TaskAction taskAction = getTaskAction(task);
				if (taskAction != null) {
					holder.hintTv.setVisibility(View.GONE);
					holder.commentTv.setVisibility(View.VISIBLE);
					holder.commentTv.setText(task.getComments());
					holder.status = Status.COMPLETE;
					holder.taskBtn.setImageResource(R.drawable.main_task_finish);
				} else {
					holder.hintTv.setVisibility(View.VISIBLE);
					holder.hintTv.setText(task.getDescription());
					holder.commentTv.setVisibility(View.GONE);
					holder.status = Status.INIT;
					holder.taskBtn.setImageResource(R.drawable.main_single_task);
				}
			}

			// 多选任务
			else if (type == 2) {
				TaskAction taskAction = getTaskAction(task);
				if (taskAction != null) {
					// The chosen option's comment comes from the check_task_lib row whose id
					// equals the action's componentid1.
					CheckTask checkTask = dbHelper.query(
							"check_task_lib",
							CheckTask.class, "taskid=? and id=?", new String[] {
									task.getId(), taskAction.getComponentid1() });
					holder.hintTv.setVisibility(View.GONE);
					holder.commentTv.setVisibility(View.VISIBLE);
					holder.commentTv.setText(checkTask.getComments());
					holder.status = Status.COMPLETE;
					holder.taskBtn.setImageResource(R.drawable.main_task_finish);
				} else {
					holder.hintTv.setVisibility(View.VISIBLE);
					holder.hintTv.setText(task.getDescription());
					holder.commentTv.setVisibility(View.GONE);
					holder.status = Status.INIT;
					holder.taskBtn.setImageResource(R.drawable.main_mutil_task);
				}
			} else if (type == 3) {// 滑动任务
				// The saved slider value is compared with the slip task's thresholds to pick a
				// comment. With maxvalue "8" and minvalue "2", a slipvalue of "9" shows
				// maxcomments, "1" shows mincomments and "5" shows comments; a value equal to a
				// threshold falls into the middle case.
				TaskAction taskAction = getTaskAction(task);
				SlipTask slipTask = dbHelper.query(
						"slip_task_lib", SlipTask.class,
						"taskid=?", new String[] { task.getId() });
				String maxFvalue = slipTask.getMaxvalue();
				String minFvalue = slipTask.getMinvalue();
				float value = Float.parseFloat(taskAction.getSlipvalue());
				if (value > Float.parseFloat(maxFvalue)) {
					holder.commentTv.setText(slipTask.getMaxcomments());
				} else if (value < Float.parseFloat(minFvalue)) {
					holder.commentTv.setText(slipTask.getMincomments());
				} else {
					holder.commentTv.setText(slipTask.getComments());
				}
				holder.hintTv.setVisibility(View.GONE);
				holder.commentTv.setVisibility(View.VISIBLE);
				holder.status = Status.COMPLETE;
				holder.taskBtn.setImageResource(R.drawable.main_task_finish);
			} else if (type == 4) {
				holder.hintTv.setVisibility(View.GONE);
				holder.commentTv.setVisibility(View.VISIBLE);
				holder.commentTv.setText(task.getDescription());
				holder.status = Status.COMPLETE;
				holder.taskBtn.setImageResource(R.drawable.main_task_finish);
			}else {
				holder.hintTv.setVisibility(View.GONE);
				holder.commentTv.setVisibility(View.VISIBLE);
				holder.commentTv.setText(task.getComments());
				holder.status = Status.COMPLETE;
				holder.taskBtn.setImageResource(R.drawable.main_task_finish);
			}

		} else {// 今日未完成
			// With no history row the task starts INIT; only type 1 gets the single-task icon.
			holder.status = Status.INIT;
			if (type == 1) {// 单选
				holder.taskBtn.setImageResource(R.drawable.main_single_task);
			} else {
				holder.taskBtn.setImageResource(R.drawable.main_mutil_task);
			}

			// For multiple choice and slider tasks, isswitch "1" shows the options or slider at
			// once instead of waiting for a tap, while the status still stays INIT.
			if (type == 2) {// 多选
				if (task.getIsswitch().equals("1")) {
					holder.radioLayout.setVisibility(View.VISIBLE);
				}
			} else if (type == 3) {// 滑动
				if (task.getIsswitch().equals("1")) {
					holder.slipLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		// The option grid and seek bar are built whatever the status, so they already exist while
		// hidden and can be shown later by the click handler or the change listener.
		if (type == 2) {// 多选
			setCheckTask(task, holder, checkBoxList, orinActionList,
					crtActionList);
		} else if (type == 3) {
			setSlipTask(task, holder);
		}else if(type == 5){
			// Tag "0" marks the reading panel as hidden; the click handler flips the tag between
			// "0" and "1" to toggle the panel on completed reading tasks.
			holder.readLayout.setTag("0");
			holder.readTv.setText(task.getReadcontent());
			MediaUtil mediaUtil = MediaUtil.getInstance(context,context.getString(R.string.folder_name));
			Point point = DensityUtils.getScreenPt(context);
			// The image URL is the server base plus the task's icon path, and the image is loaded
			// at the screen width.
			LoadImgTask.getInstance(mediaUtil).setImage(WebParams.SERVER_URL + task.getReadicon(), holder.readIv,point.x);
		}

		// Handles each tap on the row's task button; the path depends on holder.status, on whether
		// the task is special, and on the template type.
		holder.taskBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selects the tapped row in the list before any popup or panel opens.
				listView.setSelection(position);
				
				// Completed rows are not recorded again here: reading tasks only toggle their
				// panel, and all other types open the change popup, whose callback is
				// onTaskChangeListener.
				if (holder.status == Status.COMPLETE) {
					if (type == 5) {// 阅读文章
						String visible = (String) holder.readLayout.getTag();
						if (visible.equals("0")) {
							holder.readLayout.setVisibility(View.VISIBLE);
							holder.readLayout.setTag("1");
						} else {
							holder.readLayout.setVisibility(View.GONE);
							holder.readLayout.setTag("0");
						}
					} else {
						TaskChangePopView popView = new TaskChangePopView(context,v,task,holder);
						popView.setOnTaskChangeListener(onTaskChangeListener);
						popView.show();
					}
				} else {
					// Special tasks skip the template switch: a history row is written without
					// checking for an existing one, points are added, then TaskHelper handles the
					// rest.
					if (taskHelper.isSpecialTask(task)) {// 特殊任务
						DBHelper dbHelper = AppContext.getDbHelper();
						// 特殊任务添加任务执行记录
						TaskHistory taskHistory = new TaskHistory();
						taskHistory.setActiontime(actionDate);
						taskHistory.setTaskid(task.getId());
						taskHistory.setCreatetime(DateUtil
								.formatFullDate(new Date()));
						taskHistory.setUpdatetime(taskHistory.getCreatetime());
						taskHistory.setUserid(SPHelper
								.getPrimaryId(context));
						dbHelper.insert("task_history_record",
								taskHistory);
						addInteral(integral);
						     
						taskHelper.dealSpecialTask(task);
					} else {
						String time = DateUtil.formatFullDate(new Date());
						DBHelper dbHelper = AppContext.getDbHelper();
						// Cases 1 to 3 look for an existing history or action row for the day and
						// update it, inserting only when none is found; cases 5 and 8 insert
						// directly.
						switch (type) {
						case 1://单选
							TaskHistory taskHistory = dbHelper.query(
									"task_history_record",
									TaskHistory.class,
									"taskid=? and actiontime=?", new String[] {
											task.getId(), actionDate });
							// First completion for the day: create the history row and a
							// placeholder action whose component ids and slip value are "0", since
							// a single task has no option or slider.
							if (taskHistory == null) {// 历史记录中没有相应任务的执行记录
								taskHistory = new TaskHistory();
								taskHistory.setActiontime(actionDate);
								taskHistory.setCreatetime(time);
								taskHistory.setTaskid(task.getId());
								taskHistory.setUpdatetime(time);
								taskHistory.setUserid(SPHelper
										.getPrimaryId(context));
								dbHelper.insert(
										"task_history_record",
										taskHistory);
								// 添加任务行为记录
								TaskActionList.TaskAction action = new TaskActionList.TaskAction();
								action.setComponentid1("0");
								action.setComponentid2("0");
								action.setCreatetime(time);
								action.setDeletestate("0");
								action.setRecorddate(actionDate);
								action.setSlipvalue("0");
								action.setTaskid(task.getId());
								action.setTemplatetype(task.getTemplatetype());
								action.setUpdatetime(time);
								action.setUserid(SPHelper.getPrimaryId(context));
								dbHelper.insert(
										"task_action_record",
										action);
							} else {// 已有执行记录，更新任务历史记录表
								// A history row already exists when the task was undone earlier
								// the same day; it is kept, and the action row is revived by
								// setting its deletestate back to "0". These updates match on
								// date(actiontime) and date(recorddate), so they only hit when
								// actionDate equals SQLite's date() form of the stored value.
								taskHistory.setUpdatetime(time);
								dbHelper.update(
										"task_history_record",
										taskHistory,
										"taskid=? and date(actiontime)=?",
										new String[] { task.getId(),
												actionDate });

								TaskAction action = dbHelper.query(
										"task_action_record",
										TaskAction.class,
										"taskid=? and recorddate=?",
										new String[] { task.getId(),
												actionDate });
								action.setUpdatetime(time);
								action.setDeletestate("0");
								dbHelper.update(
										"task_action_record",
										action,
										"taskid=? and date(recorddate)=?",
										new String[] { task.getId(),
												actionDate });
							}

							// Tasks with valuetype "1" also keep a state row keyed by task id
							// alone, with no day, which is created or revived here.
							if (task.getValuetype().equals("1")) {
								TaskStateRecord stateRecord = dbHelper.query(
										"task_state_record",
										TaskStateRecord.class, "taskid=?",
										new String[] { task.getId() });
								if (stateRecord == null) {

									stateRecord = new TaskStateRecord();
									stateRecord.setComponentid1("0");
									stateRecord.setComponentid2("0");
									stateRecord.setCreatetime(time);
									stateRecord.setDeletestate("0");
									stateRecord.setSlipvalue("0");
									stateRecord.setTaskid(task.getId());
									stateRecord.setTemplatetype(task
											.getTemplatetype());
									stateRecord.setUpdatetime(time);
									stateRecord.setUserid(SPHelper
											.getPrimaryId(context));
									dbHelper.insert(
											"task_state_record",
											stateRecord);
								} else {
									stateRecord.setDeletestate("0");
									stateRecord.setUpdatetime(time);
									dbHelper.update(
											"task_state_record",
											stateRecord, "taskid=?",
											new String[] { task.getId() });
								}
							}

							// The host is told first, then the rows are rebuilt from the database,
							// then points are added and the toast is shown.
							if (listener != null) {
								listener.onTaskFinish();
							}
							notifyDataSetChanged();
							// Points are added on every pass through this case, including a redo
							// after an undo; the undo path subtracts the same amount.
							addInteral(integral);
							// fall through
						case 2:
							// Multiple choice takes two taps: the first, from INIT, switches to
							// EDITING and shows the options; the second, from EDITING, saves the
							// ticked options.
							if (holder.status == Status.INIT) {
								holder.switchStatus();
								holder.radioLayout.setVisibility(View.VISIBLE);
							} else if (holder.status == Status.EDITING) {
								// Saving needs at least one ticked box; with none, the tap is
								// ignored and the row stays EDITING.
								boolean hasCheck = false;
								for (CheckBox cb : checkBoxList) {
									if (cb.isChecked()) {
										hasCheck = true;
										break;
									}
								}

								if (!hasCheck) {
									return;
								}

								// Points are added only when the history row is new, so changing
								// the chosen option on a day already done earns nothing extra.
								TaskHistory th = dbHelper.query(
										"task_history_record",
										TaskHistory.class,
										"taskid=? and actiontime=?",
										new String[] { task.getId(),
												actionDate });
								if (th != null) {
									th.setUpdatetime(time);
									dbHelper.update(
											"task_history_record",
											th, "taskid=? and actiontime=?",
											new String[] { task.getId(),
													actionDate });
								} else {
									th = new TaskHistory();
									th.setActiontime(actionDate);
									th.setCreatetime(time);
									th.setTaskid(task.getId());
									th.setUpdatetime(time);
									th.setUserid(SPHelper
											.getPrimaryId(context));
									dbHelper.insert(
											"task_history_record",
											th);
									addInteral(integral);
								}

								// 更新任务行为表
								List<TaskActionList.TaskAction> insertList = new ArrayList<>();
								// Each edited action is matched to a loaded one on both component
								// ids. A match is updated in place, while an unmatched one is
								// inserted only if still active, so an option picked and then
								// unpicked before saving never reaches the table.
								for (TaskActionList.TaskAction crtAction : crtActionList) {
									boolean exist = false;
									for (TaskActionList.TaskAction orinAction : orinActionList) {
										if (crtAction
												.getComponentid1()
												.equals(orinAction
														.getComponentid1())
												&& crtAction
														.getComponentid2()
														.equals(orinAction
																.getComponentid2())) {
											exist = true;
											break;
										}
									}
									if (exist) {
										crtAction.setUpdatetime(time);
										dbHelper.update(
												"task_action_record",
												crtAction,
												"taskid=? and componentid1=? and componentid2=? and date(recorddate)=?",
												new String[] {
														crtAction.getTaskid(),
														crtAction
																.getComponentid1(),
														crtAction
																.getComponentid2(),
														actionDate });
									} else {
										if (crtAction.getDeletestate().equals(
												"0")) {
											crtAction.setCreatetime(time);
											crtAction.setUpdatetime(time);
											insertList.add(crtAction);
										}
									}
								}

								// New rows are inserted together, then the day's actions are read
								// back so the next-task and state steps work from the stored
								// result, updates included.
								dbHelper.insertCollection(
										"task_action_record",
										insertList);
								List<TaskAction> actionList = dbHelper.queryAll(
										"task_action_record",
										TaskAction.class,
										"taskid=? and recorddate=?",
										new String[] { task.getId(),
												actionDate });

								if (actionList != null) {
									for (TaskActionList.TaskAction action : actionList) {
										// Each active option applies its linked changes: its
										// cleartask is cleared before its nexttask is added.
										if (action.getDeletestate().equals("0")) {
											CheckTask checkTask = dbHelper
													.query("check_task_lib",
															CheckTask.class,
															"taskid=? and id=?",
															new String[] {
																	action.getTaskid(),
																	action.getComponentid1() });
											if (checkTask != null) {
												taskHelper
														.clearNextTask(checkTask
																.getCleartask());
												taskHelper
														.addNextTask(checkTask
																.getNexttask());
											}

										}
									}

									// 更新任务状态
									if (task.getValuetype().equals("1")) {
										// State rows here are keyed by task and both component
										// ids. Missing ones are collected for one batch insert,
										// and existing ones take the action's deletestate, so
										// deselected options are marked "1".
										List<TaskStateRecord> insertList2 = new ArrayList<>();
										for (TaskActionList.TaskAction action : actionList) {
											TaskStateRecord stateRecord = dbHelper
													.query("task_state_record",
															TaskStateRecord.class,
															"taskid=? and componentid1=? and componentid2=?",
															new String[] {
																	action.getTaskid(),
																	action.getComponentid1(),
																	action.getComponentid2() });
											if (stateRecord == null) {
												stateRecord = new TaskStateRecord();
												stateRecord
														.setComponentid1(action
																.getComponentid1());
												stateRecord
														.setComponentid2(action
																.getComponentid2());
												stateRecord.setCreatetime(time);
												stateRecord.setDeletestate(action
														.getDeletestate());
												stateRecord.setSlipvalue("0");
												stateRecord.setTaskid(action
														.getTaskid());
												stateRecord
														.setTemplatetype(action
																.getTemplatetype());
												stateRecord.setUserid(SPHelper
														.getPrimaryId(context));
												stateRecord.setUpdatetime(time);
												insertList2.add(stateRecord);
											} else {
												stateRecord.setUpdatetime(time);
												stateRecord.setDeletestate(action
														.getDeletestate());
												dbHelper.update(
														"task_state_record",
														stateRecord,
														"taskid=? and componentid1=? and componentid2=?",
														new String[] {
																action.getTaskid(),
																action.getComponentid1(),
																action.getComponentid2() });
											}
										}
										dbHelper.insertCollection(
												"task_state_record",
												insertList2);
									}
								}
								// Rebuilding the rows reads the new history row again, so this row
								// comes back as COMPLETE without holder.status being switched
								// here.
								notifyDataSetChanged();
								if (listener != null) {
									listener.onTaskFinish();
								}
							}
							break;
						case 3:
							// Slider tasks also take two taps; the first only shows the slider and
							// returns.
							if (holder.status == Status.INIT) {
								holder.switchStatus();
								holder.slipLayout.setVisibility(View.VISIBLE);
								return;
							} else if (holder.status == Status.EDITING) {
								// Same history upsert as the multiple choice case, and points are
								// again added only when the history row is new.
								TaskHistory th = dbHelper.query(
										"task_history_record",
										TaskHistory.class,
										"taskid=? and actiontime=?",
										new String[] { task.getId(),
												actionDate });
								if (th != null) {
									th.setUpdatetime(time);
									dbHelper.update(
											"task_history_record",
											th, "taskid=? and date(actiontime)=?",
											new String[] { task.getId(),
													actionDate });
								} else {
									th = new TaskHistory();
									th.setActiontime(actionDate);
									th.setCreatetime(time);
									th.setTaskid(task.getId());
									th.setUpdatetime(time);
									th.setUserid(SPHelper
											.getPrimaryId(context));
									dbHelper.insert(
											"task_history_record",
											th);
									addInteral(integral);
								}

								TaskAction action = dbHelper.query(
										"task_action_record",
										TaskAction.class,
										"taskid=? and recorddate=?",
										new String[] { task.getId(),
												actionDate });

								// The seek bar layout's tag holds the current value already
								// divided back to task units, for example 6.5, and it is saved as
								// text in both the action and the state row.
								String value = holder.seekbarLayout.getTag()
										+ "";
								if (action == null) {
									action = new TaskAction();
									action.setComponentid1("0");
									action.setComponentid2("0");
									action.setCreatetime(time);
									action.setDeletestate("0");
									action.setRecorddate(actionDate);
									action.setSlipvalue(value);
									action.setTaskid(task.getId());
									action.setTemplatetype(task
											.getTemplatetype());
									action.setUpdatetime(time);
									action.setUserid(SPHelper
											.getPrimaryId(context));
									dbHelper.insert(
											"task_action_record",
											action);
								} else {
									action.setUpdatetime(time);
									action.setSlipvalue(value);
									dbHelper.update(
											"task_action_record",
											action,
											"taskid=? and date(recorddate)=?",
											new String[] { task.getId(),
													actionDate });
								}

								// The slider's state row is keyed by task id alone and stores the
								// latest value.
								if (task.getValuetype().equals("1")) {
									TaskStateRecord stateRecord = dbHelper
											.query("task_state_record",
													TaskStateRecord.class,
													"taskid=?",
													new String[] { task
															.getId() });
									if (stateRecord == null) {

										stateRecord = new TaskStateRecord();
										stateRecord.setComponentid1("0");
										stateRecord.setComponentid2("0");
										stateRecord.setCreatetime(time);
										stateRecord.setDeletestate("0");
										stateRecord.setSlipvalue(value);
										stateRecord.setTaskid(task.getId());
										stateRecord.setTemplatetype(task
												.getTemplatetype());
										stateRecord.setUpdatetime(time);
										stateRecord.setUserid(SPHelper
												.getPrimaryId(context));
										dbHelper.insert(
												"task_state_record",
												stateRecord);
									} else {
										stateRecord.setSlipvalue(value);
										stateRecord.setUpdatetime(time);
										dbHelper.update(
												"task_state_record",
												stateRecord, "taskid=?",
												new String[] { task.getId() });
									}
								}

								notifyDataSetChanged();
								if (listener != null) {
									listener.onTaskFinish();
								}
							}

							break;
						case 4:// 复杂任务
							// Complex tasks are completed in a separate screen that receives the
							// task id and the day.
							Intent intent = new Intent(context,
									CheckTaskActivity.class);
							intent.putExtra("task", task.getId());
							intent.putExtra("actionDate", actionDate);
							context.startActivity(intent);
							break;

						case 5:// 阅读文章
							// Reading tasks: the first tap shows the article and moves to EDITING,
							// and the second records completion and awards points.
							if (holder.status == Status.INIT) {
								holder.switchStatus();
								holder.readLayout.setVisibility(View.VISIBLE);
								return;
							}
							// No existing-row check here: a history row and a placeholder action
							// are always inserted on this path.
							TaskHistory taskHistory2 = new TaskHistory();
							taskHistory2.setActiontime(actionDate);
							taskHistory2.setCreatetime(time);
							taskHistory2.setTaskid(task.getId());
							taskHistory2.setUpdatetime(time);
							taskHistory2.setUserid(SPHelper
									.getPrimaryId(context));
							dbHelper.insert("task_history_record",
									taskHistory2);
							// 添加任务行为记录
							TaskActionList.TaskAction action = new TaskActionList.TaskAction();
							action.setComponentid1("0");
							action.setComponentid2("0");
							action.setCreatetime(time);
							action.setDeletestate("0");
							action.setRecorddate(actionDate);
							action.setSlipvalue("0");
							action.setTaskid(task.getId());
							action.setTemplatetype(task.getTemplatetype());
							action.setUpdatetime(time);
							action.setUserid(SPHelper.getPrimaryId(context));
							dbHelper.insert(
									"task_action_record",
									action);
							if (listener != null) {
								listener.onTaskFinish();
							}
							notifyDataSetChanged();
							addInteral(integral);
							break;
						case 8:
							// 添加任务执行记录
							TaskHistory taskHistory1 = new TaskHistory();
							taskHistory1.setActiontime(actionDate);
							taskHistory1.setTaskid(task.getId());
							taskHistory1.setCreatetime(DateUtil
									.formatFullDate(new Date()));
							taskHistory1.setUpdatetime(taskHistory1
									.getCreatetime());
							taskHistory1.setUserid(SPHelper
									.getPrimaryId(context));
							dbHelper.insert(
									"task_history_record",
									taskHistory1);
							addInteral(integral);

							Intent webIntent = new Intent(context,
									GeneralWebActivity.class);
							webIntent.putExtra("title", task.getTitle());
							webIntent.putExtra("url", task.getReadcontent());
							context.startActivity(webIntent);
							break;
						default:
							break;
						}
					}
				}
			}
		});

		return view;
	}
	
	/**
	 * Builds the seek bar for a slider task. Values are multiplied by 1/step so the bar works in
	 * whole steps, and the range, thresholds and starting value all use the same scale.
	 */
	private void setSlipTask(Task task, final ViewHolder holder) {
		final SlipTask slipTask = dbHelper.query(
				"slip_task_lib", SlipTask.class,
				"taskid = ?", new String[] { task.getId() });
		
		// Example: step "0.5" gives scale 2, so min "0" and max "10" become 0 and 20, maxvalue "8"
		// becomes 16 and minvalue "2" becomes 4. The int cast truncates any fractional product.
		final float scale = 1f / Float.parseFloat(slipTask.getStep());
		final int min = (int)(Float.parseFloat(slipTask.getMin()) * scale);
        final int max = (int)(Float.parseFloat(slipTask.getMax()) * scale);
        final int maxFValue = (int)(Float.parseFloat(slipTask.getMaxvalue()) * scale);
        final int minFValue = (int)(Float.parseFloat(slipTask.getMinvalue()) * scale);
        
        TaskAction taskAction = dbHelper.query(
        		"task_action_record", TaskAction.class,
        		"taskid=? and recorddate=?", new String[]{task.getId(),actionDate});
        
        int defaultValue;
        // A value saved for the day takes priority over the task's default value.
        if(taskAction != null){
        	defaultValue = (int) (Float.parseFloat(taskAction.getSlipvalue()) * scale);
        }else{
        	 defaultValue = (int)(Float.parseFloat(slipTask.getDefaultvalue()) * scale);
        }
        
        final MySeekBar<Integer> seekBar = new MySeekBar<Integer>(min, max, context, scale);
        holder.seekbarLayout.addView(seekBar);
        // The tag stores the value divided back to task units: a starting position of 10 at scale
        // 2 stores 5.0. The button handler reads it when saving.
        holder.seekbarLayout.setTag(defaultValue/scale);
        seekBar.setSelectedMaxValue(defaultValue);
        
        // Only values strictly below minFValue get mincomments and only values strictly above
        // maxFValue get maxcomments.
        if (defaultValue < minFValue) {
        	holder.slipHintTv.setText(slipTask.getMincomments());
        } else if (defaultValue > maxFValue) {
        	holder.slipHintTv.setText(slipTask.getMaxcomments());
        } else {
        	holder.slipHintTv.setText(slipTask.getComments());
        }

        seekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(MySeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				// Only the upper thumb value is used; moving it to 13 at scale 2 stores 6.5 and,
				// with thresholds 4 and 16, shows the middle comment.
				holder.seekbarLayout.setTag(maxValue/scale);
				if(maxValue < minFValue){
					holder.slipHintTv.setText(slipTask.getMincomments());
				}else if(maxValue > maxFValue){
					holder.slipHintTv.setText(slipTask.getMaxcomments());
				}else{
					holder.slipHintTv.setText(slipTask.getComments());
				}
			}
		});
	}

	/**
	 * Lays out one check box per active option in rows that wrap at the screen width, ticks those
	 * already stored as active, and wires each box to edit crtActionList. Boxes are added to
	 * checkBoxList in option order.
	 */
	private void setCheckTask(final Task task, final ViewHolder holder,
			final ArrayList<CheckBox> checkBoxList,
			final ArrayList<TaskAction> orinActionList,
			final ArrayList<TaskAction> crtActionList) {
		// Only options with deletestate 0 are shown.
		List<CheckTask> taskList = dbHelper.queryAll(
				"check_task_lib", CheckTask.class,
				"taskid = ? and deletestate=0", new String[] { task.getId() });

		LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) holder.changeLineView
				.getLayoutParams();
		// Usable width is the screen width minus the container's side margins; context has to be
		// an Activity for this cast.
		int lineWidth = ScreenUtil.getScreenWidth((Activity) context)
				- paramsL.leftMargin - paramsL.rightMargin;
		int viewWidth = 0; // 单个item的宽度
		int viewWidthTotal = 0; // 当前行已占用的宽度

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The first row is added before the loop, so the container holds at least one row even
		// with no options.
		holder.changeLineView.addView(ll);

		if (taskList == null) {
			taskList = new ArrayList<>();
		}
		for (final CheckTask checkTask : taskList) {
			View viewP = LayoutInflater.from(context).inflate(
					R.layout.widget_radio_task, null);
			final CheckBox checkBox = (CheckBox) viewP
					.findViewById(R.id.radio_task_item_cb);
			checkBox.setText(checkTask.getOptiondescription());

			// A box starts ticked when any loaded action for this option is active.
			for (TaskAction action : orinActionList) {
				if (action.getComponentid1().equals(checkTask.getId())
						&& action.getDeletestate().equals("0")) {
					checkBox.setChecked(true);
					break;
				}
			}
			// 测量checkBox的宽度
			viewWidth = measureWidth(viewP);
			// Wrapping example: with 1040 available and boxes 400, 400 and 300 wide, the first two
			// fit (800), and the third would reach 1100, so it starts a new row. A box wider than
			// the line goes onto a new row of its own.
			if (viewWidthTotal + viewWidth > lineWidth) {// 该行已全满
				viewWidthTotal = 0;
				ll = new LinearLayout(context);
				ll.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.HORIZONTAL);
				holder.changeLineView.addView(ll);
			}
			ll.addView(viewP);
			viewWidthTotal += viewWidth;

			checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Childtasktype "1" marks a plain option: picking it makes it the only ticked
					// box and the only active action.
					if (checkTask.getChildtasktype().equals("1")) {// 无下级任务
						for (CheckBox cb : checkBoxList) {
							if (cb.equals(checkBox)) {
								cb.setChecked(true);
							} else {
								cb.setChecked(false);
							}
						}

						// 修改crtActionList内容
						TaskAction ta = null;
						// Other actions are deselected by setting deletestate "1" rather than
						// being removed, so saving can update their stored rows.
						for (TaskAction action : crtActionList) {
							if (action.getComponentid1().equals(
									checkTask.getId())) {
								action.setDeletestate("0");
								ta = action;
							} else {
								action.setDeletestate("1");
							}
						}

						// A new action has no times set; the saving code fills createtime and
						// updatetime before inserting it.
						if (ta == null) {
							ta = new TaskAction();
							ta.setUserid(SPHelper.getPrimaryId(context));
							ta.setDeletestate("0");
							ta.setTaskid(checkTask.getTaskid());
							ta.setComponentid1(checkTask.getId());
							ta.setComponentid2("0");
							ta.setRecorddate(actionDate);
							ta.setSlipvalue("0");
							ta.setTemplatetype(task.getTemplatetype());
							crtActionList.add(ta);
						}

						holder.hintTv.setVisibility(View.GONE);
						holder.commentTv.setVisibility(View.VISIBLE);
						holder.commentTv.setText(checkTask.getComments());
					} else {// 有下级任务
						// Options with child tasks defer to ChoicePopView, which receives
						// crtActionList. Only after confirm are the other boxes unticked and the
						// other options' actions marked "1"; the tapped box and its actions are
						// not changed here.
						ChoicePopView popView = new ChoicePopView(context,
								checkBox, checkTask, crtActionList, task,
								actionDate);
						popView.setOnConfirmListener(new OnConfirmListener() {
							@Override
							public void onConfirm() {
								for (CheckBox cb : checkBoxList) {
									if (!cb.equals(checkBox)) {
										cb.setChecked(false);
									}
								}

								for (TaskAction action : crtActionList) {
									if (!action.getComponentid1().equals(
											checkTask.getId())) {
										action.setDeletestate("1");
									}
								}
							}
						});
					}
				}
			});

			// The listener reads this list at click time, when every box of the row has been
			// added.
			checkBoxList.add(checkBox);

		}
	}

	/**
	 * Looks up the day's active action for the task; getView treats a null result as not done.
	 */
	private TaskActionList.TaskAction getTaskAction(Task task) {
		return dbHelper.query("task_action_record",
				TaskActionList.TaskAction.class,
				"taskid=? and recorddate=? and deletestate=?", new String[] {
						task.getId(), actionDate, "0" });
	}

	/**
	 * Binds each child view the row may need into the holder; the type-specific panels are shown
	 * only when a branch makes them visible.
	 */
	private View convert(ViewHolder holder) {
		View convertView = View.inflate(context, R.layout.list_item_task, null);

		holder.titleTv = (TextView) convertView
				.findViewById(R.id.list_item_task_name_tv);
		holder.hintTv = (TextView) convertView
				.findViewById(R.id.list_item_task_hint_tv);
		holder.commentTv = (TextView) convertView
				.findViewById(R.id.list_item_task_comment_tv);
		holder.taskBtn = (ImageButton) convertView
				.findViewById(R.id.list_item_task_btn);
		holder.changeLineView = (LinearLayout) convertView
				.findViewById(R.id.list_item_task_rg);
		holder.radioLayout = (LinearLayout) convertView
				.findViewById(R.id.list_item_task_radio_task_layout);
		holder.slipLayout = (LinearLayout) convertView
				.findViewById(R.id.list_item_task_slip_task_layout);
		holder.seekbarLayout = (LinearLayout)convertView.findViewById(R.id.list_item_task_slip_seekbar_alyout);
		holder.slipHintTv = (TextView) convertView
				.findViewById(R.id.list_item_task_slip_task_hint_tv);
		holder.readLayout = (LinearLayout) convertView
				.findViewById(R.id.list_item_read_task_layout);
		holder.readTv = (TextView) convertView
				.findViewById(R.id.list_item_read_task_tv);
		holder.readIv = (ImageView) convertView
				.findViewById(R.id.list_item_read_task_iv);
		return convertView;
	}

	/**
	 * Lets the view size itself without limits and returns the measured width, which drives the
	 * row wrapping.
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
	 * The listener is called after each recorded change, so the host can refresh whatever depends
	 * on completion.
	 */
	public void setOnTaskFinishListener(OnTaskFinishListener listener) {
		this.listener = listener;
	}

	public interface OnTaskFinishListener {
		public void onTaskFinish();
	}

	/**
	 * Widgets and state of one row; one instance is made per getView call and captured by that
	 * row's listeners.
	 */
	public static class ViewHolder {
		TextView titleTv;
		TextView hintTv;
		TextView commentTv;
		TextView slipHintTv;
		LinearLayout changeLineView;
		LinearLayout radioLayout;
		LinearLayout slipLayout;
		LinearLayout seekbarLayout;
		LinearLayout readLayout;
		ImageView readIv;
		TextView readTv;
		ImageButton taskBtn;
		Status status;// 该卡片状态

		/**
		 * INIT and COMPLETE both go to EDITING with the single-task icon, and EDITING goes to
		 * COMPLETE with the finish icon.
		 */
		public void switchStatus() {
			switch (status) {
			case INIT:
			case COMPLETE:
				status = Status.EDITING;
				taskBtn.setImageResource(R.drawable.main_single_task);
				break;
			case EDITING:
				status = Status.COMPLETE;
				taskBtn.setImageResource(R.drawable.main_task_finish);
				break;
			}
		}
	}

	public enum Status {
		INIT, // 初始状态
		EDITING, // 编辑状态
		COMPLETE; // 已完成状态
	}
	
	/**
	 * Callback from the change popup shown on completed rows. Type 1 is undone outright, types 2
	 * and 3 are reopened for editing, and types 4 and 8 reopen their screens.
	 */
	private OnTaskChangeListener onTaskChangeListener = new OnTaskChangeListener() {
		@Override
		public void onTaskChange(View v,final Task task, final ViewHolder holder) {
			
			// Special tasks go back to TaskHelper, with no record changes here.
			if(taskHelper.isSpecialTask(task)){
				taskHelper.dealSpecialTask(task);
				return;
			}
				
			switch(Integer.parseInt(task.getTemplatetype())){
				case 1://单选
					String time = DateUtil.formatFullDate(new Date());
					
					// Undo keeps the history row and only touches its update time; the action and
					// state rows are marked deletestate "1", which getView reads as not done.
					TaskHistory history = dbHelper.query("task_history_record", 
							TaskHistory.class, "taskid=? and date(actiontime)=?",new String[]{
						task.getId(),actionDate
					});
					//更新任务执行历史记录表
					history.setUpdatetime(time);
					dbHelper.update("task_history_record", 
							history, "taskid=? and date(actiontime)=?", new String[]{
								task.getId(),actionDate});
					
					//更新任务行为记录表
					TaskAction action = dbHelper.query(
							"task_action_record", TaskAction.class,
							"taskid=? and date(recorddate)=?", new String[] {
									task.getId(), actionDate });
					action.setUpdatetime(time);
					action.setDeletestate("1");
					dbHelper.update("task_action_record", action, "taskid=? and date(recorddate)=?",
							new String[]{task.getId(),actionDate});
					
					//更新任务状态表
					if(task.getValuetype().equals("1")){//有状态
						TaskStateRecord stateRecord = dbHelper.query("task_state_record", 
								TaskStateRecord.class, "taskid=?", new String[]{task.getId()});
						stateRecord.setDeletestate("1");
						stateRecord.setUpdatetime(time);
						dbHelper.update("task_state_record", 
								stateRecord, "taskid=?",new String[]{task.getId()});
					}
					notifyDataSetChanged();
					if (listener != null) {
						listener.onTaskFinish();
					}
					//更新积分表
					minusInteral(Integer.parseInt(task.getIntegral()));
					return;
				case 3://滑动
					// Reopening a slider moves the row to EDITING and shows the slider; the next
					// button tap saves through the EDITING branch of the click handler.
					holder.switchStatus();
					holder.slipLayout.setVisibility(View.VISIBLE);
					break;
				// Opens the page again without writing records or changing points.
				case 8:
					Intent intent = new Intent(context,GeneralWebActivity.class);
					intent.putExtra("title", task.getTitle());
					intent.putExtra("url", task.getReadcontent());
					context.startActivity(intent);
					return;
				case 2://多选
					holder.switchStatus();
					holder.radioLayout.setVisibility(View.VISIBLE);
					break;
				case 4://复杂任务
					intent = new Intent(context,CheckTaskActivity.class);
					intent.putExtra("task", task.getId());
					intent.putExtra("actionDate", actionDate);
					context.startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 减少积分
	 * @param value
	 */
	private void minusInteral(int value) {
		// Reads the points row with no where clause and lowers both totals by value; the update
		// also has no where clause, so it applies to every row in the integral table.
		DBHelper dbHelper =  AppContext.getDbHelper();
		Integral integral = dbHelper.query("integral", Integral.class, null, null);
		integral.setTotalintegral(integral.getTotalintegral() - value);
		integral.setUpdatedintegral(integral.getUpdatedintegral() - value);
		dbHelper.update("integral", integral, null, null);
		ToastHelper.showIntegal(context, -value);
	}
	
	/**
	 * 增加积分
	 * @param value
	 */
	private void addInteral(int value) {
		// Same as minusInteral but in the other direction: raises both totals by value and shows a
		// positive toast.
		DBHelper dbHelper =  AppContext.getDbHelper();
		Integral integral = dbHelper.query("integral", Integral.class, null, null);
		integral.setTotalintegral(integral.getTotalintegral() + value);
		integral.setUpdatedintegral(integral.getUpdatedintegral() + value);
		dbHelper.update("integral", integral, null, null);
		ToastHelper.showIntegal(context, value);
	}
	
	/**
	 * Click handlers read this field when tapped, not when their row was bound.
	 */
	public void setActionDate(String actionDate) {
		this.actionDate = actionDate;
	}
}
