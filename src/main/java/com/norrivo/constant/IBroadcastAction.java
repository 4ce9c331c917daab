/*
 * Defines the intent action strings for app-wide broadcasts: initialization complete, full reset
 * complete, task queue and task string insertion, and data recovery failure.
 */
package com.norrivo.constant;

public interface IBroadcastAction {
	/**
	 * 初始化完成
	 */
	public final static String INIT_COMPLETE = "com.norrivo.intent.action.init_complete";
	/**
	 * 全盘复位完成
	 */
	public final static String RESET = "com.norrivo.intent.action.reset";
	
	/** 添加任务队列 */
	public final static String ON_INSERT_TASK_QUEUE = "com.norrivo.intent.action.on_insert_task_queue";
	/**
	 * Companion of ON_INSERT_TASK_QUEUE for task strings; the two values differ so receivers can
	 * tell them apart.
	 */
	public final static String ON_INSERT_TASK_STRING = "com.norrivo.intent.action.on_insert_task_string";
	/** 找回数据失败 */
	public final static String FIND_BACK_DATA_FAIL = "com.norrivo.intent.action.find_back_data_fail";
}
