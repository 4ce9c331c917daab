/*
 * Holds two boolean build flags as implicitly public static final constants.
 */
package com.norrivo.constant;

public interface Settings {
    
    boolean DEBUG = false;
    boolean UAT   = true;
}
