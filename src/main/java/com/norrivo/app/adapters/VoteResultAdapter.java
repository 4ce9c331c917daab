/*
 * Shows poll options after voting: each row has its vote percentage as a progress bar and as text,
 * and the option the user chose is marked. Percentages come from a map inside answerResult, keyed
 * by option order. The constructor seeds that map from TopicalDetail's stat. The three-argument
 * refresh replaces the options, the result and the chosen position together, then redraws.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.AnswerResult;
import com.norrivo.entity.ArticalQuestion;
import com.norrivo.entity.TopicalDetail;
import com.google.gson.Gson;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class VoteResultAdapter extends CommonAdapter<ArticalQuestion.OptionsEntity> {

    private int myChoosePostion;
    private View iv_choose;

    public VoteResultAdapter(Context context, List<ArticalQuestion.OptionsEntity> data, TopicalDetail topicalDetail, int myChoosePostion, int layoutId) {
        super(context, data, layoutId);
        this.topicalDetail = topicalDetail;
        this.myChoosePostion = myChoosePostion;

        // answerResult is always created here; when the detail has no stat it gets no
        // commitresult, and setDetailView then reads no percentages from it.
        answerResult = new AnswerResult();
        if (topicalDetail.getStat() != null) {
            AnswerResult.CommitresultEntity commitresultEntity = new AnswerResult.CommitresultEntity();
            commitresultEntity.setStat(topicalDetail.getStat());
            answerResult.setCommitresult(commitresultEntity);
        }
    }

    private TextView tv_ques;
    private TextView tv_percent;
    private ProgressBar p_bar;
    private AnswerResult answerResult;
    private Gson gson = new Gson();
    private TopicalDetail topicalDetail;
    private List<String> answerList;
    private double dou;
    private ImageView iv_select;
    private LinearLayout ll_result;
    private Map<String, String> resultStat;

    @Override
    public void setDetailView(ViewHolder holder, ArticalQuestion.OptionsEntity optionsEntity, int position) {
        tv_ques = holder.getView(R.id.tv_ques);
        p_bar = holder.getView(R.id.p_bar);
        tv_percent = holder.getView(R.id.tv_percent);
        iv_choose = holder.getView(R.id.iv_choose);
        tv_ques.setText(optionsEntity.getContent());
        String order = optionsEntity.getOrder();
        if (answerResult != null && answerResult.getCommitresult() != null) {
            resultStat = answerResult.getCommitresult().getStat();
            if (resultStat != null) {

                // Stat values are strings keyed by the option's order; an entry "37.5" sets the
                // bar to 37, and a non-numeric value makes parseDouble throw
                // NumberFormatException.
                String anwerResult_out = answerResult.getCommitresult().getStat().get(order);
                if (anwerResult_out != null) {
                    dou = Double.parseDouble(anwerResult_out);
                    p_bar.setProgress((int) dou);
                } else {
                    dou = 0;
                    p_bar.setProgress(0);
                }
            }
        }
        optionsEntity.getColor();
        // The cast applies to dou before the multiply, so the fraction is dropped: 37.5 becomes
        // 37, times 100 is 3700, divided by 100 is 37, shown as "37%".
        int intValue = (int) dou * 100 / 100;
        String percentValue = String.valueOf(intValue) + "%";
        tv_percent.setText(percentValue);
        // myChoosePostion is an index into data, so it must follow the same option order the vote
        // screen used.
        if (position == myChoosePostion) {
            iv_choose.setVisibility(View.VISIBLE);
        } else {
            iv_choose.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void refresh(List<ArticalQuestion.OptionsEntity> list) {
        // Only passes the list to CommonAdapter; answerResult and myChoosePostion stay as they
        // were.
        super.refresh(list);
    }

    public void refresh(List<ArticalQuestion.OptionsEntity> list, AnswerResult answerResult, int myChoosePostion) {
        // Assigns data directly rather than through super.refresh, so all three values change
        // before the single redraw.
        data = list;
        this.answerResult = answerResult;
        this.myChoosePostion = myChoosePostion;
        this.notifyDataSetChanged();

    }
}
