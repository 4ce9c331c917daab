/*
 * Holds one user's intercourse record for one date. Every field has a getter and a setter, so a
 * record can be copied field by field to and from storage.
 */
package com.norrivo.db.table;

/**
 * 同房记录: one intercourse record by date (recordtime), with time and contraception.
 */
public class IntercourseRecord {
	private String userid;
	private String recordtime;
	private String sextime;
	/**
	 * Stored as an int rather than a boolean, so any stored value passes through unchanged.
	 */
	private int iscontracept;
	private String createtime;
	private String updatetime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

	public String getSextime() {
		return sextime;
	}

	public void setSextime(String sextime) {
		this.sextime = sextime;
	}

	public int getIscontracept() {
		return iscontracept;
	}

	public void setIscontracept(int iscontracept) {
		this.iscontracept = iscontracept;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
