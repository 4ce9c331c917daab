/*
 * Read-only slider settings for a task. Every value, including max, min and step, is text, so
 * callers must parse them before doing arithmetic.
 */
package com.norrivo.db.table;

/**
 * 滑块任务: the slider component of a task, its range and the comments for low, middle and high values.
 */
public class SlipTask {
	private String id;
	private String taskid;
	private String comments;
	private String defaultvalue;
	private String max;
	private String maxcomments;
	/**
	 * maxvalue and minvalue are separate fields from max and min, and nothing in this class ties
	 * them together.
	 */
	private String maxvalue;
	private String min;
	private String mincomments;
	private String minvalue;
	private String step;
	private String updatetime;

	public String getId() {
		return id;
	}

	public String getComments() {
		return comments;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public String getMax() {
		return max;
	}

	public String getMaxcomments() {
		return maxcomments;
	}

	public String getMaxvalue() {
		return maxvalue;
	}

	public String getMin() {
		return min;
	}

	public String getMincomments() {
		return mincomments;
	}

	public String getMinvalue() {
		return minvalue;
	}

	public String getStep() {
		return step;
	}
}
