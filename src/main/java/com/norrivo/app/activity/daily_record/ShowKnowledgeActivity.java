/*
 * Shows a titled help image chosen by the integer extra "mode" from the launching intent.
 */
package com.norrivo.app.activity.daily_record;

import android.os.Bundle;
import android.widget.ImageView;

import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;

public class ShowKnowledgeActivity extends GeneralActivity{

    private ImageView imageView;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_knowledge);
        setBack();

        imageView = (ImageView) findViewById(R.id.show_image);

        // A missing extra counts as 0. Values 0 to 4 each set a title and an image; any other
        // value sets neither.
        mode = getIntent().getIntExtra("mode",0);
        switch (mode){
            case 0:
                setTitle("B超数据");
                imageView.setImageResource(R.drawable.knowledge_ultrasonic);
                break;

            case 1:
                setTitle("体温数据");
                imageView.setImageResource(R.drawable.knowledge_tem1);
                ((ImageView) findViewById(R.id.show_image2)).setImageResource(R.drawable.knowledge_tem2);
                break;

            case 2:
                setTitle("试纸数据");
                imageView.setImageResource(R.drawable.knowledge_test_paper);
                break;

            case 3:
                setTitle("白带数据");
                imageView.setImageResource(R.drawable.white_doc);
                break;

            case 4:
                setTitle("兑换规则");
                imageView.setImageResource(R.drawable.exchange_doc);
                break;
        }
    }
}
