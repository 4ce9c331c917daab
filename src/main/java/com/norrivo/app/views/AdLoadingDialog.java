/*
 * A translucent loading dialog showing one message line, which cannot be dismissed by tapping
 * outside it.
 */
package com.norrivo.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.norrivo.R;

public class AdLoadingDialog extends Dialog{

    private TextView msgTv;
    /**
     * setMessage can run before onCreate has inflated the TextView, so the text is kept here and
     * applied in onCreate.
     */
    private String msg = "";
    public AdLoadingDialog(Context context)
    {
        super(context, R.style.dialog_translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        msgTv = (TextView) findViewById(R.id.loading_msg_tv);
        msgTv.setText(msg);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String msg){
        if(msgTv != null){
            msgTv.setText(msg);
        }
        this.msg = msg;
    }
}
