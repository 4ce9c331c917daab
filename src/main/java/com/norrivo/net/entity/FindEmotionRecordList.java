/*
 * Response entity extending ResponseState that carries a list of EmotionRecord rows in its content
 * field, read and written through plain accessors.
 */
package com.norrivo.net.entity;

import com.norrivo.db.table.EmotionRecord;
import com.norrivo.net.ResponseState;

import java.util.List;

public class FindEmotionRecordList extends ResponseState {

	private List<EmotionRecord> content;

	public List<EmotionRecord> getContent() {
		return content;
	}

	public void setContent(List<EmotionRecord> content) {
		this.content = content;
	}

}
