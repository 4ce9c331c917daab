/*
 * Lists the answer options of a poll, each with a vote button, and posts the chosen option to the
 * server. vote shows a waiting dialog, then sends patientid, topicid and the option's order as a
 * form POST through Volley's GsonRequest. On status 0 with content, it passes the AnswerResult and
 * position to the onVoteCompleteListener. Any other status shows the server's message as a toast,
 * and a network error only closes the dialog and logs.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.AnswerResult;
import com.norrivo.entity.ArticalQuestion;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class VoteAdapter extends CommonAdapter<ArticalQuestion.OptionsEntity>{

    private onVoteCompleteListener listener;

    public void setListener(onVoteCompleteListener listener) {
        this.listener = listener;
    }


    /**
     * Leaves articalId at 0 and patientId null; String.valueOf on a null Integer yields "null", so
     * a vote from an adapter built this way posts "0" and "null".
     */
    public VoteAdapter(Context context, List<ArticalQuestion.OptionsEntity> data, int layoutId) {
        super(context, data, layoutId);
    }

    public VoteAdapter(Context context, int articalId, List<ArticalQuestion.OptionsEntity> data, int layoutId) {
        super(context, data, layoutId);
        // The logged-in user's patient id is read once, here, and reused for every vote.
        patientId = AppContext.getInstance().getUser_2().getPatientid();
        this.articalId = articalId;
    }

    private int articalId;
    private TextView tv_ques;
    private Button btn_vote;

    @Override
    public void setDetailView(ViewHolder holder, ArticalQuestion.OptionsEntity optionsEntity, final int position) {
        tv_ques = holder.getView(R.id.tv_ques);
        btn_vote = holder.getView(R.id.btn_vote);
        tv_ques.setText(optionsEntity.getContent());
        // The final position lets the click send the option at the row's bound index.
        btn_vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(position);
            }
        });
    }

    private AnswerResult answerResult;
    private AdLoadingDialog progressDialog;
    private Integer patientId;
    private static final String COMMIT_ANSWER = "commit_answer";

    private void vote(final int position){
        showProgressDialog();
        // 发起请求
        HashMap<String, String> map = new HashMap<>();
        map.put("patientid", String.valueOf(patientId));
        map.put("topicid", String.valueOf(articalId));
        // The server receives the option's order value, not its display text.
        map.put("content", data.get(position).getOrder());

        GsonRequest<ResponseEntity<AnswerResult>> request = new GsonRequest<ResponseEntity<AnswerResult>>(
                Request.Method.POST,
                WebParams.COMMIT_ANSWER,
                new TypeToken<ResponseEntity<AnswerResult>>() {}.getType(),
                null,
                map, new Response.Listener<ResponseEntity<AnswerResult>>() {
            @Override
            public void onResponse(ResponseEntity<AnswerResult> response) {
                // The dialog closes before the status is checked, so any server reply dismisses
                // it.
                progressDialog.cancel();
                if (response.getStatus() == 0) {
                    if (response.getContent() != null) {
                        answerResult = response.getContent();
                        // setListener must be called before a vote succeeds, since the listener is
                        // invoked without a null check.
                        listener.voteComplete(answerResult, position);
                    }
                } else {
                    ToastHelper.show(response.getErrmsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.cancel();
                if (volleyError != null && volleyError.getMessage() != null) {
                    Log.e("AidingDebug", volleyError.getMessage());
                } else {
                    Log.e("AidingDebug", VoteAdapter.COMMIT_ANSWER);
                }
            }
        });
        // Queued through AppContext under the COMMIT_ANSWER tag, the same text the error log falls
        // back to when the error has no message.
        AppContext.getInstance().addRequest(request,VoteAdapter.COMMIT_ANSWER);
    }

    private void showProgressDialog() {
        // A new dialog replaces the field on every vote, so the callbacks close the most recently
        // shown one.
        progressDialog = new AdLoadingDialog(context);
        progressDialog.setMessage("请等待结果");
        progressDialog.show();
    }


    public interface onVoteCompleteListener {
        void voteComplete(AnswerResult answerResult, int myChoosePostion);
    }
}
