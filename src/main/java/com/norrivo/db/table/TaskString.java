/*
 * A task's repeat rule, read-only except for scanned. scanned is the one field with a setter and
 * tracks whether the task's queue has already been built.
 */
package com.norrivo.db.table;

/**
 * 任务关卡: how a task repeats (type 0 from its creation, 1 and 2 from a cycle's day); scanned once its queue is made.
 */
public class TaskString {
	private String taskid;
	private int type;
	private int cycle;
	private int day;
	/**
	 * The three frequence fields are read through camel-case getters, for example
	 * getFrequenceInterval for frequenceinterval.
	 */
	private int frequencescheduletime;
	private int frequenceinterval;
	private int frequencerepeat;
	private int deletestate;
	/**
	 * Starts false, so a new rule counts as unscanned until setScanned(true) is called.
	 */
	private boolean scanned;
	private String createtime;
	private String updatetime;

	public String getTaskid() {
		return taskid;
	}

	public int getType() {
		return type;
	}

	public int getCycle() {
		return cycle;
	}

	public int getDay() {
		return day;
	}

	public int getFrequenceScheduleTime() {
		return frequencescheduletime;
	}

	public int getFrequenceInterval() {
		return frequenceinterval;
	}

	public int getFrequenceRepeat() {
		return frequencerepeat;
	}

	public int getDeletestate() {
		return deletestate;
	}

	public boolean isScanned() {
		return scanned;
	}

	public void setScanned(boolean scanned) {
		this.scanned = scanned;
	}

	public String getCreatetime() {
		return createtime;
	}
}
