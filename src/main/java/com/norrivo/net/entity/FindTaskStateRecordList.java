/*
 * Response entity extending ResponseState that carries a list of TaskStateRecord rows in its
 * package-private content field, with plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.TaskStateRecord;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindTaskStateRecordList extends ResponseState {

	List<TaskStateRecord> content;

	public List<TaskStateRecord> getContent() {
		return content;
	}

	public void setContent(List<TaskStateRecord> content) {
		this.content = content;
	}

}
