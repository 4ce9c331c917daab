/*
 * Holds only the owner, timestamps and a delete flag, all set through setters with no getters.
 * None of the history entry's content is stored in this class.
 */
package com.norrivo.db.table;

/**
 * 患者既往史: one entry of the patient's pregnancy history.
 */
public class PregnancyHistory {
	private String userid;
	private String createtime;
	private String updatetime;
	private int deletestate;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setDeletestate(int deletestate) {
		this.deletestate = deletestate;
	}
}
