/*
 * Holds task identifiers and template codes as constants, some in both string and integer form so
 * either representation can be compared directly.
 */
package com.norrivo.constant;

public interface ITask {
	public final static int TYPE_WEB = 8;
	
	/**
	 * This string and the int below carry the same id, 257, and must be changed together.
	 */
	public final static String ID_TEMPERATURE_STRING = "257";
	public final static int ID_TEMPERATURE = 257;
	/**
	 * This string pairs with the int on the next line, both 382.
	 */
	public final static String ID_OVULATION_TASK_STRING = "382";
	public final static int ID_OVULATION_TASK = 382;
	public final static int ID_RECOMMEND = 383;
	public final static int ID_VERIFY = 384;
	public final static int ID_VIP = 385;
	public final static int ID_HISTORY_DATA = 386;
	public final static int ID_ANGEL = 387;
	public final static int ID_PHYSICAL_TEST = 388;
	public final static int ID_PLAN_BOOK = 389;
	public final static int ID_BCHAO_REMIND = 439;
	public final static int ID_BCHAO_TEST = 440;
	
	public final static int ID_Register = 527;
	
	public final static int ID_EVENT_TREAT = 816;
	public final static int ID_EVENT_PREG = 817;
	
	/**
	 * Each code below is the base id 238 with a three-digit suffix from 001 to 007 appended.
	 */
	public final static String ID_WHITE_STRING = "238";
	public final static String ID_WHITE_NO = "238001";
	public final static String ID_WHITE_WET = "238002";
	public final static String ID_WHITE_ALPHA = "238003";
	public final static String ID_WHITE_STICK = "238004";
	public final static String ID_WHITE_WHITE = "238005";
	public final static String ID_WHITE_YELLOW = "238006";
	public final static String ID_WHITE_BLOOD = "238007";
	
	/**
	 * Template codes are distinct digit strings from 1 to 5, compared as strings rather than ints.
	 */
	public final static String TEMPLATE_CLICK = "1";
	public final static String TEMPLATE_RADIO = "2";
	public final static String TEMPLATE_SLIP = "3";
	public final static String TEMPLATE_CHECK = "4";
	public final static String TEMPLATE_READ = "5";
}
