/*
 * Assessment question whose score and open flag change as the user answers, while the title stays
 * as received. Nothing here holds score within 1..5.
 */
package com.norrivo.net.entity;

/**
 * One question of the physical assessment: its title, the score 1..5 chosen (0 = not yet) and
 * whether it is open for answering.
 */
public class PhysicalTest {
	private String title;
	private int score;
	private boolean open;

	public String getTitle() {
		return title;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
