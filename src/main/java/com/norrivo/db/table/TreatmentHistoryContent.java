/*
 * One coded value under a treatment record head. headid holds the head's int row id from
 * TreatmentHistoryHead.getId, not its uuid. localFile holds a path alongside value, so a file
 * entry can be read from either field.
 */
package com.norrivo.db.table;

/**
 * 治疗记录数值: one value of a treatment record head (headid); a file value keeps its local path until uploaded.
 */
public class TreatmentHistoryContent {
	/**
	 * An int, matching the type of the head's local row id.
	 */
	private int headid;
	private String code;
	private String value;
	private String type;
	private String createtime;
	private String updatetime;
	private int deletestate;
	private String localFile;

	public int getHeadid() {
		return headid;
	}

	public void setHeadid(int headid) {
		this.headid = headid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}
}
