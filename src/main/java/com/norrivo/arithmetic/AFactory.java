/*
 * Base factory that holds the context and callback it hands to each action it creates.
 */
package com.norrivo.arithmetic;

import android.content.Context;

public abstract class AFactory {
	protected Context	context;
    protected IFeedback feedback;
    public AFactory(Context context, IFeedback feedback) {
    	this.feedback = feedback;
    	this.context = context;
    }
   
    public abstract AAction getAction();
}
