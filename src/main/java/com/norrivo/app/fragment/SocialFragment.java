/*
 * Shows the community home page as one list built from three parts: the joined circles, the
 * recommended circles and a paged feed of recent posts. Each part first loads from CacheManager in
 * an AsyncTask and then from SocialAction over the network. Every result goes through setModule or
 * setPostList into setData, which rebuilds the shared `data` list and refreshes the adapter. The
 * fields `offset` and `limit` drive paging: initData resets the offset to 0, and each load-more
 * moves it forward by one page before getPostList runs.
 */
package com.norrivo.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.social.PersonActivity;
import com.norrivo.app.activity.social.PostDetailActivity;
import com.norrivo.app.activity.social.SocialChildActivity;
import com.norrivo.app.activity.social.SocialRecommendModuleActivity;
import com.norrivo.app.adapters.social.SocialIndexAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.core.RequestListener;
import com.norrivo.core.SocialAction;
import com.norrivo.entity.social.IndexSocialPost;
import com.norrivo.entity.social.SocialModule;
import com.norrivo.entity.social.SocialPostList;
import com.norrivo.utils.CacheManager;
import com.norrivo.utils.ThreadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SocialFragment extends Fragment implements SocialIndexAdapter.SocialIndexCallBack {
	private static final String SOCIAL_MODULE = "social_module";
	private static final String SOCIAL_POSTLIST = "socialpostlist";
	
	/**
	 * Flat list of rows the adapter draws: header strings mixed with SocialModule and
	 * IndexSocialPost items, rebuilt in place by setData.
	 */
	private List<Object> data;
	private List<SocialModule> myModule,recommendModule;
	private List<IndexSocialPost> postList;
	private TextView socialReport,socialChat,socialHelp;

	private View rootView;
	private SocialIndexAdapter adapter;
	private SocialAction socialAction;
	private ImageView emptyView;
	private ViewFlipper viewFlipper;
	private AnimationDrawable animationDrawable;
	private AdLoadMoreListView socialIndexLv;
	/**
	 * Page size; 10 posts per request, so page n starts at offset 10*n.
	 */
	private final int limit = 10;
	private int offset = 0;

	
	public static SocialFragment newInstance() {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public SocialFragment(){

	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socialAction = new SocialAction(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation, so initView runs only once per fragment
		// instance, but initData runs on every onCreateView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_social, container, false);
			initView();
		}
		initData();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForumHomePage");
		// Fetched on every resume, so joined and recommended circles are refreshed after returning
		// from child screens.
		getModule();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForumHomePage");
	}

	@Override
	public void onStop() {
		super.onStop();
		// In-flight index requests are dropped once the page is not visible.
		socialAction.cancelSocialIndexRequests();
	}

	private void initView(){
		data    = new ArrayList<>();
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.loading_flipper);
		socialIndexLv = (AdLoadMoreListView) rootView.findViewById(R.id.social_index);
		socialIndexLv.setPullLoadEnable(true);
		socialIndexLv.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The offset moves forward before the request is sent. A failed page moves it
				// back, so the next load-more asks for that page again.
				offset += limit;
				getPostList();
			}
		});

		rootView.findViewById(R.id.menu_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(getActivity(), PersonActivity.class);
				intent.putExtra("discuzzid", AppContext.getInstance().getUser_2().getDiscuzuid());
				startActivity(intent);
			}
		});

		((TextView)rootView.findViewById(R.id.menu_text)).setText("我的帖子");
		rootView.findViewById(R.id.menu_text).setVisibility(View.VISIBLE);
		((TextView)rootView.findViewById(R.id.title)).setText("爱丁圈");
	}

	/**
	 * Starts the loading animation and attaches a fresh adapter over the shared `data` list, with
	 * -1 sizes meaning no circle sections yet. It then starts both cache reads and the first
	 * network page. Cache and network results both pass through setPostList while the offset is 0,
	 * so whichever arrives last replaces the feed.
	 */
	private void initData() {
		startLoading();
		int mySize = -1,reSize = -1;
		offset = 0;
		adapter = new SocialIndexAdapter(getActivity(), this,data,mySize,reSize);
		socialIndexLv.setAdapter(adapter);
		new ModuleCacheTask(getActivity()).execute(SOCIAL_MODULE);
		new PostCacheTask(getActivity()).execute(SOCIAL_POSTLIST);
		getPostList();


	}

	private void getModule() {
		socialAction.getSocialModule(AppContext.getInstance().getUser_2().getDiscuzuid(), new RequestListener<List<SocialModule>>() {
			@Override
			public void onSuccess(final List<SocialModule> entity) {
				// The cache write runs on a pool thread so disk I/O stays off the callback path;
				// the UI is updated right away from the same entity.
				ThreadManager.getInstance().createNormalPool().execute(new Runnable() {
					@Override
					public void run() {
						CacheManager.saveObject(getActivity(), (Serializable) entity, SOCIAL_MODULE);
					}
				});

				setModule(entity);

			}

			@Override
			public void onFail() {
				// With no network result, the last cached module list is shown instead.
				new ModuleCacheTask(getActivity()).execute(SOCIAL_MODULE);
			}
		});
	}

	private void getPostList() {
		// Captures the offset this request was sent for, so that onFail can tell whether the
		// offset has moved since then.
		final int requestOffset = offset;
		socialAction.getIndexPostList(offset, limit, new RequestListener<SocialPostList>() {
			@Override
			public void onSuccess(final SocialPostList entity) {
				socialIndexLv.stopLoadMore();
				ThreadManager.getInstance().createNormalPool().execute(new Runnable() {
					@Override
					public void run() {
						CacheManager.saveObject(getActivity(), (Serializable) entity.getThreadlist(), SOCIAL_POSTLIST);
					}
				});
				setPostList(entity.getThreadlist());
			}

			@Override
			public void onFail() {
				socialIndexLv.stopLoadMore();
				// A failed later page moves the offset back and leaves the list as it is. Only a
				// failed first page falls back to the cached page.
				if (requestOffset > 0) {
					// The offset is rolled back only if nothing has moved it since: with offset 20
					// and a failed request for 20 it drops to 10, but after a reset to 0 by
					// initData it is left alone.
					if (offset == requestOffset)
						offset -= limit;
					return;
				}
				new PostCacheTask(getActivity()).execute(SOCIAL_POSTLIST);
			}
		});
	}
	private void setModule(List<SocialModule> entity){
		// A null list, from a cache miss or a null network entity, keeps the previous sections.
		if (entity != null) {
			myModule = new ArrayList<>();
			recommendModule = new ArrayList<>();
			for (int i = 0; i < entity.size(); i++) {
				// The two checks are independent, so a circle that is both joined and recommended
				// appears in both sections.
				if(entity.get(i).isjoined())
					myModule.add(entity.get(i));
				if(entity.get(i).isrecommended())
					recommendModule.add(entity.get(i));
			}
			setData();
		}
	}
	private void setPostList(List<IndexSocialPost> entity){
		if(entity!=null){
			// At offset 0 the feed is replaced; at any later offset the page is appended to the
			// existing posts.
			if(offset == 0)
				postList = new ArrayList<>();
			postList.addAll(entity);
			setData();
		}
	}

	/**
	 * Order of rows: my-circles header and circles, recommended header and circles, hot-posts
	 * header and posts; a section with no items is left out. For example, 2 joined, 3 recommended
	 * and 10 posts give 18 rows with mySize 2 and reSize 3, and an absent section passes -1.
	 * stopLoading runs here, so the spinner hides on the first result from any source.
	 */
	private void setData(){
		data.clear();
		int mySize = -1,reSize = -1;
		if(myModule!=null && !myModule.isEmpty()) {
			mySize = myModule.size();
			data.add("我的圈子");
			data.addAll(myModule);
		}
		if(recommendModule!=null && !recommendModule.isEmpty()) {
			reSize = recommendModule.size();
			data.add("推荐圈子");
			data.addAll(recommendModule);
		}
		if(postList!=null && !postList.isEmpty()) {
			data.add("最近热帖");
			data.addAll(postList);
		}
		adapter.refresh(data,mySize,reSize);
		stopLoading();
	}


	@Override
	public void btJoinOnclick(String fid) {
		// The join call returns the updated module list, which is cached and redrawn like a
		// getModule result.
		socialAction.joinSocialModule(AppContext.getInstance().getUser_2().getDiscuzuid(), fid, new RequestListener<List<SocialModule>>() {
			@Override
			public void onSuccess(final List<SocialModule> entity) {

				ThreadManager.getInstance().createNormalPool().execute(new Runnable() {
					@Override
					public void run() {
						CacheManager.saveObject(getActivity(), (Serializable) entity, SOCIAL_MODULE);
					}
				});

				setModule(entity);
			}

			@Override
			public void onFail() {

			}
		});
	}

	@Override
	public void llModuleOnclick(SocialModule socialModule) {
		Intent intent = new Intent(getActivity(),SocialChildActivity.class);
		intent.putExtra("module",socialModule);
		startActivity(intent);

	}

	@Override
	public void btSocialTitleOnclick() {
		Intent intent = new Intent(getActivity(),SocialRecommendModuleActivity.class);
		startActivity(intent);
	}

	@Override
	public void llPostOnclikc(String tid) {
		Intent intent = new Intent(getActivity(),PostDetailActivity.class);
		// tid must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException otherwise.
		intent.putExtra("tid",Integer.parseInt(tid));
		startActivity(intent);
	}

	private class ModuleCacheTask extends AsyncTask<String, Void, List<SocialModule>> {
		/**
		 * Held weakly so a pending cache read does not keep the activity alive.
		 */
		private final WeakReference<Context> mContext;

		private ModuleCacheTask(Context context) {
			mContext = new WeakReference<Context>(context);
		}

		@Override
		protected List<SocialModule> doInBackground(String... params) {
			Serializable seri = CacheManager.readObject(mContext.get(), params[0]);
			// Unchecked cast: the object stored under this key is expected to be a
			// List<SocialModule> written by saveObject.
			return (List<SocialModule>) seri;
		}

		@Override
		protected void onPostExecute(List<SocialModule> socialModule) {
			super.onPostExecute(socialModule);
			// AsyncTask delivers this on the UI thread, so setModule can touch the adapter.
			setModule(socialModule);

		}
	}

	private class PostCacheTask extends AsyncTask<String, Void, List<IndexSocialPost>> {
		private final WeakReference<Context> mContext;

		private PostCacheTask(Context context) {
			mContext = new WeakReference<Context>(context);
		}

		@Override
		protected List<IndexSocialPost> doInBackground(String... params) {
			// Reads the post list stored under SOCIAL_POSTLIST by getPostList's success path.
			Serializable seri = CacheManager.readObject(mContext.get(), params[0]);
			return (List<IndexSocialPost>) seri;
		}

		@Override
		protected void onPostExecute(List<IndexSocialPost> socialPostLists) {
			super.onPostExecute(socialPostLists);
			// Uses whatever offset is current when the read finishes, so the cached page replaces
			// the feed only while the offset is still 0.
			setPostList(socialPostLists);
		}
	}

	private void startLoading() {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.startFlipping();
	}

	private void stopLoading() {
		viewFlipper.setVisibility(View.GONE);
		viewFlipper.stopFlipping();
	}

}
