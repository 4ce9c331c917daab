package com.norrivo.api;

import com.norrivo.entity.social.PostAndReply;
import com.norrivo.entity.social.SocialChildPostList;
import com.norrivo.entity.social.SocialModule;
import com.norrivo.entity.social.SocialPostList;
import com.android.volley.Response;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;

/**
 * The forum's requests. Each answer goes to its listener; a failed request hands it null.
 */
public interface SocialApi {

	/**
	 * 社区首页的模块，uid 为论坛用户 id
	 */
	public void getSocialModule(String uid, Response.Listener<ResponseEntityList<SocialModule>> listener);

	/**
	 * 加入模块
	 */
	public void joinModule(String uid, String fid, Response.Listener<ResponseEntity<String>> listener);

	/**
	 * 退出模块
	 */
	public void exitModule(String uid, String fid, Response.Listener<ResponseEntity<String>> listener);

	/**
	 * 社区首页的推荐帖子，从 offset 起最多 limit 条
	 */
	public void getIndexPostList(int offset, int limit, Response.Listener<ResponseEntity<SocialPostList>> listener);

	/**
	 * 模块 fid 的帖子，第 page 页
	 */
	public void getSocialChildPostList(String fid, int page, Response.Listener<ResponseEntity<SocialChildPostList>> listener);

	/**
	 * 帖子 tid 的详情和回复，第 page 页
	 */
	public void getReply(String tid, int page, Response.Listener<ResponseEntity<PostAndReply>> listener);

	/**
	 * 点赞，content 为新的点赞数
	 */
	public void likePost(String tid, Response.Listener<ResponseEntity<Integer>> listener);

	/**
	 * 取消点赞，content 为新的点赞数
	 */
	public void unlikePost(String tid, Response.Listener<ResponseEntity<Integer>> listener);

	/**
	 * 举报帖子，content 为服务器给用户的提示
	 */
	public void reportPost(String uid, String tid, Response.Listener<ResponseEntity<String>> listener);
}
