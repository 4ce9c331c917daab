/*
 * Lists the articles of one knowledge-base category as colored cards in a flowing layout.
 * newInstance stores the category and puts its id in the arguments. onCreateView inflates the view
 * and calls initData, which shows a loading animation and requests the article list for that id. A
 * status 0 response hides the loading view and rebuilds the cards, while a network error only
 * hides it. Tapping a card opens the article page in a web activity.
 */
package com.norrivo.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.RepositoryArticle;
import com.norrivo.entity.RepositoryCategory;
import com.norrivo.utils.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntityList;
import com.jalbenia.commons.widget.FlowLinearLayout;

import java.util.List;

public class RepositoryFragment extends Fragment{

    private LayoutInflater mInflater;
    private View contentView;
    private ViewFlipper viewFlipper;
    private FlowLinearLayout flowLinearLayout;
    /**
     * Set only by newInstance. The request takes the id from the arguments instead.
     */
    private RepositoryCategory category;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // mInflater, taken from the activity, inflates each card view.
        contentView = inflater.inflate(R.layout.fragment_repository,container,false);
        flowLinearLayout = (FlowLinearLayout) contentView.findViewById(R.id.repository_flow_layout);
        mInflater = LayoutInflater.from(getActivity());
        initData();
        return contentView;
    }

    private void initFlowLayout(List<RepositoryArticle> repositoryArticles) {

        // Old cards are cleared first, so a repeated response replaces the list instead of
        // appending to it.
        flowLinearLayout.removeAllViews();

        for (final RepositoryArticle article : repositoryArticles) {
            // Each card is inflated without a parent and added below, so the flow layout supplies
            // its layout params.
            View view = mInflater.inflate(R.layout.text_card_view, null);
           CardView cardView = (CardView) view.findViewById(R.id.cardview);
            // articlecolor must be a string that Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB; otherwise parseColor throws IllegalArgumentException.
            cardView.setCardBackgroundColor(Color.parseColor(article.getArticlecolor()));
            TextView textView = (TextView) view.findViewById(R.id.article_title_tv);
            textView.setText(article.getTitle());

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article url is joined to categoryid and id with &, which assumes the url
                    // already has a query. For example, page?a=1 with category 3 and id 7 gives
                    // page?a=1&categoryid=3&id=7. The id is also passed separately as a string.
                    GeneralWebActivity.startThisActivityForRep(getActivity(), "爱丁知识库", article.getUrl()
                            +"&categoryid="+article.getCategoryid()+"&id="+article.getId(),article.getId()+"");
                }
            });
            flowLinearLayout.addView(view);
        }
    }


    /**
     * The category id is also kept in arguments, so it is still available after the system
     * re-creates the fragment.
     */
    public static RepositoryFragment newInstance(RepositoryCategory category){
        RepositoryFragment fragment = new RepositoryFragment();
        fragment.category = category;
        Bundle args = new Bundle();
        args.putString("categoryid", String.valueOf(category.getId()));
        fragment.setArguments(args);
        return fragment;
    }

    private void initData() {
        // The loading view appears before the request. Only a status 0 response or an error calls
        // stopLoading.
        startLoading();

        Log.i("==", "category"+category);

        GsonRequest<ResponseEntityList<RepositoryArticle>> request =
                new GsonRequest<ResponseEntityList<RepositoryArticle>>(Request.Method.GET,
                        WebParams.REPOSITORY_ARTICLE_LIST + "?categoryid=" + getArguments().getString("categoryid"),
                        new TypeToken<ResponseEntityList<RepositoryArticle>>() {
                        }.getType(),
                        null,
                        null, new Response.Listener<ResponseEntityList<RepositoryArticle>>() {
                    @Override
                    public void onResponse(final ResponseEntityList<RepositoryArticle> response) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                stopLoading();
                                List<RepositoryArticle> articleArrayList = response.getContent();
                                initFlowLayout(articleArrayList);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        stopLoading();
                    }
                });
        AppContext.getInstance().addRequest(request, WebParams.REPOSITORY_CATEGORY_LIST);
    }

    protected void startLoading() {
        // Both methods look up the views on every call. startLoading shows the container and
        // starts cycling its children, and stopLoading stops the cycling and hides the container.
        viewFlipper = (ViewFlipper) contentView.findViewById(R.id.loading_flipper);
        LinearLayout flip = (LinearLayout) contentView.findViewById(R.id.flipper);
        flip.setVisibility(View.VISIBLE);
        viewFlipper.startFlipping();
    }

    protected void stopLoading() {
        viewFlipper = (ViewFlipper) contentView.findViewById(R.id.loading_flipper);
        viewFlipper.stopFlipping();
        LinearLayout flip = (LinearLayout) contentView.findViewById(R.id.flipper);
        flip.setVisibility(View.GONE);
    }
}
