/*
 * Declares a class with no members beyond its implicit default constructor.
 */
package com.norrivo.constant;

public class NetworkState {
}
