/*
 * Shows one judgement question from an article topic, either as a finished result or as choices
 * the user can answer. newInstance stores the ArticalDetail and topic id in the arguments.
 * onCreate parses the question JSON and reads the earlier answers and the correct answer. initView
 * then picks result mode when the topic is joined, or answer mode otherwise. In answer mode a tap
 * selects one option and judge posts it through Volley; a success response lets changeUI swap the
 * choices for the result text. choose, optionList, answerList and correctList carry state between
 * these steps.
 */
package com.norrivo.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.adapters.JudgeAdapter;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.app.views.ListViewForScrollView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.AnswerResult;
import com.norrivo.entity.ArticalDetail;
import com.norrivo.entity.ArticalQuestion;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 判断题
 */
public class JudgeFragment extends Fragment {

    @Bind(R.id.tv_judge_title)
    TextView tvJudgeTitle;  //判断题
    @Bind(R.id.lv_judge)
    ListViewForScrollView lvJudge; //题目选项
    @Bind(R.id.iv_cl)
    ImageView ivCl;
    @Bind(R.id.rl_correct)
    RelativeLayout rlCorrect;
    @Bind(R.id.iv_wl)
    ImageView ivWl;
    @Bind(R.id.rl_wrong)
    RelativeLayout rlWrong;
    /**
     * Holds the topic detail that supplies the question JSON, earlier answers, stats and the
     * joined flag.
     */
    private ArticalDetail articalDetail; //文章详情属性
    private ArticalQuestion articalQuestion; //问题
    private Integer articalNum;
    private Gson gson;
    private static final String QUESTION = "question";
    private static final String ID = "id";
    private JudgeAdapter judgeAdatper;
    /**
     * Options from the parsed question; null when the question failed to parse or has none.
     */
    private List<ArticalQuestion.OptionsEntity> optionList;
    /**
     * Earlier answers from the topic detail, replaced by the new choice in changeUI.
     */
    private List<String> answerList;
    private AnswerResult answerResult;
    private int articalId;
    /**
     * Order string of the selected option, sent as content and later compared in changeUI.
     */
    private String choose;
    private Integer patientId; //患者编号
    private AdLoadingDialog progressDialog;
    private TextView tv_judge_title;
    /**
     * Found with findViewById rather than bound, so ButterKnife.unbind does not clear it.
     */
    private LinearLayout ll_result;
    private TextView tv_result;
    private boolean resultCompare;
    /**
     * correctList is the correct answer string; the result check needs an exact match in
     * answerList, while option highlighting uses a substring test.
     */
    private String correct, correctList;

    //请求标签
    private static final String COMMIT_ANSWER = "commit_judge";
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Stores both values under the QUESTION and ID keys that onCreate reads back.
     */
    public static JudgeFragment newInstance(ArticalDetail articalDetail, int id) {
        JudgeFragment judgeFragment = new JudgeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(QUESTION, articalDetail);
        bundle.putInt(ID, id);
        judgeFragment.setArguments(bundle);
        return judgeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        if (getArguments() != null) {
            articalDetail = (ArticalDetail) getArguments().getSerializable(QUESTION);
            String question = articalDetail.getTopicDetail().getQuestion();//获取到的question是Json字符串
            // The question field is JSON text; Gson returns null for a null string, and later code
            // checks articalQuestion for null.
            articalQuestion = gson.fromJson(question,new TypeToken<ArticalQuestion>(){}.getType());
            articalNum = articalDetail.getTopicDetail().getJoinamount();
            articalId = getArguments().getInt(ID);
        }
        // Taken from the logged-in user and sent as patientid when the answer is submitted.
        patientId = AppContext.getInstance().getUser_2().getPatientid(); //获取患者编号
        answerList = articalDetail.getTopicDetail().getAnswer();
        if (articalQuestion != null){
            correctList = articalQuestion.getCorrect(); //正确答案
        }
        imageLoader = ImageLoader.getInstance();
        // Falls back to the launcher icon for empty or failing image URIs and caches images on
        // disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher) // resource or drawable
                .showImageOnFail(R.mipmap.ic_launcher) // resource or drawable
                .cacheOnDisk(true)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes are not applied against a container.
        View rootView = inflater.inflate(R.layout.frame_judge,null); // 填充布局
        // Must run before initView, which reads the bound fields.
        ButterKnife.bind(this,rootView);
        ll_result = (LinearLayout)rootView.findViewById(R.id.ll_result);
        tv_result = (TextView)rootView.findViewById(R.id.tv_result);
        initView();
        return rootView;
    }


