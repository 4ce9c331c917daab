/*
 * Response entity extending ResponseState that holds one updatetime string, set and read through
 * its accessor pair.
 */
package com.norrivo.net.entity;

import com.norrivo.net.ResponseState;

public class GetMaxUpdateTime extends ResponseState {
	private String updatetime;

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

}
