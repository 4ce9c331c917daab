/*
 * Response entity extending ResponseState that carries a list of TaskActionList.TaskAction items
 * in its content field, with plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.net.ResponseState;

import java.util.List;

public class FindTaskActionList extends ResponseState {

	List<TaskActionList.TaskAction> content;

	public List<TaskActionList.TaskAction> getContent() {
		return content;
	}

	public void setContent(List<TaskActionList.TaskAction> content) {
		this.content = content;
	}
}
