/*
 * Builds log tag strings, each prefixed with APP_NAME and a separator.
 */
package com.norrivo.constant;

public interface LogConstant {

    String APP_NAME = "AidingDebug";

    String USER = APP_NAME + " -- user";

    String NETWORK = APP_NAME + " -- network";
}
