/*
 * Fills the home-screen article card: it shows one topic item inside a fragment container and
 * links to the full article list. initView inflates the card and wires the "more" row to
 * ArticalListActivity. refreshView casts its argument to TopicalDetail and uses the type code to
 * choose between two fragments. The chosen fragment replaces whatever the container held before.
 * The context must be a FragmentActivity, because refreshView casts it to reach the support
 * fragment manager. initView must run before refreshView.
 */
package com.norrivo.app.holders;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrivo.R;
import com.norrivo.app.activity.home.ArticalListActivity;
import com.norrivo.app.adapters.ArticalAdapter;
import com.norrivo.app.fragment.JudgeFontFragment;
import com.norrivo.app.fragment.VoteFontFragment;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.UiUtils;
import com.norrivo.entity.TopicalDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * @Description: 首页-文章调研
 */
public class ArticalHolder extends BaseHolder<Object> {
    Context context;
    private TopicalDetail artical;
    private DisplayImageOptions options;
    //文章view
    private LinearLayout llMoreArtical;
    private FrameLayout frame_artical;

    private ArticalAdapter articalAdapter;
    private Integer articalId;
    Intent intent;

    private VoteFontFragment voteFragment;
    private JudgeFontFragment judgeFragment;
    private FragmentTransaction trans;

    public ArticalHolder(Context context) {
        this.context = context;

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner_failed)
                .showImageOnFail(R.drawable.banner_failed)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
    }

    @Override
    public View initView() {
        View rootView = UiUtils.inflate(R.layout.item_artical);
        llMoreArtical = (LinearLayout) rootView.findViewById(R.id.ll_more_artical);
        frame_artical = (FrameLayout) rootView.findViewById(R.id.frame_artical);
        llMoreArtical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is kept in a field but rebuilt on each click, so it always targets
                // the list activity with no extras.
                intent = new Intent(context, ArticalListActivity.class);
                context.startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void refreshView(Object o) {

        // A new transaction is begun on each refresh, because a fragment transaction can be
        // committed only once.
        trans = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        artical = (TopicalDetail) o;
        if (artical != null) {
            // Only the exact string "type01" gets the vote fragment. Any other code goes to the
            // judge fragment, including a different case such as "TYPE01". A null code throws
            // here. In either branch the true flag is passed to newInstance alongside the item.
            if (artical.getTypecode().equals("type01")) {
                voteFragment = VoteFontFragment.newInstance(artical,true);
                // replace swaps out any fragment left in frame_artical by an earlier refresh, so
                // repeated refreshes never stack fragments.
                trans.replace(R.id.frame_artical, voteFragment);
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state. The cost is that the change can be lost if that state is later restored.
                trans.commitAllowingStateLoss();
            } else {
                judgeFragment = JudgeFontFragment.newInstance(artical,true);
                trans.replace(R.id.frame_artical, judgeFragment);
                trans.commitAllowingStateLoss();
            }
        }
    }

}
