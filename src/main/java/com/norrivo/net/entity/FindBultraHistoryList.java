/*
 * Response entity extending ResponseState that carries a list of BUltraRecord rows in its content
 * field, read and written through plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.BUltraRecord;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindBultraHistoryList extends ResponseState {

	private List<BUltraRecord> content;

	public List<BUltraRecord> getContent() {
		return content;
	}

	public void setContent(List<BUltraRecord> content) {
		this.content = content;
	}

}
