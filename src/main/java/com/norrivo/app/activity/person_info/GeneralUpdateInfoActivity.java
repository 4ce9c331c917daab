/*
 * Generic single-field edit screen: the caller passes a "title" and a "value", and the title
 * decides how the field behaves. "个性签名" gets a weighted length limit with a remaining-count label.
 * The age title treats the value as a year, shows the derived age and allows two digits. Any other
 * title shows the value unchanged. Save returns non-empty text as the "value" result with
 * RESULT_OK and sets the app-wide user-info-updated flag. initData must run before setTitle and
 * initView, since both read title.
 */
package com.norrivo.app.activity.person_info;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.jalbenia.commons.util.StringUtil;

import java.util.Calendar;

/**
 * 更新用户信息的通用页面
 */
public class GeneralUpdateInfoActivity extends GeneralActivity {
    /**
     * key holds the incoming value from the "value" extra; for the age title it is a year.
     */
    private String title, key;// 用户要更改的的属性
    private EditText etVariableValue;
    /** 个性签名使用 */
    private TextView tvSignCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_update_info);
        setBack();
        initData();
        setTitle(title);
        initView();
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        key = getIntent().getStringExtra("value");
    }

    private void initView() {
        addItem("保存");
        findViewById(R.id.menu_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With empty text, save does nothing and the screen stays open.
                if (!StringUtil.isEmpty(etVariableValue.getText().toString())) {
                    AppContext.getInstance().setIsUserInfoUpdated(true);
                    Intent intent = new Intent();
                    intent.putExtra("value", etVariableValue.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        // Only this branch attaches the watcher, and tvSignCount is looked up only here, which the
        // watcher needs.
        if (title.equals("个性签名")) {
            etVariableValue = (EditText) findViewById(R.id.et_variable_value);
            etVariableValue.setHint("请输入个人签名");
            tvSignCount = (TextView) findViewById(R.id.sign_count);
            etVariableValue.addTextChangedListener(textWatcher);
        } else {
            etVariableValue = (EditText) findViewById(R.id.et_variable_value);
        }

        if (title.equals(getString(R.string.tv_age))) {
            // Age is the current year minus key, so a value 30 less than the current year shows
            // 30. key must be an integer string.
            etVariableValue.setText("" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(key)));
            etVariableValue.setHint("请输入年龄");
            etVariableValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The two-character filter limits typed ages to at most 99.
            etVariableValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        } else {
            etVariableValue.setText(key);
        }
        // Puts the cursor after the prefilled text.
        etVariableValue.setSelection(etVariableValue.getText().toString().length());
    }


    private TextWatcher textWatcher = new TextWatcher() {
        // Limit in weighted units: each ASCII character counts 1 and any other counts 2, so 32
        // ASCII characters or 16 Chinese ones fit.
        private int maxLen = 32;// 输入字数(英文) 或者输入字数（中文）的两倍
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            editStart = etVariableValue.getSelectionStart();
            editEnd = etVariableValue.getSelectionEnd();
            // The watcher detaches itself so the setText below does not call it again recursively,
            // and it re-attaches at the end.
            etVariableValue.removeTextChangedListener(textWatcher);
            if (!TextUtils.isEmpty((etVariableValue.getText()))) {
                String temp = etVariableValue.getText().toString().trim();
                // Removes the character just before the cursor until the weighted length is at
                // most 32, so overflow from a paste is cut at the insertion point.
                while (calculateLength(s.toString()) > maxLen) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
            }
            // Remaining units are halved with integer division. Ten Chinese characters use 20
            // units, giving (32-20)/2 = 6; five ASCII characters give 27/2 = 13.
            tvSignCount.setText("" + (maxLen - calculateLength(s.toString())) / 2);// 计算两个字符等于一个汉字
            etVariableValue.setText(s);
            // Restores the cursor to where it was after any trimming.
            etVariableValue.setSelection(editStart);
            etVariableValue.addTextChangedListener(textWatcher);
        }

    };

    /**
     * 计算长度，汉字等非ASCII字符按两个字符计算
     */
    private int calculateLength(String etstring) {
        char[] ch = etstring.toCharArray();
        int varlength = 0;
        for (int i = 0; i < ch.length; i++) {
            // Every value at or above 0x80 satisfies the last test, so any non-ASCII character
            // counts 2 ("ab中" is 4) and ASCII counts 1.
            if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F)
                    || (ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x80) {
                varlength = varlength + 2;
            } else {
                varlength = varlength + 1;
            }
        }
        return varlength;
    }

}
