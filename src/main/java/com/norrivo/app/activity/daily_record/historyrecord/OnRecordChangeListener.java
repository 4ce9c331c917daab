/*
 * Callback for editing or deleting a list record, given the record and an int.
 */
package com.norrivo.app.activity.daily_record.historyrecord;

/**
 * 记录修改、删除监听器
 *
 */
public interface OnRecordChangeListener {
	void onItemEdit(Object object,int position);
	void	onItemDelete(Object object,int id);
}
