/*
 * Callback for deleting a list record, given the record and an int.
 */
package com.norrivo.app.activity.daily_record.historyrecord;

/**
 * 记录删除事件监听器
 *
 */
public interface OnRecordDeleteListener {
	void onItemDelete(Object record,int id);
}
