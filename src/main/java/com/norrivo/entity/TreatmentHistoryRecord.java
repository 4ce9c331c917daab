/*
 * Joins a treatment-process head with its list of content entries into one object, part of which
 * ORMLite stores in treatment_history_record_table. The two-argument constructor and
 * setTreatmentHistoryHead copy the same seven head fields, so a field added to the head must be
 * copied in both places. ORMLite uses the no-argument constructor when it loads rows.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Only _id, uuid, userid, code, createtime and recordtime are columns. updatetime, deletestate and
 * values are not saved, so they come back empty after a reload.
 */
@DatabaseTable(tableName = "treatment_history_record_table")
public class TreatmentHistoryRecord {

	@DatabaseField(generatedId=true)
	private int _id;

	@DatabaseField(columnName = "uuid")
	private String uuid;//诊疗过程id
	@DatabaseField(columnName = "userid")
	private String userid;//用户id
	@DatabaseField(columnName = "code")
	private String code;//诊疗标识码（根据此标识加载诊疗过程各个环节数据）
	@DatabaseField(columnName = "createtime")
	private String createtime;//记录创建时间
	private String updatetime;//记录更新时间
	@DatabaseField(columnName = "recordtime")
	private String recordtime;//记录时间
	private int deletestate;//删除状态
	private List<TreatmentHistoryContent> values;

	public TreatmentHistoryRecord() {

	}

	/**
	 * Reads from head at once, so a null head throws NullPointerException. content is kept as the
	 * same list object, so later changes to that list show through getValues.
	 */
	public TreatmentHistoryRecord(TreatmentHistoryHead head, List<TreatmentHistoryContent>  content) {

		setCode(head.getCode());
		setCreatetime(head.getCreatetime());
		setDeletestate(head.getDeletestate());
		setRecordtime(head.getRecordtime());
		setUpdatetime(head.getUpdatetime());
		setUserid(head.getUserid());
		setUuid(head.getUuid());
		setValues(content);
	}

	/**
	 * Copies the same head fields as the constructor but leaves values untouched, so content set
	 * earlier survives a change of head.
	 */
	public void setTreatmentHistoryHead(TreatmentHistoryHead head) {
		setCode(head.getCode());
		setCreatetime(head.getCreatetime());
		setDeletestate(head.getDeletestate());
		setRecordtime(head.getRecordtime());
		setUpdatetime(head.getUpdatetime());
		setUserid(head.getUserid());
		setUuid(head.getUuid());
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<TreatmentHistoryContent> getValues() {
		return values;
	}

	public void setValues(List<TreatmentHistoryContent> values) {
		this.values = values;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

	public int getDeletestate() {
		return deletestate;
	}

	public void setDeletestate(int deletestate) {
		this.deletestate = deletestate;
	}

}
