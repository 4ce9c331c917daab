/*
 * Builds every server endpoint URL as a static string when the class loads, and offers helpers
 * that resolve relative paths and append query parameters. Base URLs come first: SERVER_URL and
 * SOCIAL_URL read the norrivo.server system property, SERVER_PROJECT_URL extends SERVER_URL, and
 * APP_SERVICER_URL extends that with /3; most other fields join one of these with a fixed path.
 * The joining happens only once, during class initialization, so assigning a new SERVER_URL later
 * leaves every derived field unchanged. fullUrl, by contrast, reads SERVER_URL on each call and so
 * sees a reassigned value.
 */
package com.norrivo.constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class WebParams {
	/**
	 * Has no initializer, so it stays null until some code assigns it.
	 */
	public static String DAILY_DAILY_RECORD;
	/**
	 * Read once at class load, falling back to the built-in default when the norrivo.server
	 * property is unset; every field built from SERVER_URL keeps the value it had at that moment.
	 */
	public static String SERVER_URL = System.getProperty("norrivo.server", "http://app-server.example:8180");
	/**
	 * Reads the same property with the same default as SERVER_URL, so both start out equal; the
	 * community, check-in and gift-mall URLs below are built from this field instead.
	 */
	public static String SOCIAL_URL = System.getProperty("norrivo.server", "http://app-server.example:8180");
	/**
	 * Declaration order matters: each derived field must sit below the fields it joins, because
	 * Java rejects reading a static field by simple name in an earlier initializer.
	 */
	public static String SERVER_PROJECT_URL = SERVER_URL + "/IbabyWebService";

	/**
	 * Adds the /3 segment; for example TOPIC_LIST below resolves to SERVER_URL +
	 * /IbabyWebService/3/Topic/List.
	 */
	public static String APP_SERVICER_URL = SERVER_PROJECT_URL + "/3";

	/**
	 * Ends with a slash, so callers append the next path segment directly.
	 */
	public static String RECORD_LOGIN_CITY = APP_SERVICER_URL
			+ "/Patient/RecordLoginCity/"; // 实时记录城市

	public static String TOPIC_LIST = APP_SERVICER_URL + "/Topic/List";
	public static String PRAISE_COMMENT = APP_SERVICER_URL
			+ "/Topic/PraiseComment";
	public static String COMMIT_COMMENT = APP_SERVICER_URL
			+ "/Topic/CommitComment";
	public static String COMMENT_LIST = APP_SERVICER_URL
			+ "/Topic/CommentList";
	public static String TODAY_ARTICAL = APP_SERVICER_URL + "/Topic/Today";
	public static String COMMIT_ANSWER = APP_SERVICER_URL
			+ "/Topic/CommitAnswer";
	public static String DETAIL_ARTICAL = APP_SERVICER_URL
			+ "/Topic/Detail";

	/**
	 * The TipsBlog endpoints hang off SERVER_PROJECT_URL rather than APP_SERVICER_URL, so they
	 * lack the /3 segment.
	 */
	public static String MY_NEWS = SERVER_PROJECT_URL
			+ "/TipsBlog/Patient/MyNews";
	public static String ADD_NEWS_READ = SERVER_PROJECT_URL
			+ "/TipsBlog/Patient/AddNewsRead";
	public static String FAVOR_NEWS = SERVER_PROJECT_URL
			+ "/TipsBlog/Patient/favorNews";
	public static String GET_HEALTH_INFOR = SERVER_PROJECT_URL
			+ "/TipsBlog/Patient/News";
	public static String GET_HEALTH_STICK_INFOR = SERVER_PROJECT_URL
			+ "/TipsBlog/Patient/StickNews";
	/**
	 * Ends with articleid=, so the article id is appended as raw text; it is not meant to be added
	 * through getUrl, which would start with its own question mark.
	 */
	public static String SHARE_KNOWLEDGE_ARTICLE = SERVER_PROJECT_URL
			+ "/TipsBlog/ShareKnowledgeArticle?articleid=";

	public static String GET_APP_LOADINGPIC = APP_SERVICER_URL
			+ "/Activity/GetAppLoadingPic";

	public static String GET_EVALUTE_SHAREWORD = APP_SERVICER_URL
			+ "/Evalute/GetEvaluteShareWord";

	public static String SEND_VERIFY_CODE = APP_SERVICER_URL
			+ "/SendVerificationCode";
	public static String SIGN_UP = APP_SERVICER_URL
			+ "/Patient/SignUp";
	public static String SIGN_IN = APP_SERVICER_URL
			+ "/Patient/SignIn";
	public static String FAST_SIGN_IN = APP_SERVICER_URL
			+ "/Patient/FastSignIn";
	public static String FAST_SIGN_UP = APP_SERVICER_URL
	    + "/Patient/FastSignUp";
	public static String UnionSignIn = APP_SERVICER_URL
			+ "/Patient/UnionSignIn";
	public static String UnionSignUp = APP_SERVICER_URL
			+ "/Patient/UnionSignUp";
	public static String ResetPassword = APP_SERVICER_URL
			+ "/Patient/ResetPassword";
	public static String ResetPasswordSilent = APP_SERVICER_URL
	    + "/Patient/ResetPasswordSilent";

	/**
	 * Also built on SERVER_PROJECT_URL without /3, and ends with a slash so a path segment can
	 * follow.
	 */
	public static String GetLastVersion = SERVER_PROJECT_URL
			+ "/Analysis/LastVersion/patient/";//获取所有最新版
	public static String UpdateDeviceToken = APP_SERVICER_URL
			+ "/Patient/UpdateDeviceToken";//更新DeviceToken
	public static String UpdateIntegral = APP_SERVICER_URL
			+ "/UpdateIntegral";//积分

	public static String GET_USER_INFO = APP_SERVICER_URL + "/Patient/PatientInfo";
	public static String GET_INTEGRAL_CONFIG = APP_SERVICER_URL + "/GetIntegralConfig";
	public static String GET_SAHRE_INFO = APP_SERVICER_URL + "/ShareApp/Patient";
	public static String GET_INVITE_CODE = APP_SERVICER_URL + "/Patient/GetPatientIdByInvitecode";

	/**
	 * The Save and Find endpoints sit directly under APP_SERVICER_URL, without the /Patient
	 * segment that most query endpoints carry.
	 */
	public static String UPLOAD_PREGNANCY_HISTORY_RECORD = APP_SERVICER_URL + "/SavePregnancyHistoryRecord";
	public static String UPLOAD_TREATMENT_HISTORY_RECORD = APP_SERVICER_URL + "/SaveTreatmentHistoryRecord";
	public static String SHOW_HISTORY=APP_SERVICER_URL+"/Patient/Data/TreatmentHistory";
	public static String SHOW_PREGNANCY_HISTORY=APP_SERVICER_URL
			+"/Patient/Data/PregnancyHistory";

	public static String DELETE_HISTORY=APP_SERVICER_URL + "/Patient/Data/TreatmentHistoryRecord/Remove";

	public static String GET_TREATMENT=APP_SERVICER_URL+"/Patient/Data/TreatmentHistoryRecord";
	public static String GET_PREGNANCY =APP_SERVICER_URL + "/Patient/Data/PregnancyHistoryRecord";
	public static String DELETE_PREGNANCY_HISTORY =APP_SERVICER_URL + "/Patient/Data/PregnancyHistoryRecord/Remove";


	public static String GET_BANNER_ENTITY = APP_SERVICER_URL + "/Patient/Main/Banner";
	public static String GET_INDEX_SUMMARY = APP_SERVICER_URL + "/Patient/Main/Summary";
	public static String GET_SUMMARY = APP_SERVICER_URL + "/Patient/Data/Summary";
	/**
	 * GET_CLANDER and GET_CALENDAR_BY_DATE use separate server paths: GetPhysicalPeriod and
	 * GetSinglePhysicalPeriod.
	 */
	public static String GET_CLANDER = APP_SERVICER_URL + "/Patient/GetPhysicalPeriod";
	public static String GET_CALENDAR_BY_DATE = APP_SERVICER_URL + "/Patient/GetSinglePhysicalPeriod";

	public static String GET_NOTIFICATION = APP_SERVICER_URL + "/Patient/GetSysMessageByPage";
	public static String READ_NOTIFICATION = APP_SERVICER_URL + "/Patient/UpdateMsgReadState";
	public static String READ_ALL = APP_SERVICER_URL + "/Patient/UpdateAllMsgReadState";
	public static String UPLOAD_MENSES_RECORD = APP_SERVICER_URL + "/SaveMensesRecord";
	public static String UPLOAD_INTERCOURSE_RECORD = APP_SERVICER_URL + "/SaveSexRecord";
	public static String UPLOAD_DAILY_RECORD = APP_SERVICER_URL + "/SaveDailyRecord";
	public static String UPLOAD_BUlTRASOUND = APP_SERVICER_URL + "/SaveBUltrasonicInspection";

	public static String UPLOAD_DRAW_BLOOD_RECORD = APP_SERVICER_URL + "/SaveHormoneRecord";
	public static String UPLOAD_OVULATION_RECORD = APP_SERVICER_URL + "/SaveOvulatoryRecord";
	public static String UPLOAD_TEMPERATURE_RECORD = APP_SERVICER_URL + "/SaveTemperatureRecord";
	public static String UPLOAD_WHITE_RECORD = APP_SERVICER_URL + "/SaveLeukorrheaRecord";

	public static String GET_LAST_OVULATORY_DATE = APP_SERVICER_URL + "/Patient/GetLastOvulatoryDate";

	public static String UPDATE_PASSWORD = APP_SERVICER_URL + "/Patient/ModifyPassword";
	public static String UPDATE_USER = APP_SERVICER_URL + "/Patient/Update";

	public static String SAVE_FEEDBACK = APP_SERVICER_URL + "/SaveFeedback";

	/**
	 * Sits on SERVER_PROJECT_URL, so file uploads skip the /3 segment.
	 */
	public static String  FILE_UPLOAD =  SERVER_PROJECT_URL + "/File/Upload";



	/**
	 * The WEB_ entries are HTML pages served from SERVER_URL itself, without the IbabyWebService
	 * prefix.
	 */
	public static String WEB_INFO_LIBRARY = SERVER_URL + "/static/knowledge/index.html";

	public static String WEB_TASK = SERVER_URL + "/resources/weixin/task/index.html";
	public static String WEB_TREAT = SERVER_URL + "/resources/weixin/patient_timeline/index.html";
	public static String WEB_MENSES = SERVER_URL + "/static/record-data/menstruation_data.html";
	public static String WEB_TEST_PAPER = SERVER_URL + "/static/record-data/dipstick_data.html";
	public static String WEB_B_ULTRASONIC = SERVER_URL + "/static/record-data/bultrasound_data.html";
	public static String WEB_DAILY_RECORD = SERVER_URL + "/static/record-data/physiclal-status.html";
	public static String WEB_DRAW_BLOOD = SERVER_URL + "/resources/cutomer/trunk/drawblooddata.html";
	public static String WEB_TEMPERATURE = SERVER_URL + "/static/temperature-chart/index.html";
	public static String WEB_DOCTOR_ADVICE = SERVER_URL + "/static/record-data/doctor-advice.html";
	public static String WEB_LEUCORRHEA = SERVER_URL + "/static/record-data/leucorrhea-data.html";
	public static String WEB_TOOLS = SERVER_URL + "/resources/weixin/utilities/index.html";
	/**
	 * Built on SOCIAL_URL, like the other dailysignin and community links.
	 */
	public static String WEB_CHECK_IN = SOCIAL_URL + "/dailysignin/bonus_points.php";


	/**
	 * Each community URL already carries a query string: mod selects the action, and random is the
	 * same fixed literal in all of them, so it does not change between requests.
	 */
	public static String GET_TOP_TEN_POST = SOCIAL_URL + "/community/opendz/index.php?mod=forumtop&random=1438146198867";
	public static String GET_CHILD_POST = SOCIAL_URL + "/community/opendz/index.php?mod=forumdisplay&random=1438146198867";
	public static String GET_MODULE_LIST = SOCIAL_URL + "/community/opendz/index.php?mod=index&random=1438146198867";
	public static String GET_MY_POST = SOCIAL_URL + "/community/opendz/index.php?mod=space&random=1438146198867";
	/**
	 * Same string as GET_MY_POST; both use mod=space.
	 */
	public static String GET_MY_REPLY = SOCIAL_URL + "/community/opendz/index.php?mod=space&random=1438146198867";
	public static String ADD_POST = SOCIAL_URL + "/community/opendz/index.php?mod=newthread&random=1438146198867";
	public static String GET_REPLY = SOCIAL_URL + "/community/opendz/index.php?mod=viewthread&random=1438146198867";
	public static String GET_PROFILE = SOCIAL_URL + "/community/opendz/index.php?mod=profile&random=1438146198867";

	public static String REPLY_THREAD = SOCIAL_URL + "/community/opendz/index.php?mod=newreply&random=1438146198867";
	public static String GET_INDEX_POST = SOCIAL_URL + "/community/opendz/index.php?mod=homepageposts&random=1438146198867";
	public static String POST_LIKE = SOCIAL_URL + "/community/opendz/index.php?mod=like&random=1438146198867";//点赞
	public static String POST_UNLIKE = SOCIAL_URL + "/community/opendz/index.php?mod=unlike&random=1438146198867";//取消点赞


	public static String GET_ACTIVE_CHAT_LIST = APP_SERVICER_URL
			+ "/Question/Patient/ActiveQuestionList";
	public static String GET_CLOSED_CHAT_LIST = APP_SERVICER_URL
			+ "/Question/Patient/ClosedQuestionList";
	public static String POST_PROBLEM = APP_SERVICER_URL
			+ "/Question/Patient/PostQuestion";//提交问题
	public static String READ_PROBLEM = APP_SERVICER_URL
			+ "/Question/Patient/Command/read"; //读取问题

	public static String ADD_PROBLEM = APP_SERVICER_URL + "/Question/Patient/AddQuestion";
	public static String GET_QUESTION_DETAIL = APP_SERVICER_URL + "/Question/GetQuestionDetail";

	public static String RATE_QUESTION = APP_SERVICER_URL + "/Question/Patient/RateQuestion";//提交问题满意度
	public static String COMMENT_LABEL = APP_SERVICER_URL + "/Question/Patient/Question/GetAllCommentLabel";
	/**
	 * Ends with a slash on SERVER_PROJECT_URL, so a path segment is expected to follow.
	 */
	public static String HTTP_BIND = SERVER_PROJECT_URL + "/HttpBind/Patient/";
	public static String COMMENT_INFO = APP_SERVICER_URL + "/Question/Patient/RateInfo";//满意度查询
	public static String MENSES_START = APP_SERVICER_URL + "/Patient/UpdateMensesState/Coming";
	public static String MENSES_END = APP_SERVICER_URL + "/Patient/UpdateMensesState/HasGone";


	/**
	 * Like the check-in page, the gift mall and exchange record live under SOCIAL_URL's
	 * dailysignin path.
	 */
	public static String INTEGRAL_SHOP = SOCIAL_URL + "/dailysignin/gifts_mall.php";
	public static String EXCHANGE_RECORD = SOCIAL_URL + "/dailysignin/api/user_gifts_request.php";
	public static String GET_OVULATORY_DATE_INTERVAL=APP_SERVICER_URL + "/Patient/GetOvulatoryDateInterval";

	public static String UPDATE_LAST_PHYSICAL_BY_OVULATORY_DATE=APP_SERVICER_URL + "/Patient/UpdateLastPhysicalByOvulatoryDate";
	public static String UPDATE_YJ_START_DATE=APP_SERVICER_URL + "/Patient/UpdateYjstartDate";
	public static String GET_MENSES_RECORD_HISTORY =APP_SERVICER_URL + "/Patient/GetMensesRecordHistory";
	public static String GET_LAST_PHYSICAL_PERIOD =APP_SERVICER_URL+ "/Patient/GetLastPhysicalPeriod";

	public static String UPDATE_MENSES_DURATION =APP_SERVICER_URL + "/Patient/UpdateMensesduration";
	public static String UPDATE_MENSES_LENGTH =APP_SERVICER_URL + "/Patient/UpdateMensesLength";
	/**
	 * Ends with a question mark, so the caller's query text follows directly after it.
	 */
	public static String GET_SELECT_HISTORY_PHYSICAL =APP_SERVICER_URL  + "/Patient/GetSelectHistoryPhysical?";
	public static String UPDATE_SELECT_HISTORY_PHYSICAL =APP_SERVICER_URL + "/Patient/UpdateSelectHistoryPhysical?";
	public static String DAILY_RECORD_DATA = APP_SERVICER_URL + "/Patient/Data";

	public static String FIND_DOCTOR_ADVICE_RECORD = APP_SERVICER_URL + "/FindDoctorAdviceRecord";

	public static String DAILY_FIND_DAILY_RECORD = APP_SERVICER_URL + "/FindDailyRecord";

	public static String DAILY_FIND_B_ULTRASONIC_RECORD =APP_SERVICER_URL + "/FindBUltrasonicInspectionRecord";
	/**
	 * Derived from DAILY_RECORD_DATA, so it must stay below that field.
	 */
	public static String DAILY_DOCTOR_ADVICE = DAILY_RECORD_DATA + "/doctoradvice";
	/**
	 * A fixed literal, not built from SERVER_URL, so the norrivo.server property has no effect on
	 * it.
	 */
	public static String DAILY_TEMPERATURE_GRAPHIC = "http://app-server.example:8280/static/temperature-chart/index.html";

	public static String DAILY_TIP_CAI =APP_SERVICER_URL + "/Patient/DailytipEvaluate/cai";
	public static String DAILY_TIP_ZAN =APP_SERVICER_URL + "/Patient/DailytipEvaluate/zan";

	public static String REPOSITORY_CATEGORY_LIST=SERVER_PROJECT_URL + "/TipsBlog/CategoryList";
	public static String REPOSITORY_ARTICLE_LIST=SERVER_PROJECT_URL + "/TipsBlog/ArticleList";
	/**
	 * Has no file name or trailing slash, so callers append the rest of the path.
	 */
	public static String WEB_EVALUATE = SERVER_URL + "/static/evaluate";



	/**
	 * 补全url
	 */
	public static String fullUrl(String url){
		// Returns null for null input and returns a string beginning with http (which covers https
		// too) unchanged; anything else gets SERVER_URL, read at call time, put in front.
		String retUrl = null;
		if(url == null){
			retUrl = null;
		}else{
			// A plain prefix check with no slash inserted: /img/a.png becomes SERVER_URL +
			// /img/a.png, img/a.png becomes SERVER_URL + img/a.png, and any text starting with
			// http passes through as is.
			if(!url.startsWith("http")){
				retUrl = WebParams.SERVER_URL + url;
			}else{
				retUrl = url;
			}
		}
		return retUrl;
	}

	// Appends the non-null params to the url as a query string
	public static String getUrl(String url, HashMap<String, String> params) {
		// A null map returns url unchanged.
		if (params != null) {
			// HashMap iteration order is unspecified, so the order of pairs in the result can
			// differ from the order they were put in.
			Iterator<String> it = params.keySet().iterator();
			// Created lazily on the first non-null value, so its null state decides whether the
			// next pair gets a question mark or an ampersand; an empty map or all-null values
			// leave url as is.
			StringBuffer sb = null;
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				if (value != null) {
					if (sb == null) {
						sb = new StringBuffer();
						sb.append("?");
					} else {
						sb.append("&");
					}
					// Only the value is URL-encoded and the key goes in as given; for example url
					// X with a mapped to 1 2 and b mapped to null yields X?a=1+2, because
					// URLEncoder turns a space into a plus sign.
					sb.append(key);
					sb.append("=");
					sb.append(encodeValue(value));
				}
			}
			if (sb != null) {
				url +=sb.toString();
			}
		}
		return url;
	}

	private static String encodeValue(String value) {
		try {
			// Every Java platform must support UTF-8, so the fallback that returns the raw value
			// is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
