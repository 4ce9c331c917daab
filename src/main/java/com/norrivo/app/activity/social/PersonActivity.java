/*
 * Shows a forum user's profile page: header details from one request and two lists, threads
 * started and replies, from two more, switched by two tabs. The user id comes from the "discuzzid"
 * extra. initView hides the content behind a looping loading animation, and initData builds the
 * avatar options and one shared adapter, then fires all three requests, each tagged so onStop can
 * cancel it. Only a successful post-list response stops the animation and reveals the content
 * through setSelected(0). The reply list is stored until the reply tab is chosen, and onRestart
 * re-sends all three requests if the content never became visible.
 */
package com.norrivo.app.activity.social;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.adapters.MyPostAdapter;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.social.MyPost;
import com.norrivo.entity.social.MyPostList;
import com.norrivo.entity.social.Profile;
import com.norrivo.entity.social.UserProfile;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's callback so a tap on a post row opens that post's detail screen.
 */
public class PersonActivity extends GeneralActivity implements View.OnClickListener, MyPostAdapter.PersonActictyCallback {

    private TextView userNameView;
    private TextView postCountView;
    private TextView replyCountView;
    private TextView signatureView;
    private ImageView imageView;
    private TextView postView;
    private TextView replyView;
    private ListView listview;
    private LinearLayout main;

    private MyPostAdapter myPostAdapter;

    /**
     * Both lists are replaced wholesale by the lists in the responses, not filled in place;
     * setSelected hands whichever one is current to the adapter.
     */
    private List<MyPost> myPostList;
    private List<MyPost> myReplyList;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Request tags passed to AppContext.addRequest and later to cancelRequest in onStop.
     */
    private static final String GET_PROFILE = "get_profile";
    private static final String GET_MY_POST = "get_my_post";
    private static final String GET_MY_REPLY = "get_my_reply";

    /**
     * If the extra is missing, the "" + uid concatenations send the literal text "null" as the
     * uid.
     */
    private String uid;

    /**
     * Last tab chosen through setSelected: 0 for posts, anything else for replies.
     */
    private int module;

