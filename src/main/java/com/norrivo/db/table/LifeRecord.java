/*
 * One user's dated life note or value. The setters fill it for saving, and getters read back the
 * date, content, type and value.
 */
package com.norrivo.db.table;

/**
 * 生活随笔: one daily note or value by date; type tells what it records.
 */
public class LifeRecord {
	private String userid;
	private String date;
	private String recordcontent;
	private int type;
	/**
	 * Held as text whatever the type is, so numeric entries are kept as strings.
	 */
	private String value;
	private String createtime;
	private String updatetime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRecordcontent() {
		return recordcontent;
	}

	/**
	 * Named setRecordContent, but it writes the same recordcontent field that getRecordcontent
	 * reads.
	 */
	public void setRecordContent(String recordcontent) {
		this.recordcontent = recordcontent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
