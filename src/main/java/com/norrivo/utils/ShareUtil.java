/*
 * Sends text, web pages and images to WeChat chats or moments, Weibo, QQ and SMS through their
 * SDKs or system intents, and shows a bottom dialog with a grid for picking a target. Callers use
 * the single shared instance from getInstance, so the WeChat and Weibo API objects held in its
 * fields are created once and reused across calls. The WeChat methods all follow one order: check
 * the network, initialise and register the API, require the app to be installed and to support the
 * API, build a WXMediaMessage, then wrap it in a SendMessageToWX.Req with a time-based transaction
 * id and send it. Thumbnails become PNG bytes through bmpToByteArray, which also recycles them.
 */
package com.norrivo.utils;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.adapters.ShareDialogAdapter;
import com.norrivo.constant.QQShareListener;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class ShareUtil {

    /**
     * QQ app id, used by initTencentAuth for both the Tencent and the QQAuth instance.
     */
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";  // 腾讯(QQ)申请的APPID
    public static final String WEIXIN_APP_ID_TEST = "YOUR_WEIXIN_APP_ID_TEST";
    /**
     * Registered with the WeChat API by initWeixin on every call.
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * App key passed to WeiboShareSDK.createWeiboAPI in initWeibo.
     */
    public static final String WB_APPKEY = "YOUR_WEIBO_APP_KEY";

    public static final String SHARE_DIALOG_COPY_LINK = "copy_link";
    public static final String SHARE_DIALOG_MSG_TAG = "message";
    // 微信相关常量
    public static final String SHARE_DIALOG_WEIXIN_FRIEND_TAG = "weixin_friend";
    public static final String SHARE_DIALOG_WEIXIN_TIMELINE_TAG = "weixin_timeline";
    public static final String SHARE_DIALOG_QQ_ZONE = "qq_zone";
    public static final String SHARE_DIALOG_WEIBO_TAG = "weibo";
    /**
     * Edge length, in pixels, of the square thumbnail for image shares; web-page shares use a
     * local size of 100 instead.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Static, so the Tencent instance made by initTencentAuth is built once per process and shared
     * by every caller.
     */
    private static Tencent mTencent;

    private static QQAuth mAuth;

    private static ShareUtil instance = null;

    /**
     * Start of each Weibo request transaction id; the current time in milliseconds is appended to
     * it.
     */
    private static final String API_TRANSCTION_PREFIX = "Ibaby_Doc";

    /**
     * Created lazily by initWeixin and kept for later calls; it stays null until the first WeChat
     * share or install check.
     */
    private IWXAPI mIWXapi;

    //微博的相关管理类
    private IWeiboShareAPI wbAPI;
    //微博是否安装
    private boolean isWeiboAppInstalled;
    //微博是否支持API
    private boolean isWeiboAppSupportAPI;

    /**
     * Toast text the WeChat methods show when NetUtil reports no network.
     */
    private String error_string_no_network = "当前网络不给力，请稍后重试";

    // 判断是否第一次授权
    private boolean isAuth = false;


    /**
     * Creates the instance on the first call; later calls return the same object, so its API
     * fields are shared by all callers.
     */
    public static ShareUtil getInstance() {
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    /**
     * Posts the toast to the UI thread so this can be called from a background thread; ToastHelper
     * shows it with the application context, not the passed activity.
     */
    private void showMessage(GeneralActivity mContext, final String text) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(mContext, text);
            }
        });
    }

    /**
     * Text-only Weibo share: delegates with no image and single sign-on turned off.
     */
    public void share2Weibo(GeneralActivity mContext, String content) {
        shareToSinaWeibo(mContext, null, content, false);
    }

    public void share2Weibo(GeneralActivity mContext, String iconUrl, String content) {
        shareToSinaWeibo(mContext, iconUrl, content, false);
    }

    /**
     * Bitmap variant; unlike the path-based overloads it takes no single sign-on flag.
     */
    public void share2Weibo(GeneralActivity mContext, Bitmap iconBitmap, String content) {
        shareToSinaWeibo(mContext, iconBitmap, content);

    }

    /**
     * Argument order differs from the two-string overload: content comes before iconUrl here.
     */
    public void share2Weibo(GeneralActivity mContext, String content, String iconUrl,
                            boolean isUseSso) {
        shareToSinaWeibo(mContext, iconUrl, content, isUseSso);
    }

    /**
     * 分享到微博
     *
     * @param iconBitmap
     * @param content
     */
    private void shareToSinaWeibo(GeneralActivity mContext, Bitmap iconBitmap, String content) {

    }

    /**
     * 分享到微博
     *
     * @param content   要分享的内容
     * @param imagePath 图片地址
     * @param isUseSso  是否使用sso
     */
    private void shareToSinaWeibo(GeneralActivity mContext, String imagePath, String content,
                                  boolean isUseSso) {
    }

    /**
     * Builds a fresh Weibo API object on each call and refreshes both capability flags; the app is
     * registered only when it is installed and also supports the API.
     */
    private void initWeibo(GeneralActivity mContext) {
        wbAPI = WeiboShareSDK.createWeiboAPI(mContext, WB_APPKEY);
        isWeiboAppInstalled = wbAPI.isWeiboAppInstalled();
        isWeiboAppSupportAPI = wbAPI.isWeiboAppSupportAPI();
        if (isWeiboAppInstalled && isWeiboAppSupportAPI) {
            wbAPI.registerApp();
        }
    }

    /*
     * 调用官方库分享到微博
     */
    public void shareByWeibo(GeneralActivity mContext, String  text){
        // Must run first, because the two flags checked below are set by initWeibo.
        initWeibo(mContext);
        if (isWeiboAppInstalled && isWeiboAppSupportAPI) {
            WeiboMultiMessage msg = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = text;
            msg.textObject = textObject;
            SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
            // The prefix followed by the millisecond clock, so requests made in different
            // milliseconds get distinct ids.
            req.transaction = API_TRANSCTION_PREFIX + System.currentTimeMillis();
            req.multiMessage = msg;
            wbAPI.sendRequest(req);
        } else {
            // Shown whenever either flag is false, including when Weibo is installed but does not
            // support the API.
            Toast.makeText(mContext, "未安装微博，请确认！", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * 分享到微信
     *
     * @param content    文本内容
     * @param isTimeLine 是否发送到朋友圈
     */
    public void shareInfo2WeiXin(GeneralActivity mContext, String content, boolean isTimeLine) {
        // The network check comes before any SDK call, so nothing is registered while offline.
        if (!NetUtil.checkNetwork(mContext)) {
            if (mContext instanceof GeneralActivity) {
                ToastHelper.show(mContext, error_string_no_network);
            }

            return;
        }
        initWeixin(mContext);

        // isWeixinInstalled shows its own toast when WeChat is missing, so this return needs none.
        if (!isWeixinInstalled(mContext)) {
            return;
        }

        // An installed WeChat that does not support the API ends the share here with no message.
        if (!mIWXapi.isWXAppSupportAPI()) {
            return;
        }

        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text is sent both as the text object and as the description.
        msg.description = content;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // true posts to moments (the timeline), false to a chat session.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mIWXapi.sendReq(req);
    }

    /**
     * @param mContext
     * @param content
     * @param url
     * @param isTimeLine
     */
    public void share2Weixin(GeneralActivity mContext, Bitmap bitmap, String title, String content,
                             String url, boolean isTimeLine) {
        if (!NetUtil.checkNetwork(mContext)) {
            if (mContext instanceof GeneralActivity) {
                ToastHelper.show(mContext, error_string_no_network);
            }
            return;
        }
        initWeixin(mContext);

        if (!isWeixinInstalled(mContext)) {
            return;
        }

        if (!mIWXapi.isWXAppSupportAPI()) {
            return;
        }

        // Falls back to the bundled share icon when the caller passes no bitmap.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.icon_share);
        }
        // 网页分享的缩略图尺寸
        int thumbSize = 100;
        Bitmap thumbBmp;
        // Example: an 80×60 bitmap fits within 100 and is copied, while a 300×200 one goes to
        // BitmapUtil.resizeBitmap with a 100×100 target. The copy keeps the caller's bitmap from
        // being recycled, since bmpToByteArray recycles the thumbnail.
        if (bitmap.getHeight() <= thumbSize && bitmap.getWidth() <= thumbSize) {
            thumbBmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            thumbBmp = BitmapUtil.resizeBitmap(bitmap, thumbSize, thumbSize);
        }

        // 初始化一个WXWebpageObject对象
        WXWebpageObject mediaObject = new WXWebpageObject(content);
        // webpageUrl is replaced only when url is non-null; otherwise the object keeps what its
        // constructor set from content.
        if (url != null)
            mediaObject.webpageUrl = url;

        // 填充WXMediaMessage并把WXWebpageObject填充进去
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        // A null or empty title falls back to a fixed default title.
        msg.title = TextUtils.isEmpty(title) ? "爱丁备孕" : title;
        msg.description = content;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mIWXapi.sendReq(req);
    }

    /**
     * Same web-page share without a title, so the default title is used.
     */
    public void share2Weixin(GeneralActivity mContext, Bitmap bitmap, String content, String url,
                             boolean isTimeLine) {
        share2Weixin(mContext, bitmap, null, content, url, isTimeLine);
    }

    /**
     * Shares a local image file; picPath must be non-null, since new File throws a
     * NullPointerException on null.
     */
    public void share2Weixin(GeneralActivity mContext, boolean isTimeLine, String picPath, String content) {
        if (!NetUtil.checkNetwork(mContext)) {
            if (mContext instanceof GeneralActivity) {
                ToastHelper.show(mContext, error_string_no_network);
            }
            return;
        }

        // The file is checked before WeChat is initialised, so a missing image only shows a toast
        // naming the path.
        File file = new File(picPath);
        if (!file.exists()) {
            String tip = "图片不存在：" + picPath;
            if (mContext instanceof GeneralActivity) {
                ToastHelper.show(mContext, tip);
            } else {
                Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        initWeixin(mContext);

        if (!isWeixinInstalled(mContext)) {
            return;
        }

        if (!mIWXapi.isWXAppSupportAPI()) {
            return;
        }

        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(picPath);

        // 用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = content;
        // 设置缩略图
        Bitmap bmp = BitmapFactory.decodeFile(picPath);
        // Scales to 150×150 whatever the aspect ratio, with filtering on; for example, a 600×300
        // photo gives a stretched 150×150 thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // The full-size image is recycled once the thumbnail exists, unless the scaling returned
        // it itself; only the path is sent as the payload.
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "img" followed by the current millisecond count.
        req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mIWXapi.sendReq(req);
    }

    /**
     * 分享到QQ。
     *
     * @param msg           要显示的信息
     * @param shareUrl      分享的文章URL
     * @param title         分享文章标题
     * @param picUrl        分享的图标URL
     */

    public void shareToQQ(GeneralActivity context, String msg, String shareUrl, String title,
                          String picUrl) {
        // Creates the shared Tencent instance on first use only.
        initTencentAuth(context);

        if (mTencent.isReady()) {
            Toast.makeText(context, "未安装QQ，请确认！", Toast.LENGTH_SHORT).show();
        } else {
            // Parameters handed to Tencent.shareToQQ with the share type set to 1; QQShareListener
            // receives the result.
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", msg);
            params.putString("summary", title);
            params.putString("targetUrl", shareUrl);
            params.putString("imageUrl", picUrl);
            params.putString("appName", "AidingDoctor");
            mTencent.shareToQQ(context, params, new QQShareListener());
        }

    }

    /**
     * Creates the API once without an app id, then registers WEIXIN_APP_ID on every call, so each
     * share registers again before it sends.
     */
    private void initWeixin(GeneralActivity mContext) {
        if (mIWXapi == null) {
            mIWXapi = WXAPIFactory.createWXAPI(mContext, null);
        }
        mIWXapi.registerApp(WEIXIN_APP_ID);
    }

    private void initTencentAuth(GeneralActivity mContext) {

        if (mTencent == null) {
            mTencent = Tencent.createInstance(ShareUtil.TENCENT_APP_ID, mContext);
            mAuth = QQAuth.createInstance(ShareUtil.TENCENT_APP_ID, mContext);
        }

    }

    /**
     * 判断微信是否安装
     *
     * @return boolean
     */
    public boolean isWeixinInstalled(GeneralActivity mContext) {
        // Makes sure mIWXapi exists, so this may be called before any share.
        initWeixin(mContext);
        boolean isInstalled = mIWXapi.isWXAppInstalled();
        if (!isInstalled) {
            if (mContext instanceof GeneralActivity) {
                ToastHelper.show(mContext, "您还未安装微信请先安装");
            } else {
                Toast.makeText(mContext, "您还未安装微信请先安装", Toast.LENGTH_SHORT).show();
            }

        }
        // The toast appears only when this is false; callers rely on that and return silently.
        return isInstalled;
    }

    /**
     * build transaction
     *
     * @param type
     */
    private String buildTransaction(final String type) {
        // Example: "img" gives "img" followed by the millisecond clock, and a null type gives the
        // digits alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * 检测系统中是否有可用来发送短信的应用 所有的短信都有sms_body字段，来保存短信内容，所以我们可以通过这个字段来告诉系统我们携带了分享内容的数据
     */
    public boolean isSMSIntentAvailable(GeneralActivity mContext) {
        // Returns true when at least one activity can handle a view intent of the SMS/MMS
        // directory type; the empty sms_body extra plays no part in intent matching.
        PackageManager packageManager = mContext.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", "");
        sendIntent.setType("vnd.android-dir/mms-sms");
        List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送短信
     *
     * @param number  电话号码
     * @param content 分享内容
     */
    public void shareInfo2SMS(GeneralActivity mContext, String number, String content) {
        try {
            // The number is appended as-is to an smsto: URI, and the content travels in the
            // sms_body extra.
            Uri smsToUri = Uri.parse("smsto:" + number);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            sendIntent.putExtra("sms_body", content);
            sendIntent.putExtra("exit_on_sent", true);
            // Request code 1024 lets the calling activity recognise the result in
            // onActivityResult.
            mContext.startActivityForResult(sendIntent, 1024);
        } catch (Exception e) {
            // Any failure, such as no app handling the intent, is printed and swallowed, so the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * bmp to byte[].
     *
     * @param bmp
     * @param needRecycle
     * @return .
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 75 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 75, output);
        // Recycling after compress is fine because the bytes are already in the stream; when
        // needRecycle is true, the caller must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 分享对话框回调接口
     */
    public interface OnShareItemClickListener {

        /**
         * Called after the dialog has been dismissed, with the grid position of the tapped
         * platform.
         */
        public abstract void onGridViewItemClick(AdapterView<?> parent, View view, int position,
                                                 long id);
    }

    /**
     * Shows a dialog that cancels on an outside touch and holds a grid of platforms from
     * ShareDialogAdapter; it shares nothing itself, and the listener decides what a tap does.
     */
    public void showAllPlatformShareDialog(final GeneralActivity mContext,
                                           final OnShareItemClickListener onShareItemClickListener) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.share_all_platform_layout, null);
        final Dialog dlg = new Dialog(mContext, R.style.ShareDialog);

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;

        // With bottom gravity, the large negative y and the 10000-pixel minimum width push the
        // dialog against the bottom edge and stretch it as wide as the window allows.
        final int cMakeBottom = -1000;
        view.setMinimumWidth(10000);
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;

        // Applies the changed attributes before the content is set and the dialog is shown.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(view);
        dlg.show();

        // The grid can be looked up after show because it comes from the view inflated above.
        GridView gridView = (GridView) view.findViewById(R.id.shareAllGridView);
        gridView.setAdapter(new ShareDialogAdapter(mContext));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then forwards the click; with a null listener a tap only closes
                // the dialog.
                dlg.dismiss();
                if (onShareItemClickListener != null) {
                    onShareItemClickListener.onGridViewItemClick(parent, view, position, id);
                }
            }
        });

    }
}
