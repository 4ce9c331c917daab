/*
 * Shows a web page inside the app, turns some navigations into native actions, and offers a share
 * panel that posts the current page to WeChat, Weibo or QQ. The page URL and title come from the
 * starting intent, and the title decides which menu item appears. Navigations reported to
 * overLoading set flags that choose the share content: a fixed text for each assessment result
 * page, or the article title, description and icon fetched for a knowledge page. WeChat shares
 * download the icon on a worker thread and are then sent by ShareHandler on the main thread. A
 * confirmed Weibo or WeChat share starts UpdateIntegralTask, whose result animates the points
 * image, and the titles list follows the web history so going back can restore the previous title.
 */
package com.norrivo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.ask_doctor.ShowIntegralActivity;
import com.norrivo.app.activity.person_info.ExchangeActivity;
import com.norrivo.app.asynctask.UpdateIntegralTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.EvaluteWord;
import com.norrivo.entity.ShareKnowledge;
import com.norrivo.utils.BitmapUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ShareHelper;
import com.norrivo.utils.ShareUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.GeneralWebView;
import com.garvinia.utils.MediaUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance serves as the web view's title and navigation listener, the click handler for every
 * button and share target, the Weibo response handler and the points-task listener.
 */
public class GeneralWebActivity extends GeneralActivity implements GeneralWebView.SetTitleListener,View.OnClickListener,IWeiboHandler.Response, UpdateIntegralTask.InteralExecuteListener {
    /**
     * NOT_FRIENDS is sent as Message.arg1 for shareByWX(false, ...) and FRIENDS for
     * shareByWX(true, ...).
     */
    private final static int NOT_FRIENDS    = 0;
    private final static int FRIENDS        = 1;
    /**
     * Tags passed with each Volley request to AppContext.addRequest, one per request kind.
     */
    private static String SHARE_KNOWLEDGE_ARTICLE = "SHARE_KNOWLEDGE_ARTICLE";
    private static String GET_EVALUTE_SHAREWORD = "GET_EVALUTE_SHAREWORD";

