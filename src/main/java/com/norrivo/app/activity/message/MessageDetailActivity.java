package com.norrivo.app.activity.message;

import android.os.Bundle;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.entity.Notification;

/**
 * 首页消息详情
 */

public class MessageDetailActivity extends GeneralActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setBack();
        setTitle("消息详情");
        Notification value = (Notification) getIntent().getSerializableExtra("value");
        TextView message_title = (TextView) findViewById(R.id.message_title);
        TextView message_time = (TextView) findViewById(R.id.message_time);
        TextView message_content = (TextView) findViewById(R.id.message_content);
        // Without the extra, the three text views keep their layout defaults.
        if (value != null) {
            message_title.setText(value.getTitle());
            message_time.setText(value.getUpdatetime());
            message_content.setText(value.getContent());
        }
    }
}
