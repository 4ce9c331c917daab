// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.auth.sso;

/** The app only declares a field of this type and never creates or calls one. */
public class SsoHandler {
}
