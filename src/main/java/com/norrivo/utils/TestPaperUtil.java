/*
 * Converts between the five test-paper result labels, the drawables and view ids that show them,
 * and quantitative readings chosen by view id.
 */
package com.norrivo.utils;

import com.norrivo.R;

public class TestPaperUtil {

	
	/**
	 * 根据试纸结果获取对应的图片资源，无匹配时返回-1。
	 */
	public static int getTestPaperDrawable(String result){
		// Stays -1 when the label matches none of the five, including null, because each
		// comparison calls equals on the literal.
		int raw = -1;
		if ("阴性".equals(result)) {
			raw = R.drawable.daily_record_paper_l1_nor;
		} else if ("弱弱阳".equals(result)) {
			raw = R.drawable.daily_record_paper_l2_nor;
		} else if ("弱阳".equals(result)) {
			raw = R.drawable.daily_record_paper_l3_nor;
		} else if ("阳性".equals(result)) {
			raw = R.drawable.daily_record_paper_l4_nor;
		} else if ("强阳".equals(result)) {
			raw = R.drawable.daily_record_paper_l5_nor;
		}
		return raw;
	}
	
	
	public static String getRecordResult(int id){
		// Any other view id leaves the result null. The labels are the ones getTestPaperDrawable
		// accepts, so a chosen view maps to a drawable.
		String result = null;
		switch (id) {
		case R.id.daily_record_paper_qualitative_l1:
			result = "阴性";
			break;
		case R.id.daily_record_paper_qualitative_l2:
			result = "弱弱阳";
			break;
		case R.id.daily_record_paper_qualitative_l3:
			result = "弱阳";
			break;
		case R.id.daily_record_paper_qualitative_l4:
			result = "阳性";
			break;
		case R.id.daily_record_paper_qualitative_l5:
			result = "强阳";
			break;
		default:
			break;
		}
		return result;
	}
	
	public static int getQuantifyIndex(int id){
		// -1 marks a view id outside the five quantify views, and getQuantifyValue returns null
		// for it.
		int result = -1;
		switch (id) {
		case R.id.daily_record_paper_quantify_r1:
			result = 0;
			break;
		case R.id.daily_record_paper_quantify_r2:
			result = 1;
			break;
		case R.id.daily_record_paper_quantify_r3:
			result = 2;
			break;
		case R.id.daily_record_paper_quantify_r4:
			result = 3;
			break;
		case R.id.daily_record_paper_quantify_r5:
			result = 4;
			break;
		default:
			break;
		}
		return result;
	}
	
	public static String getQuantifyValue(int index){
		// Indexes 0 to 4 map to readings in increasing order, so
		// getQuantifyValue(getQuantifyIndex(id)) gives the reading for a chosen view.
		String value = null;
		switch (index) {
			case 0:
				value = "0";
				break;
			case 1:
				value = "<10";
				break;
			case 2:
				value = "25";
				break;
			case 3:
				value = "45";
				break;
			case 4:
				value = "65";
				break;
			default:
				break;
		}
		return value;
	}

}
