/*
 * A task placed on one user's schedule for a start date. Getters for the task, the date and the
 * delete flag let the schedule be read back and filtered.
 */
package com.norrivo.db.table;

/**
 * 任务队列: a task scheduled for a day (startdate); deletestate "1" takes it off.
 */
public class TaskQueue {
	private String userid;
	private String taskid;
	private String startdate;
	/**
	 * A text flag, so it is compared with the string "1", not with a number.
	 */
	private String deletestate;
	private String createtime;
	private String updatetime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getDeletestate() {
		return deletestate;
	}

	public void setDeletestate(String deletestate) {
		this.deletestate = deletestate;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
