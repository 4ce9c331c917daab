/*
 * Callback that receives a freshly inflated view and its dialog, to wire them up.
 */
package com.norrivo.utils.dialog;

import android.app.Dialog;
import android.view.View;

public interface IDialog {
	public void setView(View view,Dialog diaog);
}
