/*
 * Extends ResponseState with three int settings, askbase, dialogintegral and spreadintegral. Each
 * is stored and returned unchanged by its getter and setter, and all three start at 0 on a new
 * instance.
 */
package com.norrivo.db.table;

import com.norrivo.net.ResponseState;

public class IntegralSetting extends ResponseState{
	private int askbase;
	private int dialogintegral;
	private int spreadintegral;

	public int getSpreadintegral() {
		return spreadintegral;
	}
	public void setSpreadintegral(int spreadintegral) {
		this.spreadintegral = spreadintegral;
	}
	public int getDialogintegral() {
		return dialogintegral;
	}
	public void setDialogintegral(int dialogintegral) {
		this.dialogintegral = dialogintegral;
	}
	public int getAskbase() {
		return askbase;
	}
	public void setAskbase(int askbase) {
		this.askbase = askbase;
	}
	
}
