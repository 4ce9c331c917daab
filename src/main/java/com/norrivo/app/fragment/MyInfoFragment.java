/*
 * Shows the signed-in user's profile page, with the avatar, name and signature, a set of entries
 * that open other screens or web pages, a share panel and a call-support dialog. onCreate reads
 * the cached user and the stored token, and onCreateView binds the views from that cache before
 * starting a network refresh of the user. onResume refreshes both the user and the share text. The
 * two GET responses overwrite the user field and the share fields, and onClick reads those fields
 * when it builds share content. Both requests are queued under tags so that onStop can cancel
 * them.
 */
package com.norrivo.app.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.person_info.FeedbackActivity;
import com.norrivo.app.activity.person_info.MyDataActivity;
import com.norrivo.app.activity.person_info.OtherActivity;
import com.norrivo.app.activity.person_info.PersonalInfoActivity;
import com.norrivo.app.activity.person_info.SettingActivity;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.AppShare;
import com.norrivo.entity.User;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ShareHelper;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One listener serves every clickable view that initView registers, and onClick chooses the action
 * by switching on the view id.
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Request tags: addRequest queues each request under one of these, and onStop cancels by the
     * same tags.
     */
    private static final String GET_USER_INFO = "get_user_info";
    private static final String GET_SHARE_INFO = "get_share_info";
    private CircleImageView ivHeadIcon;            // 头像
    private LinearLayout llShare;                  // 点击了“分享好友”则显示分享至窗口
    private TextView signView;
    private TextView usernameView;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    private View rootView;
    private User user;
    private ShareHelper shareHelper;

    /**
     * Both values are read once in onCreate and later become query parameters of the evaluation
     * web page.
     */
    private String token,userid;
    /**
     * These are the default share link, title and text. getAppShareInfo replaces all three on a
     * status 0 response, and onClick uses whatever values are current when the user taps.
     */
    private String url = "http://m.fertility-app.example/product_show/patient_version.html";
    private String shareTitle = "爱丁备孕";
    private String shareText = "下载了爱丁备孕，专业指导备孕，医生帮助分析，随时解答，还有姐妹一起交流，备孕从此有了组织有了依靠，你也开始为娃做准备吧？快来试试，下载地址：";

    public static MyInfoFragment newInstance() {

        return new MyInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareHelper = new ShareHelper(getActivity());
        imageLoader = ImageLoader.getInstance();
        // A missing, failing or still-loading avatar always shows the same local drawable. The
        // displayer rounds the corners with a 360 px radius, and disk caching lets later loads of
        // the same address skip the network.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.my_icon)
                .showImageOnFail(R.drawable.my_icon)
                .showImageOnLoading(R.drawable.my_icon).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360)).build();

        user = AppContext.getInstance().getUser_2();
        // String.valueOf turns the numeric patient id into the text used later as the userid
        // parameter.
        userid = String.valueOf(user.getPatientid());

        // This is null when no token has been stored, and it is put into the query map unchanged.
        token = SharedPreferenceHelper.getInstance().getSP().getString("token", null);

        MainActivity.isWeb = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated tree is kept in rootView and reused on later view creations, so it is
        // inflated once per fragment instance. initView still runs each time and rebinds the
        // listeners and texts.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_info, container,
                    false);
        }
        // initView must run before initData: the user-info response writes into usernameView,
        // signView and ivHeadIcon, and only initView assigns them.
        initView();
        initData();
        return rootView;
    }

    private void initData() {
        // Re-reads the shared user so that the request path uses the latest cached patient id.
        user = AppContext.getInstance().getUser_2();
        getUserInfo();
        MobclickAgent.onPageStart("BasicInfo");
    }

    private void initView() {
        CircleImageView iconOutLine = (CircleImageView) rootView.findViewById(R.id.iv_head_icon_outline);
        // Translucent white outline in ARGB hex: alpha 0x1e over full white.
        iconOutLine.setColor(Color.parseColor("#1effffff"));
        iconOutLine.setStyle();
        llShare = (LinearLayout) rootView.findViewById(R.id.ll_share);
        llShare.setOnClickListener(this);
        ivHeadIcon = (CircleImageView) rootView.findViewById(R.id.iv_head_icon);
        rootView.findViewById(R.id.bt_setting).setOnClickListener(this);
        rootView.findViewById(R.id.tag_aiding_test).setOnClickListener(this);
        rootView.findViewById(R.id.tag_library).setOnClickListener(this);
        rootView.findViewById(R.id.tag_my_data).setOnClickListener(this);
        rootView.findViewById(R.id.ll_integral_shop).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_others).setOnClickListener(this);
        rootView.findViewById(R.id.ll_others).setOnClickListener(this);
        rootView.findViewById(R.id.ll_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.ll_contact).setOnClickListener(this);
        rootView.findViewById(R.id.icon_layout).setOnClickListener(this);
        rootView.findViewById(R.id.rl_toplayout).setOnClickListener(this);
        rootView.findViewById(R.id.iv_head_icon).setOnClickListener(this);
        rootView.findViewById(R.id.share_friend).setOnClickListener(this);
        rootView.findViewById(R.id.share_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.share_weibo).setOnClickListener(this);
        rootView.findViewById(R.id.share_qq).setOnClickListener(this);
        // With no icon path the view keeps its layout image. Otherwise the path is appended to the
        // server base URL and loaded.
        if (user.getIcon() != null) {
            imageLoader.displayImage(
                    WebParams.SERVER_URL + user.getIcon(), ivHeadIcon,
                    displayImageOptions);
        }
        usernameView = (TextView) rootView.findViewById(R.id.tv_username);
        usernameView.setText(user.getRealname());
        signView = (TextView) rootView.findViewById(R.id.tv_sign);
        // A null or an empty signature both fall back to the fixed default text, which is the same
        // rule the user-info response applies.
        if (user.getSignature()!=null&&!user.getSignature().isEmpty()) {
            signView.setText(user.getSignature());
        } else {
            signView.setText("还没有设置个性签名");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests the share data and the user again, so edits made in screens opened
        // from here appear when the user comes back.
        getAppShareInfo();
        user = AppContext.getInstance().getUser_2();
        Log.d("AidingDebug", AppContext.getInstance().getUser_2().getIntegral()+"分");
        getUserInfo();
        MobclickAgent.onPageStart("BasicInfo");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BasicInfo");
    }

    @Override
    public void onClick(View v) {
        // Built from the current share fields before the switch. Only the Weibo branch uses it, as
        // the text followed by the link.
        String shareContent = shareText + url;
        List<String> extraContent = new ArrayList<String>();
        switch (v.getId()) {
            case R.id.ll_share:
                // Tapping the panel background hides the share panel again; ll_share_others is
                // what shows it.
                llShare.setVisibility(View.GONE);
                break;
            case R.id.share_friend:
                MobclickAgent.onEvent(getActivity(), "MomentsRecommendClick");
                // The boolean picks the WeChat target: true in this branch and false in the
                // share_wechat branch. Both pass the same title, link and text, plus a bitmap that
                // is decoded from a drawable on every click.
                shareHelper.shareByWX(true, shareTitle,
                        url, shareText, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                llShare.setVisibility(View.GONE);
                // Every share branch stores 5 under TIP_SETTING, and commit writes it
                // synchronously.
                SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_SETTING",5).commit();
                break;
            case R.id.share_wechat:
                TCAgent.onEvent(getContext(),"account_share","account_share_weixin");
                MobclickAgent.onEvent(getActivity(), "WeChatRecommendClick");
                shareHelper.shareByWX(false, shareTitle,
                        url, shareText, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
                llShare.setVisibility(View.GONE);
                SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_SETTING",5).commit();
                break;
            case R.id.share_weibo:
                MobclickAgent.onEvent(getActivity(), "WeiboRecommendClick");
                llShare.setVisibility(View.GONE);
                shareHelper.shareByWeibo(shareContent);
                SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_SETTING",5).commit();
                break;
            case R.id.share_qq:
                TCAgent.onEvent(getContext(),"account_share","account_share_qq");
                MobclickAgent.onEvent(getActivity(), "QQSpaceRecommendClick");
                llShare.setVisibility(View.GONE);
                // The listener reacts only to completion, by showing a toast; errors and cancels
                // do nothing.
                shareHelper.shareAppByQQ(shareTitle, shareText, url, "http://www.fertility-app.example/front/images/index/1.png", new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        ToastHelper.show(getActivity(), "分享成功！");
                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                SharedPreferenceHelper.getInstance().getSP().edit().putInt("TIP_SETTING",5).commit();
                break;
            case R.id.ll_feedback:
                Intent intent1 = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent1);
                break;
            // The top layout and the avatar both open the personal info screen.
            case R.id.rl_toplayout:
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_setting:
                Intent intent2 = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent2);
                break;
            case R.id.iv_head_icon:
                Intent inte = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(inte);
                break;
            case R.id.tag_aiding_test:
                // Builds the evaluation page's query parameters from the inapp flag and the token
                // and user id read in onCreate, then passes them with the base constant to
                // WebParams.getUrl.
                HashMap<String, String> map = new HashMap<>();
                map.put("inapp", "1");
                map.put("token",token);
                map.put("userid", String.valueOf(userid));
                String url_test = WebParams.getUrl(WebParams.WEB_EVALUATE, map);
                GeneralWebActivity.startThisActivity(getActivity(), "爱丁测试", url_test);
                break;
            case R.id.tag_library:
                GeneralWebActivity.startThisActivity(getActivity(),
                        getString(R.string.tv_info_library), WebParams.WEB_INFO_LIBRARY);
                break;
            case R.id.tag_my_data:
                MyDataActivity.startThisActivity(getActivity());
                break;
            case R.id.ll_integral_shop:
                //跳转到积分商户
                GeneralWebActivity.startThisActivity(getActivity(), "积分商城",
                        WebParams.INTEGRAL_SHOP + "?userid=" + AppContext.getInstance().getUser_2().getPatientid());
                break;
            case R.id.ll_share_others:
                llShare.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_others:
                Intent intent2_1 = new Intent(getActivity(), OtherActivity.class);
                startActivity(intent2_1);
                break;
            case R.id.ll_contact:
                showDialog();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels both requests by tag so their listeners cannot update views after the fragment
        // stops. A restart sends them again from onResume.
        AppContext.getInstance().cancelRequest(GET_USER_INFO);
        AppContext.getInstance().cancelRequest(GET_SHARE_INFO);
    }

    private void getUserInfo() {
        // When offline, no request is sent and only a network toast appears, so the cached user
        // stays on screen.
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
        } else {
            // GET to the user-info path with the patient id appended. The TypeToken gives Gson the
            // full generic type ResponseEntity<User>.
            GsonRequest<ResponseEntity<User>> request = new GsonRequest<ResponseEntity<User>>(
                    Request.Method.GET,
                    WebParams.GET_USER_INFO + "/" + user.getPatientid(),
                    new TypeToken<ResponseEntity<User>>() {}.getType(), null,
                    null, new Response.Listener<ResponseEntity<User>>() {
                @Override
                public void onResponse(final ResponseEntity<User> response) {
                    if (response != null) {
                        // Only status 0 is handled. Any other status, and any error, leaves the
                        // screen as it is.
                        if (response.getStatus() == 0) {
                            user = response.getContent();
                            // Writes the fresh user back into the shared context so that later
                            // reads anywhere see it.
                            AppContext.getInstance().setUser(user);
                            // The last displayed icon path is kept in preferences, and the avatar
                            // reloads only when the path changes. For example, if a.jpg is stored
                            // and a.jpg is returned, nothing loads; if b.jpg is returned, it is
                            // loaded and stored.
                            if (user.getIcon() != null && !user.getIcon().equals(SharedPreferenceHelper.getInstance().getSP().getString("lastIcon",""))) {
                                imageLoader.displayImage(WebParams.SERVER_URL + user.getIcon(), ivHeadIcon, displayImageOptions);
                                SharedPreferenceHelper.getInstance().getSP().edit().putString("lastIcon",user.getIcon()).commit();
                            }
                            usernameView.setText(user.getRealname());
                            if (user.getSignature()!=null&&!user.getSignature().isEmpty()) {
                                signView.setText(user.getSignature());
                            }else{
                                signView.setText("还没有设置个性签名");

                            }
                            Log.d("AidingDebug", user.getIntegral()+"分");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            AppContext.getInstance().addRequest(request, GET_USER_INFO);
        }
    }

    /**
     * Fetches the server's share title, description and link for the current patient id into the
     * fields that onClick reads. Until a status 0 response arrives, the declared defaults stay in
     * use.
     */
    public void getAppShareInfo() {
        if (!NetUtil.checkNetwork(getActivity())) {
            NetUtil.showToast(getActivity());
        } else {

            GsonRequest<ResponseEntity<AppShare>> request = new GsonRequest<ResponseEntity<AppShare>>(
                    Request.Method.GET,
                    WebParams.GET_SAHRE_INFO + "?userid=" + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntity<AppShare>>() {}.getType(), null,
                    null, new Response.Listener<ResponseEntity<AppShare>>() {
                @Override
                public void onResponse(final ResponseEntity<AppShare> response) {
                    if (response != null) {
                        if (response.getStatus() == 0) {
                            AppShare appShare = response.getContent();
                            // All three share fields are replaced together, so any share started
                            // after this uses the server's text and link.
                            shareTitle = appShare.getTitle();
                            shareText = appShare.getDescription();
                            url = appShare.getLink();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            AppContext.getInstance().addRequest(request, GET_SHARE_INFO);
        }
    }


    private void showDialog() {
        // A confirm dialog in which only the positive button places the call, and both buttons
        // dismiss it.
        final CustomDialog customDialog = CustomDialog.newInstance("联系客服", "您确定要联系爱丁客服吗？", "确定", "取消");
        customDialog.setmListener(new CustomDialog.CustomDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialogFragment) {
                // ACTION_CALL places the call itself instead of only opening the dialer, and it
                // requires the CALL_PHONE permission.
                Intent intent = new Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:02100000000"));
                startActivity(intent);

                customDialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialogFragment) {
                customDialog.dismiss();
            }
        });
        // Shown through the fragment manager under the tag contact.
        customDialog.show(getFragmentManager(), "contact");
    }


}
