/*
 * Response entity extending ResponseState that carries a list of IntercourseRecord rows in its
 * package-private content field, with plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.IntercourseRecord;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindIntercourseRecordList extends ResponseState {

	List<IntercourseRecord> content;

	public List<IntercourseRecord> getContent() {
		return content;
	}

	public void setContent(List<IntercourseRecord> content) {
		this.content = content;
	}

}
