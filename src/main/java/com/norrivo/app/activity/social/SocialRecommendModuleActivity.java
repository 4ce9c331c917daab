/*
 * Shows the recommended social modules for the signed-in user and lets the user join one or open
 * it. initData requests the modules with the user's getDiscuzuid value through a SocialAction and
 * fills the ListView with a SocialModuleAdapter. The adapter reports join taps and row taps back
 * through the RecommedModuleCallback methods below. socialAction is created only in initData, so
 * onStop and btJoinClick rely on initData having run first.
 */
package com.norrivo.app.activity.social;

import android.content.Intent;
import android.widget.ListView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.adapters.social.SocialModuleAdapter;
import com.norrivo.core.RequestListener;
import com.norrivo.core.SocialAction;
import com.norrivo.entity.social.SocialModule;

import java.util.List;

/**
 * 圈子-推荐的圈子
 */

public class SocialRecommendModuleActivity extends CommonActivity implements SocialModuleAdapter.RecommedModuleCallback {

    private ListView moduleLv;
    private List<SocialModule> socialModuleList;
    private SocialModuleAdapter adapter;

    private SocialAction socialAction;

    @Override
    public void initView() {
        setContentView(R.layout.activity_social_recommend_module);
        setBack();
        setTitle("推荐圈子");
        moduleLv = (ListView) findViewById(R.id.module_lv);
    }

    @Override
    public void initData() {
        // Both callbacks call stopLoading, so the indicator ends whether the request succeeds or
        // fails.
        startLoading();
        socialAction = new SocialAction(this);
        socialAction.getSocialModule(AppContext.getInstance().getUser_2().getDiscuzuid(), new RequestListener<List<SocialModule>>() {
            @Override
            public void onSuccess(List<SocialModule> entity) {
                stopLoading();
                // The adapter is rebuilt around the returned list rather than updated, so each
                // response fully replaces what the list shows.
                socialModuleList = entity;
                adapter = new SocialModuleAdapter(SocialRecommendModuleActivity.this, socialModuleList, R.layout.item_social_index_module_content);
                moduleLv.setAdapter(adapter);
            }

            @Override
            public void onFail() {
                stopLoading();
            }

        });
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending recommended-module requests held by this SocialAction when the
        // activity stops.
        socialAction.cancelSocialRecommendModulesRequests();
    }

    @Override
    public void btJoinClick(String fid) {
        socialAction.joinSocialModule(AppContext.getInstance().getUser_2().getDiscuzuid(), fid, new RequestListener<List<SocialModule>>() {

            @Override
            public void onSuccess(List<SocialModule> entity) {
                // A successful join answers with a new module list, which replaces the shown one
                // the same way initData does; a failed join leaves the list as it was.
                socialModuleList = entity;
                adapter = new SocialModuleAdapter(SocialRecommendModuleActivity.this, socialModuleList, R.layout.item_social_index_module_content);
                moduleLv.setAdapter(adapter);
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void llModuleClick(SocialModule socialModule) {
        Intent intent = new Intent(SocialRecommendModuleActivity.this, SocialChildActivity.class);
        // The module travels as an Intent extra under the key "module", so SocialModule must be
        // Serializable or Parcelable.
        intent.putExtra("module", socialModule);
        startActivity(intent);
    }
}
