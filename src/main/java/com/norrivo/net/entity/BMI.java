/*
 * Read-only pair of floats; BMI itself is not computed here, only height and weight are kept.
 */
package com.norrivo.net.entity;

/**
 * A height (cm) and weight (kg) record of the user, as the server's BMI records list them.
 */
public class BMI {
	private float height;
	private float weight;

	public float getHeight() {
		return height;
	}

	public float getWeight() {
		return weight;
	}
}
