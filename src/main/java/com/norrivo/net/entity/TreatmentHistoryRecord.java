/*
 * Moves a treatment record between the local head and content rows and the server's shape: the
 * head's seven fields are copied in flat, and the content rows travel along as values. A record
 * made with the no-argument constructor has every field unset until setTreatmentHistoryHead or
 * setValues runs. setTreatmentHistoryHead overwrites all seven head fields at once.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.TreatmentHistoryContent;
import com.norrivo.db.table.TreatmentHistoryHead;

import java.util.List;

/**
 * A treatment record as the server sends and takes it: the head's fields and its values. Its fields
 * are the head table's columns, so it is stored into treatment_history_head as it is.
 */
public class TreatmentHistoryRecord {
	private String uuid;
	private String userid;
	private String code;
	private String createtime;
	private String updatetime;
	private String recordtime;
	private int deletestate;
	private List<TreatmentHistoryContent> values;

	public TreatmentHistoryRecord() {
	}

	/**
	 * The head is copied field by field, but values keeps the given list reference, so later
	 * changes to that list show here.
	 */
	public TreatmentHistoryRecord(TreatmentHistoryHead head, List<TreatmentHistoryContent> values) {
		setTreatmentHistoryHead(head);
		this.values = values;
	}

	/**
	 * A null head throws NullPointerException on the first read, before any field is changed.
	 */
	public void setTreatmentHistoryHead(TreatmentHistoryHead head) {
		uuid = head.getUuid();
		userid = head.getUserid();
		code = head.getCode();
		createtime = head.getCreatetime();
		updatetime = head.getUpdatetime();
		recordtime = head.getRecordtime();
		deletestate = head.getDeletestate();
	}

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

	public String getRecordtime() {
		return recordtime;
	}

	public int getDeletestate() {
		return deletestate;
	}

	public List<TreatmentHistoryContent> getValues() {
		return values;
	}

	public void setValues(List<TreatmentHistoryContent> values) {
		this.values = values;
	}
}
