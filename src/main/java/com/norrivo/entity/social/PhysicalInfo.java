/*
 * Record of one user's cycle-related dates, mapped by ORMLite to physical_info_table. Only the
 * fields annotated with @DatabaseField are columns: the generated _id, userid, yjstarttime,
 * yjendtime, plstarttime, plendtime and ovulatorydate. The other fields live only in memory and
 * come back empty when a row is loaded. All dates are kept as raw Strings, so any format or range
 * rule belongs to the callers.
 */
package com.norrivo.entity.social;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 说明:生理数据
 */
@DatabaseTable(tableName = "physical_info_table")
public class PhysicalInfo {
	// 统一自增id
	@DatabaseField(generatedId = true)
	private int _id;

	// 用户id(本地)
	@DatabaseField(columnName = "userid")
	private int userid;

	// 创建时间
	private String createtime;

	// 更新时间
	private String updatetime;

	// 预测月经开始时间
	@DatabaseField(columnName = "yjstarttime")
	private String yjstarttime;

	// 预测月经结束时间
	@DatabaseField(columnName = "yjendtime")
	private String yjendtime;

	// 预测下次月经开始时间
	private String yjnexttime;

	// 低温期开始时间
	@DatabaseField(columnName = "plstarttime")
	private String plstarttime;

	// 低温期结束时间
	@DatabaseField(columnName = "plendtime")
	private String plendtime;

	// 高温期开始时间
	private String htstarttime;

	// 高温期结束时间
	private String htendtime;

	// 排卵日
	@DatabaseField(columnName = "ovulatorydate")
	private String ovulatorydate;

	// 左排开始时间
	private String lpstarttime;

	// 左排结束时间
	private String lpendtime;

	// 0 =正常, 1 =已删除
	private int deletestate;

	// 注意
	// 以下字段不是表中的字段，是本地存储使用的
	private List<String> sexRecord;

	public List<String> getSexRecord() {
		return sexRecord;
	}

	public void setSexRecord(List<String> sexRecord) {
		this.sexRecord = sexRecord;
	}
	/**
	 * _id is generatedId, so ORMLite fills it in after an insert; a fresh object reads 0 until
	 * then.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * createtime is not a column, so after a database load this returns null.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * updatetime is not persisted either; it only carries a value set on this instance.
	 */
	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getYjstarttime() {
		return yjstarttime;
	}

	public void setYjstarttime(String yjstarttime) {
		this.yjstarttime = yjstarttime;
	}

	public String getYjendtime() {
		return yjendtime;
	}

	public void setYjendtime(String yjendtime) {
		this.yjendtime = yjendtime;
	}

	public String getLpstarttime() {
		return lpstarttime;
	}

	public void setLpstarttime(String lpstarttime) {
		this.lpstarttime = lpstarttime;
	}

	public String getLpendtime() {
		return lpendtime;
	}

	public void setLpendtime(String lpendtime) {
		this.lpendtime = lpendtime;
	}

	public String getPlstarttime() {
		return plstarttime;
	}

	public void setPlstarttime(String plstarttime) {
		this.plstarttime = plstarttime;
	}

	public String getOvulatorydate() {
		return ovulatorydate;
	}

	public void setOvulatorydate(String ovulatorydate) {
		this.ovulatorydate = ovulatorydate;
	}

	public String getPlendtime() {
		return plendtime;
	}

	public void setPlendtime(String plendtime) {
		this.plendtime = plendtime;
	}

	/**
	 * The ht and lp start and end times are not columns, so only in-memory copies hold them.
	 */
	public String getHtstarttime() {
		return htstarttime;
	}

	public void setHtstarttime(String htstarttime) {
		this.htstarttime = htstarttime;
	}

	public String getHtendtime() {
		return htendtime;
	}

	public void setHtendtime(String htendtime) {
		this.htendtime = htendtime;
	}

	/**
	 * yjnexttime is not persisted; a reloaded record has it null.
	 */
	public String getYjnexttime() {
		return yjnexttime;
	}

	public void setYjnexttime(String yjnexttime) {
		this.yjnexttime = yjnexttime;
	}

	/**
	 * deletestate is not a column, so 0 or 1 set here is not kept in the table and reloads as 0.
	 */
	public int getDeletestate() {
		return deletestate;
	}

	public void setDeletestate(int deletestate) {
		this.deletestate = deletestate;
	}
}
