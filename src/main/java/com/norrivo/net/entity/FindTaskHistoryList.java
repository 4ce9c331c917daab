/*
 * Response entity extending ResponseState that carries a list of TaskHistory rows in its content
 * field, read and written through plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.TaskHistory;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindTaskHistoryList extends ResponseState {

	private List<TaskHistory> content;

	public List<TaskHistory> getContent() {
		return content;
	}

	public void setContent(List<TaskHistory> content) {
		this.content = content;
	}

}
