/*
 * One user's record of taking up a task. The setters build it, and getTaskid and getCreatetime
 * read it back.
 */
package com.norrivo.db.table;

/**
 * 任务历史: a task the user took up, and when.
 */
public class TaskHistory {
	private String userid;
	private String taskid;
	/**
	 * When the task was taken up, kept apart from createtime, which is when the record itself was
	 * made.
	 */
	private String actiontime;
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

	public void setActiontime(String actiontime) {
		this.actiontime = actiontime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
