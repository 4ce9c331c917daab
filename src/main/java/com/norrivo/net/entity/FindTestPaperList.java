/*
 * Response entity extending ResponseState that carries a list of TestPaperRecord rows in its
 * content field, read and written through plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindTestPaperList extends ResponseState {

	private List<TestPaperRecord> content;

	public List<TestPaperRecord> getContent() {
		return content;
	}

	public void setContent(List<TestPaperRecord> content) {
		this.content = content;
	}

}
