/*
 * Holds one suggestion and its reply as a mutable bean of eight private String fields, with
 * getters and setters that pass values through unchanged.
 */
package com.norrivo.db.table;

public class Feedback {
	private String suggesttype;
	private String reply;
	private String replytype;
	private String createtime;
	private String suggest;
	private String updatetime;
	private String userid;
	/**
	 * replytime, reply and replytype are set independently of the suggestion fields and stay null
	 * until a setter fills them.
	 */
	private String replytime;

	/**
	 * getUserid/setUserid and getUserId/setUserId both read and write this same userid field, so a
	 * value set through either pair is seen by both. Under JavaBeans naming they expose two
	 * properties, userid and userId.
	 */
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getSuggesttype() {
		return suggesttype;
	}
	public void setSuggesttype(String suggesttype) {
		this.suggesttype = suggesttype;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getReplytype() {
		return replytype;
	}
	public void setReplytype(String replytype) {
		this.replytype = replytype;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getSuggest() {
		return suggest;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getUserId() {
		return userid;
	}
	public void setUserId(String userId) {
		this.userid = userId;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
}
