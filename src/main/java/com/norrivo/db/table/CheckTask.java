/*
 * Carries one sub-task entry as a mutable bean of sixteen private String fields, each with a
 * getter and setter that store or return the value unchanged. Ids, order number, delete state and
 * times are all text, so no type checks or parsing apply, and the only default is null.
 */
package com.norrivo.db.table;

/**
 * No constructor is declared, so a fresh instance has every field null. Callers must set id and
 * taskid themselves, because nothing here fills them.
 */
public class CheckTask {
	private String id;
	/**
	 * taskid and id are independent fields; setting one never changes the other.
	 */
	private String taskid;
	private String childtaskdesc;
	private String childtasktype;
	private String childtasktitle;
	private String clearmessage;
	private String cleartask;
	private String comments;
	private String createtime;
	/**
	 * deletestate is a String here, unlike the int deletestate in BUltraRecord and HormoneRecord.
	 */
	private String deletestate;
	private String icon;
	private String nextmessage;
	/**
	 * nexttask and cleartask each have a companion message field. The two fields in a pair are set
	 * by separate calls, so nothing keeps them consistent.
	 */
	private String nexttask;
	private String optiondescription;
	/**
	 * ordernumber is a String, so sorting by it compares text: "10" sorts before "9" unless the
	 * caller converts the values to numbers first.
	 */
	private String ordernumber;
	private String updatetime;
	
	public String getChildtaskdesc() {
		return childtaskdesc;
	}
	public void setChildtaskdesc(String childtaskdesc) {
		this.childtaskdesc = childtaskdesc;
	}
	public String getChildtasktype() {
		return childtasktype;
	}
	public void setChildtasktype(String childtasktype) {
		this.childtasktype = childtasktype;
	}
	public String getChildtasktitle() {
		return childtasktitle;
	}
	public void setChildtasktitle(String childtasktitle) {
		this.childtasktitle = childtasktitle;
	}
	public String getClearmessage() {
		return clearmessage;
	}
	public void setClearmessage(String clearmessage) {
		this.clearmessage = clearmessage;
	}
	public String getCleartask() {
		return cleartask;
	}
	public void setCleartask(String cleartask) {
		this.cleartask = cleartask;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getDeletestate() {
		return deletestate;
	}
	public void setDeletestate(String deletestate) {
		this.deletestate = deletestate;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNextmessage() {
		return nextmessage;
	}
	public void setNextmessage(String nextmessage) {
		this.nextmessage = nextmessage;
	}
	public String getNexttask() {
		return nexttask;
	}
	public void setNexttask(String nexttask) {
		this.nexttask = nexttask;
	}
	public String getOptiondescription() {
		return optiondescription;
	}
	public void setOptiondescription(String optiondescription) {
		this.optiondescription = optiondescription;
	}
	public String getOrdernumber() {
		return ordernumber;
	}
	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}
	public String getTaskid() {
		return taskid;
	}
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
