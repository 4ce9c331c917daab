/*
 * Holds database code values: the pregnancy and menses flags as the strings "0" and "1", and the
 * pregnancy type as the ints 0 and 1.
 */
package com.norrivo.db;

/***
 * 数据库常量
 *
 */
public class Constant {
	public static final String PREGNANCY_NO = "0";
	public static final String PREGNANCY_YES = "1";
	
	public static final int PREGNANCY_TYPE_NORMAL = 0;
	public static final int PREGNANCY_TYPE_HELP = 1;
	
	public static final String MENSES_REGULAR = "0";
	public static final String MENSES_UNREGULAR = "1";
}