    private GeneralWebView webView;
    private ImageView imageView;
    private String title;
    private String url;
    private AnimationDrawable animationDrawable;
    private ShareHelper shareHelper;
    /**
     * Default share title, replaced by the article title when the knowledge-article request
     * succeeds.
     */
    private String shareTitle = "爱丁小知识";
    private String shareUrl;
    private String artical_Id;//文章的ID
    private String userid;
    private String token;
    /**
     * Patient id of the current user, read once in initData and put into the evaluation-word
     * request path.
     */
    private int id ;
    /**
     * Set only when the activity was opened with the test title; the share icon can appear only
     * while this is true.
     */
    private boolean isTest = false;
    /**
     * isChina, isTwo, isAll, isHeart and isLife mark which assessment result page overLoading saw
     * last. onClick and ShareHandler test them in the order isTwo, isChina, isAll, isLife,
     * isHeart, and use the article data when none is set.
     */
    private  boolean isChina = false;
    /**
     * Created in onCreate on the main thread, so its messages are handled there even when a worker
     * thread sends them.
     */
    private ShareHandler handler;
    /**
     * Holds one entry per title the web view reports and is used as a stack: going back removes
     * the last entry and shows the new last one.
     */
    private ArrayList<String> titles;
    /**
     * Full icon URL of the current knowledge article, null until its request succeeds; article
     * shares use it for the image.
     */
    private String iconUrl;
    /**
     * Bitmap sent with WeChat article shares; when it is null, a bundled share icon is decoded
     * instead.
     */
    private Bitmap iconBitmap = null;
    private String description;
    private String shareImageUrl;
    private ImageView menuImg;
    private boolean isTwo = false;
    private String  chinaUrl;
    private  String twoUrl;
    private String allUrl;
    private String allTitle;
    private boolean isAll = false;
    private String allDes;
    private String lifeTitle;
    private String heartTitle;
    private  String lifeUrl;
    private String heartUrl;
    private String lifeDes;
    private String heartDes;
    private boolean isHeart = false;
    private boolean isLife = false;
    /**
     * Description from the evaluation-word request, used as the share text for the E004 result
     * page; it stays null if the request fails.
     */
    private String myWord;
    private ImageView loadingFailImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web_view);
        setBack();
        // titles and handler must exist before initView runs, because loading can trigger title
        // and share callbacks. The receiver registered next for the WeChat share broadcast is
        // removed in onDestroy.
        titles = new ArrayList<String>();
        handler = new ShareHandler();
        initData();
        initView();
        registerReceiver(receiver, new IntentFilter("com.norrivo.share_wechat"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens this activity with a page title and URL; the title also decides which menu item
     * initView adds.
     */
    public static void startThisActivity(Context context,String title,String url){
        Intent intent=new Intent(context,GeneralWebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }
    /*
        带ID的活动跳转
     */
    public static  void startThisActivityForRep(Context context, String title, String url, String id){
        // The id extra is read back in initData as the article id.
        Intent intent=new Intent(context,GeneralWebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }
    private void initData() {
        // The title extra must be present, since initView and onClick compare it with equals.
        title=getIntent().getStringExtra("title");
        url=getIntent().getStringExtra("url");
        artical_Id = getIntent().getStringExtra("id");
        shareHelper=new ShareHelper(this);
        MainActivity.isWeb = true;
        // Needs a current user in AppContext; the patient id goes into the evaluation-word request
        // built in initView.
        id = AppContext.getInstance().getUser_2().getPatientid();
    }

    private void initView() {
        // Shows the looping loading animation first. With no network, the failure image is shown,
        // nothing loads and the home button gets no listener.
        imageView= (ImageView) findViewById(R.id.loading_image);
        imageView.setBackgroundResource(R.drawable.loading_anim);
        loadingFailImage = (ImageView) findViewById(R.id.web_loading_fail);
        imageView.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.setOneShot(false);
        webView= (GeneralWebView) findViewById(R.id.web_view);
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            loadingFailImage.setVisibility(View.VISIBLE);
        }else{
            // The worker thread only posts back to the UI thread, because WebView.loadUrl must run
            // on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                            setTitle(webView.getTitle());
                        }
                    });
                }
            }).start();
            // The title picks the menu. Two titles get a text item that opens the exchange list or
            // the points rules. The test title gets a share icon that stays hidden until a result
            // page is reached.
            if(!title.equals("爱丁知识库")){
                if(title.equals("积分商城")){
                    addItem("我的兑换");
                    findViewById(R.id.menu_text).setOnClickListener(this);
                }else if(title.equals("签到")){
                    addItem("积分规则");
                    findViewById(R.id.menu_text).setOnClickListener(this);
                }
                else if(title.equals("爱丁测试")){
                    // Fetches the share description for the E004 assessment of this user: the word
                    // endpoint followed by /id/E004, for example .../12/E004 for patient 12.
                    GsonRequest<ResponseEntity<EvaluteWord>> wordrequest = new GsonRequest<ResponseEntity<EvaluteWord>>(
                            Request.Method.GET,
                            WebParams.GET_EVALUTE_SHAREWORD+"/"+id+"/"+"E004",
                            new TypeToken<ResponseEntity<EvaluteWord>>() {
                            }.getType(),
                            null,
                            null,
                            new Response.Listener<ResponseEntity<EvaluteWord>>() {
                                @Override
                                public void onResponse(ResponseEntity<EvaluteWord> response) {
                                    // Only status 0 with content stores the word; an error or
                                    // empty response leaves myWord unchanged.
                                    if (response.getStatus() == 0) {
                                        if (response.getContent() != null) {
                                            EvaluteWord everyDay = response.getContent();
                                            myWord = everyDay.getDescription();
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {

                                }
                            }
                    );
                    AppContext.getInstance().addRequest(wordrequest, GET_EVALUTE_SHAREWORD);
                    isTest = true;
                    addItem(R.drawable.share);
                    menuImg = (ImageView) findViewById(R.id.menu_image);
                    menuImg.setOnClickListener(this);
                    // Hidden here; overLoading makes it visible once a matching result page loads
                    // while isTest is set.
                    menuImg.setVisibility(View.GONE);
                }
            }
            findViewById(R.id.home).setOnClickListener(this);
        }



    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading image and stops its animation if it is still running when the activity
        // leaves the screen.
        imageView.setVisibility(View.GONE);
        if(animationDrawable.isRunning()){
            animationDrawable.stop();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the web view together with the activity.
        webView.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides and destroys the web view, and unregisters the receiver to balance the
        // registration in onCreate.
        webView.setVisibility(View.GONE);
        webView.destroy();
        unregisterReceiver(receiver);
    }
    @Override
    public void setActivityTitle(String title) {
        // Pushes every reported title so back navigation can return to the one before.
        titles.add(title);
        setTitle(title);
    }
    @Override
    public void preExecute() {
        // Starts the loading animation; afterExecute hides the image and stops the animation.
        animationDrawable.start();
    }
    @Override
    public void afterExecute() {
        imageView.setVisibility(View.GONE);
        animationDrawable.stop();
    }
    @Override
    public void overLoading(final WebView view, final String url) {
        // Runs the URL checks on a new thread, and each branch that loads a page posts the load to
        // the UI thread. Every check is an exact string match, so a result page counts only with
        // its ?inapp=1#result suffix.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getRespStatus(url);
                // The fixed custom-scheme URL opens the points rules screen and loads nothing in
                // the web view.
                if(url.equals("aiding://points_rule")){
                    GeneralWebActivity.this.startActivity(new Intent(GeneralWebActivity.this, ShowIntegralActivity.class));
                }else if(url.equals(WebParams.SERVER_URL + "/static/evaluate/E/E004/?inapp=1#result")){
                    // Each assessment result URL sets its own flag and shows the share icon only
                    // in the test-titled activity. The other flags keep their values until the
                    // final branch or the home button clears them.
                    isChina = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isTest && isChina){
                                menuImg.setVisibility(View.VISIBLE);
                            }
                            view.loadUrl(url);
                        }
                    });
                }else if(url.equals(WebParams.SERVER_URL + "/static/evaluate/E/E003/?inapp=1#result")){
                    isTwo = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isTest && isTwo){
                                menuImg.setVisibility(View.VISIBLE);
                            }
                            view.loadUrl(url);
                        }
                    });
                }else if(url.equals(WebParams.SERVER_URL+"/static/evaluate/E/E001/?inapp=1#result")){
                    isAll = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isTest && isAll){
                                menuImg.setVisibility(View.VISIBLE);
                            }
                            view.loadUrl(url);
                        }
                    });
                }else if(url.equals(WebParams.SERVER_URL+"/static/evaluate/E/E005/?inapp=1#result")){
                    isHeart = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isTest && isHeart){
                                menuImg.setVisibility(View.VISIBLE);
                            }
                            view.loadUrl(url);
                        }
                    });
                }else if(url.equals(WebParams.SERVER_URL+"/static/evaluate/E/E002/?inapp=1#result")){
                    isLife = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isTest && isLife){
                                menuImg.setVisibility(View.VISIBLE);
                            }
                            view.loadUrl(url);
                        }
                    });
                }else if(url.startsWith("http://knowledge-host.example:8180/patientwordpress")){
                    // Assumes at least three '&'-separated parts, each holding '='. For a prefix
                    // URL ending in ?userid=5&token=t&id=9 this gives 5, t and 9; only the article
                    // id 9 is used, appended to the article endpoint.
                    String[] arr = url.split("&");
                    String urlUserId = arr[0].split("=")[1];
                    String urlToken = arr[1].split("=")[1];
                    String articleId = arr[2].split("=")[1];
                    GsonRequest<ResponseEntity<ShareKnowledge>> request = new GsonRequest<ResponseEntity<ShareKnowledge>>(
                            Request.Method.GET,
                            WebParams.SHARE_KNOWLEDGE_ARTICLE+articleId,
                            new TypeToken<ResponseEntity<ShareKnowledge>>(){}.getType(),
                            null,
                            null,
                            new Response.Listener<ResponseEntity<ShareKnowledge>>() {
                                @Override
                                public void onResponse(ResponseEntity<ShareKnowledge> response) {
                                    // On status 0, stores the icon, description and title that
                                    // article shares use; a failed request keeps the previous
                                    // values.
                                    if (response.getStatus() == 0) {
                                        iconUrl  = response.getContent().getPicurl();
                                        description = response.getContent().getDescription();
                                        shareTitle = response.getContent().getTitle();
                                        if(iconUrl != null)
                                        {
                                            try {
                                                // Turns the returned picture path into a full URL;
                                                // if that throws, the raw value stays in iconUrl.
                                                iconUrl = WebParams.fullUrl(iconUrl);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                }
                            }
                    );
                    AppContext.getInstance().addRequest(request, SHARE_KNOWLEDGE_ARTICLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                            // Adds the share icon once the article page starts loading.
                            addItem(R.drawable.share);
                        }
                    });
                    findViewById(R.id.menu_image).setOnClickListener(GeneralWebActivity.this);
                }else{
                    // Any other URL clears all assessment flags, so shares fall back to the
                    // article data. It then hides the share icon and the failure image and loads
                    // the page.
                    isChina = false;
                    isTwo = false;

                    isAll = false;
                    isLife = false;
                    isHeart = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isChina || !isTwo){
                                if(menuImg != null){
                                    menuImg.setVisibility(View.GONE);
                                }
                            }
                            loadingFailImage.setVisibility(View.GONE);
                            view.loadUrl(url);//loadUrl()要运行在主线程
                        }
                    });
                }
            }
        }).start();
    }
    @Override
    public void onClick(View v) {
        // Every click, home included, first rebuilds the share URL and the fixed assessment links
        // and texts, so they match the page shown at click time. The share URL is the page URL
        // passed through shareablePageUrl plus &inapp=0: an article URL ending in
        // ?userid=5&token=t&id=9 becomes ?id=9&inapp=0, and X?a=1 becomes X?a=1&inapp=0.
        shareUrl = shareablePageUrl(webView.getUrl())+"&inapp=0";
        chinaUrl = WebParams.SERVER_URL+"/static/evaluate/E/E004/?accountrequired=false";
        twoUrl = WebParams.SERVER_URL+"/static/evaluate/E/E003/?accountrequired=false";
        allUrl = WebParams.SERVER_URL+"/static/evaluate/E/E001/?accountrequired=false";
        heartUrl = WebParams.SERVER_URL+"/static/evaluate/E/E005/?accountrequired=false";
        lifeUrl = WebParams.SERVER_URL+"/static/evaluate/E/E002/?accountrequired=false";
        allTitle = "生育力综合评估";
        lifeTitle = "备孕生活测评";
        heartTitle = "备孕认知心理测评";
        allDes = "我在爱丁备孕获得了“好孕攻略”，这是一个秘密一般人我不告诉他。";
        lifeDes = "我在爱丁备孕获得了“备孕生活调养攻略”，这是一个秘密一般人我不告诉他。";
        heartDes  = "我在爱丁备孕获得了“备孕心理调节攻略”，这是一个秘密一般人我不告诉他";
        // Makes sure a bitmap exists before any share and keeps one that was already downloaded.
        iconBitmap = iconBitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.share_icon) : iconBitmap;
        switch (v.getId()) {
            // Home clears all assessment flags and hides the share icon. It then steps back in the
            // web history, or closes the activity when there is no history.
            case R.id.home:
                isChina =false;
                isTwo = false;
                isAll = false;
                isHeart = false;
                isLife = false;
                if(menuImg != null){
                    menuImg.setVisibility(View.GONE);
                }
                if(webView.canGoBack()){
                    webView.goBack();
                    // Pops the current title and shows the previous one: [A, B] becomes [A] with
                    // title A. If that title equals the fixed knowledge-base title, the menu item
                    // is removed.
                    if(titles.size() > 0){
                        titles.remove(titles.size()-1);
                    }
                    if(titles.size() > 0){
                        setTitle(titles.get(titles.size() -1));
                        if(titles.get(titles.size()-1).equals("知识库")){
                            removeItem();
                        }
                    }
                }else {
                    finish();
                }
                break;
            // Tapping outside the share panel closes it.
            case R.id.ll_outside:
                findViewById(R.id.ll_share).setVisibility(View.GONE);
                break;
            case R.id.share_wechat:
                // shareAppByWeixin downloads the icon first, and the share itself happens later in
                // ShareHandler.
                shareAppByWeixin(false);
                break;
            case R.id.share_friend:
                shareAppByWeixin(true);
                break;
            case R.id.share_weibo:
                // The first flag set, in the order isTwo, isChina, isAll, isLife, isHeart, picks a
                // fixed title and link; with none set, the article title and share URL are posted.
                if(isTwo){
                    shareHelper.shareByWeibo("二胎测评"+twoUrl);
                }else if(isChina){
                    shareHelper.shareByWeibo("体质测评"+chinaUrl);
                }else if(isAll){
                    shareHelper.shareByWeibo(allTitle+allUrl);
                }else if(isLife){
                    shareHelper.shareByWeibo(lifeTitle+lifeUrl);
                }else if(isHeart){
                    shareHelper.shareByWeibo(heartTitle+heartUrl);
                }else{
                    shareHelper.shareByWeibo(shareTitle + shareUrl);
                }
                break;
            case R.id.share_qq:
                // Article shares use the article icon when it is known and this fixed image
                // otherwise; assessment shares always use the fixed image.
                shareImageUrl = "http://www.share-images.example/front/images/index/1.png";
                String myUrl;
                if(iconUrl == null){
                    myUrl = shareImageUrl;
                }else
                {
                    myUrl = iconUrl;
                }
                if(isTwo){
                    shareHelper.shareAppByQQ("二胎测评", "我在爱丁备孕获得了“二胎好孕攻略”，这是一个秘密一般人我不告诉他。", twoUrl, shareImageUrl, qQoneShareListener);
                }else if(isChina) {
                    shareHelper.shareAppByQQ("体质测评", myWord, chinaUrl, shareImageUrl, qQoneShareListener);
                }else if(isAll){
                    shareHelper.shareAppByQQ(allTitle, allDes, allUrl, shareImageUrl, qQoneShareListener);
                }else if(isLife){
                    shareHelper.shareAppByQQ(lifeTitle, lifeDes, lifeUrl, shareImageUrl, qQoneShareListener);
                }else if(isHeart){
                    shareHelper.shareAppByQQ(heartTitle, heartDes, heartUrl, shareImageUrl, qQoneShareListener);
                }else{
                    shareHelper.shareAppByQQ(shareTitle, description, shareUrl, myUrl, qQoneShareListener);
                }
                break;
            case R.id.menu_image:
                // The share icon opens the share panel.
                showShareWindow();
                break;
            case R.id.menu_text:
                // The same title tests as in initView decide which screen the text menu opens.
                if(title.equals("积分商城")){
                    startActivity(new Intent(this, ExchangeActivity.class));
                }else if(title.equals("签到")){
                    startActivity(new Intent(this, ShowIntegralActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back resets isChina and isTwo, hides the share icon, and walks the web history and title
        // stack as the home button does. super.onKeyDown is not called for back, and the activity
        // finishes only when no history is left.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            isChina = false;
            isTwo = false;
            if(menuImg != null){
                menuImg.setVisibility(View.GONE);
            }
            if(webView.canGoBack()){
                webView.goBack();
                if(titles.size() > 0){
                    titles.remove(titles.size() - 1);
                }
                if(titles.size() > 0){
                    setTitle(titles.get(titles.size() -1));
                    if(titles.get(titles.size()-1).equals("知识库")){
                        removeItem();
                    }
                }
            }else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showShareWindow() {
        // Shows the share panel and routes its outside area and four targets to onClick; the
        // listeners are set again each time it opens.
        findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_outside).setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_friend).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, such as one from a share screen, closes the share panel.
        findViewById(R.id.ll_share).setVisibility(View.GONE);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Gets the Weibo share result passed on by onNewIntent. Success starts the points task for
        // the share, cancel and failure only show a toast, and other codes do nothing.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                UpdateIntegralTask task = new UpdateIntegralTask("shareknowledge", this);
                task.execute();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToastHelper.show(this, "Cancel");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToastHelper.show(this, "Fail");
                break;
        }
    }

    /**
     * Registered in onCreate for the WeChat share broadcast; it starts the same points task as a
     * Weibo success and closes the share panel.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.norrivo.share_wechat")) {
                UpdateIntegralTask task = new UpdateIntegralTask("shareknowledge", GeneralWebActivity.this);
                task.execute();
                findViewById(R.id.ll_share).setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo answers a share by starting this activity again; the answer goes on to onResponse.
        WeiboShareSDK.createWeiboAPI(this, ShareUtil.WB_APPKEY).handleWeiboResponse(intent, this);
    }

    /**
     * QQ share listener: completion and cancel show a toast, errors are ignored, and no points
     * task is started.
     */
    private IUiListener qQoneShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastHelper.show(GeneralWebActivity.this, "OK");
        }
        @Override
        public void onError(UiError uiError) {

        }
        @Override
        public void onCancel() {
            ToastHelper.show(GeneralWebActivity.this, "Cancel");
        }
    };

    @Override
    public void updateIntegralResult() {
        // Runs after the points task reports back and plays the MediaUtil translate animation on
        // the points image.
        ImageView imageView = (ImageView) findViewById(R.id.integral);
        MediaUtil mediaUtil = MediaUtil.getInstance(this);
        mediaUtil.translateAnimation(imageView);
    }

    private int getRespStatus(String url){
        return -1;
    }

    private String shareablePageUrl(String pageUrl) {
        // Only knowledge-article URLs are rewritten; other URLs and null come back unchanged.
        if (pageUrl == null || !pageUrl.startsWith("http://knowledge-host.example:8180/patientwordpress")) {
            return pageUrl;
        }
        // Drops the first two query parameters and keeps the path up to '?' plus the rest:
        // prefix/a?userid=5&token=t&id=9&p=2 gives prefix/a?id=9&p=2. With fewer than three parts,
        // or no '?' in the first part, the URL is returned as is.
        String[] arr = pageUrl.split("&");
        int q = arr[0].indexOf('?');
        if (arr.length < 3 || q < 0) {
            return pageUrl;
        }
        return arr[0].substring(0, q + 1) + TextUtils.join("&", Arrays.copyOfRange(arr, 2, arr.length));
    }

    private void shareAppByWeixin(final boolean isFriends) {
        // Downloads the icon off the main thread. Any exception is printed and the message is
        // still sent, so the share goes ahead with whatever bitmap is there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    iconBitmap = BitmapUtil.getBitmapFromUrl(iconUrl);
                    iconBitmap = BitmapUtil.compressBitmap(iconBitmap, 22);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                // arg1 is 1 for the friends target and 0 otherwise, matching FRIENDS and
                // NOT_FRIENDS in ShareHandler.
                message.arg1 = isFriends==true?1:0;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Performs WeChat shares on the main thread after the icon download. Assessment shares send a
     * freshly decoded bundled icon, and article shares send the downloaded one.
     */
    private class ShareHandler extends  Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Falls back to the bundled icon if the download left no bitmap.
            iconBitmap = iconBitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.share_icon) : iconBitmap;
            switch (msg.arg1) {
                case NOT_FRIENDS:
                    if(isTwo){
                        shareHelper.shareByWX(false, "二胎测评", twoUrl, "我在爱丁备孕获得了“二胎好孕攻略”，这是一个秘密一般人我不告诉他。", BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else if(isChina){
                        shareHelper.shareByWX(false, "体质测评", chinaUrl, myWord, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else if(isAll){
                        shareHelper.shareByWX(false, allTitle, allUrl, allDes, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else if(isLife){
                        shareHelper.shareByWX(false, lifeTitle, lifeUrl, lifeDes, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else if(isHeart){
                        shareHelper.shareByWX(false, heartTitle, heartUrl, heartDes, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else{
                        shareHelper.shareByWX(false, shareTitle, shareUrl, description, iconBitmap);
                    }
                    break;
                case FRIENDS:
                    if(isTwo){
                        shareHelper.shareByWX(true, "二胎测评", twoUrl, "我在爱丁备孕获得了“二胎好孕攻略”，这是一个秘密一般人我不告诉他。", BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else if(isChina){
                        shareHelper.shareByWX(true, "体质测评", chinaUrl, myWord, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else if(isAll){
                        shareHelper.shareByWX(true, allTitle, allUrl, allDes, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else if(isLife){
                        shareHelper.shareByWX(true, lifeTitle, lifeUrl, lifeDes, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else if(isHeart){
                        shareHelper.shareByWX(true, heartTitle, heartUrl, heartDes, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                    }else{
                        shareHelper.shareByWX(true, shareTitle, shareUrl, description, iconBitmap);
                    }
                    break;
            }
        }
    }
}
