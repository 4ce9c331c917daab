/*
 * Holds the event name strings used for analytics, together with thin static wrappers that pass
 * each call straight to the Umeng MobclickAgent.
 */
package com.norrivo.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtils {
	//码表统计
	public static final String DIARY_RECORDS = "DiaryRecords";
	public static final String BUTTON_AVATAR = "ButtonAvatar";//点击头像
	public static final String BUTTON_LINKED = "ButtonLinked";
	public static final String CALENDAR = "Calendar";//日历入口
	public static final String PERSONAL_DATA = "PersonalData";
	public static final String SETTINGS = "Settings";
	public static final String VERIFYSWITCH = "VerifySwitch";
	public static final String VERIFY = "Verify";
	public static final String UPDATES = "Updates";//更新
	public static final String FEEDBACK = "Feedback";//意见反馈
	public static final String GOOD_NEWS = "GoodNews";//好消息
	public static final String SIDEBAR = "Sidebar";//侧边栏
	public static final String TREATHISTORY = "TreatHistory";
	public static final String PHYSICAL_TEST = "PhysicalTest";
	public static final String TREATEVENT = "TreatEvent";
	public static final String PREGNANTEVENT = "PregnantEvent";
	public static final String HOMEPAGE = "HomePage";
	public static final String MORE = "More";//更多
	//事件码表统计
	public static final String BLOOD = "Blood";
	public static final String BLOODDATA = "BloodData";
	public static final String ULTRASOUND = "Ultrasound";
	public static final String ULTRASOUND_DATA = "UltrasoundData";
	public static final String RECORD = "Record";//记录
	public static final String TEMP_DATA = "TempData";
	public static final String MYINFO = "MyInfo";//我的信息
	public static final String OPEN_APP = "OpenApp"; //打开应用
	public static final String ALOGIN= "Alogin";
	public static final String BLOGIN= "Blogin";
	public static final String LOGINSWITCH = "LoginSwitch";
	public static final String ASIGNUP = "Asignup";
	public static final String ABUTTON = "Abutton";
	public static final String AGETBACK = "Agetback";
	public static final String AVERIFY = "Averify";
	public static final String BBUTTON= "Bbutton";
	public static final String SWITCHTOA = "SwitchToA";
	public static final String SWITCHTOB = "SwitchToB";
	public static final String KNOWLEDGE = "Knowledge";
	
	/**
	 * Event names for the recommend channels and related actions follow.
	 */
	public static final String MOMENTS_RECOMMEND = "MomentsRecommend";//朋友圈推荐
	public static final String WEIBO_RECOMMEND = "WeiboRecommend";//微博推荐
	public static final String WE_CHAT_RECOMMEND = "WeChatRecommend";
	public static final String SMS_RECOMMEND = "SmsRecommend";//短信推荐
	public static final String SET_REMINDER = "SetReminder";
	public static final String BUTTON_FRIENDS_RECOMMEND = "ButtonFriendsRecommend";
	
	//LH测量
	public static final String LH_CAMERA = "LHCamera";
	public static final String SAVE_LH = "SaveLH";

	public static final String LH_DATA = "LHData";
	public static final String ADD_LH = "AddLH";
	
	//==================umeng 事件方法开始============
	
	
	public static void onEvent(Context context,String event){
		// Records one occurrence of the event id for the given context. The wrapper adds no
		// checks, so it accepts any string, not only the constants above.
		MobclickAgent.onEvent(context,event);
	}

	public static void onResume(Context context){
		// MobclickAgent session timing expects each onResume to be followed by onPause for the
		// same screen, so call these from the matching lifecycle methods.
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context){
		// Closes the period opened by the matching onResume call.
		MobclickAgent.onPause(context);
	}
	//==================umeng 事件方法结束============
}
