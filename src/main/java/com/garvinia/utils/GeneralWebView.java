/*
 * Configures a WebView for in-app browsing and forwards its events to the hosting Context, which
 * must implement SetTitleListener. Each constructor stores that listener and then calls init,
 * which applies the settings and installs the two client objects. Page start and finish, each
 * intercepted link navigation and each received title are then relayed through the listener.
 */
package com.garvinia.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 带常用配置的 WebView，页面加载、链接跳转及标题变化通过 SetTitleListener 回调给所在的 Context
 */
public class GeneralWebView extends WebView {

    SetTitleListener setTitleListener;

    public GeneralWebView(Context context) {
        super(context);
        // The cast throws ClassCastException if the Context does not implement SetTitleListener.
        setTitleListener = (SetTitleListener) context;
        init();
    }

    public GeneralWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitleListener = (SetTitleListener) context;
        init();
    }

    public GeneralWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTitleListener = (SetTitleListener) context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GeneralWebView(Context context, AttributeSet attrs, int defStyleAttr,
                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTitleListener = (SetTitleListener) context;
        init();
    }

    /**
     * Field initializers run after the super constructor and before the constructor body, so both
     * clients exist when init installs them.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        //防止弹出手机浏览器打开链接
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            setTitleListener.overLoading(view, url);

            // Returning true stops the WebView from loading the URL itself, so any navigation must
            // be done by the listener in overLoading.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setTitleListener.preExecute();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            setTitleListener.afterExecute();
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // 去掉标题末尾的四字后缀
            if(title.endsWith("爱丁医生")
                    && title.length()>4){
                title = title.substring(0, title.length() - 4);
            }
            setTitleListener.setActivityTitle(title);
        }
    };

    private void init() {
        // 使用配置
        WebSettings setting = getSettings();
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存
        setting.setBuiltInZoomControls(true);//显示放大缩小 controler
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应内容大小
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSavePassword(false);
        setting.setSaveFormData(true);// true表示如果表单有输入参数，是否保存记录形成下拉框
        // JavaScript and DOM storage are enabled for script-driven pages. Passwords are not saved,
        // but form data is.
        setting.setJavaScriptEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        setting.setDomStorageEnabled(true);
        requestFocus();
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
    }

    /**
     * 返回上一页
     */
    @Override
    public void goBack() {
        super.goBack();
    }

    public interface SetTitleListener{
        //改变Activity Title
        void setActivityTitle(String title);
        //页面开始加载
        void preExecute();
        //拦截页面内的链接跳转
        void overLoading(WebView view, String url);
        //页面加载完成
        void afterExecute();
    }
}
