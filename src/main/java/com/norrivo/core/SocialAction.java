/*
 * Wraps the community endpoints of SocialApi so that screens get RequestListener callbacks instead
 * of raw server envelopes. Each public method fires one request and handles the reply in its
 * response listener. A status of 0 passes getContent() to onSuccess, and any other status shows
 * the server's errmsg as a toast. Only the post-list, reply, like, unlike and report methods also
 * call onFail. The join, exit, like, unlike and report methods show one shared loading dialog
 * before the request and dismiss it first thing in the response.
 */
package com.norrivo.core;

import android.content.Context;

import com.norrivo.AppContext;
import com.norrivo.api.SocialApi;
import com.norrivo.api.SocialApiImp;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.entity.social.PostAndReply;
import com.norrivo.entity.social.SocialChildPostList;
import com.norrivo.entity.social.SocialModule;
import com.norrivo.entity.social.SocialPostList;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Response;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;

import java.util.List;

public class SocialAction {
	/**
	 * Used both for error toasts and as the context the loading dialog is built with.
	 */
	private Context context;
	private static SocialAction instance;
	private SocialApi socialApi;
	/**
	 * Created on the first showDialog and then reused, so one dialog serves every request of this
	 * instance; when two requests overlap, the first response to arrive dismisses it for both.
	 */
	private AdLoadingDialog loadingDialog;

	/**
	 * Each instance builds its own SocialApiImp; the dialog is not created until a method needs
	 * it.
	 */
	public SocialAction(Context context) {
		this.context = context;
		socialApi = new SocialApiImp();
	}

