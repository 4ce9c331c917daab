/*
 * Declares a single shared string key, implicitly public static final.
 */
package com.norrivo.constant;

public interface Constant {
    String SP_IS_INITIAL = "isInitial";
}
