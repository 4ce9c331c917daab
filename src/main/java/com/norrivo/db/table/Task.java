/*
 * Describes one task definition as a mutable bean of twenty-two private fields: twenty-one Strings
 * and one int, weight. Each field has a getter and setter that store or return the value as given.
 * Schedule settings, flags such as inittask, systask and isswitch, and the integral value are all
 * text, so callers must parse any numeric or boolean meaning themselves.
 */
package com.norrivo.db.table;

/**
 * Only the implicit constructor exists: String fields start null and weight starts at 0.
 */
public class Task {
	private String id;
	private String title;
	private String type;
	private String templatetype;
	private String description;
	/**
	 * inittask, systask and isswitch are Strings rather than booleans, so any text is accepted.
	 * Compare them with equals, not ==, because == tests string identity rather than content.
	 */
	private String inittask;
	private String systask;
	private String frequencescheduletime;
	/**
	 * The three frequence fields are set independently; nothing keeps frequenceinterval and
	 * frequencerepeat consistent with frequencescheduletime.
	 */
	private String frequenceinterval;
	private String frequencerepeat;
	private String deletestate;
	private String isswitch;
	private String switchdesc;
	/**
	 * clockReminds is the one camelCase field name here, so its JavaBeans property is clockReminds
	 * rather than an all-lowercase key.
	 */
	private String clockReminds;					// 打卡提示
	private String comments;
	private String createtime;
	private String updatetime;
	/**
	 * integral is text here, while Integral and IntegralSetting hold their amounts as ints, so
	 * moving a value between them needs parsing. For example, "15" must go through
	 * Integer.parseInt, which throws NumberFormatException on null or non-digit text.
	 */
	private String integral;
	private String valuetype;
	private String readicon; 
	private String readcontent;
	/**
	 * weight is the only primitive field, so it can never be null and reads 0 when never set.
	 * Sorting by it compares numbers, so 2 comes before 10.
	 */
	private int weight;
	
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFrequenceinterval() {
		return frequenceinterval;
	}
	public void setFrequenceinterval(String frequenceinterval) {
		this.frequenceinterval = frequenceinterval;
	}
	public String getFrequencerepeat() {
		return frequencerepeat;
	}
	public void setFrequencerepeat(String frequencerepeat) {
		this.frequencerepeat = frequencerepeat;
	}
	public String getFrequencescheduletime() {
		return frequencescheduletime;
	}
	public void setFrequencescheduletime(String frequencescheduletime) {
		this.frequencescheduletime = frequencescheduletime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInittask() {
		return inittask;
	}
	public void setInittask(String inittask) {
		this.inittask = inittask;
	}
	public String getIsswitch() {
		return isswitch;
	}
	public void setIsswitch(String isswitch) {
		this.isswitch = isswitch;
	}
	public String getSwitchdesc() {
		return switchdesc;
	}
	public void setSwitchdesc(String switchdesc) {
		this.switchdesc = switchdesc;
	}
	public String getSystask() {
		return systask;
	}
	public void setSystask(String systask) {
		this.systask = systask;
	}
	public String getTemplatetype() {
		return templatetype;
	}
	public void setTemplatetype(String templatetype) {
		this.templatetype = templatetype;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getValuetype() {
		return valuetype;
	}
	public void setValuetype(String valuetype) {
		this.valuetype = valuetype;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getClockReminds() {
		return clockReminds;
	}
	public void setClockReminds(String clockReminds) {
		this.clockReminds = clockReminds;
	}
	public String getReadicon() {
		return readicon;
	}
	public void setReadicon(String readicon) {
		this.readicon = readicon;
	}
	public String getReadcontent() {
		return readcontent;
	}
	public void setReadcontent(String readcontent) {
		this.readcontent = readcontent;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
}
