/*
 * Main tabbed screen: five tab views switch which of five prebuilt fragments fills main_layout,
 * and the active tab's text and icon are highlighted. Start-up sends the device record to the
 * server, sets the push alias from the patient id, loads server data, and prepares the Weibo share
 * API. Start-up also registers one receiver for log-out, password-change and WeChat-share
 * broadcasts. A successful share, whether the Weibo reply arriving through onNewIntent into
 * onResponse or a WeChat broadcast, runs UpdateIntegralTask, and that task reports back through
 * updateIntegralResult. The back key needs two presses to exit, and a first launch can silently
 * reset the password.
 */
package com.norrivo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.asynctask.UpdateIntegralTask;
import com.norrivo.app.fragment.AskDoctorFragment;
import com.norrivo.app.fragment.HomeFragment;
import com.norrivo.app.fragment.MyInfoFragment;
import com.norrivo.app.fragment.TreatmentDirFragment;
import com.norrivo.app.fragment.SocialFragment;
import com.norrivo.constant.WebParams;
import com.norrivo.utils.DataHelper;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.jalbenia.commons.util.StringUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.norrivo.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AbsActivity implements View.OnClickListener, IWeiboHandler.Response, UpdateIntegralTask.InteralExecuteListener {
    /**
     * Tag under which the device-update request is queued, so onStop can cancel it by the same
     * key.
     */
    private static final String UPDATE_DEVICE = "update_device";
    private TextView tabIndex;
    private TextView tabService;
    private TextView tabSocial;
    private TextView tabInfo;
    private TextView tabAskDoctor;
    /**
     * All five fragments are built once in initFragments, and setSelected swaps the same instances
     * in on each tab click.
     */
    private HomeFragment indexFragment;
    private TreatmentDirFragment serviceFragment;
    private SocialFragment socialFragment;
    private MyInfoFragment myInfoFragment;
    private AskDoctorFragment askDoctorFragment;
    /**
     * Public static, created in onCreate and used by onNewIntent to pass Weibo's reply on to
     * onResponse; it is null until the first onCreate runs.
     */
    public static IWeiboShareAPI mWeiboShareApi;
    /**
     * One receiver serves three actions through three filters registered in onCreate; the single
     * unregisterReceiver in onDestroy drops all of its registrations.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The log-out and password-change broadcasts both close this screen.
            if (intent.getAction().equals("com.norrivo.log_out"))
                finish();
            if (intent.getAction().equals("com.norrivo.update_password"))
                finish();
            if (intent.getAction().equals("com.norrivo.share_wechat")) {
                MobclickAgent.onEvent(MainActivity.this, "WeChatRecommendSucc");
                // A WeChat share reported by broadcast is credited with module "recommend"; the
                // task calls updateIntegralResult on this activity when it finishes.
                UpdateIntegralTask updateIntegralTask = new UpdateIntegralTask("recommend", MainActivity.this);
                updateIntegralTask.execute();
            }
        }
    };
    /**
     * Read in onResponse to credit a successful Weibo share as "shareknowledge" instead of
     * "recommend"; being static, its value outlives this instance.
     */
    public static boolean isWeb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UmengUpdateAgent.update(this);
        // The device request and the push alias both read the current user's patient id, so
        // getUser_2 must already return a user when this screen opens.
        updateDevice();
        initView();
        // initView must run first, because setSelected reads the tab views and fragment fields it
        // fills; tab 1, home, is shown on start.
        setSelected(1);
        // The patient id is turned into a string with + "" and used as the push alias.
        JPushInterface.setAlias(this, AppContext.getInstance().getUser_2().getPatientid() + "", null);
        new DataHelper(this).getServerData();
        mWeiboShareApi = WeiboShareSDK.createWeiboAPI(this, ShareUtil.WB_APPKEY);
        registerReceiver(broadcastReceiver, new IntentFilter("com.norrivo.log_out"));
        registerReceiver(broadcastReceiver, new IntentFilter("com.norrivo.update_password"));
        registerReceiver(broadcastReceiver, new IntentFilter("com.norrivo.share_wechat"));
        //静默重置密码
        boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
        if (isFirst) {
            String password = getIntent().getStringExtra("password");
            resetPasswordSlient(password);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics and push sessions are paired, resumed here and paused in onPause.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver calls in onCreate; without it the receiver would keep a
        // reference to the destroyed activity.
        unregisterReceiver(broadcastReceiver);
    }

    private void initView() {
        tabIndex = (TextView) findViewById(R.id.tab_index);
        tabService = (TextView) findViewById(R.id.tab_service);
        tabSocial = (TextView) findViewById(R.id.tab_social);
        tabInfo = (TextView) findViewById(R.id.tab_info);
        tabAskDoctor = (TextView) findViewById(R.id.tab_ask_doctor);

        tabIndex.setOnClickListener(this);
        tabService.setOnClickListener(this);
        tabInfo.setOnClickListener(this);
        tabSocial.setOnClickListener(this);
        tabAskDoctor.setOnClickListener(this);

        initFragments();
    }

    /**
     * Called once from initView; setSelected relies on all five fields being non-null.
     */
    private void initFragments() {
        indexFragment = HomeFragment.newInstance();
        serviceFragment = TreatmentDirFragment.newInstance();
        socialFragment = SocialFragment.newInstance();
        myInfoFragment = MyInfoFragment.newInstance();
        askDoctorFragment = AskDoctorFragment.newInstance();
    }

    /**
     * Maps 1 to home, 2 to ask doctor, 3 to social, 4 to my info and 5 to service. It replaces the
     * fragment in main_layout and gives the chosen tab primary_color text and the rest grey_6.
     * Only home, ask doctor, social and info get icons here; the service tab changes text colour
     * only.
     */
    private void setSelected(int selectId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Drawable indexDrawable = null;
        Drawable socialDrawable = null;
        Drawable infoDrawable = null;
        Drawable askDocotoDrawable = null;
        switch (selectId) {
            case 1:
                fragmentTransaction.replace(R.id.main_layout, indexFragment);
                indexDrawable = getResources().getDrawable(R.drawable.tab_index_sel);
                askDocotoDrawable = getResources().getDrawable(R.drawable.tab_ask_unsel);
                socialDrawable = getResources().getDrawable(R.drawable.tab_social_unsel);
                infoDrawable = getResources().getDrawable(R.drawable.tab_info_unsel);

                // setCompoundDrawables draws each drawable at its own bounds, so without these
                // calls the icons would have zero size and not show; each is sized to its minimum
                // width and height.
                indexDrawable.setBounds(0, 0, indexDrawable.getMinimumWidth(), indexDrawable.getMinimumHeight());
                askDocotoDrawable.setBounds(0, 0, askDocotoDrawable.getMinimumWidth(), askDocotoDrawable.getMinimumHeight());
                socialDrawable.setBounds(0, 0, socialDrawable.getMinimumWidth(), socialDrawable.getMinimumHeight());
                infoDrawable.setBounds(0, 0, infoDrawable.getMinimumWidth(), infoDrawable.getMinimumHeight());

                tabIndex.setTextColor(getResources().getColor(R.color.primary_color));
                tabAskDoctor.setTextColor(getResources().getColor(R.color.grey_6));
                tabSocial.setTextColor(getResources().getColor(R.color.grey_6));
                tabInfo.setTextColor(getResources().getColor(R.color.grey_6));

                break;
            case 2:
                fragmentTransaction.replace(R.id.main_layout, askDoctorFragment);
                indexDrawable = getResources().getDrawable(R.drawable.tab_index_unsel);
                askDocotoDrawable = getResources().getDrawable(R.drawable.tab_ask_sel);
                socialDrawable = getResources().getDrawable(R.drawable.tab_social_unsel);
                infoDrawable = getResources().getDrawable(R.drawable.tab_info_unsel);

                indexDrawable.setBounds(0, 0, indexDrawable.getMinimumWidth(), indexDrawable.getMinimumHeight());
                askDocotoDrawable.setBounds(0, 0, askDocotoDrawable.getMinimumWidth(), askDocotoDrawable.getMinimumHeight());
                socialDrawable.setBounds(0, 0, socialDrawable.getMinimumWidth(), socialDrawable.getMinimumHeight());
                infoDrawable.setBounds(0, 0, infoDrawable.getMinimumWidth(), infoDrawable.getMinimumHeight());

                tabIndex.setTextColor(getResources().getColor(R.color.grey_6));
                tabAskDoctor.setTextColor(getResources().getColor(R.color.primary_color));
                tabSocial.setTextColor(getResources().getColor(R.color.grey_6));
                tabInfo.setTextColor(getResources().getColor(R.color.grey_6));
                break;
            case 3:
                fragmentTransaction.replace(R.id.main_layout, socialFragment);
                indexDrawable = getResources().getDrawable(R.drawable.tab_index_unsel);
                askDocotoDrawable = getResources().getDrawable(R.drawable.tab_ask_unsel);
                socialDrawable = getResources().getDrawable(R.drawable.tab_social_sel);
                infoDrawable = getResources().getDrawable(R.drawable.tab_info_unsel);

                indexDrawable.setBounds(0, 0, indexDrawable.getMinimumWidth(), indexDrawable.getMinimumHeight());
                askDocotoDrawable.setBounds(0, 0, askDocotoDrawable.getMinimumWidth(), askDocotoDrawable.getMinimumHeight());
                socialDrawable.setBounds(0, 0, socialDrawable.getMinimumWidth(), socialDrawable.getMinimumHeight());
                infoDrawable.setBounds(0, 0, infoDrawable.getMinimumWidth(), infoDrawable.getMinimumHeight());

                tabIndex.setTextColor(getResources().getColor(R.color.grey_6));
                tabAskDoctor.setTextColor(getResources().getColor(R.color.grey_6));
                tabSocial.setTextColor(getResources().getColor(R.color.primary_color));
                tabInfo.setTextColor(getResources().getColor(R.color.grey_6));
                break;
            case 4:
                fragmentTransaction.replace(R.id.main_layout, myInfoFragment);
                indexDrawable = getResources().getDrawable(R.drawable.tab_index_unsel);
                askDocotoDrawable = getResources().getDrawable(R.drawable.tab_ask_unsel);
                socialDrawable = getResources().getDrawable(R.drawable.tab_social_unsel);
                infoDrawable = getResources().getDrawable(R.drawable.tab_info_sel);

                indexDrawable.setBounds(0, 0, indexDrawable.getMinimumWidth(), indexDrawable.getMinimumHeight());
                askDocotoDrawable.setBounds(0, 0, askDocotoDrawable.getMinimumWidth(), askDocotoDrawable.getMinimumHeight());
                socialDrawable.setBounds(0, 0, socialDrawable.getMinimumWidth(), socialDrawable.getMinimumHeight());
                infoDrawable.setBounds(0, 0, infoDrawable.getMinimumWidth(), infoDrawable.getMinimumHeight());

                tabIndex.setTextColor(getResources().getColor(R.color.grey_6));
                tabAskDoctor.setTextColor(getResources().getColor(R.color.grey_6));
                tabSocial.setTextColor(getResources().getColor(R.color.grey_6));
                tabInfo.setTextColor(getResources().getColor(R.color.primary_color));
                break;
            case 5:
                // For the service tab, all four icons are in their unselected state, since
                // tabService has no icon handled here.
                fragmentTransaction.replace(R.id.main_layout, serviceFragment);
                indexDrawable = getResources().getDrawable(R.drawable.tab_index_unsel);
                askDocotoDrawable = getResources().getDrawable(R.drawable.tab_ask_unsel);
                socialDrawable = getResources().getDrawable(R.drawable.tab_social_unsel);
                infoDrawable = getResources().getDrawable(R.drawable.tab_info_unsel);

                indexDrawable.setBounds(0, 0, indexDrawable.getMinimumWidth(), indexDrawable.getMinimumHeight());
                askDocotoDrawable.setBounds(0, 0, askDocotoDrawable.getMinimumWidth(), askDocotoDrawable.getMinimumHeight());
                socialDrawable.setBounds(0, 0, socialDrawable.getMinimumWidth(), socialDrawable.getMinimumHeight());
                infoDrawable.setBounds(0, 0, infoDrawable.getMinimumWidth(), infoDrawable.getMinimumHeight());

                tabIndex.setTextColor(getResources().getColor(R.color.grey_6));
                tabAskDoctor.setTextColor(getResources().getColor(R.color.grey_6));
                tabSocial.setTextColor(getResources().getColor(R.color.grey_6));
                tabInfo.setTextColor(getResources().getColor(R.color.grey_6));
                break;
            // Any other id leaves all four drawables null, so the calls below clear the icons, and
            // the transaction commits with no fragment change.
            default:
                break;
        }
        tabIndex.setCompoundDrawables(null, indexDrawable, null, null);
        tabAskDoctor.setCompoundDrawables(null, askDocotoDrawable, null, null);
        tabSocial.setCompoundDrawables(null, socialDrawable, null, null);
        tabInfo.setCompoundDrawables(null, infoDrawable, null, null);
        // The service tab's colour is set outside the switch by testing selectId == 5.
        tabService.setTextColor(getResources().getColor(selectId == 5 ? R.color.primary_color : R.color.grey_6));
        // commit() is asynchronous: the new fragment appears once the main thread runs the pending
        // transaction.
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Each tab id maps to the number setSelected expects; clicks on any other view change
        // nothing.
        switch (view.getId()) {
            case R.id.tab_index:
                setSelected(1);
                break;
            case R.id.tab_ask_doctor:
                setSelected(2);
                break;
            case R.id.tab_social:
                setSelected(3);
                break;
            case R.id.tab_info:
                setSelected(4);
                break;
            case R.id.tab_service:
                setSelected(5);
                break;
            default:
                break;
        }
    }

    private void updateDevice() {
        // With no network only a toast is shown, and this class never retries the device update
        // later.
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Posts the patient id and a device type of "android"; both the response and the error
            // listeners are empty, so the outcome is not acted on.
            params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
            params.put("devicetype", "android");
            params.put("devicetoken", "");
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>(
                    com.android.volley.Request.Method.POST,
                    WebParams.UpdateDeviceToken,
                    new TypeToken<ResponseEntity<Object>>() {
                    }.getType(),
                    null,
                    params,
                    new Response.Listener<ResponseEntity<Object>>() {
                        @Override
                        public void onResponse(ResponseEntity<Object> response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // Queued under UPDATE_DEVICE so onStop can cancel it if the user leaves before it
            // completes.
            AppContext.getInstance().addRequest(request, UPDATE_DEVICE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only requests queued under UPDATE_DEVICE; the silent password reset is queued
        // under its own tag.
        AppContext.getInstance().cancelRequest(UPDATE_DEVICE);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // The code treats 0 as a completed share and 1 as cancelled. It treats 2 as failed,
        // showing a toast for both of those, and ignores any other code.
        switch (baseResponse.errCode) {
            case 0:
                String module = "recommend";
                // A successful share is credited as "shareknowledge" when isWeb is set and as
                // "recommend" otherwise; only the latter logs the WeiboRecommendSucc event.
                if (isWeb) {
                    module = "shareknowledge";
                } else {
                    MobclickAgent.onEvent(this, "WeiboRecommendSucc");
                }
                UpdateIntegralTask updateIntegralTask = new UpdateIntegralTask(module, this);
                updateIntegralTask.execute();
                break;
            case 1:
                ToastHelper.show(this, "Cancel");
                break;
            case 2:
                MobclickAgent.onEvent(this, "WeiboRecommendFail");
                ToastHelper.show(this, "Fail");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo answers a share by starting this activity again; the answer goes on to onResponse.
        mWeiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void updateIntegralResult() {
        // UpdateIntegralTask calls this after a share is credited, from either the Weibo or the
        // WeChat path, and a success toast is shown.
        ToastHelper.show(this, "分享成功！");
    }

    //退出应用
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Two presses within 2000 ms exit. A first press at 10,000 ms shows the hint and
            // stores 10,000. A second press at 11,500 gives 1,500, not over 2,000, so the activity
            // finishes; at 12,500 it would give 2,500, so the hint shows again and the time
            // resets.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {

                finish();
            }
            // Returning true consumes the back key, so the default handling never closes the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //静默重置密码
    private void resetPasswordSlient(String password) {
        // Sends the user's mobile number and the StringUtil.md5 hash of the given password; the
        // response and error listeners are empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", AppContext.getInstance().getUser_2().getMobilenum());
        params.put("newpassword", StringUtil.md5(password));
        GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>(
                com.android.volley.Request.Method.POST,
                WebParams.ResetPasswordSilent,
                new TypeToken<ResponseEntity<Object>>() {
                }.getType(),
                null,
                params,
                new Response.Listener<ResponseEntity<Object>>() {
                    @Override
                    public void onResponse(ResponseEntity<Object> response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The tag "reset_password_slient" is not cancelled anywhere in this class.
        AppContext.getInstance().addRequest(request, "reset_password_slient");
    }
}