	/**
	 * 获取社区首页的模块
	 * 
	 * @param uid
	 * @param requestListener
	 */
	public void getSocialModule(String uid, final RequestListener<List<SocialModule>> requestListener) {
		// Shows no dialog, yet dismisses it on response; when called from joinSocialModule the
		// dialog is already closed, so that dismissal does nothing.
		socialApi.getSocialModule(uid, new Response.Listener<ResponseEntityList<SocialModule>>() {
			@Override
			public void onResponse(ResponseEntityList<SocialModule> response) {
				cancelDialog();
				// A null response ends the call silently, here and in every other method: neither
				// onSuccess nor onFail runs.
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					requestListener.onSuccess(response.getContent());
				} else {
					// A non-zero status only toasts; onFail is not called here, nor in the join
					// and exit methods.
					ToastHelper.show(context, response.getErrmsg());
				}
			}
		});
	}

	/**
	 * 用户加入某个module
	 * 
	 * @param uid
	 * @param fid
	 * @param requestListener
	 */
	public void joinSocialModule(final String uid, final String fid,
			final RequestListener<List<SocialModule>> requestListener) {
		// The dialog stays up during the join request and is dismissed before the follow-up module
		// fetch starts.
		showDialog();
		socialApi.joinModule(uid, fid, new Response.Listener<ResponseEntity<String>>() {
			@Override
			public void onResponse(ResponseEntity<String> response) {
				cancelDialog();
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					// Success re-fetches the module list with the same listener, so onSuccess
					// receives the refreshed modules rather than the join reply; if that second
					// request fails, it again only toasts.
					getSocialModule(uid, requestListener);
				} else {
					ToastHelper.show(context, response.getErrmsg());
				}
			}
		});
	}

	/**
	 * 用户加入某个module，在詳情页加入板块的请求
	 * 
	 * @param uid
	 * @param fid
	 * @param requestListener
	 */
	public void joinModuleInChild(String uid, String fid, final RequestListener<String> requestListener) {
		// Unlike joinSocialModule, this passes the join reply's content straight to onSuccess
		// without re-fetching the modules.
		showDialog();
		socialApi.joinModule(uid, fid, new Response.Listener<ResponseEntity<String>>() {
			@Override
			public void onResponse(ResponseEntity<String> response) {
				cancelDialog();
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					requestListener.onSuccess(response.getContent());
				} else {
					ToastHelper.show(context, response.getErrmsg());
				}
			}
		});
	}

	/**
	 * 用户退出某個module
	 * 
	 * @param uid
	 * @param fid
	 * @param requestListener
	 */
	public void exitModuleInChild(String uid, String fid, final RequestListener<String> requestListener) {
		showDialog();
		// Same flow as joinModuleInChild, but against exitModule.
		socialApi.exitModule(uid, fid, new Response.Listener<ResponseEntity<String>>() {
			@Override
			public void onResponse(ResponseEntity<String> response) {
				cancelDialog();
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					requestListener.onSuccess(response.getContent());
				} else {
					ToastHelper.show(context, response.getErrmsg());
				}
			}
		});
	}

	/**
	 * 获取社区首页页面的推荐帖子列表
	 */
	public void getIndexPostList(int offset, int limit, final RequestListener<SocialPostList> requestListener) {
		// List loads show no dialog; a non-zero status both toasts and calls onFail.
		socialApi.getIndexPostList(offset, limit, new Response.Listener<ResponseEntity<SocialPostList>>() {
			@Override
			public void onResponse(ResponseEntity<SocialPostList> response) {
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					requestListener.onSuccess(response.getContent());
				} else {
					ToastHelper.show(context, response.getErrmsg());
					requestListener.onFail();
				}
			}
		});
	}

	/**
	 * 获取社区子页面列表，根据fid筛选
	 * 
	 * @param fid
	 * @param page
	 * @param requestListener
	 */
	public void getSocialChildPostList(String fid, final int page,
			final RequestListener<SocialChildPostList> requestListener) {
		// fid and page go to the api unchanged; the callbacks follow the same rules as
		// getIndexPostList.
		socialApi.getSocialChildPostList(fid, page, new Response.Listener<ResponseEntity<SocialChildPostList>>() {
			@Override
			public void onResponse(ResponseEntity<SocialChildPostList> response) {
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					requestListener.onSuccess(response.getContent());
				} else {
					ToastHelper.show(context, response.getErrmsg());
					requestListener.onFail();
				}
			}
		});
	}

	/**
	 * 获取帖子详情页面的回复列表和帖子详情
	 * 
	 * @param tid
	 * @param page
	 * @param requestListener
	 */
	public void getReply(String tid, int page, final RequestListener<PostAndReply> requestListener) {
		socialApi.getReply(tid, page, new Response.Listener<ResponseEntity<PostAndReply>>() {
			@Override
			public void onResponse(ResponseEntity<PostAndReply> response) {
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					requestListener.onSuccess(response.getContent());
				} else {
					ToastHelper.show(context, response.getErrmsg());
					requestListener.onFail();
				}
			}
		});
	}

	/**
	 * 点赞
	 */
	public void likePost(final String tid, final RequestListener<Integer> requestListener) {
		showDialog();
		socialApi.likePost(tid, new Response.Listener<ResponseEntity<Integer>>() {
			@Override
			public void onResponse(ResponseEntity<Integer> response) {
				cancelDialog();
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					// The local like flag is keyed by post id: tid "42" gives the key
					// "post_like42", and unlikePost writes false under the same key.
					String key = "post_like" + tid;
					// commit() writes synchronously, so the flag is stored before onSuccess runs.
					// It is written only when the server returns status 0.
					SharedPreferenceHelper.getInstance().getSP().edit().putBoolean(key, true).commit();
					requestListener.onSuccess(response.getContent());
				} else {
					ToastHelper.show(context, response.getErrmsg());
					requestListener.onFail();
				}
			}
		});
	}

	/**
	 * 取消点赞
	 * 
	 */
	public void unlikePost(final String tid, final RequestListener<Integer> requestListener) {
		showDialog();
		socialApi.unlikePost(tid, new Response.Listener<ResponseEntity<Integer>>() {
			@Override
			public void onResponse(ResponseEntity<Integer> response) {
				cancelDialog();
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					// Clears the flag that likePost set; on failure the stored flag keeps its old
					// value.
					String key = "post_like" + tid;
					SharedPreferenceHelper.getInstance().getSP().edit().putBoolean(key, false).commit();
					requestListener.onSuccess(response.getContent());
				} else {
					ToastHelper.show(context, response.getErrmsg());
					requestListener.onFail();
				}
			}
		});
	}

	/**
	 * 举报贴子
	 * 
	 * @param uid
	 * @param tid
	 * @param requestListener
	 */
	public void reportPost(String uid, String tid, final RequestListener<String> requestListener) {
		// Shows the dialog and reports errors through both a toast and onFail; on success the
		// reply content is handed on as a String.
		showDialog();
		socialApi.reportPost(uid, tid, new Response.Listener<ResponseEntity<String>>() {
			@Override
			public void onResponse(ResponseEntity<String> response) {
				cancelDialog();
				if (response == null) {
					return;
				}
				if (response.getStatus() == 0) {
					requestListener.onSuccess(response.getContent());
				} else {
					ToastHelper.show(context, response.getErrmsg());
					requestListener.onFail();
				}
			}
		});
	}

	/**
	 * Builds the dialog lazily from the stored context; calling this while the dialog is showing
	 * just calls show() again on the same dialog.
	 */
	private void showDialog() {
		if (null == loadingDialog) {
			loadingDialog = new AdLoadingDialog(context);
		}
		loadingDialog.show();
	}

	/**
	 * Does nothing if no dialog was created yet or it is already hidden, so responses from methods
	 * that never showed it can still call this.
	 */
	private void cancelDialog() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 取消社区首页的请求
	 */
	public void cancelSocialIndexRequests() {
		// Each cancel method only passes tag strings to AppContext.cancelRequest; "join_module"
		// appears in all three sets.
		AppContext.getInstance().cancelRequest("get_social_module");
		AppContext.getInstance().cancelRequest("get_index_post_list");
		AppContext.getInstance().cancelRequest("join_module");
	}

	/**
	 * 取消社区为你推荐的请求
	 */
	public void cancelSocialRecommendModulesRequests() {
		AppContext.getInstance().cancelRequest("join_module");
		AppContext.getInstance().cancelRequest("get_social_module");
	}

	/**
	 * 取消社区子页面的请求
	 */
	public void cancelSocialChildRequests() {
		// Cancels join, exit and the child post list, but not getReply, like or report requests.
		AppContext.getInstance().cancelRequest("join_module");
		AppContext.getInstance().cancelRequest("exit_module");
		AppContext.getInstance().cancelRequest("get_social_child_post_list");
	}
}
