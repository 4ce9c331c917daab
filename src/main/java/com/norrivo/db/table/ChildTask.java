/*
 * Holds one child-task entry as a mutable bean of thirteen private String fields, each stored and
 * returned as given with no checks. parentid and taskid are plain text; nothing here resolves them
 * to other objects.
 */
package com.norrivo.db.table;

/**
 * Only the implicit constructor exists, so every field is null until it is set.
 */
public class ChildTask {
	private String childoption;
	private String childicon;
	private String clearmessage;
	private String cleartask;
	private String comments;
	private String createtime;
	private String deletestate;
	private String id;
	private String nextmessage;
	private String nexttask;
	/**
	 * parentid, id and taskid are independent strings; setting one does not touch the others.
	 */
	private String parentid;
	private String taskid;
	private String updatetime;
	
	public String getChildicon() {
		return childicon;
	}
	public void setChildicon(String childicon) {
		this.childicon = childicon;
	}
	/**
	 * This accessor pair is spelled Chlidoption while the field is childoption. Under JavaBeans
	 * naming the exposed property is therefore chlidoption, so any name-based mapping must use
	 * that spelling, and renaming either side changes which key matches.
	 */
	public String getChlidoption() {
		return childoption;
	}
	public void setChlidoption(String childoption) {
		this.childoption = childoption;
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
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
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
