// Stand-in for the old WeChat SDK (not served by any registry): only what the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries: a text, a web page or an image. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
