/*
 * Holds one record as a plain mutable bean: eleven private fields, each read and written only
 * through its own getter and setter, with no validation, conversion or derived state.
 */
package com.norrivo.db.table;

/**
 * Only the implicit no-argument constructor exists, so a new instance has every String field null
 * and every int field 0 until a setter runs.
 */
public class BUltraRecord {
	private String userid;
	/**
	 * The create, update and record times are raw strings. Nothing here parses or orders them, so
	 * the callers that set and read them must agree on one format.
	 */
	private String createtime;
	private String updatetime;
	private String leftovary;
	private String rightovary;
	private String intima;
	private String other;
	/**
	 * hasovulate and lufs are ints rather than booleans, so any int value is accepted. An unset
	 * field reads 0.
	 */
	private int hasovulate;
	private int lufs;
	private String recorddate;
	/**
	 * deletestate is an int here, while CheckTask, ChildTask and Task hold deletestate as a
	 * String, so copying it between those types needs a conversion.
	 */
	private int deletestate;
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getLeftovary() {
		return leftovary;
	}

	public void setLeftovary(String leftovary) {
		this.leftovary = leftovary;
	}

	public String getRightovary() {
		return rightovary;
	}

	public void setRightovary(String rightovary) {
		this.rightovary = rightovary;
	}

	public String getIntima() {
		return intima;
	}

	public void setIntima(String intima) {
		this.intima = intima;
	}

	public int getHasovulate() {
		return hasovulate;
	}

	public void setHasovulate(int hasovulate) {
		this.hasovulate = hasovulate;
	}

	public int getLufs() {
		return lufs;
	}

	public void setLufs(int lufs) {
		this.lufs = lufs;
	}

	public int getDeletestate() {
		return deletestate;
	}

	public void setDeletestate(int deletestate) {
		this.deletestate = deletestate;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getRecorddate() {
		return recorddate;
	}

	public void setRecorddate(String recorddate) {
		this.recorddate = recorddate;
	}
}
