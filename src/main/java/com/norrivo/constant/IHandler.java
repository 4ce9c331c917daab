/*
 * Defines two integer result codes: 1 for success and 2 for error.
 */
package com.norrivo.constant;

public interface IHandler {
	public final static int SUCCESS = 1;
	public final static int ERROR = 2;
}
