/*
 * Builds a two-button alert dialog from texts stored in the fragment arguments and sends either
 * tap to a CustomDialogListener. The listener comes from setmListener, or else from the host
 * activity when it is attached. The dialog is passed to the listener, so one listener can tell
 * several dialogs apart.
 */
package com.norrivo.app.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Confirm dialog with a title, a message and two buttons. The buttons go to the listener given by
 * setmListener, or else to the host activity when it implements CustomDialogListener.
 */
public class CustomDialog extends DialogFragment {

    public interface CustomDialogListener {
        void onDialogPositiveClick(DialogFragment dialogFragment);

        void onDialogNegativeClick(DialogFragment dialogFragment);
    }

    /**
     * Keys in the arguments bundle.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    /**
     * Not kept in the arguments. After the system recreates the fragment, it is filled only by
     * setmListener again or by the host activity in onAttach.
     */
    private CustomDialogListener mListener;

    /**
     * Texts go in the arguments so they survive recreation.
     */
    public static CustomDialog newInstance(String title, String message, String positive, String negative) {
        CustomDialog dialog = new CustomDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE, positive);
        args.putString(NEGATIVE, negative);
        dialog.setArguments(args);
        return dialog;
    }

    public void setmListener(CustomDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set through setmListener before attaching wins. The activity is used only
        // when none was set and it implements the interface.
        if (mListener == null && context instanceof CustomDialogListener) {
            mListener = (CustomDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set only by newInstance.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(MESSAGE))
                .setPositiveButton(args.getString(POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog itself is passed, so the listener can check which dialog was
                        // answered.
                        mListener.onDialogPositiveClick(CustomDialog.this);
                    }
                })
                .setNegativeButton(args.getString(NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog dismisses the dialog after either button's callback.
                        mListener.onDialogNegativeClick(CustomDialog.this);
                    }
                })
                .create();
    }
}
