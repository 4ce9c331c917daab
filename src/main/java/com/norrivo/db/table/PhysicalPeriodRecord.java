/*
 * Holds one user's set of date ranges as a mutable bean of thirteen private String fields: four
 * start/end pairs (yj, ht, pl, lp), yjnexttime, ovulatorydate and create/update times. Getters and
 * setters pass the strings through unchanged, so nothing checks their format or that an end
 * follows its start.
 */
package com.norrivo.db.table;

/**
 * No constructor is declared, so every field starts null.
 */
public class PhysicalPeriodRecord {
	private String userid;
	/**
	 * The start and end of a pair are set by separate calls, so an instance can hold a start with
	 * a null end in between. Readers should allow for that.
	 */
	private String yjstarttime;
	private String yjendtime;
	private String htstarttime;
	private String htendtime;
	/**
	 * yjnexttime is stored, not derived: changing yjstarttime or yjendtime leaves it as it was.
	 */
	private String yjnexttime;
	private String createtime;
	private String updatetime;
	private String plstarttime;
	private String plendtime;
	private String lpstarttime;	// 黄体开始时间
	private String lpendtime;	// 黄体结束时间
	private String ovulatorydate;	//排卵日
	
	public String getPlstarttime() {
		return plstarttime;
	}
	public void setPlstarttime(String plstarttime) {
		this.plstarttime = plstarttime;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getPlendtime() {
		return plendtime;
	}
	public void setPlendtime(String plendtime) {
		this.plendtime = plendtime;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getYjendtime() {
		return yjendtime;
	}
	public void setYjendtime(String yjendtime) {
		this.yjendtime = yjendtime;
	}
	public String getHtstarttime() {
		return htstarttime;
	}
	public void setHtstarttime(String htstarttime) {
		this.htstarttime = htstarttime;
	}
	public String getYjnexttime() {
		return yjnexttime;
	}
	public void setYjnexttime(String yjnexttime) {
		this.yjnexttime = yjnexttime;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getYjstarttime() {
		return yjstarttime;
	}
	public void setYjstarttime(String yjstarttime) {
		this.yjstarttime = yjstarttime;
	}
	public String getHtendtime() {
		return htendtime;
	}
	public void setHtendtime(String htendtime) {
		this.htendtime = htendtime;
	}
	public String getOvulatorydate() {
		return ovulatorydate;
	}
	public void setOvulatorydate(String ovulatorydate) {
		this.ovulatorydate = ovulatorydate;
	}
	public String getLpendtime() {
		return lpendtime;
	}
	public void setLpendtime(String lpendtime) {
		this.lpendtime = lpendtime;
	}
	public String getLpstarttime() {
		return lpstarttime;
	}
	public void setLpstarttime(String lpstarttime) {
		this.lpstarttime = lpstarttime;
	}
}
