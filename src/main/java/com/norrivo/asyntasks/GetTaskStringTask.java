/*
 * Syncs task string rules from the server into task_string and expands each unscanned rule into
 * dated rows in task_queue_lib. doInBackground upserts the reply and keeps the local scanned flag
 * on rows that already exist. It then calls insertTaskString, which reads every unscanned,
 * undeleted rule together with the physical period records sorted by yjstarttime. For each rule,
 * its type decides when queue rows are generated. A rule becomes scanned once its rows are
 * written, so it is expanded only once. Rules whose day has not come stay unscanned and are tried
 * again on the next sync.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.TaskQueue;
import com.norrivo.db.table.TaskString;
import com.norrivo.net.ResponseList;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTaskStringTask extends AsyncTask<String, Void, List<TaskString>> {
	private static final String TAG = "GetTaskStringTask";
	private Context context;
	private DBHelper dbHelper;

	public GetTaskStringTask(Context context) {
		super();
		this.context = context;
		dbHelper = AppContext.getDbHelper();
	}

	@Override
	protected List<TaskString> doInBackground(String... params) {
		DBHelper dbHelper = AppContext.getDbHelper();
		HttpClientImp hc = HttpClientImp.getHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userid", SPHelper.getPrimaryId(context)));
		nameValuePairs.add(new BasicNameValuePair("maxupdatetime", dbHelper.getTableMaxUpdateTime("task_string")));

		List<TaskString> tasks = null;
		try {
			String json = hc.postForString(params[0], nameValuePairs);
			
			Gson gson = new Gson();
			ResponseList<TaskString> list = gson.fromJson(json, new TypeToken<ResponseList<TaskString>>() {
			}.getType());
			if ("0".equals(list.getStatus())) {
				tasks = list.getContent();
				if (CollectionUtil.isNotEmpty(tasks)) {
					List<TaskString> newTasks = new ArrayList<TaskString>();
					for (TaskString t : tasks) {
						// Only the first matching row's scanned flag is carried over to the server
						// copy.
						List<TaskString> existing = dbHelper.queryAll("task_string", TaskString.class, "taskid=?", new String[] { t.getTaskid() });
						if (existing != null && existing.size() != 0) {
							// Already stored: update in place and keep its local scanned state.
							t.setScanned(existing.get(0).isScanned());
							dbHelper.update("task_string", t, "taskid=?", new String[] { t.getTaskid() });
						} else {
							// New rows are marked unscanned so insertTaskString will expand them into queue rows.
							t.setScanned(false);
							newTasks.add(t);
						}
					}
					if (CollectionUtil.isNotEmpty(newTasks)) {
						// New rules are inserted in one batch after the loop, unscanned, so
						// insertTaskString will pick them up.
						dbHelper.insertCollection("task_string", newTasks);
					}
					// This runs after every non-empty reply, even when every row was an update, so
					// older unscanned rules whose day has now arrived get expanded.
					insertTaskString();
				}
			}

		} catch (Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
				Log.e(TAG, e.getMessage());
			}
		}
		return tasks;
	}

	private void insertTaskString() {
		// "0","0" selects rules that are not deleted and not yet scanned.
		List<TaskString> tasks = dbHelper.queryAll("task_string", TaskString.class, "deletestate=? and scanned=?", new String[] { "0", "0" });
		if (tasks != null && tasks.size() != 0) {
			// The ascending yjstarttime order matters: types 1 and 2 index into this list by
			// position and treat its last element as the newest record.
			List<PhysicalPeriodRecord> phyRecords = dbHelper.queryAll("thysical_period_record", PhysicalPeriodRecord.class, null, null, "yjstarttime asc");
			
			// An exception stops the rest of the loop and skips the broadcast; rules processed
			// before it keep their queue rows and scanned flag.
			try {
				for (TaskString t : tasks) {
					// Repeats the query filter as a guard; continue here moves on to the next
					// rule, not just out of the switch.
					if (t.isScanned() || t.getDeletestate() != 0) // 扫描过滤
						continue;
					Date createTime = DateUtil.parseDate(t.getCreatetime());
					String taskId = t.getTaskid();
					Date now = new Date();
					String curTime = DateUtil.formatFullDate(now);
					String curDateStr = DateUtil.getDateString(curTime);
					int interval = t.getFrequenceInterval();
					int scheduleTime = t.getFrequenceScheduleTime();
					int repeat = t.getFrequenceRepeat();
					int cycle = t.getCycle();
					int day = t.getDay();
					switch (t.getType()) {
					case 0:// 常规
						for (int i = 0; i < repeat; i++) {
							// Offsets in days from the creation date: scheduleTime, then every
							// interval days, repeat times. With scheduleTime 3, interval 7, repeat
							// 2 and a rule created on Jan 30, the offsets are 3 and 10.
							int date = scheduleTime + interval * i;
							int year = createTime.getYear();
							int month = createTime.getMonth();
							int day1 = createTime.getDate() + date;
							// The Date constructor rolls an overflowing day into later months, so
							// day 33 of January becomes Feb 2 and day 40 becomes Feb 9.
							Date targetDate = new Date(year, month, day1);
							String startdate = DateUtil.formatDate(targetDate);
							// 产生任务执行队列
							TaskQueue tq = new TaskQueue();
							tq.setCreatetime(curTime);
							tq.setDeletestate("0");
							tq.setStartdate(startdate);
							tq.setTaskid(taskId);
							tq.setUpdatetime(curTime);
							tq.setUserid(SPHelper.getPrimaryId(context));
							dbHelper.insert("task_queue_lib", tq);
						}
						t.setScanned(true);
						dbHelper.update("task_string", t, "taskid=?", new String[] { t.getTaskid() });
						break;
					case 1:// 特定
						// A cycle of 0 is treated as the first record.
						if (cycle == 0)
							cycle = 1;
						// Rows are generated only when exactly cycle records are stored; the
						// record used is then the newest one.
						if (phyRecords != null && phyRecords.size() > 0 && phyRecords.size() == cycle) {
							PhysicalPeriodRecord record = phyRecords.get(cycle - 1);
							long times = DateUtil.getLongFromString(record.getYjstarttime());
							// 开始天数
							String yjDateString = DateUtil.formatDate(new Date((day - 1) * 24L * 3600 * 1000 + times));
							// Queue rows start from today with step interval, and only when today
							// is the target date; on any other day the rule stays unscanned and is
							// retried.
							if (yjDateString.equals(curDateStr)) {
								for (int i = 0; i < repeat; i++) {
									int date = interval * i;
									int year = now.getYear();
									int month = now.getMonth();
									int day1 = now.getDate() + date;
									Date targetDate = new Date(year, month, day1);
									String startdate = DateUtil.formatDate(targetDate);
									// 产生任务执行队列
									TaskQueue tq = new TaskQueue();
									tq.setCreatetime(curTime);
									tq.setDeletestate("0");
									tq.setStartdate(startdate);
									tq.setTaskid(taskId);
									tq.setUpdatetime(curTime);
									tq.setUserid(SPHelper.getPrimaryId(context));
									dbHelper.insert("task_queue_lib", tq);
								}
								t.setScanned(true);
								dbHelper.update("task_string", t, "taskid=?", new String[] { t.getTaskid() });
							}
						}
						break;
					case 2:// 最近指定库记录
						if (phyRecords != null && phyRecords.size() > 0) {
							// 任务创建时间
							String createTimes = t.getCreatetime();
							// 标识开始记录
							int flag = -1;
							// flag ends as the 1-based position of the last record that starts on
							// or before the rule's creation date, compared as date strings; the
							// break relies on the ascending order.
							for (int i = 0; i < phyRecords.size(); i++) {
								// 任务创建日期不早于该记录的开始日期
								if (DateUtil.getDateString(createTimes).compareTo(DateUtil.getDateString(phyRecords.get(i).getYjstarttime())) >= 0) {
									flag = i + 1;
								} else {
									break;
								}
							}
							// When the rule was created before every record, it is skipped for
							// this run and stays unscanned.
							if(flag==-1)
								continue;
							// Moves cycle records past the one the rule was created under. With
							// records starting Jan 1, Feb 1 and Mar 1, a rule created Feb 10 with
							// cycle 1 gives flag 2, then 3, which selects Mar 1.
							flag += cycle; // 取到选中的记录
							// As in type 1, the selected record must be the newest stored one.
							if (phyRecords.size() == flag) {
								PhysicalPeriodRecord record = phyRecords.get(flag - 1);
								long times = DateUtil.getLongFromString(record.getYjstarttime());
								// 开始天数
								String yjDateString = DateUtil.formatDate(new Date((day - 1) * 24L * 3600 * 1000 + times));
								if (yjDateString.equals(DateUtil.getDateString(curTime))) {
									for (int i = 0; i < repeat; i++) {
										int date = interval * i;
										int year = now.getYear();
										int month = now.getMonth();
										int day1 = now.getDate() + date;
										Date targetDate = new Date(year, month, day1);
										String startdate = DateUtil.formatDate(targetDate);
										// 产生任务执行队列
										TaskQueue tq = new TaskQueue();
										tq.setCreatetime(curTime);
										tq.setDeletestate("0");
										tq.setStartdate(startdate);
										tq.setTaskid(taskId);
										tq.setUpdatetime(curTime);
										tq.setUserid(SPHelper.getPrimaryId(context));
										dbHelper.insert("task_queue_lib", tq);
									}
									t.setScanned(true);
									dbHelper.update("task_string", t, "taskid=?", new String[] { t.getTaskid() });
								}
							}
						}
						break;
					default:
						break;
					}
				}
				// Sent after every rule has been checked, even when none produced queue rows.
				context.sendBroadcast(new Intent("com.norrivo.intent.action.on_insert_task_string"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
