/*
 * Response entity extending ResponseState that carries a list of PhysicalPeriodRecord rows in its
 * package-private content field, read and written through plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindPhysicalPeriodList extends ResponseState {

	List<PhysicalPeriodRecord> content;

	public List<PhysicalPeriodRecord> getContent() {
		return content;
	}

	public void setContent(List<PhysicalPeriodRecord> content) {
		this.content = content;
	}

}
