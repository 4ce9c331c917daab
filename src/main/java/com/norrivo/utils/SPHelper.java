/*
 * Names the app's private preference file and its keys, and reads the stored primary id, which
 * createNewPeriod writes into each new period record.
 */
package com.norrivo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * shared preference辅助类
 * 
 */
public class SPHelper {
    /**
     * Every key below is stored in this single preference file, which getSP opens in private mode.
     */
    public static final String SP_NAME = "aiding";
    public static final String PRIMARY_ID = "primary_id";
    public static final String HAS_INIT = "has_init";
    public static final String HAS_CREDIT = "has_credit";
    public static final String BULTRA_OVULATED_DATE = "bultra_ovulated_date";
    public static final String NEXT_PERMIT_GET_CODE_TIME = "next_get_code_time";// 下次允许获取验证码时间
    public static final String HAS_DOCTOR_REPLY = "has_doctor_reply";// 是否有医生追问需要回复
    public static final String HAS_FEEDBACK_REPLY = "has_feedback_reply";// 是否已回复过反馈
    public static final String SHOW_EVENT_LIST_MASK = "show_event_list_mask";// 是否显示了事件列表的遮罩
    public static final String SHOW_DOCTOR_DESC = "show_doctor_desc";// 是否显示了首页专家约谈图片
    public static final String HAS_UPLOADED_CHANNEL = "has_uploaded_channel";// 是否已经上传了渠道号
    public static final String PHYSICAL_TEST_RESULT = "physical_test_result";

    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrimaryId(Context context) {
        SharedPreferences sp = getSP(context);
        // Gives "" rather than null when no id has been stored yet.
        return sp.getString(PRIMARY_ID, "");
    }
}
