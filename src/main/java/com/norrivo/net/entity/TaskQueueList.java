/*
 * Response entity extending ResponseState that carries a list of TaskQueue rows in its content
 * field, read and written through plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.TaskQueue;
import com.norrivo.net.ResponseState;

import java.util.List;

public class TaskQueueList extends ResponseState {

	private List<TaskQueue> content;

	public List<TaskQueue> getContent() {
		return content;
	}

	public void setContent(List<TaskQueue> content) {
		this.content = content;
	}

}
