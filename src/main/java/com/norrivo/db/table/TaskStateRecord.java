/*
 * Write-only snapshot of where one user left a task: the two chosen components, the template type
 * and the slider value. It also holds a text delete flag and timestamps; there are no getters
 * here.
 */
package com.norrivo.db.table;

/**
 * 任务状态: the state a task was left in (its components and slider value).
 */
public class TaskStateRecord {
	private String userid;
	private String taskid;
	private String componentid1;
	private String componentid2;
	private String templatetype;
	/**
	 * The slider position is kept as text, like SlipTask's values.
	 */
	private String slipvalue;
	private String deletestate;
	private String createtime;
	private String updatetime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public void setComponentid1(String componentid1) {
		this.componentid1 = componentid1;
	}

	public void setComponentid2(String componentid2) {
		this.componentid2 = componentid2;
	}

	public void setTemplatetype(String templatetype) {
		this.templatetype = templatetype;
	}

	public void setSlipvalue(String slipvalue) {
		this.slipvalue = slipvalue;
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
