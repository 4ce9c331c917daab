/*
 * Header of a treatment record, identified both by a local int row id and by a text uuid; its
 * contents link to it by the int id. Only updatetime and recordtime can be changed.
 */
package com.norrivo.db.table;

/**
 * 治疗记录: the head of a treatment record; its contents point at its row id (getId).
 */
public class TreatmentHistoryHead {
	/**
	 * Has no setter and is read through getId, so it is filled only by whatever loads the row.
	 */
	private int _id;
	private String uuid;
	private String userid;
	private String code;
	private String createtime;
	private String updatetime;
	private String recordtime;
	private int deletestate;

	public String getUuid() {
		return uuid;
	}

	public String getUserid() {
		return userid;
	}

	public String getCode() {
		return code;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

	public int getDeletestate() {
		return deletestate;
	}

	public int getId() {
		return _id;
	}
}
