/*
 * Marks one day of one user's menses. The setters build the record, and getRecordtime and
 * getStatus read it back.
 */
package com.norrivo.db.table;

/**
 * 月经记录: one day marked as menses (recordtime); status "1" marks a day of menses.
 */
public class MensesRecord {
	private String userid;
	private String recordtime;
	private String createtime;
	private String updatetime;
	/**
	 * A String, not an int, so status checks compare text such as "1".
	 */
	private String status;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
