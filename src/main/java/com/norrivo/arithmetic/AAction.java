/*
 * Base for a user action that, once shown, reports its outcome through the stored feedback
 * callback.
 */
package com.norrivo.arithmetic;

import android.content.Context;

public abstract class AAction {
	protected Context		context;
    protected IFeedback     feedback;
    public AAction(Context context, IFeedback feedback) {
    	this.feedback = feedback;
    	this.context = context;
    }
   
    public abstract void show();
}
