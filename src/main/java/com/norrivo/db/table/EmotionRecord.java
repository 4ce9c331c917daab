/*
 * One user's emotion for one day. The setters fill the record when it is made, and getEmotion
 * reads the chosen index back; the timestamps are text with no getters here.
 */
package com.norrivo.db.table;

/**
 * 情绪记录: the day's emotion (index into the emotion choices) by record time.
 */
public class EmotionRecord {
	private String userid;
	private int emotion;
	private String recordtime;
	private String createtime;
	private String updatetime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getEmotion() {
		return emotion;
	}

	public void setEmotion(int emotion) {
		this.emotion = emotion;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
