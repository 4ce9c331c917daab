/*
 * Pairs the inherited status with a list of OnlineMessageReq entries, each a read-only triple of
 * type, answer text or image address, and time.
 */
package com.norrivo.net.entity;

import com.norrivo.net.ResponseState;

import java.util.List;

/**
 * The doctor's new answers: type 1 is text in answer, any other type an image address.
 */
public class OnlineMessageReqList extends ResponseState {
	private List<OnlineMessageReq> content;

	public List<OnlineMessageReq> getContent() {
		return content;
	}

	public static class OnlineMessageReq {
		private int type;
		private String answer;
		private String time;

		public int getType() {
			return type;
		}

		public String getAnswer() {
			return answer;
		}

		public String getTime() {
			return time;
		}
	}
}
