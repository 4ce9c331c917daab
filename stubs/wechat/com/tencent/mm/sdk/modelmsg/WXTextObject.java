// Stand-in for the old WeChat SDK (not served by any registry): only what the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
