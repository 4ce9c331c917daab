/*
 * Response entity extending ResponseState that carries a list of LifeRecord rows in its content
 * field, read and written through plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.LifeRecord;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindLifeRecordList extends ResponseState {

	private List<LifeRecord> content;

	public List<LifeRecord> getContent() {
		return content;
	}

	public void setContent(List<LifeRecord> content) {
		this.content = content;
	}

}
