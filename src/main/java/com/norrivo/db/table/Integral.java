/*
 * Adds two int counters, updatedintegral and totalintegral, to whatever ResponseState provides,
 * with plain getters and setters; both read 0 until set.
 */
package com.norrivo.db.table;

import com.norrivo.net.ResponseState;

public class Integral extends ResponseState{
	private int updatedintegral;
	private int totalintegral;

	public int getUpdatedintegral() {
		return updatedintegral;
	}
	public void setUpdatedintegral(int updatedintegral) {
		this.updatedintegral = updatedintegral;
	}
	public int getTotalintegral() {
		return totalintegral;
	}
	public void setTotalintegral(int totalintegral) {
		this.totalintegral = totalintegral;
	}
}
