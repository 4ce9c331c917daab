/*
 * Sends a like or an unlike for one post id to the server through the app's shared request queue,
 * picking the endpoint from the flag given at construction. On a reply whose status is 0 it saves
 * the new state in shared preferences and passes the server's returned count to an optional
 * listener. Without a network it only shows a toast, and failed or non-zero replies change nothing
 * and are not reported. setListener must be called before execute for the count to be delivered.
 */
package com.norrivo.app.asynctask;

import android.content.Context;

import com.norrivo.AppContext;
import com.norrivo.constant.WebParams;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 点赞、取消点赞异步任务
 */
public class ExecuteLikeTask {
    /**
     * Tags passed to addRequest, so queued like and unlike requests are grouped by kind.
     */
    private static final String POST_LIKE="post_like";
    private static final String POST_UNLIKE="post_unlike";

    private Context context;
    private int mTid;
    /**
     * Starts as the requested direction and is set in the success callback to the state the server
     * accepted.
     */
    private boolean mIsLike;

    public UpdateLikeTimesListener mListener;

    public ExecuteLikeTask(Context context, boolean isLike, int tid) {
        this.context=context;
        mIsLike=isLike;
        mTid=tid;
    }

    public void execute(){
        // True posts a like and false posts an unlike.
        if(mIsLike) postLike();
        else postUnLike();
    }

    /**
     * 点赞
     */
    private void postLike(){
        if(!NetUtil.checkNetwork(context)) NetUtil.showToast(context);
        else{
            Map<String,String> map = new HashMap<>();
            // The id is sent as a form value, and concatenating with an empty string turns 42 into
            // "42".
            map.put("tid", "" + mTid);
            GsonRequest<ResponseEntity<Integer>> request = new GsonRequest<>(Request.Method.POST,
                    WebParams.POST_LIKE, new TypeToken<ResponseEntity<Integer>>() {
            }.getType(), null, map, new Response.Listener<ResponseEntity<Integer>>() {
                @Override
                public void onResponse(ResponseEntity<Integer> response) {
                    // Only status 0 updates state; a null body or any other status is dropped
                    // silently.
                    if (response!=null&&response.getStatus() == 0) {
                        mIsLike = true;
                        // The key is "post" plus the id, so post 42 is stored as "post42"; commit
                        // writes synchronously before the listener runs.
                        SharedPreferenceHelper.getInstance().getSP().edit().putBoolean("post" + mTid, mIsLike).commit();
                        // The server's content is passed on as the new like count.
                        if (mListener!=null) mListener.updateTimes(response.getContent());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            AppContext.getInstance().addRequest(request,POST_LIKE);
        }
    }

    /**
     * 取消点赞
     */
    private void postUnLike(){
        if(!NetUtil.checkNetwork(context)) NetUtil.showToast(context);
        else{
            Map<String,String> map = new HashMap<>();
            map.put("tid", ""+mTid);
            GsonRequest<ResponseEntity<Integer>> request = new GsonRequest<>(Request.Method.POST,
                    WebParams.POST_UNLIKE, new TypeToken<ResponseEntity<Integer>>() {
            }.getType(), null, map, new Response.Listener<ResponseEntity<Integer>>() {
                @Override
                public void onResponse(ResponseEntity<Integer> response) {
                    if (response!=null&&response.getStatus()==0) {
                        // Same as the like branch but stores false under the same key, so like and
                        // unlike share one preference per post.
                        mIsLike=false;
                        SharedPreferenceHelper.getInstance().getSP().edit().putBoolean("post" + mTid, mIsLike).commit();
                        if (mListener!=null) mListener.updateTimes(response.getContent());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            AppContext.getInstance().addRequest(request,POST_UNLIKE);
        }
    }

    public void setListener(UpdateLikeTimesListener listener){
        this.mListener=listener;
    }

    public interface UpdateLikeTimesListener{
        void updateTimes(int times);
    }
}
