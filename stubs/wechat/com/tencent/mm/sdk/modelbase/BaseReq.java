// Stand-in for the old WeChat SDK (not served by any registry): only what the app calls.
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat; transaction tells the requests apart. */
public abstract class BaseReq {

    public String transaction;
}
