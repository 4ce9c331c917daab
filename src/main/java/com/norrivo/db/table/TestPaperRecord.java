/*
 * Holds one dated, timed reading as a mutable bean of nine private fields, with getters and
 * setters that pass values through unchanged.
 */
package com.norrivo.db.table;

public class TestPaperRecord {
	private String userid;
	/**
	 * recordtime and recorddate are separate strings; setting one leaves the other as it was.
	 */
	private String recordtime;
	private String recorddate;
	/**
	 * recordorder and recordvaluetwo are ints that default to 0, while recordvalue is a String
	 * that defaults to null. The two values therefore have different empty states, and code
	 * checking for "unset" must test each one differently.
	 */
	private int recordorder;
	private String recordvalue;
	private String createtime;
	private String updatetime;
	private int recordvaluetwo;
	/**
	 * photo is kept as a plain string; nothing here loads it or checks what it refers to.
	 */
	private String photo;
	
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getRecordvalue() {
		return recordvalue;
	}
	public void setRecordvalue(String recordvalue) {
		this.recordvalue = recordvalue;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public int getRecordorder() {
		return recordorder;
	}
	public void setRecordorder(int recordorder) {
		this.recordorder = recordorder;
	}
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
	public String getRecorddate() {
		return recorddate;
	}
	public void setRecorddate(String recorddate) {
		this.recorddate = recorddate;
	}
	public int getRecordvaluetwo() {
		return recordvaluetwo;
	}
	public void setRecordvaluetwo(int recordvaluetwo) {
		this.recordvaluetwo = recordvaluetwo;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
