/*
 * Pushes the user's locally recorded data to the server when the service starts, as long as a user
 * id is stored and the network is available. The user profile is sent directly. Each record table
 * then uses two requests: getServiceMaxUpdateTime asks the server for the latest updatetime it
 * holds for that table, and the per-table Handler receives that answer, selects local rows whose
 * updatetime is later, and posts them in one RequestList batch. Replies to the save calls go to
 * emptyHandler and are not inspected. The store channel is reported once, guarded by a
 * shared-preferences flag.
 */
package com.norrivo.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.constant.IWebParams;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.BUltraRecord;
import com.norrivo.db.table.EmotionRecord;
import com.norrivo.db.table.Feedback;
import com.norrivo.db.table.IntercourseRecord;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.db.table.MensesRecord;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.TaskHistory;
import com.norrivo.db.table.TaskStateRecord;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.db.table.User;
import com.norrivo.net.ReqServer;
import com.norrivo.net.RequestList;
import com.norrivo.net.ResponseState;
import com.norrivo.net.entity.GetMaxUpdateTime;
import com.norrivo.net.entity.TaskActionList;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SynPrivateService extends Service {
	/**
	 * These fields are set at the top of every onStartCommand, before any upload runs, because the
	 * per-table handlers read dbHelper, gson and emptyHandler when their responses arrive after
	 * the method has returned.
	 */
	private DBHelper dbHelper;
	private Gson gson;
	private String primaryId;
	private Handler emptyHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		primaryId = SPHelper.getPrimaryId(SynPrivateService.this);
		gson = new Gson();
		dbHelper = AppContext.getDbHelper();
		// A plain Handler with no handleMessage override, so whatever the save requests post to it
		// is dropped.
		emptyHandler = new Handler();
		// An empty primary id means no user is stored, and nothing is uploaded in that case or
		// when the network check fails.
		if (!primaryId.equals("") && ReqServer.isNetworkAvialible(this)) {
			// Each call below only starts a request and returns. The table uploads run
			// independently as their max-update-time answers arrive, so their completion order is
			// not fixed by the order of these calls.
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
			
			//收集用户渠道，只上传一次
			if(!SPHelper.getSP(SynPrivateService.this).getBoolean("has_uploaded_channel", false)){
				// The flag is committed before the request is made, so the channel is sent at most
				// once while the preference stays true, whether or not that request gets through.
				SPHelper.getSP(SynPrivateService.this).edit().putBoolean("has_uploaded_channel", true).commit();
				uploadChannelInfo();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	private void uploadUser(){
		DBHelper dbHelper = AppContext.getDbHelper();
		User user = dbHelper.query("user", User.class, null, null);
		if (null != user) {
			// Stamps the profile with the current client time in "yyyy-MM-dd HH:mm:ss" and copies
			// the same value into the last-login field before the whole object is serialised.
			user.setClientupdatetime(DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date()));
			user.setLastlogintime(user.getClientupdatetime());
			String requestStr = gson.toJson(user);
			ReqServer reqServer = new ReqServer(ResponseState.class);
			reqServer.doReq(IWebParams.APP_SERVICER_URL + "/UpdateAppUser", requestStr, emptyHandler);
		}
		
	}

	// 上传排卵试纸记录
	private void uploadTestPaperRecord() {
		// The handler receives the server's latest updatetime for this table as a GetMaxUpdateTime
		// when what == 1. Every other table upload below follows this same pattern with its own
		// local table, server table name and save endpoint.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					// Only rows newer than the server copy are sent. The updatetime filter is
					// bound as a string parameter, so with the "yyyy-MM-dd HH:mm:ss" form, a local
					// row at "2014-05-02 08:00:00" is sent when the server reports "2014-05-01
					// 20:00:00". If nothing is newer, no save request is made.
					List<TestPaperRecord> tpList = dbHelper.queryAll("ovulation_record", TestPaperRecord.class,"updatetime>?", new String[] { serverTime });
					if (tpList != null && tpList.size() > 0) {
						//图片不上传
						for (TestPaperRecord testPaperRecord : tpList) {
							// Clearing the photo on each loaded row keeps the image out of the
							// payload, because Gson leaves null fields out of its output by
							// default.
							testPaperRecord.setPhoto(null);
						}
						
						RequestList<TestPaperRecord> requestList = new RequestList<TestPaperRecord>();
						requestList.setCount(tpList.size());
						requestList.setContent(tpList);
						String jsnoStr = gson.toJson(requestList).toString();
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveOvulatoryRecord",jsnoStr, emptyHandler);
					}
				}
			}
		};
		// The table name is the server's key for this record type, not the local table name
		// "ovulation_record".
		getServiceMaxUpdateTime(handler, "ovulatory");
	}

	// 上传性爱记录
	private void uploadInterCourse() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<IntercourseRecord> irList = dbHelper.queryAll("intercourse_record",IntercourseRecord.class, "updatetime>?",new String[] { serverTime });
					if (irList != null && irList.size() > 0) {
						RequestList<IntercourseRecord> requestList = new RequestList<IntercourseRecord>();
						requestList.setCount(irList.size());
						// This batch also echoes back the server time it was filtered against,
						// along with the row count.
						requestList.setUpdatetime(serverTime);
						requestList.setContent(irList);
						String jsnoStr = gson.toJson(requestList);
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveSexRecord",jsnoStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "sex");
	}

	// 上传情绪记录
	private void uploadEmotionRecord() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<EmotionRecord> erList = dbHelper.queryAll("emotion_record", EmotionRecord.class,"updatetime>?", new String[] { serverTime });
					if (erList != null && erList.size() > 0) {
						RequestList<EmotionRecord> requestList = new RequestList<EmotionRecord>();
						requestList.setCount(erList.size());
						requestList.setUpdatetime(serverTime);
						requestList.setContent(erList);
						String jsnoStr = gson.toJson(requestList);
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveEmotionRecord",jsnoStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "emotion");
	}

	// 反馈
	private void uploadFeedBack() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<Feedback> fkList = dbHelper.queryAll("feed_back", Feedback.class, "updatetime>?", new String[] { serverTime });
					if (fkList != null && fkList.size() > 0) {
						RequestList<Feedback> requestList = new RequestList<Feedback>();
						requestList.setCount(fkList.size());
						requestList.setContent(fkList);
						String jsonStr = gson.toJson(requestList);
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveFeedback",jsonStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "feedback");
	}
	
	// 月经期
	private void uploadMensesRecord() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<MensesRecord> mrList = dbHelper.queryAll("menses_record", MensesRecord.class, "updatetime>?", new String[] { serverTime });
					if (mrList != null && mrList.size() > 0) {
						RequestList<MensesRecord> requestList = new RequestList<MensesRecord>();
						requestList.setCount(mrList.size());
						requestList.setUpdatetime(serverTime);
						requestList.setContent(mrList);
						String jsonStr = gson.toJson(requestList);
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveMensesRecord",jsonStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "menses");
	}
	
	// 生理期
	private void uploadPhysicalPeriodRecord() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<PhysicalPeriodRecord> prList = dbHelper.queryAll("thysical_period_record", PhysicalPeriodRecord.class, "updatetime>?", new String[] { serverTime });
					if (prList != null && prList.size() > 0) {
						RequestList<PhysicalPeriodRecord> requestList = new RequestList<PhysicalPeriodRecord>();
						requestList.setCount(prList.size());
						requestList.setUpdatetime(serverTime);
						requestList.setContent(prList);
						String jsonStr = gson.toJson(requestList);
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SavePhyLabelRecord",jsonStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "phylabel");
	}
	
	//任务历史
	private void uploadTaskHistory(){
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<TaskHistory> thList = dbHelper.queryAll("task_history_record", TaskHistory.class,"updatetime>?", new String[] { serverTime });
					if (thList != null && thList.size() > 0) {
						RequestList<TaskHistory> requestList = new RequestList<TaskHistory>();
						requestList.setCount(thList.size());
						requestList.setContent(thList);
						String jsonStr = gson.toJson(requestList).toString();
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveTaskHistory",jsonStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "taskhistory");
	}
	
	//任务状态
	private void uploadTaskState(){
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<TaskStateRecord> tsList = dbHelper.queryAll("task_state_record", TaskStateRecord.class,"updatetime>?", new String[] { serverTime });
					if (tsList != null && tsList.size() > 0) {
						RequestList<TaskStateRecord> requestList = new RequestList<TaskStateRecord>();
						requestList.setCount(tsList.size());
						requestList.setContent(tsList);
						String jsonStr = gson.toJson(requestList).toString();
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveTaskStateRecord",jsonStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "taskstate");
	}

	// 任务行为
	private void uploadTaskAction() {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<TaskActionList.TaskAction> taList = dbHelper.queryAll("task_action_record", TaskActionList.TaskAction.class,"updatetime>?", new String[] { serverTime });
					if (taList != null && taList.size() > 0) {
						// 非数字的滑动值按0上传
						for(TaskActionList.TaskAction ta : taList){
							try{
								// A slip value that does not parse as a float, including null,
								// which throws, is replaced with "0" before upload. For example,
								// "abc" becomes "0" and "1.5" is kept.
								Float.parseFloat(ta.getSlipvalue());
							}catch(Exception e){
								ta.setSlipvalue("0");
								e.printStackTrace();
							}
						}
						
						TaskActionList requestList = new TaskActionList();
						// TaskActionList takes its count as a string, so the size is turned into
						// text.
						requestList.setCount(taList.size() + "");
						requestList.setContent(taList);
						String jsonStr = gson.toJson(requestList).toString();
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveTaskActionRecord",jsonStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "taskaction");
	}

	//日常记录
	private void uploadLifeRecord(){
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<LifeRecord> lrList = dbHelper.queryAll("daily_record", LifeRecord.class,"updatetime>?", new String[] { serverTime });
					if (lrList != null && lrList.size() > 0) {
						RequestList<LifeRecord> requestList = new RequestList<LifeRecord>();
						requestList.setUpdatetime(serverTime);
						requestList.setContent(lrList);
						String jsonStr = gson.toJson(requestList).toString();
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveDailyRecord",jsonStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "dailyrecord");
	}
	
	//B超
	private void uploadBUltraRecord() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetMaxUpdateTime getMaxUpdateTime = (GetMaxUpdateTime) msg.obj;
					String serverTime = getMaxUpdateTime.getUpdatetime();
					List<BUltraRecord> bultraList = dbHelper.queryAll("bultra_record", BUltraRecord.class, "updatetime>?", new String[] { serverTime });
					if (bultraList != null && bultraList.size() > 0) {
						RequestList<BUltraRecord> requestList = new RequestList<BUltraRecord>();
						requestList.setContent(bultraList);
						requestList.setCount(bultraList.size());
						String jsnoStr = gson.toJson(requestList).toString();
						ReqServer reqServer = new ReqServer(ResponseState.class);
						reqServer.doReq(IWebParams.APP_SERVICER_URL + "/SaveBUltrasonicInspection", jsnoStr, emptyHandler);
					}
				}
			}
		};
		getServiceMaxUpdateTime(handler, "bultrasonicinspection");
	}

	/**
	 * Sends the user id and the server-side table name, and passes the caller's handler to
	 * ReqServer so it gets the parsed GetMaxUpdateTime. Since each upload method brings its own
	 * handler, the table-specific work stays in that method.
	 */
	private void getServiceMaxUpdateTime(Handler handler, String tablename) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", primaryId);
		params.put("tablename", tablename);
		ReqServer reqServer = new ReqServer(GetMaxUpdateTime.class);
		reqServer.doReq(IWebParams.APP_SERVICER_URL + "/GetMaxUpdateTime", params,
				handler);
	}
	
	//收集用户渠道
	private void uploadChannelInfo() {
		try {
			// The channel comes from the application's manifest meta-data under the key
			// "UMENG_CHANNEL", which is only readable when GET_META_DATA is requested.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String adnumber = appInfo.metaData.getString("UMENG_CHANNEL");  
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", primaryId);
			params.put("adnumber", adnumber);
			ReqServer reqServer = new ReqServer(ResponseState.class);
			reqServer.doReq(IWebParams.APP_SERVICER_URL + "/recordChannelUser", params, new Handler());
		} catch (PackageManager.NameNotFoundException e) {
			// Only a missing package is caught here; it is logged and no channel request is sent.
			Log.e("SynPrivateService", e.toString());
		}
	}
}
