/*
 * Shows one news item, received as the "sticknews" intent extra, inside a WebView, and lets the
 * user favourite, unfavourite or share it. onCreate wires the views, configures the WebView and
 * only then calls initData, which loads the item's origin URL and sets the favourite icon from the
 * item's favour flag. The two inner client classes forward page events to the protected on* hooks,
 * which drive the progress bar and the title and keep mCurrentUrl on the page actually shown. That
 * field is the link every share action sends. Favourite clicks post to one endpoint with an order
 * flag and flip the icon at once.
 */
package com.norrivo.app.activity.home;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.StickNews;
import com.norrivo.entity.SuccessContent;
import com.norrivo.entity.User;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ShareUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;

public class StickNewDetailWebView extends GeneralActivity implements View.OnClickListener {

    private WebView mWebView;
    /**
     * Starts as the item's origin URL, then follows navigation and page-finish events, so a share
     * sends the page the user is on rather than the first one.
     */
    private String mCurrentUrl;
    private ProgressBar mProgress;
    private String mId;
    /**
     * Its selected state is this screen's only record of whether the item is favourited; onClick
     * reads it to choose between favouriting and unfavouriting.
     */
    private ImageView iv_collect;
    private ImageView iv_share;
    private Integer patientId;
    /**
     * Both tags go to AppContext.addRequest together with the matching favourite or unfavourite
     * request.
     */
    private static final String FAVOR_NEWS = "favor_news";
    private static final String UNFAVOR_NEWS = "unfavor_news";
    /**
     * Picture URL made absolute by WebParams.fullUrl; it is fetched as the WeChat thumbnail and
     * passed unchanged to the QQ share.
     */
    private String iconUrl;
    private StickNews stickNews;
    private String mTitle;
    private String mContent;
    /**
     * Boxed, so it can be null; initData turns null into 0, and any non-zero value marks the item
     * as favourited.
     */
    private Integer favour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stick_new_detail_web_view);
        mWebView = (WebView) findViewById(R.id.webview);
        mProgress = (ProgressBar) findViewById(R.id.web_progress);
        iv_collect = (ImageView) findViewById(R.id.iv_select);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_collect.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        setBack();
        // Must come before initData, because initData calls loadUrl and the clients have to be
        // attached first to receive that load's progress, title and finish events.
        initWebView();
        initData();
    }

    private void initData() {
        // With no extra, stickNews is null and none of these fields are set, so no page loads, mId
        // stays null and favour falls through to the default below.
        stickNews = (StickNews) getIntent().getSerializableExtra("sticknews");
        if (stickNews != null){
            mCurrentUrl = stickNews.getOriginurl();
            mId = String.valueOf(stickNews.getId());
            iconUrl = stickNews.getPicurl();
            iconUrl = WebParams.fullUrl(iconUrl);
            mWebView.loadUrl(mCurrentUrl);
            mTitle = stickNews.getTitle();
            mContent = stickNews.getNewsabstract();
            favour = stickNews.getFavour();
        }
        User user = AppContext.getInstance().getUser_2();
        patientId = user.getPatientid();
        // Defaulting to 0 keeps the unboxing comparison below from throwing; for example, favour 2
        // selects the icon and null or 0 leaves it unselected.
        if (favour == null){
            favour = 0;
        }
        if (favour == 0){
            iv_collect.setSelected(false);
        }else{
            iv_collect.setSelected(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed, paused and destroyed together with the activity, so its page
        // work stops while the screen is in the background.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }




    /**
     * url 被加载时调用该方法
     */
    protected void onUrlLoading(WebView view, final String url) {
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * 当url加载完毕时调用该方法
     */
    protected void onUrlFinished(WebView view, String url) {
        mCurrentUrl = url;
        mProgress.setVisibility(View.GONE);
    }

    /**
     * 当页面获得标题时调用
     */
    protected void onWebTitle(WebView webView, String title) {
        if (StickNewDetailWebView.this != null && mWebView != null) {

            // The title argument is ignored; the title is read back from mWebView instead.
            setTitle(mWebView.getTitle());
        }
    }

    /**
     * 当web页面获取到ico时调用
     */
    protected void onWebIcon(WebView webView, Bitmap icon) {

    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持JS
        // This mode is replaced by the LOAD_DEFAULT call below, so the last setCacheMode call is
        // the one that takes effect.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
        webSettings.setAllowFileAccess(true);// 是否可访问文件系统（默认true）
        webSettings.setBuiltInZoomControls(true); // 是否支持内置缩放机制
        webSettings.setDomStorageEnabled(true); // 启动或禁用DOM 缓存

        // 使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // On API 11 and later the on-screen zoom buttons are hidden, while the built-in pinch zoom
        // enabled above stays on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDisplayZoomControls(false);
        }

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            onUrlLoading(view, url);
            boolean res = super.shouldOverrideUrlLoading(view, url);
            mCurrentUrl = url;
            return res;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the progress bar and stores the URL that finally loaded, which can differ from
            // the requested one after a redirect.
            onUrlFinished(view, url);
        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
            onWebTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {

            super.onReceivedIcon(view, icon);
            onWebIcon(view, icon);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            // Passes the 0 to 100 load percentage straight to the progress bar.
            mProgress.setProgress(newProgress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select:
                // The icon is flipped as soon as the request is queued; a failed request is only
                // logged, so the icon keeps its new state either way.
                if (iv_collect.isSelected()) {
                    unFavor_news();
                    iv_collect.setSelected(false);
                } else {
                    favor_news();
                    iv_collect.setSelected(true);
                }
                break;
            case R.id.iv_share:
                shareNews();
                break;
            default:
                break;
        }
    }

    private void shareNews() {
        ShareUtil.getInstance().showAllPlatformShareDialog(this, new ShareUtil.OnShareItemClickListener() {
            @Override
            public void onGridViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 both share to WeChat and differ only in the last boolean
                // passed to share2Weixin; 2 sends Weibo text and 3 sends a QQ share with the icon
                // URL.
                switch (position) {
                    case 0:
                        // The share goes out only after the thumbnail finishes loading; a failed
                        // load shows a toast, and a null bitmap sends nothing.
                        ImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ToastHelper.show("转发失败，请重新转发");
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    // The picture is scaled to a fixed 150 by 150, with filtering,
                                    // whatever its original aspect ratio.
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(loadedImage, 150, 150, true);
                                    ShareUtil.getInstance().share2Weixin(StickNewDetailWebView.this, thumbBmp, mTitle, mContent, mCurrentUrl, false);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                        break;
                    case 1:
                        ImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ToastHelper.show("转发失败，请重新转发");
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(loadedImage, 150, 150, true);
                                    ShareUtil.getInstance().share2Weixin(StickNewDetailWebView.this, thumbBmp, mTitle, mContent, mCurrentUrl, true);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                        break;
                    case 2:
                        // Abstract and URL are joined with no separator, so the link begins right
                        // after the abstract's last character.
                        ShareUtil.getInstance().shareByWeibo(StickNewDetailWebView.this, mContent + mCurrentUrl);
                        break;
                    case 3:
                        ShareUtil.getInstance().shareToQQ(StickNewDetailWebView.this, mTitle, mCurrentUrl, mContent, iconUrl);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Both share helpers return the page title, so they give the same text.
     */
    private String getShareTitle() {

        return mWebView.getTitle();
    }

    private String getShareContent() {

        return mWebView.getTitle();
    }

    private void favor_news() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("patientid", String.valueOf(patientId));
        // String.valueOf on a null mId gives the text "null", which is then posted as the news id.
        map.put("newsid", String.valueOf(mId));
        // Both requests post to WebParams.FAVOR_NEWS, so this order value alone tells them apart:
        // 1 here and 0 in unFavor_news.
        map.put("order", String.valueOf(1));

        GsonRequest<ResponseEntity<SuccessContent>> favorNewsReq = new GsonRequest<ResponseEntity<SuccessContent>>(
                Request.Method.POST,
                WebParams.FAVOR_NEWS,
                new TypeToken<ResponseEntity<SuccessContent>>() {
                }.getType(),
                null,
                map,
                new Response.Listener<ResponseEntity<SuccessContent>>() {

                    @Override
                    public void onResponse(ResponseEntity<SuccessContent> response) {
                        // Only status 0 produces feedback; any other status is silent, and the
                        // icon already shows the new state.
                        if (response.getStatus() == 0) {
                            ToastHelper.show(getApplicationContext(),"收藏成功");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Logs the Volley error message, or a fixed text when there is none; the user sees
                // nothing.
                if (error != null && error.getMessage() != null) {
                    Log.e("AidingDebug", error.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }

            }
        });
        AppContext.getInstance().addRequest(favorNewsReq, FAVOR_NEWS);
    }

    private void unFavor_news() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("patientid", String.valueOf(patientId));
        map.put("newsid", String.valueOf(mId));
        map.put("order", String.valueOf(0));

        GsonRequest<ResponseEntity<SuccessContent>> unFavorNewsReq = new GsonRequest<ResponseEntity<SuccessContent>>(
                Request.Method.POST,
                WebParams.FAVOR_NEWS,
                new TypeToken<ResponseEntity<SuccessContent>>() {
                }.getType(),
                null,
                map,
                new Response.Listener<ResponseEntity<SuccessContent>>() {

                    @Override
                    public void onResponse(ResponseEntity<SuccessContent> response) {
                        if (response.getStatus() == 0) {
                            ToastHelper.show(getApplicationContext(),"取消成功");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null && error.getMessage() != null) {
                    Log.e("AidingDebug", error.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }

            }
        });
        AppContext.getInstance().addRequest(unFavorNewsReq, UNFAVOR_NEWS);
    }

}
