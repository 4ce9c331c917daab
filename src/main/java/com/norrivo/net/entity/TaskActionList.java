/*
 * Carries task actions to the server: the outer object pairs the action list with a count kept as
 * a string, set separately from the list. Each TaskAction is a flat set of string fields with
 * getters and setters, except createtime and updatetime, which can only be set. clone gives a
 * field-by-field copy, so a new action can start from an existing one and change only some fields.
 */
package com.norrivo.net.entity;

import java.util.List;

/**
 * Upload body of task actions: the actions and their count. TaskAction is one check of a task's
 * component on a day (recorddate), stored in task_action_record.
 */
public class TaskActionList {
	/**
	 * Set on its own as a string; nothing here keeps it equal to content's size.
	 */
	private String count;
	private List<TaskAction> content;

	public void setCount(String count) {
		this.count = count;
	}

	public void setContent(List<TaskAction> content) {
		this.content = content;
	}

	public static class TaskAction implements Cloneable {
		private String userid;
		private String taskid;
		private String componentid1;
		private String componentid2;
		private String templatetype;
		private String recorddate;
		private String slipvalue;
		private String deletestate;
		private String createtime;
		private String updatetime;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getTaskid() {
			return taskid;
		}

		public void setTaskid(String taskid) {
			this.taskid = taskid;
		}

		public String getComponentid1() {
			return componentid1;
		}

		public void setComponentid1(String componentid1) {
			this.componentid1 = componentid1;
		}

		public String getComponentid2() {
			return componentid2;
		}

		public void setComponentid2(String componentid2) {
			this.componentid2 = componentid2;
		}

		public String getTemplatetype() {
			return templatetype;
		}

		public void setTemplatetype(String templatetype) {
			this.templatetype = templatetype;
		}

		public String getRecorddate() {
			return recorddate;
		}

		public void setRecorddate(String recorddate) {
			this.recorddate = recorddate;
		}

		public String getSlipvalue() {
			return slipvalue;
		}

		public void setSlipvalue(String slipvalue) {
			this.slipvalue = slipvalue;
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

		/**
		 * Shallow copy through Object.clone: every field is an immutable String, so the copy and
		 * the original share no mutable state.
		 */
		@Override
		public TaskAction clone() {
			try {
				return (TaskAction) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
