/*
 * Holds one dated record of seven float readings plus user, time and delete-state fields. It is a
 * mutable bean whose getters and setters pass values through unchanged.
 */
package com.norrivo.db.table;

public class HormoneRecord {
	private String userid;
	private String createtime;
	private String updatetime;
	private String recorddate;
	/**
	 * The readings are primitive floats that default to 0.0f, so a reading never set cannot be
	 * told apart from a stored zero; there is no null to mark it as missing. A float keeps about
	 * seven significant digits, so 123.456789 comes back as roughly 123.45679.
	 */
	private float fsh;
	private float e2;
	private float p;
	private float lh;
	private float prl;
	private float t;
	private float hcg;
	/**
	 * deletestate is an int and reads 0 on a new instance.
	 */
	private int deletestate;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getRecorddate() {
		return recorddate;
	}
	public void setRecorddate(String recorddate) {
		this.recorddate = recorddate;
	}
	public float getFsh() {
		return fsh;
	}
	public void setFsh(float fsh) {
		this.fsh = fsh;
	}
	public float getE2() {
		return e2;
	}
	public void setE2(float e2) {
		this.e2 = e2;
	}
	public float getP() {
		return p;
	}
	public void setP(float p) {
		this.p = p;
	}
	public float getLh() {
		return lh;
	}
	public void setLh(float lh) {
		this.lh = lh;
	}
	public float getPrl() {
		return prl;
	}
	public void setPrl(float prl) {
		this.prl = prl;
	}
	public float getT() {
		return t;
	}
	public void setT(float t) {
		this.t = t;
	}
	public int getDeletestate() {
		return deletestate;
	}
	public void setDeletestate(int deletestate) {
		this.deletestate = deletestate;
	}
	public float getHcg() {
		return hcg;
	}

	public void setHcg(float hcg) {
		this.hcg = hcg;
	}
}
