/*
 * Response entity extending ResponseState that carries a list of TaskString rows in its content
 * field, read and written through plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.TaskString;
import com.norrivo.net.ResponseState;

import java.util.List;

public class TaskStringList extends ResponseState {

	private List<TaskString> content;

	public List<TaskString> getContent() {
		return content;
	}

	public void setContent(List<TaskString> content) {
		this.content = content;
	}

}