    private void initView() {
        if (articalQuestion != null){
            tvJudgeTitle.setText(articalQuestion.getContent());
            optionList = articalQuestion.getOptions();
        }
        answerResult = new AnswerResult();
        // Stats are copied only when the topic detail has them.
        if (articalDetail.getTopicDetail().getStat() != null){
            answerResult.setStat(articalDetail.getTopicDetail().getStat()); //封装统计数据
        }
        //true 已经参加 false 没有参加
        if (articalDetail.getTopicDetail().isJoined()){
            lvJudge.setVisibility(View.GONE);
            ll_result.setVisibility(View.VISIBLE);
            // Example: answers ["A"] with correct "A" gives 回答正确; correct "AB" gives 回答错误, because
            // contains uses whole-string equality.
            if (answerList != null && correctList != null){
                if (answerList.contains(correctList)){
                    resultCompare = true;
                }else {
                    resultCompare = false;
                }
                if (resultCompare){
                    tv_result.setText("回答正确");
                }else {
                    tv_result.setText("回答错误");
                }
                // Only the first two options have a row to highlight: option 0 marks the correct
                // row, option 1 the wrong row, any later match clears both icons. The check is
                // substring, so "A" matches inside "AB".
                for (int i = 0; optionList != null && i < optionList.size(); i++) {
                    if (correctList.contains(optionList.get(i).getOrder())){
                        if ( i == 0) {
                            rlCorrect.setBackgroundColor(getResources().getColor(R.color.blue_cc));
                            ivCl.setImageResource(R.drawable.correct);
                            ivWl.setImageResource(R.drawable.wrong);
                        } else if (i == 1){
                            rlWrong.setBackgroundColor(getResources().getColor(R.color.blue_cc));
                            ivWl.setImageResource(R.drawable.correct);
                            ivCl.setImageResource(R.drawable.wrong);
                        }else {
                            ivWl.setImageResource(R.drawable.wrong);
                            ivCl.setImageResource(R.drawable.wrong);
                        }
                    }
                }
            }

        }else {
            // Answer mode: options are shown through JudgeAdapter and a tap submits at once.
            lvJudge.setVisibility(View.VISIBLE);
            ll_result.setVisibility(View.GONE);
            if (articalQuestion != null) {
                tvJudgeTitle.setText(articalQuestion.getContent());
                optionList = articalQuestion.getOptions();
                judgeAdatper = new JudgeAdapter(getActivity(), optionList,R.layout.item_vote_list);
                lvJudge.setAdapter(judgeAdatper);
            }
            //设置lv的点击状态
            lvJudge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears every option before marking the tapped one, so only one stays
                    // selected; tapping position 1 leaves only option 1 selected.
                    for (int i = 0; i < optionList.size(); i++) {
                        optionList.get(i).setSelected(false) ;
                    }
                    optionList.get(position).setSelected(true) ;
                    judgeAdatper.refresh(optionList);
                    // Each tap sends a request, including a later tap while an earlier one is
                    // still pending.
                    judge();
                }
            });
        }
        // Applies in both modes.
        lvJudge.setDividerHeight(5);
    }

    //提交答案
    private void judge() {
        // Loops over every option, so choose ends as the order of the last selected one.
        if (optionList == null) {
            ToastHelper.show("本话题无选项");
        }else {
            //判断所选项目
            for (int i = 0; i < optionList.size(); i++) {
                if (optionList.get(i).getSelected()) {
                    choose = optionList.get(i).getOrder();
                }
            }
            // choose is a field and is never cleared here, so a value from an earlier tap still
            // counts.
            if (choose == null || choose.length() == 0) {
                ToastHelper.show("请先选择答案");
            }else {
                showProgressDialog();//显示加载框 .
                // Form fields for the POST: patient id, topic id and the chosen order.
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("patientid",String.valueOf(patientId));
                map.put("topicid",String.valueOf(articalId)); //话题id
                map.put("content",choose); //所选答案
                GsonRequest<ResponseEntity<AnswerResult>> request = new GsonRequest<>(Request.Method.POST, WebParams.COMMIT_ANSWER,
                        new TypeToken<ResponseEntity<AnswerResult>>(){}.getType(), null, map, new Response.Listener<ResponseEntity<AnswerResult>>() {
                    @Override
                    public void onResponse(ResponseEntity<AnswerResult> response) {
                        // Cancelled first in both listeners, so the dialog closes on success, on a
                        // server error and on a network failure.
                        progressDialog.cancel();
                        // Status 0 means success, but the result is shown only when content is
                        // non-null; otherwise the options stay visible.
                        if (response.getStatus() == 0) {
                            if (response.getContent() != null) {
                                changeUI();//改变ui，显示结果
                            }
                        } else {
                            // A nonzero status shows the server's errmsg.
                            ToastHelper.show(response.getErrmsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged; the user sees no message and can tap
                        // again.
                        progressDialog.cancel();
                        if (error != null && error.getMessage() != null) {
                            Log.e("AidingDebug", error.getMessage());
                        } else {
                            Log.e("AidingDebug", "commit_answer");
                        }
                    }
                });
                // Queued through AppContext under the COMMIT_ANSWER tag.
                AppContext.getInstance().addRequest(request, COMMIT_ANSWER);
            }
        }
    }

    /**
     * Shows the result after a successful submit; unlike initView, no option rows are highlighted.
     */
    private void changeUI() {
        lvJudge.setVisibility(View.GONE);//隐藏选项
        ll_result.setVisibility(View.VISIBLE); //结果显示可见
        // The new choice replaces any earlier answers, so the check below uses only this choice.
        // Example: choose "B" with correct "A" shows 回答错误.
        if (answerList == null) {
            answerList = new ArrayList<>();
        } else {
            answerList.clear();
        }
        if (choose != null) {
            answerList.add(choose);
        }
        if (answerList != null && correctList != null){
            if (answerList.contains(correctList)){
                resultCompare = true;
            }else {
                resultCompare = false;
            }
            if (resultCompare){
                tv_result.setText("回答正确");
            }else {
                tv_result.setText("回答错误");
            }
        }
    }
    /**
     * Builds a new dialog on each submit; the request listeners cancel it through this field.
     */
    private void showProgressDialog(){
        progressDialog = new AdLoadingDialog(getActivity());
        progressDialog.setMessage("请等待结果");
        progressDialog.show();
    }
    //判断列表是否相等
    public <T extends Comparable<T>> boolean compare(List<T> a, List<T> b){
        if(a.size() != b.size()){
            return false;
        }
        Collections.sort(a);
        Collections.sort(b);
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the six bound fields; ll_result and tv_result keep their references.
        ButterKnife.unbind(this);
    }
}
