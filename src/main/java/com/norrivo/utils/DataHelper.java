/*
 * Coordinates a signed-in user's local data with the server. clearData wipes preferences, the
 * database's user data, the in-memory user and the stored head.jpg. getServerData starts ten
 * independent download tasks without waiting on any. findBackUserData starts fifteen
 * record-restore tasks that each report back through findBackCallback. A shared counter and a
 * combined success flag make the last callback either stamp the restored keys with the current
 * date and broadcast completion, or delete the restored tables and broadcast failure.
 */
package com.norrivo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.asyntasks.FindBackDataTask;
import com.norrivo.asyntasks.FindBackTreatmentHistoryTask;
import com.norrivo.asyntasks.GetAngelTask;
import com.norrivo.asyntasks.GetCheckTaskLibTask;
import com.norrivo.asyntasks.GetChildTaskLibTask;
import com.norrivo.asyntasks.GetFeedbackResponseTask;
import com.norrivo.asyntasks.GetIntegralSettingTask;
import com.norrivo.asyntasks.GetIntegralTask;
import com.norrivo.asyntasks.GetSlipTaskLibTask;
import com.norrivo.asyntasks.GetTaskLibTask;
import com.norrivo.asyntasks.GetTaskQueueTask;
import com.norrivo.asyntasks.GetTaskStringTask;
import com.norrivo.constant.IWebParams;
import com.norrivo.constant.WebParams;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.BUltraRecord;
import com.norrivo.db.table.EmotionRecord;
import com.norrivo.db.table.HormoneRecord;
import com.norrivo.db.table.IntercourseRecord;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.db.table.MensesRecord;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.PregnancyHistory;
import com.norrivo.db.table.PregnancyRecord;
import com.norrivo.db.table.TaskHistory;
import com.norrivo.db.table.TaskQueue;
import com.norrivo.db.table.TaskStateRecord;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.net.ResponseList;
import com.norrivo.net.entity.TaskActionList;
import com.jalbenia.commons.util.MediaUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class DataHelper {
	/**
	 * Pending find-back callbacks; it is null until findBackUserData runs, so findBackCallback
	 * must not be called before that.
	 */
	private AtomicInteger count;
	/**
	 * AND of every callback result so far; a single false among the fifteen sends the final call
	 * to the failure branch.
	 */
	private boolean result;
	private Context context;

	public DataHelper(Context context) {
		this.context = context;
	}

	/**
	 * Clears preferences, then the database user data, then the in-memory user, then the avatar
	 * file; the file delete is skipped when the file does not exist.
	 */
	public void clearData() {
		SPHelper.getSP(context).edit().clear().commit();
		AppContext.getDbHelper().clearUserData();
		AppContext.clearUser();
		File file = new File(SDCardHelper.getAppDir(this.context),"head.jpg");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Each call only starts a task with one endpoint and returns at once, so the ten tasks finish
	 * in no set order and nothing here waits for them.
	 */
	public void getServerData() {
		getNeedInteral();
		synIntegral();
		getTaskLib();
		getTaskQueueLib();
		getTaskString();
		getCheckTaskLib();
		getChildTaskLib();
		getSlipTaskLib();
		getAngelList();
		getFeedBackResponse();
	}

	public void findBackUserData() {
		// The integral sync starts alongside the restore but is not one of the fifteen counted
		// tasks.
		synIntegral();
		String userId = SPHelper.getPrimaryId(context);
		// one pending callback per find-back task started below
		count = new AtomicInteger(15);
		// Reset on each run so a failure from an earlier run does not carry into this one.
		result = true;
		
		// The second argument, e.g. "task_queue_lib", is the same string findBackCallback stamps
		// in preferences on success and deletes from the database on failure. A task added here
		// needs its key in both branches and count raised by one: fourteen tasks of this kind plus
		// the treatment-history task make fifteen.
		new FindBackDataTask<TaskQueue>(
				userId,
				"task_queue_lib",
				new com.google.gson.reflect.TypeToken<ResponseList<TaskQueue>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_TASK_QUEUE });
		
		new FindBackDataTask<PhysicalPeriodRecord>(
				userId,
				"thysical_period_record",
				new com.google.gson.reflect.TypeToken<ResponseList<PhysicalPeriodRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_PHYSICAL_PERIOD });
		
		new FindBackDataTask<IntercourseRecord>(
				userId,
				"intercourse_record",
				new com.google.gson.reflect.TypeToken<ResponseList<IntercourseRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_SEX_RECORD });
		
		new FindBackDataTask<TaskStateRecord>(
				userId,
				"task_state_record",
				new com.google.gson.reflect.TypeToken<ResponseList<TaskStateRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_TASK_STATE });
		
		new FindBackDataTask<TaskActionList.TaskAction>(
				userId,
				"task_action_record",
				new com.google.gson.reflect.TypeToken<ResponseList<TaskActionList.TaskAction>>() {
				}.getType(), this).execute(new String[] { IWebParams.Find_TASK_ACTION });
		
		new FindBackDataTask<MensesRecord>(
				userId,
				"menses_record",
				new com.google.gson.reflect.TypeToken<ResponseList<MensesRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_MENSES_RECORD });
		
		new FindBackDataTask<LifeRecord>(
				userId,
				"daily_record",
				new com.google.gson.reflect.TypeToken<ResponseList<LifeRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_DAILY_RECORD });
		
		new FindBackDataTask<EmotionRecord>(
				userId,
				"emotion_record",
				new com.google.gson.reflect.TypeToken<ResponseList<EmotionRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_EMOTION_RECORD });
		
		new FindBackDataTask<TestPaperRecord>(
				userId,
				"ovulation_record",
				new com.google.gson.reflect.TypeToken<ResponseList<TestPaperRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_OVULATION_RECORD });
		
		new FindBackDataTask<TaskHistory>(
				userId,
				"task_history_record",
				new com.google.gson.reflect.TypeToken<ResponseList<TaskHistory>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_TASK_HISTORY });
		
		new FindBackDataTask<BUltraRecord>(
				userId,
				"bultra_record",
				new com.google.gson.reflect.TypeToken<ResponseList<BUltraRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_BULTRA_RECORD });
		
		new FindBackDataTask<HormoneRecord>(
				userId,
				"hormone_record",
				new com.google.gson.reflect.TypeToken<ResponseList<HormoneRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_HORMONE_RECORD });
		
		new FindBackDataTask<PregnancyHistory>(
				userId,
				"pregnancy_history_record",
				new com.google.gson.reflect.TypeToken<ResponseList<PregnancyHistory>>() {
				}.getType(), this)
				.execute(new String[] { IWebParams.FIND_PREGNANCY_HISTORY_RECORD });
		
		new FindBackDataTask<PregnancyRecord>(
				userId,
				"pregnancy_record",
				new com.google.gson.reflect.TypeToken<ResponseList<PregnancyRecord>>() {
				}.getType(), this).execute(new String[] { IWebParams.FIND_PREGNANCY_RECORD });
		
		// The fifteenth counted task; its data spans treatment_history_head and
		// treatment_history_content, both cleared on failure, while only the head key is stamped
		// on success.
		new FindBackTreatmentHistoryTask(userId,this,MediaUtil.getInstance(context, context.getString(R.string.folder_name)))
		.execute(new String[]{IWebParams.FIND_TREATMENT_HISTORY_RECORD});
	}

	/**
	 * Called once per finished task. Example: with fifteen callbacks where fourteen pass true and
	 * one passes false, result turns false on that call and stays false, so the call that brings
	 * temp to 0 takes the delete branch. Only the call that makes temp exactly 0 acts; further
	 * calls push it below 0 and only update result.
	 */
	public void findBackCallback(boolean result) {
		int temp = count.decrementAndGet();
		this.result = this.result && result;
		if (temp == 0) {
			if (this.result) {
				// One timestamp is shared by all fifteen keys, so they all record the same restore
				// time.
				String currentDate = DateUtil.formatFullDate(new Date());
				SharedPreferences.Editor e = SPHelper.getSP(context).edit();
				e.putString("task_queue_lib", currentDate);
				e.putString("thysical_period_record", currentDate);
				e.putString("intercourse_record", currentDate);
				e.putString("task_state_record", currentDate);
				e.putString("task_action_record", currentDate);
				e.putString("menses_record", currentDate);
				e.putString("daily_record", currentDate);
				e.putString("emotion_record", currentDate);
				e.putString("ovulation_record", currentDate);
				e.putString("task_history_record", currentDate);
				e.putString("bultra_record", currentDate);
				e.putString("hormone_record", currentDate);
				e.putString("treatment_history_head", currentDate);
				e.putString("pregnancy_history_record", currentDate);
				e.putString("pregnancy_record", currentDate);
				e.commit();
				// Broadcast only after commit has written the stamps, so receivers read the
				// updated preferences.
				context.sendBroadcast(new Intent("com.norrivo.intent.action.init_complete"));
			} else {
				// Deletes sixteen tables: the fourteen generic record tables plus both
				// treatment-history tables.
				DBHelper db=AppContext.getDbHelper();
				db.delete("task_queue_lib");
				db.delete("thysical_period_record");
				db.delete("intercourse_record");
				db.delete("task_state_record");
				db.delete("task_action_record");
				db.delete("menses_record");
				db.delete("daily_record");
				db.delete("emotion_record");
				db.delete("ovulation_record");
				db.delete("task_history_record");
				db.delete("bultra_record");
				db.delete("hormone_record");
				db.delete("pregnancy_history_record");
				db.delete("pregnancy_record");
				db.delete("treatment_history_head");
				db.delete("treatment_history_content");
				context.sendBroadcast(new Intent("com.norrivo.intent.action.find_back_data_fail"));
			}
		}
	}

	public void synIntegral() {
		// Called both at the start of a restore and from getServerData.
		new GetIntegralTask(context).execute(new String[] { IWebParams.UPDATE_INTEGRAL });
	}

	public void getFeedBackResponse() {
		new GetFeedbackResponseTask(context).execute(new String[] { IWebParams.GET_FEEDBACKS });
	}

	public void getAngelList() {
		new GetAngelTask().execute(new String[] { IWebParams.GET_ANGELS });
	}

	public void getNeedInteral() {
		new GetIntegralSettingTask().execute(new String[] { IWebParams.GET_SETTING_INTERAL });
	}

	public void getCheckTaskLib() {
		new GetCheckTaskLibTask().execute(new String[]{IWebParams.GET_CHECK_TASK});
	}

	public void getChildTaskLib() {
		new GetChildTaskLibTask().execute(new String[]{IWebParams.GET_CHILD_TASK});
	}

	public void getSlipTaskLib() {
		new GetSlipTaskLibTask().execute(new String[]{IWebParams.GET_SLIP_TASK});
	}

	public void getTaskLib() {
		new GetTaskLibTask().execute(new String[] { IWebParams.GET_ALL_TASKS });
	}

	public void getTaskQueueLib() {
		new GetTaskQueueTask(context, false, 0).execute(new String[] { IWebParams.Get_TASK_QUEUE });
	}

	public void getTaskString() {
		new GetTaskStringTask(context).execute(new String[] { IWebParams.GET_TASK_STRING });
	}
}
