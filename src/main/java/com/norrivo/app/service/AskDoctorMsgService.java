/*
 * Each start runs a background loop that asks the server for doctor messages and hands the result
 * to a main-thread Handler. The Handler turns each reply into an OnlineMessage marked as from the
 * doctor and inserts it into online_message. It then broadcasts the batch to holders of the
 * doctor-message permission and saves the largest timestamp, which the next request sends as
 * maxupdatetime. The volatile poller field is the stop signal shared by onStartCommand, onDestroy
 * and the loop.
 */
package com.norrivo.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norrivo.AppContext;
import com.norrivo.constant.IWebParams;
import com.norrivo.constant.WebParams;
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

/**
 * Polls every 15 s while running for doctor replies newer than the saved timestamp, stores them,
 * broadcasts them and advances the timestamp.
 */
public class AskDoctorMsgService extends Service {

	/**
	 * Volatile so the loop sees the null from onDestroy, or a newer thread from a later start,
	 * both written on the main thread.
	 */
	private volatile Thread poller;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final DBHelper dbHelper = AppContext.getDbHelper();
		// Built without a Looper argument inside onStartCommand, so it binds to the main thread
		// and results are handled there; only what 1 is acted on.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==1) {
					OnlineMessageReqList reqList = (OnlineMessageReqList) msg.obj;
					List<OnlineMessageReqList.OnlineMessageReq> list = reqList.getContent();
					if (list!=null) {
						//答复
						List<OnlineMessage> msgList = new ArrayList<OnlineMessage>();
						for (OnlineMessageReqList.OnlineMessageReq item : list) {
							OnlineMessage ol = new OnlineMessage();
							ol.setDoctor("1");
							// Type 1 answers are text; any other type puts the answer into the
							// image field.
							if (item.getType()==1) {
								ol.setImageContent("");
								ol.setTextContent(item.getAnswer());
							}else {
								ol.setImageContent(item.getAnswer());
								ol.setTextContent("");
							}
							ol.setTimeStamp(item.getTime());
							dbHelper.insert("online_message", ol);
							msgList.add(ol);
						}
						if (msgList.size()>0) {
							Intent it = new Intent("com.norrivo.activities");
							it.setPackage(getPackageName());
							it.putExtra("onlilneMessages", (Serializable)msgList);
							sendBroadcast(it, "com.norrivo.permission.DOCTOR_MESSAGE");
							// Timestamps are compared as strings, which orders them correctly in
							// the fixed-width form seeded in request: '2014-03-02 08:00:00' beats
							// '2014-02-28 23:59:59', and any of them beats the starting '0'.
							String maxTimestamp="0";
							for (OnlineMessage m : msgList) {
								if (m.getDoctor().equals("1")) {//医生
									if (m.getTimeStamp().compareTo(maxTimestamp)>0) {
										maxTimestamp = m.getTimeStamp();
									}
								}
							}
							UiHelper.setLastReqTimestamp(AskDoctorMsgService.this, maxTimestamp);
						}
					}
				}
			}
		};
		// Repeats the request every 15000 ms until onDestroy, or a later start's thread, replaces
		// this one as the poller.
		poller = new Thread(){
			@Override
			public void run() {
				while (poller == this) {
					request(handler);
					try {
						sleep(15000);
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
		poller = null;
		super.onDestroy();
	}
	
	private void request(Handler handler){
		String lastReqTime = UiHelper.getLastReqTimestamp(this);
		// Until a batch has advanced it, the stored timestamp is seeded with a fixed start, so the
		// first poll asks for everything after that time.
		if (lastReqTime.equals("")) {
			lastReqTime = "2014-01-01 00:00:00";
			UiHelper.setLastReqTimestamp(this, lastReqTime);
		}
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("userid", SPHelper.getPrimaryId(this));
		params.put("maxupdatetime", lastReqTime);
		// The result is posted to handler; the saved timestamp only moves when a non-empty batch
		// arrives, so a poll that yields no messages repeats the same window.
		new ReqServer(OnlineMessageReqList.class).doReq(IWebParams.getDoctorMsg, params, handler);
	}
	

}