    private ImageView emptyView;
    private ImageView postEmptyView;
    private AnimationDrawable animationDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_person_page);

        setBack();
        setTitle("个人主页");

        initView();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyPost");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyPost");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        userNameView = (TextView) findViewById(R.id.person_page_username);
        postCountView = (TextView) findViewById(R.id.person_page_my_post_count);
        replyCountView = (TextView) findViewById(R.id.person_page_my_reply_count);
        signatureView = (TextView) findViewById(R.id.person_page_signature);
        imageView = (ImageView) findViewById(R.id.person_page_user_icon);
        postView = (TextView) findViewById(R.id.person_page_my_post);
        replyView = (TextView) findViewById(R.id.person_page_my_reply);
        postView.setOnClickListener(this);
        replyView.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.person_page_listview);

        main = (LinearLayout) findViewById(R.id.main);
        // Stays hidden until the post list arrives; onRestart uses its visibility to tell whether
        // that load finished.
        main.setVisibility(View.GONE);
        emptyView = (ImageView) findViewById(R.id.empty_image);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setBackgroundResource(R.drawable.loading_anim);
        animationDrawable = (AnimationDrawable) emptyView.getBackground();
        // Looping, so the animation runs until the post response or onStop stops it.
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        postEmptyView = (ImageView) findViewById(R.id.no_post);
        // The ListView shows postEmptyView whenever the adapter is empty; setSelected swaps its
        // image to match the tab.
        listview.setEmptyView(postEmptyView);
    }

    private void initData() {

        imageLoader = ImageLoader.getInstance();

        // A corner radius of 360 pixels turns square avatars up to 720 pixels wide into circles;
        // my_icon covers loading, failure and an empty URI.
        imageOptions = new DisplayImageOptions
                .Builder()
                .showImageForEmptyUri(R.drawable.my_icon)
                .showImageOnFail(R.drawable.my_icon)
                .showImageOnLoading(R.drawable.my_icon)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();

        uid = getIntent().getStringExtra("discuzzid");

        myPostList = new ArrayList<MyPost>();
        myReplyList = new ArrayList<MyPost>();

        // Starts on the empty post list, so the empty view shows until data comes back.
        myPostAdapter = new MyPostAdapter(this, myPostList, R.layout.item_post);

        listview.setAdapter(myPostAdapter);

        // The three requests run independently and may complete in any order. setSelected(1) shows
        // whatever myReplyList holds at click time, and a reply response that arrives later only
        // updates the field.
        getProfile();
        getMyPost();
        getMyReply();
    }

    private void getProfile() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        }

        Map<String, String> postParams = new HashMap<>();
        postParams.put("uid", "" + uid);

        GsonRequest<ResponseEntity<Profile>> getProfileRequest = new GsonRequest<ResponseEntity<Profile>>(Request.Method.POST, WebParams.GET_PROFILE, new TypeToken<ResponseEntity<Profile>>() {
        }.getType(), null, postParams, new Response.Listener<ResponseEntity<Profile>>() {
            @Override
            public void onResponse(ResponseEntity<Profile> response) {
                if (null != response && response.getStatus() == 0) {

                    UserProfile userProfile = response.getContent().getProfile();

                    // Relative avatar paths are prefixed with SERVER_URL, so "/a.png" becomes
                    // SERVER_URL + "/a.png". Any value starting with "http", https included, is
                    // used as is.
                    imageLoader.displayImage(userProfile.getAvatar().startsWith("http") ? userProfile.getAvatar() : WebParams.SERVER_URL + userProfile.getAvatar(), imageView, imageOptions);
                    userNameView.setText(userProfile.getRealname());
                    // Counts are wrapped in parentheses, so 12 threads shows "(12)". Threads feed
                    // the post count and posts feed the reply count.
                    postCountView.setText("(" + userProfile.getThreads() + ")");
                    replyCountView.setText("(" + userProfile.getPosts() + ")");
                    signatureView.setText(userProfile.getSignature());
                } else {
                    // A null response or message is logged as the text "null".
                    Log.e("response_error", "" + (null != response ? response.getErrmsg() : null));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley error messages may be null; "" + turns them into the text "null" instead
                // of failing.
                if (null != error) {
                    Log.e("volley_error", "" + error.getMessage());
                } else {
                    Log.e("volley_error", "unknown");
                }
            }
        });

        AppContext.getInstance().addRequest(getProfileRequest, GET_PROFILE);
    }

    private void getMyPost() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        }

        Map<String, String> postParams = new HashMap<>();
        postParams.put("uid", "" + uid);
        // The post request sends only do=thread; the reply request below adds type, view, order
        // and from to narrow the same endpoint to this user's replies.
        postParams.put("do", "thread");

        GsonRequest<ResponseEntity<MyPostList>> getMyPostRequest = new GsonRequest<ResponseEntity<MyPostList>>(Request.Method.POST, WebParams.GET_MY_POST, new TypeToken<ResponseEntity<MyPostList>>() {
        }.getType(), null, postParams, new Response.Listener<ResponseEntity<MyPostList>>() {
            @Override
            public void onResponse(ResponseEntity<MyPostList> response) {
                if (null != response && response.getStatus() == 0) {

                    // Replaces the list, then setSelected(0) refreshes the adapter with it and
                    // switches to the posts tab. The content is revealed only here, so a failed
                    // post request leaves the loading animation on screen.
                    myPostList = response.getContent().getThreadlist();
                    setSelected(0);
                    animationDrawable.stop();
                    emptyView.setVisibility(View.GONE);
                    main.setVisibility(View.VISIBLE);
                } else {
                    Log.e("response_error", "" + (null != response ? response.getErrmsg() : null));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != error) {
                    Log.e("volley_error", "" + error.getMessage());
                } else {
                    Log.e("volley_error", "unknown");
                }
            }
        });

        AppContext.getInstance().addRequest(getMyPostRequest, GET_MY_POST);
    }

    private void getMyReply() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        }

        Map<String, String> postParams = new HashMap<>();
        postParams.put("uid", "" + uid);
        postParams.put("do", "thread");
        postParams.put("type", "reply");
        postParams.put("view", "me");
        postParams.put("order", "dateline");
        postParams.put("from", "space");

        GsonRequest<ResponseEntity<MyPostList>> getMyPostRequest = new GsonRequest<ResponseEntity<MyPostList>>(Request.Method.POST, WebParams.GET_MY_REPLY, new TypeToken<ResponseEntity<MyPostList>>() {
        }.getType(), null, postParams, new Response.Listener<ResponseEntity<MyPostList>>() {
            @Override
            public void onResponse(ResponseEntity<MyPostList> response) {
                if (null != response && response.getStatus() == 0) {
                    myReplyList = response.getContent().getThreadlist();
                    // The reply list is only stored and logged here; it reaches the adapter when
                    // the reply tab is selected.
                    Log.d("reply_list_size", "" + myReplyList.size());
                } else {
                    Log.e("response_error", "" + (null != response ? response.getErrmsg() : null));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != error) {
                    Log.e("volley_error", "" + error.getMessage());
                } else {
                    Log.e("volley_error", "unknown");
                }
            }
        });

        AppContext.getInstance().addRequest(getMyPostRequest, GET_MY_REPLY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_page_my_post:
                setSelected(0);
                break;
            case R.id.person_page_my_reply:
                setSelected(1);
                break;
        }
    }

    /**
     * The parameter shadows the field and is copied into it. The active tab's label and count take
     * primary_color, and the other tab's take grey_3.
     */
    private void setSelected(int module) {
        if (module == 0) {
            postEmptyView.setImageResource(R.drawable.post_empty);
            postView.setTextColor(getResources().getColor(R.color.primary_color));
            postCountView.setTextColor(getResources().getColor(R.color.primary_color));
            replyView.setTextColor(getResources().getColor(R.color.grey_3));
            replyCountView.setTextColor(getResources().getColor(R.color.grey_3));
            myPostAdapter.refresh(myPostList);
            this.module = module;
        } else {
            postEmptyView.setImageResource(R.drawable.reply_empty);
            postView.setTextColor(getResources().getColor(R.color.grey_3));
            replyView.setTextColor(getResources().getColor(R.color.primary_color));
            postCountView.setTextColor(getResources().getColor(R.color.grey_3));
            replyCountView.setTextColor(getResources().getColor(R.color.primary_color));
            myPostAdapter.refresh(myReplyList);
            this.module = module;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag keeps the queued callbacks from touching this screen's views while it
        // is stopped.
        AppContext.getInstance().cancelRequest(GET_PROFILE);
        AppContext.getInstance().cancelRequest(GET_MY_POST);
        AppContext.getInstance().cancelRequest(GET_MY_REPLY);
        // Requests are cancelled here; if the post request had not finished, onRestart sends
        // them again and restarts the loading animation.
        if(animationDrawable.isRunning())
            animationDrawable.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hidden content means the post list never loaded, so all three requests and the animation
        // start again; once content is visible, nothing is reloaded.
        if (main.getVisibility() != View.VISIBLE) {
            animationDrawable.start();
            getProfile();
            getMyPost();
            getMyReply();
        }
    }

    @Override
    public void llPostOnclikc(int tid) {
        // The post id is passed as an int extra named "tid".
        Intent intent = new Intent(this,PostDetailActivity.class);
        intent.putExtra("tid",tid);
        startActivity(intent);
    }
}
