/*
 * Wraps the WeChat, Weibo and QQ SDKs for one activity: the constructor creates and registers each
 * client once, and each share method builds its platform's message and hands it off. The WeChat
 * and Weibo shares first check that the app is installed and show a toast when it is not. The QQ
 * share goes straight to the SDK and reports through the listener it is given. The activity is
 * held for the toasts and the QQ call.
 */
package com.norrivo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Shares from one activity to WeChat, Weibo and QQ zone. The apps are registered when the helper
 * is made, with the ids in ShareUtil.
 */
public class ShareHelper {

    /**
     * Longest side, in pixels, that a WeChat thumb can have before it is rescaled.
     */
    private static final int THUMB_SIZE = 100;

    private Activity activity;
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;
    private Tencent tencent;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        // Created with a null app id; the id is supplied in registerApp on the next line.
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        wxApi.registerApp(ShareUtil.WEIXIN_APP_ID);
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, ShareUtil.WB_APPKEY);
        // Registration happens only when the Weibo app is present and supports the API;
        // shareByWeibo checks the same two conditions before sending.
        if (weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI()) {
            weiboApi.registerApp();
        }
        tencent = Tencent.createInstance(ShareUtil.TENCENT_APP_ID, activity);
    }

    /**
     * Shares a web page to a WeChat chat, or to the moments when isTimeline is true. The thumb is
     * scaled down to 100x100 when larger.
     */
    public void shareByWX(boolean isTimeline, String title, String url, String description, Bitmap thumb) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信请先安装", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // Any side above 100 scales the image to exactly 100x100, so a 200x100 image is
            // squashed rather than kept in ratio.
            Bitmap thumbBmp = thumb.getWidth() > THUMB_SIZE || thumb.getHeight() > THUMB_SIZE
                    ? BitmapUtil.resizeBitmap(thumb, THUMB_SIZE, THUMB_SIZE) : thumb;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG ignores the quality value; the encoded bytes become thumbData.
            thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            msg.thumbData = output.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction string tags this request so the reply can be matched to it.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Shares a text to Weibo; the result comes back to the activity's IWeiboHandler.Response.
     */
    public void shareByWeibo(String text) {
        if (!weiboApi.isWeiboAppInstalled() || !weiboApi.isWeiboAppSupportAPI()) {
            Toast.makeText(activity, "未安装微博，请确认！", Toast.LENGTH_SHORT).show();
            return;
        }
        TextObject textObject = new TextObject();
        textObject.text = text;
        WeiboMultiMessage msg = new WeiboMultiMessage();
        msg.textObject = textObject;
        SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
        // The current time is used as the transaction, as in the WeChat request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.multiMessage = msg;
        weiboApi.sendRequest(req);
    }

    /**
     * Shares a link with a title, summary and image to QQ zone; listener gets the result.
     */
    public void shareAppByQQ(String title, String summary, String targetUrl, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        // The image address goes in as a one-entry list under imageUrl.
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(activity, params, listener);
    }
}
