/*
 * Response entity extending ResponseState that carries a list of MensesRecord rows in its
 * package-private content field, with plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.MensesRecord;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindMensesRecordList extends ResponseState {

	List<MensesRecord> content;

	public List<MensesRecord> getContent() {
		return content;
	}

	public void setContent(List<MensesRecord> content) {
		this.content = content;
	}

}
