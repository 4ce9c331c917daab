/*
 * Response entity extending ResponseState that holds one pregnancyplanbook string, set and read
 * through its accessor pair.
 */
package com.norrivo.net.entity;

import com.norrivo.net.ResponseState;

public class PlanBook extends ResponseState {
	private String pregnancyplanbook;

	public String getPregnancyplanbook() {
		return pregnancyplanbook;
	}

	public void setPregnancyplanbook(String pregnancyplanbook) {
		this.pregnancyplanbook = pregnancyplanbook;
	}

}
