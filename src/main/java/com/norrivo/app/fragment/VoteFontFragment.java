/*
 * Shows one vote from a TopicalDetail passed in arguments; its question is a JSON string that Gson
 * parses into an ArticalQuestion holding the options. A user who has already joined sees a results
 * list. Anyone else sees a voting list, and the VoteAdapter callback voteComplete swaps in the
 * results adapter. The isFromTop flag picks which of two discussion rows is visible.
 */
package com.norrivo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.home.CenterArticalActivity;
import com.norrivo.app.adapters.VoteAdapter;
import com.norrivo.app.adapters.VoteResultAdapter;
import com.norrivo.app.views.ListViewForScrollView;
import com.norrivo.entity.AnswerResult;
import com.norrivo.entity.ArticalQuestion;
import com.norrivo.entity.TopicalDetail;
import com.jalbenia.commons.util.StringUtil;
import com.norrivo.utils.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class VoteFontFragment extends Fragment  implements VoteAdapter.onVoteCompleteListener{

    @Bind(R.id.ll_artical_dis)
    LinearLayout llArticalDis;
    @Bind(R.id.tv_dis)
    TextView tvDis;
    @Bind(R.id.ll_dis)
    LinearLayout llDis;
    @Bind(R.id.tv_vote_title)
    TextView tvVoteTitle;
    @Bind(R.id.lv_vote)
    ListViewForScrollView lvVote;
    @Bind(R.id.tv_join)
    TextView tvJoin;


    private static final String TOPICAL_DETAIL = "topical_detail";
    private static final String IS_FROM_TOP = "is_from_top";

    private int articalNum;

    private TopicalDetail topicDetail;
    private List<String> resultList;
    private List<ArticalQuestion.OptionsEntity> optionList;
    private Map<String, String> resultStat;
    private VoteAdapter voteAdatper;
    private VoteResultAdapter resultAdapter;
    private ArticalQuestion articalQuestion;

    private Integer patientId;

    private int articalId;
    private boolean isFromTop;

    private String question;

    private Intent intent;

    private static VoteFontFragment fragment;

    private VoteFontFragment instance;

    private AnswerResult answerResult;
    private int myChoosePostion=-1;//未投票则为-1
    private String myAnswer;
    private Gson gson;


    /**
     * Packs the serializable detail and the isFromTop flag into the argument bundle read by
     * onCreate.
     */
    public static VoteFontFragment newInstance(TopicalDetail topicDetail, boolean isFromTop) {

        fragment = new VoteFontFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TOPICAL_DETAIL, topicDetail);
        bundle.putBoolean(IS_FROM_TOP, isFromTop);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        if (getArguments() != null) {
            topicDetail = (TopicalDetail) getArguments().getSerializable(TOPICAL_DETAIL);
            question = topicDetail.getQuestion();
            // The question JSON must match ArticalQuestion's shape; if parsing yields null,
            // initView skips the options and the voting adapter.
            articalQuestion = gson.fromJson(question, new TypeToken<ArticalQuestion>() {
            }.getType());

            articalNum = topicDetail.getJoinamount();
            articalId = topicDetail.getId();
            isFromTop = getArguments().getBoolean(IS_FROM_TOP);
        }
        patientId = AppContext.getInstance().getUser_2().getPatientid();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       // Inflated with no parent, so root layout params come from the layout itself; views are
       // bound again on each view creation.
       View view = inflater.inflate(R.layout.frame_vote_font,null);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        String tvMount = "参与" + topicDetail.getJoinamount();
        tvJoin.setText(tvMount);
        tvVoteTitle.setText(topicDetail.getTitle());
        answerResult = new AnswerResult();
        if(articalQuestion != null)
        optionList = articalQuestion.getOptions();
        if(topicDetail.getStat() != null) {
            AnswerResult.CommitresultEntity commitresultEntity = new AnswerResult.CommitresultEntity();
            commitresultEntity.setStat(topicDetail.getStat());
            answerResult.setCommitresult(commitresultEntity);
        }

        // Only the first entry of the user's answer list is used to mark their choice.
        if (topicDetail.getAnswer() != null&& topicDetail.getAnswer().size()>0) {
            myAnswer = topicDetail.getAnswer().get(0);
        }
        resultStat = topicDetail.getStat();
        if (resultStat != null) {
            resultList = StringUtil.mapByList(resultStat);
            if(myAnswer!= null)
            for(int i=0;i<resultList.size();i++){
                if(resultList.get(i).equals(myAnswer)){
                    myChoosePostion =i;
                }
            }

        }
        // Built even before the user has voted, so voteComplete can switch to it without creating
        // a new adapter.
        resultAdapter = new VoteResultAdapter(getActivity(), optionList, topicDetail, myChoosePostion, R.layout.item_vote_result_list);
        if (topicDetail.isJoined()) {
            lvVote.setDividerHeight(0);
            lvVote.setAdapter(resultAdapter);
        } else {
            lvVote.setDividerHeight(1);
            // If the question did not parse, an unjoined user gets no adapter and the list stays
            // empty.
            if(articalQuestion != null) {
                voteAdatper = new VoteAdapter(getActivity(), articalId, optionList, R.layout.item_vote_list);
                lvVote.setAdapter(voteAdatper);
                voteAdatper.setListener(this);
            }
        }



        if (isFromTop) {
            llDis.setVisibility(View.VISIBLE);
            llArticalDis.setVisibility(View.GONE);
        } else {
            llDis.setVisibility(View.GONE);
            llArticalDis.setVisibility(View.VISIBLE);
        }
        // Only llDis gets a click handler; it opens the article discussion once the user has
        // joined, and otherwise shows a prompt to vote first.
        llDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(topicDetail.isJoined()) {
                    intent = new Intent(getActivity(), CenterArticalActivity.class);
                    intent.putExtra("id", articalId);
                    startActivity(intent);
                }else{
                    ToastHelper.show("请投票后再参与讨论");
                }
            }
        });


    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void voteComplete(AnswerResult answerResult, int position) {
        // Marking the detail as joined also unlocks the discussion click handler above.
        topicDetail.setJoined(true);
        lvVote.setDividerHeight(0);
        lvVote.setAdapter(resultAdapter);
        // Feeds the fresh vote result and chosen position to the results list, replacing the stats
        // it was built with.
        resultAdapter.refresh(optionList,answerResult,position);

    }
}
