/*
 * Starts server requests: each method builds a new task from com.norrivo.asyntasks and calls
 * execute with one fixed endpoint URL. The method returns without a result, and the task handles
 * whatever the server sends back. Tasks that take a Context get the one passed to the constructor;
 * the others are built without it.
 */
package com.norrivo.net;

import android.content.Context;

import com.norrivo.asyntasks.GetAngelTask;
import com.norrivo.asyntasks.GetCheckTaskLibTask;
import com.norrivo.asyntasks.GetChildTaskLibTask;
import com.norrivo.asyntasks.GetFeedbackResponseTask;
import com.norrivo.asyntasks.GetIntegralSettingTask;
import com.norrivo.asyntasks.GetIntegralTask;
import com.norrivo.asyntasks.GetSlipTaskLibTask;
import com.norrivo.asyntasks.GetTaskLibTask;
import com.norrivo.asyntasks.GetTaskQueueTask;
import com.norrivo.asyntasks.GetTaskStringTask;

public class ReqHelper {
	/**
	 * This Context is held for the helper's whole lifetime and handed to every task that takes
	 * one.
	 */
	private Context context;
	public ReqHelper(Context context){
		this.context = context;
	}
	/**
	 * 积分同步
	 */
	public void synIntegral() {
		// A new task object is created on every call, so repeated calls send separate requests.
		new GetIntegralTask(context).execute("http://server.example:8080/WebService/2/UpdateIntegral");
	}
	/**
	 * Feedback 反馈获取
	 */
	public void getFeedBackResponse() {
		new GetFeedbackResponseTask(context).execute("http://server.example:8080/WebService/2/getFeedbacks");
	}
	 /**
	  *  获取天使列表
	  */
	public void getAngelList() {
		// This task, like the next four, is built without a Context.
		new GetAngelTask().execute("http://server.example:8080/WebService/2/GetSpreadAngel");
	}
	/**
	 * 获取所需积分
	 */
	public void getNeedInteral() {
		new GetIntegralSettingTask().execute("http://server.example:8080/WebService/2/GetSettingIntegral");
	}
	/**
	 * 获取组件中的打卡任务库
	 */
    public void getCheckTaskLib(){
    	new GetCheckTaskLibTask().execute("http://server.example:8080/WebService/2/GetTaskComponent");
    }
    /**
	 * 获取组件中的育儿箴言
	 */
    public void getChildTaskLib(){
    	new GetChildTaskLibTask().execute("http://server.example:8080/WebService/2/GetChildComponent");
    }
    /**
	 * 获取组件中的自检任务框
	 */
    public void getSlipTaskLib(){
    	new GetSlipTaskLibTask().execute("http://server.example:8080/WebService/2/GetSlipComponent");
    }
    /**
	 * 获取任务库 
	 */
	public void getTaskLib(boolean needBroadcate){
		// needBroadcate is passed to the task unchanged; the task decides what it does with it.
		new GetTaskLibTask(context,needBroadcate).execute("http://server.example:8080/WebService/2/GetTask");
	}
	/**
	 * 获取任务队列
	 */
	public void getTaskQueueLib(boolean needBroadcate){
		// Takes the same context and needBroadcate form as getTaskLib, sent to the task queue
		// endpoint.
		new GetTaskQueueTask(context,needBroadcate).execute("http://server.example:8080/WebService/2/GetTaskQueue");
	}
	/**
	 * 获取任务字符串
	 */
	public void getTaskString(boolean needBroadcate){
		// Takes the same context and needBroadcate form as the two methods above, sent to the
		// getTaskList endpoint.
		new GetTaskStringTask(context,needBroadcate).execute("http://server.example:8080/WebService/2/getTaskList");
	}
}
