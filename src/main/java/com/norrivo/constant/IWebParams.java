/*
 * Every endpoint URL is a single string built from SERVER_URL, so changing the host or the project
 * path moves all of them at once. SERVER_URL comes from the system property norrivo.server, with a
 * fixed default. SERVER_PROJECT_URL and APP_SERVICER_URL then append "/AppWebService" and "/2", so
 * GET_VERSION resolves to SERVER_URL + "/AppWebService/2/GetVersion". The image and update tasks
 * also prefix server-relative paths with SERVER_URL.
 */
package com.norrivo.constant;

public interface IWebParams
{
	/**
	 * Because the value comes from System.getProperty, these fields are not compile-time
	 * constants; they are fixed when the interface is first initialized, so the property must be
	 * set before then. The value should not end with a slash, since every appended path starts
	 * with one.
	 */
	public static final String SERVER_URL = System.getProperty("norrivo.server", "http://app-server.example:8080");// 服务器地址
	public static final String SERVER_PROJECT_URL = SERVER_URL + "/AppWebService";// 地址
	/** APP服务地址 */
	public static final String APP_SERVICER_URL = SERVER_PROJECT_URL + "/2";
	/** 获取app更新地址 */
	public static final String APP_UPDATE = APP_SERVICER_URL + "/GetAppUpdateUrl";
	/** 用户注册 */
	public static final String APP_USER_REGISTER = APP_SERVICER_URL + "/RegAppUser";
	/** 检索app初始数据 */
	public static final String APP_USER_INIT = APP_SERVICER_URL + "/GetAppUserInit";
	/** 获取版本信息 */
	public static final String GET_VERSION = APP_SERVICER_URL + "/GetVersion";
	/** 提交手机号码验证码异步请求 */
	public static final String SEND_VERIFY_CODE = APP_SERVICER_URL + "/sendSMSCode";// 发送验证码
	/**
	 * Constant names and paths differ here and in several entries below, for example
	 * SAVE_INTERCOURSE_RECORD and FIND_PHYSICAL_PERIOD; the path string is what the server
	 * receives.
	 */
	public static final String BINDER_MOBILE = APP_SERVICER_URL + "/validateSMSCode";// 验证验证码
	public static final String FIND_BACK_BY_MOBILE = APP_SERVICER_URL + "/GetAppUserByMobile";// 根据手机号码找回密码
	public static final String SAVE_TASK_ACTION_RECORD = APP_SERVICER_URL + "/SaveTaskActionRecord";
	public static final String SAVE_DAILY_RECORD = APP_SERVICER_URL + "/SaveDailyRecord";// 添加身体状况随笔记录
	public static final String SAVE_EMOTION_RECORD = APP_SERVICER_URL + "/SaveEmotionRecord";// 添加情绪状况
	/**
	 * Path is /SaveSexRecord; the same records are read back through FIND_SEX_RECORD.
	 */
	public static final String SAVE_INTERCOURSE_RECORD = APP_SERVICER_URL + "/SaveSexRecord";// 添加同房结果记录表
	public static final String SAVE_MENSES_RECORD = APP_SERVICER_URL + "/SaveMensesRecord";// 添加月经记录
	public static final String SAVE_OVULATION_RECORD = APP_SERVICER_URL + "/SaveOvulatoryRecord";// 添加排卵记录
	public static final String SAVE_PHYSICAL_PERIOD_RECORD = APP_SERVICER_URL + "/SavePhyLabelRecord";// 添加生理期标签
	public static final String FIND_DAILY_RECORD = APP_SERVICER_URL + "/FindDailyRecord";// 获取生活随笔记录
	public static final String FIND_EMOTION_RECORD = APP_SERVICER_URL + "/FindEmotionRecord";// 获取情绪记录表
	public static final String FIND_MENSES_RECORD = APP_SERVICER_URL + "/FindMensesRecord";// 获取月经记录表
	public static final String FIND_OVULATION_RECORD = APP_SERVICER_URL + "/FindOvulatoryRecord";// 获取排卵记录表
	public static final String FIND_SEX_RECORD = APP_SERVICER_URL + "/FindSexRecord";// 获取同房结果记录表
	public static final String FIND_PHYSICAL_PERIOD = APP_SERVICER_URL + "/FindPhyLabelRecord";// 获取生理期表
	public static final String UPDATE_APP_USER = APP_SERVICER_URL + "/UpdateAppUser";// 完善用户资料
	public static final String GET_ANGELS = APP_SERVICER_URL + "/GetSpreadAngel";// 获取推广天使
	public static final String SAVE_CHANNEL = APP_SERVICER_URL + "/recordChannelUser";// 和外部渠道线下推广数据对接接口
	/**
	 * Task level data comes from /getTaskList, separate from GET_ALL_TASKS at /GetTask.
	 */
	public static final String GET_TASK_STRING = APP_SERVICER_URL + "/getTaskList";// 获取任务关卡信息
	public static final String SAVE_FEED_BACK = APP_SERVICER_URL + "/SaveFeedback";// 保存用户反馈消息
	/**
	 * Like several paths here, this one starts with a lower-case letter; paths are sent exactly as
	 * written.
	 */
	public static final String KNOWLEDGE_DIRECTORY = APP_SERVICER_URL + "/getKnowledgeDirectorys";// 获取书籍目录
	public static final String KNOWLEDGE_DETAIL = APP_SERVICER_URL + "/getKnowledgeArticles";// 按照书籍id获取所有阅读的文章
	public static final String GET_RECOMMEND = APP_SERVICER_URL + "/GetRecommend";// 获取推荐信息
	public static final String ADD_SPREAD_INTERAL = APP_SERVICER_URL + "/AddSpreadIntegral";// 分享后通知服务器增加积分
	public static final String GET_MAX_UPDATE_TIME = APP_SERVICER_URL + "/GetMaxUpdateTime";// 获取用户的最大更新时间
	public static final String GET_SETTING_INTERAL = APP_SERVICER_URL + "/GetSettingIntegral";// 获取每次所得积分;
	public static final String UPDATE_INTEGRAL = APP_SERVICER_URL + "/UpdateIntegral";// 增加积分
	public static final String FIND_TASK_HISTORY = APP_SERVICER_URL + "/FindTaskHistory"; // 获取历史记录列表
	public static final String SAVE_TASK_HISTORY_RECORD = APP_SERVICER_URL + "/SaveTaskHistory"; // 保存历史记录列表
	/**
	 * FIND_TASK_QUEUE and Get_TASK_QUEUE carry the same comment but point to different paths,
	 * /FindTaskQueue and /GetTaskQueue.
	 */
	public static final String FIND_TASK_QUEUE = APP_SERVICER_URL + "/FindTaskQueue"; // 获取任务列队列表
	public static final String Get_TASK_QUEUE = APP_SERVICER_URL + "/GetTaskQueue"; // 获取任务列队列表
	public static final String FIND_TASK_STATE = APP_SERVICER_URL + "/FindTaskState"; // 获取任务状态列表
	/**
	 * The mixed-case name Find_TASK_ACTION refers to /FindTaskAction.
	 */
	public static final String Find_TASK_ACTION = APP_SERVICER_URL + "/FindTaskAction"; // 获取任务记录列表
	public static final String SAVE_TASK_STATE_RECORD = APP_SERVICER_URL + "/SaveTaskStateRecord"; // 保存任务状态记录
	public static final String FIND_BULTRA_RECORD = APP_SERVICER_URL + "/FindBUltrasonicInspectionRecord"; // 获取b超列表
	public static final String SAVE_BUlTRASOUND = APP_SERVICER_URL + "/SaveBUltrasonicInspection"; // 保存b超记录
	public static final String GET_FEEDBACKS = APP_SERVICER_URL + "/getFeedbacks"; // 获取服务器消息
	public static final String SAVE_ICON_BY_ID = APP_SERVICER_URL + "/SaveIconById"; // 设置头像
	public static final String GET_CHILD_TASK = APP_SERVICER_URL + "/GetChildComponent"; // 成长过程VIP专区
	public static final String GET_SLIP_TASK = APP_SERVICER_URL + "/GetSlipComponent"; // 换取积分
	public static final String GET_CHECK_TASK = APP_SERVICER_URL + "/GetTaskComponent"; // vip充值检测
	public static final String GET_ALL_TASKS = APP_SERVICER_URL + "/GetTask"; // 获取所有任务信息
	// 实时获取专家(医生)信息接口
	public static final String getDoctorMsg = APP_SERVICER_URL + "/getDoctorMsg";
	// 保存孕妇信息接口
	public static final String savePregnancyMsg = APP_SERVICER_URL + "/savePregnancyMsg";
	// 从医生端提交VIP申请用户提交相关资料
	public static final String saveVipMsg = APP_SERVICER_URL + "/saveVipMsg";


