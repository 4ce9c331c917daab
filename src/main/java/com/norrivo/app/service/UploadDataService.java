/*
 * On each start, when a user id is stored and the network is available, pushes locally changed
 * data to the server through a fixed sequence of uploads, each of which starts its own async task.
 * Most tables share one pattern: the SharedPreferences entry named after the table holds its last
 * upload time, defaulting to "0", and rows whose updatetime is greater are queried.
 * UploadDatasTask then receives those rows, the table name, the current time and this service. The
 * user row, the channel info and the treatment history each break that pattern in their own way.
 */
package com.norrivo.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.asyntasks.UploadDataTask;
import com.norrivo.asyntasks.UploadDatasTask;
import com.norrivo.constant.IWebParams;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.BUltraRecord;
import com.norrivo.db.table.EmotionRecord;
import com.norrivo.db.table.Feedback;
import com.norrivo.db.table.HormoneRecord;
import com.norrivo.db.table.IntercourseRecord;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.db.table.MensesRecord;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.PregnancyHistory;
import com.norrivo.db.table.PregnancyRecord;
import com.norrivo.db.table.TaskHistory;
import com.norrivo.db.table.TaskStateRecord;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.db.table.TreatmentHistoryContent;
import com.norrivo.db.table.TreatmentHistoryHead;
import com.norrivo.db.table.User;
import com.norrivo.net.ReqServer;
import com.norrivo.net.entity.TaskActionList;
import com.norrivo.net.entity.TreatmentHistoryRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.google.gson.Gson;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 启动后，将本地更新的数据上传至服务器
 * */
