/*
 * Fills a DxlImageRollView with banner images and routes taps on them to web pages, the points
 * shop or post screens. A Builder sets the listeners and how an empty banner list is shown. load()
 * posts the user's patient id to the index-summary endpoint through the app's Volley queue and
 * hands the result to the load listener, while loadBanner() takes a ready list, stores it and
 * rebuilds the roll view. The shared click listener lets a caller-supplied click listener handle a
 * tap first and otherwise opens the banner's link; in random-small mode one randomly picked banner
 * is shown and used for every tap.
 */
package com.norrivo.app.views;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norrivo.AppContext;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.social.PostDetailActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BannerEntity;
import com.norrivo.entity.IndexSummary;
import com.norrivo.entity.SecurityHeader;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.SharedPreferenceHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdLoader {

    private RequestQueue requestQueue;
    private Activity mBaseActivity;
    private DxlImageRollView mImageRollView;

    /**
     * Banners behind the roll view; outside random-small mode a click position indexes straight
     * into this list.
     */
    private ArrayList<BannerEntity> adModels = new ArrayList<>();

    /**
     * The single banner picked in random-small mode; clicks use it whatever position they report.
     */
    private BannerEntity randomAdModel;
    private Integer patientId;

    private final AdLoadListener mAdLoadListener;
    private final AdClickListener mAdClickListener;

    /**
     * Empty-list and display settings from the builder: whether an empty view stays visible, which
     * background to show when empty (-1 meaning none), and whether to show one random banner
     * instead of all.
     */
    private final boolean mCanShowNull;
    private final int mNullDataBackgroundRes;
    private final boolean mShowRandomSmall;

    private String mAdPosition;

    public AdLoader(Builder builder){
        mAdLoadListener = builder.mAdLoadListener;
        mAdClickListener = builder.mAdClickListener;
        mCanShowNull = builder.mCanShowNull;
        mNullDataBackgroundRes = builder.mNullDataBackgroundRes;
        mShowRandomSmall = builder.mShowRandomSmall;

    }

    public void load(Activity baseActivity, final DxlImageRollView imageRollView, final String adPosition){

        // A missing activity, view or position ends the call with no request sent and no click
        // listener attached.
        if (baseActivity == null || imageRollView == null || TextUtils.isEmpty(adPosition)) {
            return;
        }

        mBaseActivity = baseActivity;
        mImageRollView = imageRollView;
        mAdPosition = adPosition;

        mImageRollView.setOnImageRollViewClickListener(imageRollViewClickListener);

        patientId = AppContext.getInstance().getUser_2().getPatientid();

        Map<String, String> params = new HashMap<>();
        // The patient id is sent as a string parameter.
        params.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());

        final GsonRequest<ResponseEntity<IndexSummary>> gsonRequest = new GsonRequest<>(
                Request.Method.POST,
                WebParams.GET_INDEX_SUMMARY,
                new TypeToken<ResponseEntity<IndexSummary>>() {
                }.getType(),
                null,
                params,
                new Response.Listener<ResponseEntity<IndexSummary>>() {
                    @Override
                    public void onResponse(ResponseEntity<IndexSummary> response) {
                        if (response != null) {
                            // Only status 0 counts as success; a null response or any other status
                            // reaches neither callback.
                            if (response.getStatus() == 0) {
                                IndexSummary indexSummary = response.getContent();
                                indexSummary.getBanner();
                                if (mAdLoadListener != null) {
                                    mAdLoadListener.onSuccess(response.getContent());
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mAdLoadListener != null) {
                            // Only the error's message text is passed on, and it can be null.
                            mAdLoadListener.onFail(error.getMessage());
                        }
                    }
                }
        );
        requestQueue = AppContext.getInstance().getRequestQueue();

        requestQueue.add(gsonRequest);
    }

    /**
     * Takes the list by reference and rebuilds the roll view at once, with no network request; a
     * null list is treated as empty by refreshAdImageRollView.
     */
    public void loadBanner(Activity baseActivity, final DxlImageRollView imageRollView, ArrayList<BannerEntity> list){
        adModels = list;
        mBaseActivity = baseActivity;
        mImageRollView = imageRollView;
        mImageRollView.setOnImageRollViewClickListener(imageRollViewClickListener);
        refreshAdImageRollView();
    }

    /**
     * Defaults: an empty view stays visible, no empty-state background (-1), and every banner is
     * shown rather than one random pick.
     */
    public static class Builder{
        private AdLoadListener mAdLoadListener;
        private AdClickListener mAdClickListener;

        private boolean mCanShowNull = true;
        private int mNullDataBackgroundRes = -1;
        private boolean mShowRandomSmall;

        public Builder canShowNull(boolean canShowNull){
            mCanShowNull = canShowNull;
            return this;
        }

        public Builder showBackgroundOnNull(int resid){
            mNullDataBackgroundRes = resid;
            return this;
        }

        public Builder showRandomSmall(boolean showRandomSmall){
            mShowRandomSmall = showRandomSmall;
            return this;
        }

        public Builder setAdLoadListener(AdLoadListener adLoadListener){
            mAdLoadListener = adLoadListener;
            return this;
        }

        public Builder setAdClickListener(AdClickListener adClickListener){
            mAdClickListener = adClickListener;
            return this;
        }

        public AdLoader build(){
            return new AdLoader(this);
        }
    }

    private DxlImageRollView.OnImageRollViewClickListener imageRollViewClickListener = new DxlImageRollView.OnImageRollViewClickListener(){
        public String cha;
        public String url;
        // Fetched once, when this listener is created along with its AdLoader; each web click
        // reads its token.
        SecurityHeader securityHeader=SharedPreferenceHelper.getInstance().getSecurityHeader();
        @Override
        public void onClick(View view, int position){
            try{
                // A caller-supplied click listener runs first, and returning true skips the
                // default navigation below.
                if (mAdClickListener != null) {
                    if (mShowRandomSmall) {
                        boolean recorded = mAdClickListener.onClick(view, randomAdModel);
                        if (recorded) {
                            return;
                        }
                    }
                    else {
                        boolean recorded = mAdClickListener.onClick(view, adModels.get(position));
                        if (recorded) {
                            return;
                        }
                    }
                }

                // The default handling below needs at least one banner.
                if (adModels == null || adModels.isEmpty()) return;

                TCAgent.onEvent(mBaseActivity, "home", "home_banner");
                BannerEntity ad;
                // In random-small mode only the stored pick is on screen, so the reported position
                // is not used.
                if (mShowRandomSmall) {
                    ad = randomAdModel;
                }else {
                    ad = adModels.get(position);
                }
                url = ad.getUrl();
                // For http links the separator is & when the link already has a query and ?
                // otherwise.
                if (url.startsWith("http")) {
                	if (url.contains("?")) {
						cha = "&";
					}else {
						cha = "?";
					}
                    // A server link such as SERVER_URL/a opens as
                    // SERVER_URL/a?userid=<id>&token=<token>; other http links open unchanged.
                    String token=securityHeader.getToken();
                    // The user's id and token go only to the app's own server.
                    GeneralWebActivity.startThisActivity(mBaseActivity, "爱丁测试", !url.startsWith(WebParams.SERVER_URL + "/") ? url :
                            url+cha+ "userid=" + AppContext.getInstance().getUser_2().getPatientid()+"&token="+token);
                }else {
                    // The gift-mall link opens the points shop with the user id as its only query
                    // parameter.
                    if (url.startsWith("aiding://giftsmall")) {
                        GeneralWebActivity.startThisActivity(mBaseActivity, "积分商城",
                                WebParams.INTEGRAL_SHOP + "?userid="
                                        + AppContext.getInstance().getUser_2().getPatientid());
                    }else {
                        // Every other non-http link is read as a post link: the post prefix is
                        // stripped and the rest must parse as an integer post id, otherwise
                        // parseInt throws and the catch below handles it.
                        int tid=Integer.parseInt(url.replace("aiding://post/", ""));
                        Intent intent= new Intent(mBaseActivity, PostDetailActivity.class);
                        intent.putExtra("tid",tid);
                        mBaseActivity.startActivity(intent);
                    }
                }

            }catch (Exception e){
                // Any exception during click handling, such as a failed parse or an out-of-range
                // position, is printed and the tap is dropped.
                e.printStackTrace();
            }
        }
    };

    private void refreshAdImageRollView(){

        // One full image URL per banner, in list order, so URL index i matches banner index i.
        ArrayList<String> urls = new ArrayList<String>();
        if (adModels != null) {
            for(BannerEntity adModel : adModels){
                urls.add(WebParams.fullUrl(adModel.getCover()));
            }
        }

        if (urls.isEmpty()) {
            // Empty list: apply the optional background and the visibility chosen by canShowNull;
            // the roll view still receives the empty URL list at the end.
            if (mNullDataBackgroundRes >= 0) {
                mImageRollView.setBackgroundResource(mNullDataBackgroundRes);
            }

            if (mCanShowNull) {
                mImageRollView.setVisibility(View.VISIBLE);
            }else{
                mImageRollView.setVisibility(View.GONE);
            }
        }else {
            if (mShowRandomSmall) {
                // Picks an index in [0, size), e.g. 0 to 3 for four banners, and replaces the URL
                // list with that one banner's image, hiding the indicator and showing a close
                // control.
                Random random = new Random();
                int i = random.nextInt(urls.size());
                randomAdModel = adModels.get(i);
                urls = new ArrayList<String>();
                Log.i("==","urls"+WebParams.fullUrl(randomAdModel.getCover()));
                urls.add(WebParams.fullUrl(randomAdModel.getCover()));
                mImageRollView.showIndicator(false);
                mImageRollView.showCloseView();
            }

            // Resource 0 clears any empty-state background left from an earlier empty list.
            mImageRollView.setBackgroundResource(0);
            mImageRollView.setVisibility(View.VISIBLE);
        }

        mImageRollView.initImageRollView(urls, true);
    }

    /**
     * Callbacks for load(): onSuccess receives the IndexSummary content and onFail the Volley
     * error message.
     */
    public interface AdLoadListener{
        boolean onSuccess(Object advertisement);
        boolean onFail(String error);
    }

    /**
     * Returning true marks the tap as handled, so the default navigation is skipped.
     */
    public interface AdClickListener{
        boolean onClick(View view, BannerEntity ad);
    }
}