	/**
	 * From here on, each Find constant has a Save partner with the same record name, as
	 * FIND_HORMONE_RECORD does with SAVE_HORMONE_RECORD.
	 */
	public static final String FIND_HORMONE_RECORD = APP_SERVICER_URL + "/FindHormoneRecord"; // 获取激素测试列表
	public static final String FIND_PREGNANCY_HISTORY_RECORD = APP_SERVICER_URL + "/FindPregnancyHistoryRecord"; // 获取既往史列表
	public static final String FIND_PREGNANCY_RECORD = APP_SERVICER_URL + "/FindPregnancyRecord"; // 获取孕期数据列表
	public static final String FIND_TREATMENT_HISTORY_RECORD = APP_SERVICER_URL + "/FindTreatmentHistoryRecord"; // 获取治疗记录列表
	public static final String SAVE_PREGNANCY_RECORD = APP_SERVICER_URL + "/SavePregnancyRecord"; // 保存孕期数据
	public static final String SAVE_HORMONE_RECORD = APP_SERVICER_URL + "/SaveHormoneRecord"; // 保存激素测试
	public static final String SAVE_PREGNANCY_HISTORY_RECORD = APP_SERVICER_URL + "/SavePregnancyHistoryRecord"; // 保存既往史
	public static final String SAVE_TREATMENT_HISTORY_RECORD = APP_SERVICER_URL + "/SaveTreatmentHistoryRecord"; // 保存治疗记录
	/**
	 * Unlike the entries above, this one has no Save partner in this interface.
	 */
	public static final String FIND_BMI_RECORD = APP_SERVICER_URL + "/FindBMIRecord"; // 获取身高体重记录
	public static final String GET_USER_LABELS = APP_SERVICER_URL + "/GetUserLabels"; // 获取用户标签
}
