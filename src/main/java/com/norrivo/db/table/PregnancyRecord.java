/*
 * One user's pregnancy span. The start and end dates are read back through getters, while the
 * timestamps can only be set.
 */
package com.norrivo.db.table;

/**
 * 孕期数据: a pregnancy, from its start (hystarttime) to its end (hyendtime).
 */
public class PregnancyRecord {
	private String userid;
	/**
	 * Dates are kept as text, so comparing or ordering them depends on the format of the string.
	 */
	private String hystarttime;
	private String hyendtime;
	private String createtime;
	private String updatetime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getHystarttime() {
		return hystarttime;
	}

	public void setHystarttime(String hystarttime) {
		this.hystarttime = hystarttime;
	}

	public String getHyendtime() {
		return hyendtime;
	}

	public void setHyendtime(String hyendtime) {
		this.hyendtime = hyendtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
