/*
 * Callback through which an action reports its outcome type plus an optional date string.
 */
package com.norrivo.arithmetic;

public interface IFeedback {
	public void feedback(EType eType, String extral);
}
