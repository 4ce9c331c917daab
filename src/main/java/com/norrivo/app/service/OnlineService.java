/*
 * Polls a server every 15 seconds for doctor messages newer than a stored timestamp, saves each
 * one to the local database, broadcasts the batch to the app's activities and advances the stored
 * timestamp. onStartCommand creates a main-thread Handler that receives the parsed results, plus a
 * polling thread that passes that Handler to request. The shared poller field decides which thread
 * keeps running: each thread loops only while it is still the current poller.
 */
package com.norrivo.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norrivo.AppContext;
import com.norrivo.constant.IWebParams;
import com.norrivo.db.DBHelper;
import com.norrivo.net.ReqServer;
import com.norrivo.net.entity.OnlineMessage;
import com.norrivo.net.entity.OnlineMessageReqList;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.dialog.UiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineService extends Service {

	/**
	 * Volatile so the running thread's loop check sees writes made from onStartCommand or
	 * onDestroy.
	 */
	private volatile Thread poller;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final DBHelper dbHelper = AppContext.getDbHelper();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 is handled, and msg.obj is then cast to the parsed
				// OnlineMessageReqList.
				if (msg.what == 1) {
					OnlineMessageReqList messageReqList = (OnlineMessageReqList) msg.obj;
					List<OnlineMessageReqList.OnlineMessageReq> messageReqs = messageReqList.getContent();
					if (null != messageReqs) {
						List<OnlineMessage> onLineMessages = new ArrayList<OnlineMessage>();
						for (OnlineMessageReqList.OnlineMessageReq onlineMessageReq : messageReqs) {
							//存为本地数据
							OnlineMessage onLineMessage = new OnlineMessage();
							onLineMessage.setDoctor("1");
							// Type 1 answers are stored as text; any other type puts the answer in
							// the image field.
							if (onlineMessageReq.getType() == 1) {
								onLineMessage.setImageContent("");
								onLineMessage.setTextContent(onlineMessageReq.getAnswer());
							} else {
								onLineMessage.setImageContent(onlineMessageReq.getAnswer());
								onLineMessage.setTextContent("");
							}
							
							onLineMessage.setTimeStamp(onlineMessageReq.getTime());
							dbHelper.insert("online_message", onLineMessage);
							onLineMessages.add(onLineMessage);
						}
						
						if (onLineMessages.size() > 0) {
							//告诉Activity有新的消息
							Intent ints = new Intent("com.norrivo.activities");
							ints.setPackage(OnlineService.this.getPackageName());
							ints.putExtra("onlilneMessages", (Serializable) onLineMessages);
							OnlineService.this.sendBroadcast(ints, "com.norrivo.permission.DOCTOR_MESSAGE");
							//最新同步时间
							String lastTimeStamp = "0";
							for (OnlineMessage onLineMessage : onLineMessages) {
								if (onLineMessage.getDoctor().equals("1")) {
									if (onLineMessage.getTimeStamp().compareTo(lastTimeStamp) > 0) {
										lastTimeStamp = onLineMessage.getTimeStamp();
									}
								}
							}
							
							UiHelper.setLastReqTimestamp(OnlineService.this, lastTimeStamp);
						}
					}
				}
			}
		};
		
		//每15秒请求一次，直到服务销毁或下一次启动的线程取代它
		poller = new Thread() {
			@Override
			public void run() {
				// Checked only after a request and its sleep, so a replaced thread finishes that
				// cycle before exiting.
				while (poller == this) {
					request(handler);
					try {
						sleep(15 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		poller.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Nulling poller makes the running thread's loop condition false.
		poller = null;
		super.onDestroy();
	}
	
	private void request(Handler handler) {
		String lastTimeStamp = UiHelper.getLastReqTimestamp(OnlineService.this);
		// An empty stored value means no earlier sync, so a fixed start date is saved and sent
		// instead.
		if (lastTimeStamp.equals("")) {
			lastTimeStamp = "2014-01-01 00:00:00";
			UiHelper.setLastReqTimestamp(OnlineService.this, lastTimeStamp);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", SPHelper.getPrimaryId(OnlineService.this));
		params.put("maxupdatetime", lastTimeStamp);
		ReqServer reqServer = new ReqServer(OnlineMessageReqList.class);
		reqServer.doReq(IWebParams.getDoctorMsg, params, handler);
	}

}
