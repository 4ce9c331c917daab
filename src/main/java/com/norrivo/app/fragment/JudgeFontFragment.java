/*
 * Shows one true/false question for a topic, lets the user answer it, and reports whether the
 * answer was right. newInstance packs the topic and a from-top flag into the arguments. onCreate
 * unpacks them, parses the question JSON for the correct answer and feedback texts, and builds the
 * two result dialogs. onCreateView binds the views, and initView draws either the answered or the
 * open state. A tap on an image marks the topic joined, stores the answer locally, posts it
 * through judge and shows the matching result. The topic object is shared state: its joined flag
 * and answer list decide what a rebuilt view shows.
 */
package com.norrivo.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.home.CenterArticalActivity;
import com.norrivo.app.views.ArticalDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.AnswerResult;
import com.norrivo.entity.ArticalQuestion;
import com.norrivo.entity.TopicalDetail;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class JudgeFontFragment extends Fragment implements View.OnClickListener {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.iv_no)
    ImageView ivNo;
    @Bind(R.id.iv_mount)
    ImageView ivMount;
    @Bind(R.id.tv_join)
    TextView tvJoin;
    @Bind(R.id.tv_dis)
    TextView tvDis;
    @Bind(R.id.iv_yes)
    ImageView ivYes;
    @Bind(R.id.ll_dis)
    RelativeLayout llDis;
    @Bind(R.id.ll_artical_dis)
    LinearLayout llArticalDis;
    @Bind(R.id.tv_w_r)
    TextView tvWR;
    /**
     * TOPICAL_DETAIL and IS_FROM_TOP are argument keys shared by newInstance and onCreate;
     * COMMIT_ANSWER only tags the answer request queued in judge.
     */
    private static final String TOPICAL_DETAIL = "TOPICAL_DETAIL";
    private static final String COMMIT_ANSWER = "COMMIT_ANSWER";
    private static final String IS_FROM_TOP = "IS_FROM_TOP";
    /**
     * Holds the instance made by the latest newInstance call; each call replaces it.
     */
    private static JudgeFontFragment fragment;
    private ArticalDialog wrongDialog;
    private ArticalDialog rightDialog;
    private int articalNum;
    private int articalId;
    private Gson gson;
    private String question;
    private List<String> answerList;
    /**
     * Correct answer as a string, compared with "true" from iv_yes or "false" from iv_no.
     */
    private String correctList;
    private ArticalQuestion articalQuestion;
    private TopicalDetail topicDetail;
    private Integer patientId;
    /**
     * When true, llDis is shown and llArticalDis hidden; otherwise llArticalDis is shown and llDis
     * is INVISIBLE, so it still keeps its layout space.
     */
    private boolean isFromTop;
    private Intent intent;

    public static JudgeFontFragment newInstance(TopicalDetail detail,boolean isFromTop) {
        fragment = new JudgeFontFragment();
       Bundle bundle = new Bundle();
        bundle.putSerializable(TOPICAL_DETAIL, detail);
        bundle.putBoolean(IS_FROM_TOP, isFromTop);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson=new Gson();
        if (getArguments()!= null){
            topicDetail = (TopicalDetail) getArguments().getSerializable(TOPICAL_DETAIL);
           question =  topicDetail.getQuestion();
            // The topic's question field is JSON; parsing it yields the correct answer and the
            // right and wrong feedback words.
            articalQuestion = gson.fromJson(question,new TypeToken<ArticalQuestion>(){}.getType());
            articalNum = topicDetail.getJoinamount();
            articalId = topicDetail.getId();
            isFromTop=getArguments().getBoolean(IS_FROM_TOP);
        }
        patientId = AppContext.getInstance().getUser_2().getPatientid();
        answerList = topicDetail.getAnswer();
        if (articalQuestion!= null){
            correctList=articalQuestion.getCorrect();
        }else{
            // Without a parsed question the correct answer defaults to "false", so a tap on iv_no
            // counts as right.
            correctList="false";
        }
        String correctWord=articalQuestion != null ? articalQuestion.getCorrectword() : null;
        String uncorrectWord=articalQuestion != null ? articalQuestion.getUncorrectword() : null;
        // Both dialogs are built once here and reused on every show; their body text is null when
        // no question was parsed.
        rightDialog=ArticalDialog.newInstance("恭喜你！答对啦~",correctWord,"我知道了");
        wrongDialog=ArticalDialog.newInstance("很抱歉！答错啦~",uncorrectWord,"我知道了");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, so the root view is not attached and its XML layout params are
        // not resolved against a container.
        View view = inflater.inflate(R.layout.frame_judge_font,null);
        // Binding must come before initView, which reads every bound field.
        ButterKnife.bind(this,view);
        initView();
        return view;
    }



    private void initView() {
        tvTitle.setText(topicDetail.getTitle());
        tvJoin.setText("参与"+topicDetail.getJoinamount());
        if(isFromTop){
            llDis.setVisibility(View.VISIBLE);
            llArticalDis.setVisibility(View.GONE);
        }else{
            llDis.setVisibility(View.INVISIBLE);
            llArticalDis.setVisibility(View.VISIBLE);
        }
        // Opens the discussion only once the topic is joined, passing the topic id as the "id"
        // extra.
        llDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(topicDetail.isJoined()){
                    intent = new Intent(getActivity(), CenterArticalActivity.class);
                    intent.putExtra("id", articalId);
                    startActivity(intent);
                }else{
                    ToastHelper.show("请选择后再参与讨论");
                }

            }
        });
        ivYes.setOnClickListener(this);
        ivNo.setOnClickListener(this);
        // An answered topic is drawn read-only: both images are unclickable and the result text
        // comes from the saved answers.
        if (topicDetail.isJoined()) {
            tvWR.setVisibility(View.VISIBLE);
            ivYes.setClickable(false);
            ivNo.setClickable(false);
            List<String> userAnswerList = topicDetail.getAnswer();
            if (userAnswerList != null) {
                // Only the first saved answer picks the image. An empty list picks no image.
                if (!userAnswerList.isEmpty() && userAnswerList.get(0).equals("true")) {
                    ivYes.setImageResource(R.drawable.ar_al_r);
                } else if (!userAnswerList.isEmpty()) {
                    ivNo.setImageResource(R.drawable.ar_al_w);
                }
            }
            // The result depends on whether any saved answer equals correctList. For example,
            // correct "true" with saved ["true"] shows "答对了~" in #f85c32, and saved ["false"]
            // shows "答错了~" in #8fc31f.
            if (userAnswerList != null && userAnswerList.contains(correctList)) {
                tvWR.setTextColor(Color.parseColor("#f85c32"));
                tvWR.setText("答对了~");
            } else {
                tvWR.setTextColor(Color.parseColor("#8fc31f"));
                tvWR.setText("答错了~");
            }
        } else {
            tvWR.setVisibility(View.INVISIBLE);
            ivYes.setClickable(true);
            ivNo.setClickable(true);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View v) {
        // Marks the topic joined before the request is sent. After that, llDis opens the
        // discussion and a rebuilt view shows the answered state, whatever the server replies.
        topicDetail.setJoined(true);
        switch (v.getId()) {
            case R.id.iv_yes:
                ivYes.setImageResource(R.drawable.ar_al_r);
                judge("true");
                // Example: correctList "true" and a tap on iv_yes shows the right dialog, while
                // correctList "false" and the same tap shows the wrong one.
                if (correctList.equals("true")) {
                    showRight();
                } else {
                    showWrong();
                }
                break;
            case R.id.iv_no:
                ivNo.setImageResource(R.drawable.ar_al_w);
                judge("false");
                if (correctList.equals("false")) {
                    showRight();
                } else {
                    showWrong();
                }
                break;
            default:
                break;
        }
    }

    public void showRight() {
        tvWR.setVisibility(View.VISIBLE);
        tvWR.setTextColor(Color.parseColor("#f85c32"));
        tvWR.setText("答对了~");
        rightDialog.setmListener(new ArticalDialog.CustomDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                rightDialog.dismiss();
            }});
        // Both result dialogs are shown under the tag "contact".
        rightDialog.show(getFragmentManager(), "contact");
    }

    public void showWrong() {
        tvWR.setVisibility(View.VISIBLE);
        tvWR.setTextColor(Color.parseColor("#8fc31f"));
        tvWR.setText("答错了");
        wrongDialog.setmListener(new ArticalDialog.CustomDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                wrongDialog.dismiss();
            }
        });
        wrongDialog.show(getFragmentManager(), "contact");

    }
    public void judge(final String result) {
        // Stores the answer as a one-element list, which initView reads as the user's answer when
        // the view is rebuilt.
        topicDetail.setAnswer(Collections.singletonList(result));
        HashMap<String, String> map = new HashMap<>();
        map.put("patientid", String.valueOf(patientId));
        map.put("topicid", String.valueOf(articalId));
        map.put("content",result);
        // Sends a POST to WebParams.COMMIT_ANSWER carrying patientid, topicid and content from the
        // map. The reply is read as ResponseEntity<AnswerResult>.
        GsonRequest<ResponseEntity<AnswerResult>> gsonRquest = new GsonRequest<>(Request.Method.POST, WebParams.COMMIT_ANSWER,
                new TypeToken<ResponseEntity<AnswerResult>>() {
                }.getType(), null, map,
                new Response.Listener<ResponseEntity<AnswerResult>>() {
                    @Override
                    public void onResponse(ResponseEntity<AnswerResult> response) {
                        // Only status 0 makes both images unclickable; until such a reply arrives
                        // they stay clickable. Any other status shows the server's error message
                        // as a toast.
                        if (response.getStatus() == 0) {
                            ivYes.setClickable(false);
                            ivNo.setClickable(false);
                        } else {
                            ToastHelper.show(response.getErrmsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the error's message, or the fixed text "commit_answer" when the error or
                // its message is null.
                if (error != null && error.getMessage() != null) {
                    Log.e("AidingDebug", error.getMessage());
                } else {
                    Log.e("AidingDebug", "commit_answer");
                }
            }
        });
        // Queues the request through AppContext under the COMMIT_ANSWER tag.
        AppContext.getInstance().addRequest(gsonRquest, COMMIT_ANSWER);

        }
}
