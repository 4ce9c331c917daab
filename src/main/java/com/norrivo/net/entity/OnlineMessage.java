/*
 * Serializable chat message whose fields are all strings, so doctor is compared as text and
 * timeStamp keeps whatever format it was given. Every field has a getter and a setter except
 * askDate, which can only be set.
 */
package com.norrivo.net.entity;

import java.io.Serializable;

/**
 * One message of the old ask-a-doctor chat (online_message): doctor "1" marks the doctor's answer;
 * text or image content; askDate is the day a question was asked.
 */
public class OnlineMessage implements Serializable {
	private String doctor;
	private String textContent;
	private String imageContent;
	private String timeStamp;
	private String askDate;

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getImageContent() {
		return imageContent;
	}

	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * askDate has no getter; once set it is only carried along in the serialized form.
	 */
	public void setAskDate(String askDate) {
		this.askDate = askDate;
	}
}
