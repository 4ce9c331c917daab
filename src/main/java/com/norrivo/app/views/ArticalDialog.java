/*
 * Builds a one-button alert dialog from title, message and button text stored in the fragment
 * arguments. A tap on the button calls the listener set by setmListener with this dialog.
 */
package com.norrivo.app.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog of a topic answer: a title, a message and one button, whose tap goes to the listener
 * given by setmListener.
 */
public class ArticalDialog extends DialogFragment {

    public interface CustomDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }

    /**
     * Keys in the arguments bundle.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";

    /**
     * Kept as a plain field, outside the arguments. A dialog recreated by the system has none
     * until setmListener is called again.
     */
    private CustomDialogListener mListener;

    /**
     * Texts travel in the arguments so the recreated fragment can rebuild the dialog with them.
     */
    public static ArticalDialog newInstance(String title, String message, String positive) {
        ArticalDialog dialog = new ArticalDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE, positive);
        dialog.setArguments(args);
        return dialog;
    }

    public void setmListener(CustomDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set only by newInstance. A dialog built with the plain constructor has no arguments.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(MESSAGE))
                .setPositiveButton(args.getString(POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, the tap just dismisses the dialog, as AlertDialog
                        // buttons do.
                        if (mListener != null) {
                            mListener.onDialogPositiveClick(ArticalDialog.this);
                        }
                    }
                })
                .create();
    }
}
