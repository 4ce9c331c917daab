/*
 * Holds the display state of one calendar day cell: its day number, which month it falls in
 * relative to the shown month, and boolean marks for period, ovulation and related states. Each
 * value is set and read through a plain getter and setter pair, with no checks or links between
 * fields.
 */
package com.norrivo.net.entity;

public class DayContent {
	/**
	 * All flags start false and day and monthState start at 0, so a fresh instance is an unmarked
	 * cell in the current month with day 0 until setDay is called.
	 */
	private boolean startMenses;
	private boolean endMenses;
	private boolean startOvulation;
	private boolean endOvulation;
	private boolean isPlDay;
	private boolean isPlPeriod;
	private boolean isInterCourse; // 是否行过房
	private boolean isMenses; // 是否在经期
	private boolean isCurrentDay; // 是否是当天
	private boolean isSelected;// 是否选中
	private boolean predicted;
	private int day; // 天
	private int monthState; // -1 上月, 0 本月, 1 下月

	public boolean isStartMenses() {
		return startMenses;
	}

	public void setStartMenses(boolean startMenses) {
		this.startMenses = startMenses;
	}

	public boolean isEndMenses() {
		return endMenses;
	}

	public void setEndMenses(boolean endMenses) {
		this.endMenses = endMenses;
	}

	public boolean isStartOvulation() {
		return startOvulation;
	}

	public void setStartOvulation(boolean startOvulation) {
		this.startOvulation = startOvulation;
	}

	public boolean isEndOvulation() {
		return endOvulation;
	}

	public void setEndOvulation(boolean endOvulation) {
		this.endOvulation = endOvulation;
	}

	public boolean isPlDay() {
		return isPlDay;
	}

	public void setPlDay(boolean isPlDay) {
		this.isPlDay = isPlDay;
	}

	public boolean isPlPeriod() {
		return isPlPeriod;
	}

	public void setPlPeriod(boolean isPlPeriod) {
		this.isPlPeriod = isPlPeriod;
	}

	public boolean isInterCourse() {
		return isInterCourse;
	}

	public void setInterCourse(boolean isInterCourse) {
		this.isInterCourse = isInterCourse;
	}

	public boolean isMenses() {
		return isMenses;
	}

	public void setMenses(boolean isMenses) {
		this.isMenses = isMenses;
	}

	public boolean isCurrentDay() {
		return isCurrentDay;
	}

	public void setCurrentDay(boolean isCurrentDay) {
		this.isCurrentDay = isCurrentDay;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isPredicted() {
		return predicted;
	}

	public void setPredicted(boolean predicted) {
		this.predicted = predicted;
	}
	public int getMonthState() {
		return monthState;
	}

	/**
	 * Accepts any int; only -1, 0 and 1 have the meaning given on the field, and nothing here
	 * rejects other values.
	 */
	public void setMonthState(int monthState) {
		this.monthState = monthState;
	}

}
