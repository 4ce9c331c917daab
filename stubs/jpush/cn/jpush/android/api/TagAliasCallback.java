// Stand-in for the JPush SDK (not served by any registry): only what the app calls.
package cn.jpush.android.api;

/** The type of setAlias's last argument; the app always passes null. */
public interface TagAliasCallback {
}
