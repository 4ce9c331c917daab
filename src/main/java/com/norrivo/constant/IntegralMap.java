/*
 * Collects fixed string keys for actions such as registering, posting, replying, sharing and
 * recording temperature or ovulation.
 */
package com.norrivo.constant;

public class IntegralMap {

	public static final String ASK_DOCTOR = "askdoctor";

	public static final String AVATAR = "avatar";

	public static final String NEW_THREAD = "newthread";

	public static final String OVULATION = "ovulation";

	public static final String REGISTER = "register";

	public static final String REPLY_THREAD = "replythread";

	/**
	 * The value is recommend, not share, so matching must use the string rather than the constant
	 * name.
	 */
	public static final String SHARE = "recommend";

	public static final String TEMPERATURE = "temperature";

	public static final String SHARE_WEB="shareknowledge";
}
