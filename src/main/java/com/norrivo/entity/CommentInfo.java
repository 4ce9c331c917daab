/*
 * Plain holder for one user's rating of one question, kept as separate id, stars, comment and
 * label fields. Unlike the other entities here it is not Serializable, and the labels string is
 * stored whole, without splitting.
 */
package com.norrivo.entity;

public class CommentInfo {
	private int questionid;	//(Integer, optional): 问题id ,
	private String ratestars;	//(String, optional): 用户评价星星数ABC,
	private String ratecomment;	//(String, optional): 用户评价星星数ABC问题后面的评价 ,
	private String ratelabels;	//String, optional): 用户评论的标签用英文标点逗号分割
	
	public int getQuestionid() {
		return questionid;
	}
	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}
	public String getRatestars() {
		return ratestars;
	}
	public void setRatestars(String ratestars) {
		this.ratestars = ratestars;
	}
	public String getRatecomment() {
		return ratecomment;
	}
	public void setRatecomment(String ratecomment) {
		this.ratecomment = ratecomment;
	}
	public String getRatelabels() {
		return ratelabels;
	}
	public void setRatelabels(String ratelabels) {
		this.ratelabels = ratelabels;
	}
}
