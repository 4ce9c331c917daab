/*
 * Lists the SQLite table names that DBHelper passes to its create, upgrade, clear and query
 * methods.
 */
package com.norrivo.db;

/***
 *<br> 类描述: 数据表名称
 *
 */
public interface ITable {
	//基础
	public final static String TASK_LIB = "task_lib";
	/**
	 * The string values, not the constant names, are what the database file stores. For example,
	 * LIFE_RECORD is the table daily_record and ANGEL is spreadangel.
	 */
	public final static String SLIP_TASK_LIB = "slip_task_lib";
	public final static String CHECK_TASK_LIB = "check_task_lib";
	public final static String CHILD_TASK_LIB = "child_task_lib";
	public final static String TASK_QUEUE_LIB = "task_queue_lib";
	public final static String TASK_STRING = "task_string";
	public final static String ANGEL = "spreadangel";
	public final static String INTEGRAL_SETTING = "integral_setting";
	public final static String KNOWLEDGE_DIRECTORY = "know_directory";
	//用户
	public final static String INTEGRAL = "integral";
	/**
	 * Changing a value on an installed database makes createTable build a new empty table under
	 * the new name, while existing rows stay in the old one.
	 */
	public final static String BULTRA_RECORD = "bultra_record";
	public final static String FEED_BACK = "feed_back";
	public final static String LIFE_RECORD = "daily_record";
	public final static String OVULATION_RECORD = "ovulation_record";
	public final static String MENSES_RECORD = "menses_record";
	/**
	 * This value is used verbatim as the table name and must stay unchanged for existing databases
	 * to keep finding their rows.
	 */
	public final static String PHYSICAL_PERIOD_RECORD = "thysical_period_record";
	public final static String EMOTION_RECORD = "emotion_record";
	public final static String INTERCOURSE_RECORD = "intercourse_record";
	public final static String TASK_HISTORY_RECORD = "task_history_record";
	public final static String TASK_STATE_RECORD = "task_state_record";
	public final static String TASK_ACTION_RECORD = "task_action_record";

	public final static String USER = "user";
	public final static String ONLINEMESSAGE = "online_message";
	//怀孕模块
	public final static String HORMONE_RECORD = "hormone_record";// 激素测试
	/**
	 * These pregnancy module tables are added to older databases by the version 13 upgrade step.
	 */
	public final static String PREGNANCY_HISTORY_RECORD = "pregnancy_history_record";// 患者既往史
	public final static String TREATMENT_HISTORY_HEAD = "treatment_history_head";// 治疗记录 临床数据
	public final static String TREATMENT_HISTORY_CONTENT = "treatment_history_content";// 治疗记录 数值 
	public final static String PREGNANCY_RECORD = "pregnancy_record";// 孕期数据
}