public class UploadDataService extends Service {
	/**
	 * Both are reassigned at every start before any upload runs, and every table upload reads its
	 * mark from sp.
	 */
	private DBHelper dbHelper;
	private SharedPreferences sp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sp = SPHelper.getSP(this);
		dbHelper = AppContext.getDbHelper();
		String userId = SPHelper.getPrimaryId(this);
		// Without a stored user id or a network connection, the start does nothing and no mark is
		// read.
		if (StringUtil.isNotEmpty(userId) && ReqServer.isNetworkAvialible(this)) {
			uploadUser();
			uploadTestPaperRecord();
			uploadInterCourse();
			uploadEmotionRecord();
			uploadFeedBack();
			uploadMensesRecord();
			uploadPhysicalPeriodRecord();
			uploadTaskHistory();
			uploadTaskState();
			uploadTaskAction();
			uploadLifeRecord();
			uploadBUltraRecord();
			// The flag is written before the request is made, so channel info is sent on one start
			// only, whether or not that request succeeds.
			if (!SPHelper.getSP(this).getBoolean("has_uploaded_channel", false)) {
				SPHelper.getSP(this).edit().putBoolean("has_uploaded_channel", true).commit();
				uploadChannelInfo(userId);
			}
			uploadHormoneRecord();
			uploadTreatmentHistoryRecord();
			uploadPregnancyHistoryRecord();
			uploadPregnancyRecord();
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	private void uploadUser(){
		// Reads a user row with no selection; when none is found nothing is sent. The user has no
		// mark and is sent on every start.
		User user = dbHelper.query("user", User.class, null, null);
		if (user!=null) {
			// The client update time and the last login time get the same current time before the
			// row is serialized with Gson.
			user.setClientupdatetime(DateUtil.formatFullDate(new Date()));
			user.setLastlogintime(user.getClientupdatetime());
			String json = new Gson().toJson(user);
			// The whole user object goes out as one JSON string through UploadDataTask.
			new UploadDataTask(json).execute(IWebParams.UPDATE_APP_USER);
		}
	}
	/**
	 * 上传排卵试纸记录
	 * */
	private void uploadTestPaperRecord(){
		// The preference key equals the table name, and "0" is used until a time has been stored
		// for that table.
		String lastUploadTime = sp.getString("ovulation_record", "0");
		// The strict greater-than excludes rows whose updatetime equals the stored mark.
		List<TestPaperRecord> datas = dbHelper.queryAll("ovulation_record", TestPaperRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			// Taken after the query and handed to the task together with the table name, which
			// also serves as the preference key.
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<TestPaperRecord> task = new UploadDatasTask<TestPaperRecord>(datas, "ovulation_record", currentTime,this);
			task.execute(IWebParams.SAVE_OVULATION_RECORD);
		}
	}
	/**
	 * 上传房事记录
	 * */
	private void uploadInterCourse(){
		// Same pattern as the ovulation upload, keyed by intercourse_record.
		String lastUploadTime = sp.getString("intercourse_record", "0");
		List<IntercourseRecord> datas = dbHelper.queryAll("intercourse_record", IntercourseRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<IntercourseRecord> task = new UploadDatasTask<IntercourseRecord>(datas, "intercourse_record", currentTime,this);
			task.execute(IWebParams.SAVE_INTERCOURSE_RECORD);
		}
	}
	/**
	 * 上传情绪记录
	 * */
	private void uploadEmotionRecord(){
		// Emotion rows use emotion_record as both the preference key and the table.
		String lastUploadTime = sp.getString("emotion_record", "0");
		List<EmotionRecord> datas = dbHelper.queryAll("emotion_record", EmotionRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<EmotionRecord> task = new UploadDatasTask<EmotionRecord>(datas, "emotion_record", currentTime,this);
			task.execute(IWebParams.SAVE_EMOTION_RECORD);
		}
	}
	/**
	 * 上传用户建议
	 * */
	private void uploadFeedBack(){
		// Feedback follows the same mark pattern under the feed_back key and table.
		String lastUploadTime = sp.getString("feed_back", "0");
		List<Feedback> datas = dbHelper.queryAll("feed_back", Feedback.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<Feedback> task = new UploadDatasTask<Feedback>(datas, "feed_back", currentTime,this);
			task.execute(IWebParams.SAVE_FEED_BACK);
		}
	}
	/**
	 * 上传经期记录
	 * */
	private void uploadMensesRecord(){
		// Menses rows changed since the menses_record mark; if none are found no task starts and
		// the stored mark is left as it is.
		String lastUploadTime = sp.getString("menses_record", "0");
		List<MensesRecord> datas = dbHelper.queryAll("menses_record", MensesRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<MensesRecord> task = new UploadDatasTask<MensesRecord>(datas, "menses_record", currentTime,this);
			task.execute(IWebParams.SAVE_MENSES_RECORD);
		}
	}
	/**
	 * 上传体温记录
	 * */
	private void uploadPhysicalPeriodRecord(){
		// The key and the table share the spelling thysical_period_record, so a rename must change
		// both.
		String lastUploadTime = sp.getString("thysical_period_record", "0");
		List<PhysicalPeriodRecord> datas = dbHelper.queryAll("thysical_period_record", PhysicalPeriodRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<PhysicalPeriodRecord> task = new UploadDatasTask<PhysicalPeriodRecord>(datas, "thysical_period_record", currentTime,this);
			task.execute(IWebParams.SAVE_PHYSICAL_PERIOD_RECORD);
		}
	}
	/**
	 * 上传任务历史
	 * */
	private void uploadTaskHistory(){
		String lastUploadTime = sp.getString("task_history_record", "0");
		List<TaskHistory> datas = dbHelper.queryAll("task_history_record", TaskHistory.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<TaskHistory> task = new UploadDatasTask<TaskHistory>(datas, "task_history_record", currentTime,this);
			task.execute(IWebParams.SAVE_TASK_HISTORY_RECORD);
		}
	}
	/**
	 * 上传任务状态
	 * */
	private void uploadTaskState(){
		// Task state reads its own key, task_state_record, so its mark is separate from the task
		// history mark.
		String lastUploadTime = sp.getString("task_state_record", "0");
		List<TaskStateRecord> datas = dbHelper.queryAll("task_state_record", TaskStateRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<TaskStateRecord> task = new UploadDatasTask<TaskStateRecord>(datas, "task_state_record", currentTime,this);
			task.execute(IWebParams.SAVE_TASK_STATE_RECORD);
		}
	}
	/**
	 * 上传用药等生活事件提醒
	 * */
	private void uploadTaskAction(){
		String lastUploadTime = sp.getString("task_action_record", "0");
		// Rows are read directly into the network entity TaskActionList.TaskAction rather than a
		// class from the table package.
		List<TaskActionList.TaskAction> datas = dbHelper.queryAll("task_action_record", TaskActionList.TaskAction.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<TaskActionList.TaskAction> task = new UploadDatasTask<TaskActionList.TaskAction>(datas, "task_action_record", currentTime,this);
			task.execute(IWebParams.SAVE_TASK_ACTION_RECORD);
		}
	}
	/**
	 * 上传生活记录
	 * */
	private void uploadLifeRecord(){
		// Life records live in the daily_record table and are marked under that same name.
		String lastUploadTime = sp.getString("daily_record", "0");
		List<LifeRecord> datas = dbHelper.queryAll("daily_record", LifeRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<LifeRecord> task = new UploadDatasTask<LifeRecord>(datas, "daily_record", currentTime,this);
			task.execute(IWebParams.SAVE_DAILY_RECORD);
		}
	}
	/**
	 * 上传B超记录
	 * */
	private void uploadBUltraRecord(){
		String lastUploadTime = sp.getString("bultra_record", "0");
		List<BUltraRecord> datas = dbHelper.queryAll("bultra_record", BUltraRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<BUltraRecord> task = new UploadDatasTask<BUltraRecord>(datas, "bultra_record", currentTime,this);
			task.execute(IWebParams.SAVE_BUlTRASOUND);
		}
	}
	/**
	 * 上传渠道信息
	 * @param userId 用户ID
	 * */
	private void uploadChannelInfo(String userId){
		try {
			// Looks up this app's own manifest meta-data to read the channel string.
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);  
			String channel = info.metaData.getString("UMENG_CHANNEL");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userId));
			params.add(new BasicNameValuePair("adnumber", channel));
			// Sent as form pairs userid and adnumber through UploadDataTask, not as a JSON body.
			new UploadDataTask(params).execute(IWebParams.SAVE_CHANNEL);
		} catch (PackageManager.NameNotFoundException e) {
			// Only the lookup of this app's own package is caught; the error is logged under the
			// tag SynPrivateService and nothing is sent.
			Log.e("SynPrivateService", e.toString());
		}
		
	}
	/**
	 * 上传激素检查记录
	 * */
	private void uploadHormoneRecord(){
		// Hormone checks follow the common pattern, with hormone_record as both key and table.
		String lastUploadTime = sp.getString("hormone_record", "0");
		List<HormoneRecord> datas = dbHelper.queryAll("hormone_record", HormoneRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<HormoneRecord> task = new UploadDatasTask<HormoneRecord>(datas, "hormone_record", currentTime,this);
			task.execute(IWebParams.SAVE_HORMONE_RECORD);
		}
	}
	/**
	 * 上传妊娠史记录
	 * */
	private void uploadPregnancyHistoryRecord(){
		// The pregnancy history mark is separate from the pregnancy_record mark read at the end of
		// the sequence.
		String lastUploadTime = sp.getString("pregnancy_history_record", "0");
		List<PregnancyHistory> datas = dbHelper.queryAll("pregnancy_history_record", PregnancyHistory.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<PregnancyHistory> task = new UploadDatasTask<PregnancyHistory>(datas, "pregnancy_history_record", currentTime,this);
			task.execute(IWebParams.SAVE_PREGNANCY_HISTORY_RECORD);
		}
	}
	/**
	 * 上传不孕不育诊疗记录
	 * */
	private void uploadTreatmentHistoryRecord(){
			// One mark, stored under treatment_history_head, selects changed rows from both the
			// head table and the content table.
			String lastUploadTime = sp.getString("treatment_history_head", "0");
			List<TreatmentHistoryHead> headDatas = dbHelper.queryAll("treatment_history_head", TreatmentHistoryHead.class, "updatetime>?", new String[]{lastUploadTime});
			List<TreatmentHistoryContent> contentDatas = dbHelper.queryAll("treatment_history_content", TreatmentHistoryContent.class, "updatetime>?", new String[]{lastUploadTime});
			// The combined count only decides whether anything is sent and presizes the list and
			// the id set.
			int size = 0;
			if (CollectionUtil.isNotEmpty(headDatas)) {
				size += headDatas.size();
			}
			if (CollectionUtil.isNotEmpty(contentDatas)) {
				size += contentDatas.size();
			}
			if (size>0) {
				List<TreatmentHistoryRecord> datas = new ArrayList<TreatmentHistoryRecord>(size*2);
				Set<Integer> headIds = new HashSet<Integer>(size*2);
				// Each changed head is sent with its full content list, not only the contents that
				// changed; headIds records which heads are already included.
				for (TreatmentHistoryHead h : headDatas) {
					if (!headIds.contains(h.getId())) {
						headIds.add(h.getId());
						// Contents belong to a head when their headId equals the head's id.
						List<TreatmentHistoryContent> contentList = dbHelper.queryAll("treatment_history_content", TreatmentHistoryContent.class, "headId=?", new String[]{h.getId()+""});
						TreatmentHistoryRecord record = new TreatmentHistoryRecord(h, contentList);
						datas.add(record);
					}
				}
				// A changed content whose head did not change pulls in that head by _id along with
				// all its contents. For example, changed head 5 plus changed contents under heads
				// 5 and 7 yields two records, for heads 5 and 7.
				for (TreatmentHistoryContent c : contentDatas) {
					if (!headIds.contains(c.getHeadid())) {
						headIds.add(c.getHeadid());
						TreatmentHistoryHead h = dbHelper.query("treatment_history_head", TreatmentHistoryHead.class, "_id=?", new String[]{c.getHeadid()+""});
						List<TreatmentHistoryContent> contentList = dbHelper.queryAll("treatment_history_content", TreatmentHistoryContent.class, "headId=?", new String[]{c.getHeadid()+""});
						TreatmentHistoryRecord record = new TreatmentHistoryRecord(h, contentList);
						datas.add(record);
					}
				}
				headIds.clear();
				
				String currentTime = DateUtil.formatFullDate(new Date());
				// The grouped records go out under the treatment_history_head name, the same key
				// the mark was read from.
				UploadDatasTask<TreatmentHistoryRecord> task = new UploadDatasTask<TreatmentHistoryRecord>(datas, "treatment_history_head", currentTime,this);
				task.execute(IWebParams.SAVE_TREATMENT_HISTORY_RECORD);
				
			}
		}
	/**
	 * 上传孕学信息
	 * */
	private void uploadPregnancyRecord(){
		// Pregnancy records close the sequence with the common pattern under pregnancy_record.
		String lastUploadTime = sp.getString("pregnancy_record", "0");
		List<PregnancyRecord> datas = dbHelper.queryAll("pregnancy_record", PregnancyRecord.class, "updatetime>?", new String[]{lastUploadTime});
		if (CollectionUtil.isNotEmpty(datas)) {
			String currentTime = DateUtil.formatFullDate(new Date());
			UploadDatasTask<PregnancyRecord> task = new UploadDatasTask<PregnancyRecord>(datas, "pregnancy_record", currentTime,this);
			task.execute(IWebParams.SAVE_PREGNANCY_RECORD);
		}
	}
	
}
