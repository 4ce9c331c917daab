/*
 * Each public method builds a map of form parameters, takes the reply type from a Gson TypeToken
 * and hands both to post. post wraps them in a GsonRequest and queues it on AppContext's Volley
 * queue under a fixed tag for that kind of call. The tag belongs to the call kind rather than the
 * caller, so cancelling a tag drops every pending request of that kind across the app. Success and
 * failure call the same listener, so listeners must read null as failure.
 */
package com.norrivo.api;

import com.norrivo.AppContext;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.social.PostAndReply;
import com.norrivo.entity.social.SocialChildPostList;
import com.norrivo.entity.social.SocialModule;
import com.norrivo.entity.social.SocialPostList;
import com.norrivo.utils.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * SocialApi over the forum's index.php: every call is a form POST queued under its own tag (the
 * tags SocialAction cancels by), and a network error reaches the listener as a null answer.
 */
public class SocialApiImp implements SocialApi {

	/**
	 * The base address comes from WebParams; the other addresses build on it with a mod query.
	 */
	private static final String FORUM_URL = WebParams.SOCIAL_URL + "/community/opendz/index.php";
	/**
	 * Join, exit and report have no address in WebParams; they use the forum's index.php like the
	 * others.
	 */
	private static final String JOIN_MODULE = FORUM_URL + "?mod=joinforum";
	private static final String EXIT_MODULE = FORUM_URL + "?mod=exitforum";
	private static final String REPORT_POST = FORUM_URL + "?mod=report";

	@Override
	public void getSocialModule(String uid, Response.Listener<ResponseEntityList<SocialModule>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// The anonymous TypeToken subclass keeps the full generic type
		// ResponseEntityList<SocialModule>, which a Class object cannot carry, so Gson can build
		// the nested list elements.
		post(WebParams.GET_MODULE_LIST, params, new TypeToken<ResponseEntityList<SocialModule>>() {
		}.getType(), listener, "get_social_module");
	}

	@Override
	public void joinModule(String uid, String fid, Response.Listener<ResponseEntity<String>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("fid", fid);
		post(JOIN_MODULE, params, new TypeToken<ResponseEntity<String>>() {
		}.getType(), listener, "join_module");
	}

	@Override
	public void exitModule(String uid, String fid, Response.Listener<ResponseEntity<String>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("fid", fid);
		post(EXIT_MODULE, params, new TypeToken<ResponseEntity<String>>() {
		}.getType(), listener, "exit_module");
	}

	@Override
	public void getIndexPostList(int offset, int limit, Response.Listener<ResponseEntity<SocialPostList>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Numbers are sent as strings, e.g. offset 20 and limit 10 become "20" and "10".
		params.put("offset", "" + offset);
		params.put("limit", "" + limit);
		post(WebParams.GET_INDEX_POST, params, new TypeToken<ResponseEntity<SocialPostList>>() {
		}.getType(), listener, "get_index_post_list");
	}

	@Override
	public void getSocialChildPostList(String fid, int page, Response.Listener<ResponseEntity<SocialChildPostList>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", fid);
		params.put("page", "" + page);
		post(WebParams.GET_CHILD_POST, params, new TypeToken<ResponseEntity<SocialChildPostList>>() {
		}.getType(), listener, "get_social_child_post_list");
	}

	@Override
	public void getReply(String tid, int page, Response.Listener<ResponseEntity<PostAndReply>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("page", "" + page);
		post(WebParams.GET_REPLY, params, new TypeToken<ResponseEntity<PostAndReply>>() {
		}.getType(), listener, "get_reply");
	}

	@Override
	public void likePost(String tid, Response.Listener<ResponseEntity<Integer>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		post(WebParams.POST_LIKE, params, new TypeToken<ResponseEntity<Integer>>() {
		}.getType(), listener, "post_like");
	}

	@Override
	public void unlikePost(String tid, Response.Listener<ResponseEntity<Integer>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		post(WebParams.POST_UNLIKE, params, new TypeToken<ResponseEntity<Integer>>() {
		}.getType(), listener, "post_unlike");
	}

	@Override
	public void reportPost(String uid, String tid, Response.Listener<ResponseEntity<String>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("tid", tid);
		post(REPORT_POST, params, new TypeToken<ResponseEntity<String>>() {
		}.getType(), listener, "report_post");
	}

	private <T> void post(String url, Map<String, String> params, Type type, final Response.Listener<T> listener,
			String tag) {
		// The listener is final so the anonymous error listener below can reach it.
		GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, type, null, params, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The VolleyError is dropped, so a listener cannot tell a timeout from a
						// server error.
						listener.onResponse(null);
					}
				});
		// Requires AppContext.onCreate to have run, since getInstance returns the instance set
		// there.
		AppContext.getInstance().addRequest(request, tag);
	}
}
