/*
 * A centered two-button text dialog without a title bar. The constructor inflates the content,
 * sizes the window and makes this dialog the click handler for both buttons. The init overloads
 * fill in the title, content and button texts. A click on either button dismisses the dialog and
 * then calls the matching DialogCallback method.
 */
package com.norrivo.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrivo.R;
import com.jalbenia.commons.util.StringUtil;

public class SimpleTextDialog extends Dialog implements android.view.View.OnClickListener {

    private Button confirmBtn;
    private Button cancelBtn;
    private TextView titleTv;
    private TextView contentTv;

    Context context;
    DialogCallback listener;

    public SimpleTextDialog(Context context, DialogCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View view = View.inflate(context, R.layout.dialog_text, null);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);

        confirmBtn = (Button) view.findViewById(R.id.dialog_text_confirm);
        cancelBtn = (Button) view.findViewById(R.id.dialog_text_cancel);

        titleTv = (TextView) view.findViewById(R.id.dialog_text_title);
        contentTv = (TextView) view.findViewById(R.id.dialog_text_content);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Only non-empty arguments are applied. For example, an empty content string keeps whatever
     * text the layout already gives that view.
     */
    public void init(String title, String content, String confirm, String cancel) {
        if (StringUtil.isNotEmpty(title))
            titleTv.setText(title);
        if (StringUtil.isNotEmpty(content))
            contentTv.setText(content);
        if (StringUtil.isNotEmpty(confirm))
            confirmBtn.setText(confirm);
        if (StringUtil.isNotEmpty(cancel))
            cancelBtn.setText(cancel);
    }

    /**
     * Each id is resolved through context.getString, which throws Resources.NotFoundException for
     * an id that does not exist, so all four ids must be valid string resources.
     */
    public void init(int title, int content, int confirm, int cancel) {
        init(context.getString(title), context.getString(content), context.getString(confirm), context.getString(cancel));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_text_confirm:
                // Dismisses first, so the callback runs with the dialog already closed. With a
                // null listener, either button just closes the dialog.
                dismiss();
                if (listener != null)
                    listener.onConfirm(v);
                break;
            case R.id.dialog_text_cancel:
                dismiss();
                if (listener != null)
                    listener.onCancel(v);
                break;
        }
    }

    public interface DialogCallback {
        void onConfirm(View v);

        void onCancel(View v);
    }

}
