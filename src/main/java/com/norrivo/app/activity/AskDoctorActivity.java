/*
 * A chat screen for asking a doctor questions. It loads the stored point balance and point
 * settings, falling back to one free question and a cost of 20 points when no settings row exists.
 * It then lists the stored message history and starts a background message service; broadcasts
 * from that service append new messages to the list. Sending text or a picked image shows the
 * message, inserts it into the local "online_message" table and posts it to the server. Non-empty
 * text first uses up the free questions and then deducts points, and setIsAskEnabled locks input
 * once both run out. onPause writes the balance back.
 */
package com.norrivo.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.service.AskDoctorMsgService;
import com.norrivo.constant.IWebParams;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.Integral;
import com.norrivo.db.table.IntegralSetting;
import com.norrivo.net.ReqServer;
import com.norrivo.net.entity.OnlineMessage;
import com.norrivo.net.entity.OnlineMessageReqList;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.PhotoUtil;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.dialog.UiHelper;
import com.norrivo.widget.adapters.AskDoctorAdapter;
import com.jalbenia.commons.util.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AskDoctorActivity extends AbsAvtivity implements View.OnClickListener {

	private static final String TAG = "AskDoctorActivity";

	private ListView listView;
	private Button online_send;
	private EditText online_text;
	private View online_send_image;
	private AskDoctorAdapter adapter;

	private Intent service;
	private BroadcastReceiver receiver;
	private boolean registerBoolean;

	private Integral integral;
	private IntegralSetting integralSetting;
	private TextView myIntegral;
	/**
	 * Starts as the number of stored messages whose askDate is today (set in initData), then grows
	 * by one for each free text question; it is compared against the askbase setting.
	 */
	int todayMessageCount = 0;

	private DBHelper dbHelper;

	/**
	 * Defaults used only when the integral_setting table has no row.
	 */
	private final static int DEFAULT_COUNT = 1;
	private final static int DEFAULT_INTEGRAL = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_doctor);

		// 初始化积分
		dbHelper = AppContext.getDbHelper();
		// The balance row is queried with no selection, so the query decides which stored row is
		// used.
		integral = dbHelper.query("integral",
				Integral.class, null, null);
		integralSetting = dbHelper.query("integral_setting",
				IntegralSetting.class, null, null);
		if (integralSetting == null) {
			// 默认提问一次
			integralSetting = new IntegralSetting();
			integralSetting.setAskbase(DEFAULT_COUNT);
			integralSetting.setDialogintegral(DEFAULT_INTEGRAL);
		}

		// initViews reads integralSetting and integral for its labels, so both must be loaded
		// before this call.
		initViews();
		initData();
		service = new Intent(AskDoctorActivity.this, AskDoctorMsgService.class);
		startService(service);

		// 接收广播，把新消息加入列表
		initReceiver();

		// Opening this screen resets the stored has_doctor_reply flag to false.
		SPHelper.getSP(this).edit().putBoolean("has_doctor_reply", false)
				.commit();
	}

	private void initViews() {
		actionBar.setTitle(R.string.menu_actionbar_askdoctor);

		listView = (ListView) findViewById(R.id.online_listview);
		online_send_image = findViewById(R.id.online_send_image);
		online_text = (EditText) findViewById(R.id.online_text);
		online_send = (Button) findViewById(R.id.online_send);
		online_send_image.setOnClickListener(this);
		online_send.setOnClickListener(this);

		// Stays unclickable until onResume calls setIsAskEnabled.
		online_send.setClickable(false);

		TextView integralNeed = (TextView) findViewById(R.id.ask_doctor_integral_need);
		integralNeed.setText(String.format(getString(R.string.ask_doctor_integral_need), integralSetting.getDialogintegral()));
		TextView questionCount = (TextView) findViewById(R.id.ask_doctor_question_remain);
		// Shows the configured askbase value, not askbase minus the questions already asked today.
		questionCount.setText("" + integralSetting.getAskbase());

		myIntegral = (TextView) findViewById(R.id.ask_doctor_integral);
		myIntegral.setText("" + integral.getTotalintegral());

		// 在线问医生描述
		if (SPHelper.getSP(this).getBoolean("show_doctor_desc",
				true)) {
			findViewById(R.id.ask_doctor_profession).setVisibility(
					View.VISIBLE);
			findViewById(R.id.ask_doctor_profession_btn).setOnClickListener(
					this);
		}
	}

	private void initData() {
		// 今天已提问的次数
		List<OnlineMessage> todayMessages = dbHelper.queryAll("online_message", OnlineMessage.class,
				"date(askDate)=?", new String[] { DateUtil.formatDate(new Date()) });
		if (CollectionUtil.isNotEmpty(todayMessages))
			todayMessageCount = todayMessages.size();

		// 聊天记录
		List<OnlineMessage> messages = dbHelper.queryAll(
				"online_message", OnlineMessage.class);
		if (CollectionUtil.isNotEmpty(messages))
			addMessages(messages);
	}

	private void addMessages(List<OnlineMessage> messages) {
		// 添加
		Log.i(TAG, "add message " + System.currentTimeMillis());
		// The first call creates the adapter from the given list, and later calls append to it.
		// With no stored history, the adapter stays null until the first message is sent or
		// received.
		if (adapter != null) {
			adapter.addAll(messages);
		} else {
			adapter = new AskDoctorAdapter(this, messages);
			listView.setAdapter(adapter);
		}

	}

	// 接收广播，把新消息加入列表
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra key has to match the sender's key exactly as spelled here.
				Serializable serializable = intent
						.getSerializableExtra("onlilneMessages");
				// Null, non-List and empty payloads are ignored. The cast is unchecked, so the
				// element types are not verified.
				if (serializable != null && serializable instanceof List
						&& ((List<OnlineMessage>) serializable).size() > 0) {
					addMessages((List<OnlineMessage>) serializable);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norrivo.activities");
		// 注册广播接收者，只收持有本应用签名权限的发送者的广播
		registerReceiver(receiver, filter, "com.norrivo.permission.DOCTOR_MESSAGE", null);
		// Tracks registration so onDestroy unregisters at most once.
		registerBoolean = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止消息服务
		stopService(service);
		if (registerBoolean) {
			unregisterReceiver(receiver);
			registerBoolean = false;
		}
	}

	// 上传消息的回调，结果不处理
	static Handler handler = new Handler() {
	};

	// 用于点击事件处理
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ask_doctor_profession_btn:
			findViewById(R.id.ask_doctor_profession).setVisibility(View.GONE);
			SPHelper.getSP(this).edit()
					.putBoolean("show_doctor_desc", false).commit();
			break;
		case R.id.online_send_image:// 发送图片
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			PhotoUtil photoUtil = new PhotoUtil(this);
			photoUtil.openAlbum();
			break;
		case R.id.online_send:// 发送文本
			// 隐藏软键盘
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			String textContent = online_text.getText().toString();
			// Called even for empty text; sendMessage then does nothing, because both the text and
			// the image path are empty.
			sendMessage("", textContent);

			// The field is cleared whether or not anything was sent.
			online_text.setText("");

			// 空消息不会发送，也不计次数和积分
			if (textContent.length() > 0) {
				// Example with askbase 1, cost 20 and balance 100. The first question of the day
				// is free and moves the count from 0 to 1. The second lowers both the total and
				// the updated integral by 20, leaving a total of 80. Images never reach this
				// branch.
				if (todayMessageCount < integralSetting.getAskbase()) {
					todayMessageCount++;
				} else {
					// 扣除积分
					integral.setTotalintegral(integral.getTotalintegral() - integralSetting.getDialogintegral());
					integral.setUpdatedintegral(integral.getUpdatedintegral() - integralSetting.getDialogintegral());
					myIntegral.setText("" + integral.getTotalintegral());
				}
			}

			// Rechecks the rule after each send so input locks as soon as free questions and
			// points both run out.
			setIsAskEnabled();

			break;
		}
	}

	private void sendMessage(String imagePath, String textContent) {
		Log.i("AskDoctorActivity", "send message " + System.currentTimeMillis());
		// Because && binds tighter than ||, this reads as non-empty text OR a non-empty image
		// path. imagePath must not be null, since equals is called on it.
		if (textContent != null && textContent.length() > 0 || !imagePath.equals("")) {
			OnlineMessage onlineMessage = new OnlineMessage();
			onlineMessage.setDoctor("0");
			onlineMessage.setImageContent(imagePath);
			onlineMessage.setTextContent(textContent);

			// 消息带有时间
			Date date = new Date();
			// The full timestamp is stored for display; only the date-only askDate is used by
			// initData's daily count.
			onlineMessage.setTimeStamp(DateUtil.formatFullDate(date));
			onlineMessage.setAskDate(DateUtil.formatDate(date));

			List<OnlineMessage> msgList = new ArrayList<OnlineMessage>();
			msgList.add(onlineMessage);
			// The message is shown before it is saved and uploaded, so the list updates even if
			// those later steps fail.
			addMessages(msgList);

			dbHelper.insert("online_message",
					onlineMessage);

			// The server response goes to the empty static handler and is discarded. The local
			// copy stays whether or not the upload succeeds.
			sendToServer(imagePath, textContent);
		}
	}

	// 发送到服务器
	private void sendToServer(String imageName, String textContent) {
		// 发送到服务器
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", SPHelper.getPrimaryId(AskDoctorActivity.this)); // 用户主键
		// 如果只发送文件，把文件作为base64发送
		if (imageName.equals("")) {
			params.put("type", "1");
			params.put("content", textContent);
		} else {
			params.put("type", "2");
			params.put("content", UiHelper.GetImageStr(imageName)); // 文件作为流
		}
		new ReqServer<OnlineMessageReqList.OnlineMessageReq>(OnlineMessageReqList.OnlineMessageReq.class).doReq(
				IWebParams.savePregnancyMsg, params, handler);
	}

	// 得到结果处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored. Camera and album results are handled the same way: the path
		// resolved from the returned Uri is sent as an image message with empty text.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PhotoUtil.OPEN_CAMERA:
			case PhotoUtil.OPEN_ALBUM:
				Uri uri = data.getData();
				String url = PhotoUtil.getPathFromUri(this, uri);
				sendMessage(url, "");
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen; the first run makes the send button clickable.
		setIsAskEnabled();
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The balance, including any deductions made in onClick, is saved with no selection each
		// time the screen pauses.
		dbHelper.update("integral", integral, null, null);
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 显示或者取消提问
	private void setIsAskEnabled() {
		// 免费次数已经用完并且积分也不够时不能提问
		if (todayMessageCount < integralSetting.getAskbase()
				|| integral.getTotalintegral() >= integralSetting.getDialogintegral()) { // 可以提问
			// Input is enabled when free questions remain or the balance covers one paid question.
			// With count 1, askbase 1, balance 20 and cost 20, asking is allowed because 20 >= 20;
			// a balance of 19 locks input.
			online_text.setEnabled(true);
			online_send.setClickable(true);
		} else { // 不能提问
			online_text.setEnabled(false);
			online_send.setClickable(false);
		}
	}
}
