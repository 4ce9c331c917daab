/*
 * Lets the patient rate a question with a star bar, a text comment and checkboxes for labels that
 * depend on the chosen level, or shows an existing rating read-only. On start it loads every label
 * from the server, builds the boxes for the current level, then fetches this question's rating;
 * the loading indicator spans both calls. The bar's 1/2/3 stars map to server scores 1/3/5, held
 * in ratingNum, which is also the rate value the labels are filtered by. Submitting posts the
 * score, the comment and the comma-joined label ids, and closes the screen on success.
 */
package com.norrivo.app.activity.ask_doctor;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.CommentInfo;
import com.norrivo.entity.CommentLabelBean;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;
import com.jalbenia.commons.widget.FlowLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends CommonActivity {
    private RatingBar ratingBar;
    private EditText commentView;
    private TextView commentLevelTv;
    private FlowLinearLayout commentFlowLayout;
    /**
     * Question id from the launching Intent's "questionid" extra; it is 0 when the extra is
     * absent.
     */
    private int questionid;//问题的id

    /**
     * Every label from the server, across all levels. initFlowLayout picks those whose rate equals
     * the current score.
     */
    private List<CommentLabelBean> commentLabelBeanList = new ArrayList<>();
    /**
     * The checkboxes now in the flow layout, rebuilt together with it. Each box is tagged with its
     * label id as a string.
     */
    private List<CheckBox> checkBoxList = new ArrayList<>();
    private Button bt;

    /**
     * Score on the server's 1/3/5 scale, not the bar's star count.
     */
    private float ratingNum = 0;//评论等级  默认为0
    private static final String RATING_QUESTION = "rating_question";
    private static final String RATING_INFO = "rating_info";

    @Override
    public void initData() {
        questionid = getIntent().getIntExtra("questionid", 0);
        // A bar value of 2 and a score of 3 are the same level, 满意, matching the listener's
        // mapping. This reads views found in initView, so initView must run first.
        ratingNum = 3;
        ratingBar.setRating(2);
        commentLevelTv.setText("满意");
        // Labels come back asynchronously, and getAllLabels then chains the lookup of any existing
        // rating.
        getAllLabels();
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_comment);
        setBack();
        ratingBar = (RatingBar) findViewById(R.id.question_rating);
        commentView = (EditText) findViewById(R.id.question_comment);
        commentLevelTv = (TextView) findViewById(R.id.comment_level_tv);
        commentFlowLayout = (FlowLinearLayout) findViewById(R.id.comment_flow_layout);
        bt = (Button) findViewById(R.id.question_content_submit);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating();
            }
        });


        // RatingBar also reports setRating calls made in code to this listener, with fromUser
        // false. So the setRating calls in initData and getRatingInfo rebuild the label boxes too.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Maps stars to the server score and rebuilds the boxes for that score: 2 stars
                // gives ratingNum 3 and shows only labels with rate 3. Ticked boxes are lost on
                // any level change. A value matching none of the four branches leaves everything
                // as it was.
                if (rating == 1.0f) {
                    ratingNum = 1;
                    commentLevelTv.setText("不满意");
                    initFlowLayout(1);
                } else if (rating == 2.0f) {
                    ratingNum = 3;
                    commentLevelTv.setText("满意");
                    initFlowLayout(3);
                } else if (rating == 3.0f) {
                    ratingNum = 5;
                    commentLevelTv.setText("很满意");
                    initFlowLayout(5);
                } else if (rating == 0.0f) {
                    ratingNum = 0;
                    commentLevelTv.setText("");
                    initFlowLayout(0);
                }
            }
        });

    }

    //发表评论
    private void rating() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            // The cast truncates to whole stars. The count is then converted below, so 1 stays 1,
            // 2 becomes 3 and 3 becomes 5.
            int rate = (int) ratingBar.getRating();//评论等级  0 未评 1不满意 2满意 3很满意    接口对应的是1 3 5
            // Zero stars is rejected locally, and no request is sent.
            if (rate == 0) {
                ToastHelper.show(this, "信息不完整！");
            } else {
                if (rate == 2) {
                    rate = 3;
                } else if (rate == 3) {
                    rate = 5;
                }

                // The dialog is dismissed in both the reply and the error listener.
                final AdLoadingDialog progressDialog = new AdLoadingDialog(this);
                progressDialog.setMessage("评论中...");
                progressDialog.show();

                String comment = commentView.getText().toString();

                Map<String, String> body = new HashMap<>();
                body.put("questionid", questionid + "");
                body.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
                body.put("ratestars", rate + "");
                body.put("ratecomment", comment);
                // An empty string when no box is ticked.
                body.put("ratelabels", getPostParamRateLabels());

                GsonRequest<ResponseEntity<Object>> request = new GsonRequest<>(Request.Method.POST, WebParams.RATE_QUESTION,
                        new TypeToken<ResponseEntity<Object>>() {
                        }.getType(),
                        null, body, new Response.Listener<ResponseEntity<Object>>() {
                    @Override
                    public void onResponse(ResponseEntity<Object> response) {
                        progressDialog.dismiss();
                        // Only status 0 closes the screen. Another status shows the server's
                        // errmsg, and a null reply just dismisses the dialog.
                        if (response != null && response.getStatus() == 0) {
                            finish();
                        } else if (response != null) {
                            ToastHelper.show(CommentActivity.this, response.getErrmsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                });
                AppContext.getInstance().addRequest(request, RATING_QUESTION);
            }
        }
    }


    //获取所有评论标签
    private void getAllLabels() {

        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            // Loading is left running on success, because getRatingInfo, chained below, is what
            // stops it.
            startLoading();
            GsonRequest<ResponseEntityList<CommentLabelBean>> request = new GsonRequest<>(
                    GsonRequest.Method.GET,
                    WebParams.COMMENT_LABEL,
                    new com.google.gson.reflect.TypeToken<ResponseEntityList<CommentLabelBean>>() {
                    }.getType(),
                    null, null, new Response.Listener<ResponseEntityList<CommentLabelBean>>() {
                @Override
                public void onResponse(ResponseEntityList<CommentLabelBean> response) {
                    if (response != null && response.getStatus() == 0) {
                        commentLabelBeanList = response.getContent();
                        // Builds boxes for the score already set (3 from initData unless the bar
                        // was changed), before the rating lookup that may tick and lock them.
                        initFlowLayout((int) ratingNum);
                        getRatingInfo();
                    } else {
                        if (response != null) {
                            ToastHelper.show(CommentActivity.this, response.getErrmsg());
                        }
                        stopLoading();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    stopLoading();
                }
            });
            // This request's tag is the endpoint constant itself. onDestroy cancels it under that
            // same tag.
            AppContext.getInstance().addRequest(request, WebParams.COMMENT_LABEL);
        }

    }

    //得到当前问题的评论信息
    public void getRatingInfo() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {

            // Looks up the rating of this question, e.g. the base URL followed by "/15" for
            // question 15.
            GsonRequest<ResponseEntity<CommentInfo>> request = new GsonRequest<>(GsonRequest.Method.GET, WebParams.COMMENT_INFO + "/" + questionid,
                    new com.google.gson.reflect.TypeToken<ResponseEntity<CommentInfo>>() {
                    }.getType(),
                    null, null, new Response.Listener<ResponseEntity<CommentInfo>>() {
                @Override
                public void onResponse(ResponseEntity<CommentInfo> response) {
                    // Loading stops on every response, whatever the status.
                    stopLoading();
                    if (response != null && response.getStatus() == 0) {
                        // A stored star count or comment means the question is already rated. The
                        // submit button is hidden, and the bar, comment and boxes are locked to
                        // the saved values.
                        if (response.getContent().getRatestars() != null || response.getContent().getRatecomment() != null) {
                            bt.setVisibility(View.INVISIBLE);
                            int rate = Integer.parseInt(response.getContent().getRatestars());
                            //评论等级  0 未评 1不满意 2满意 3很满意    接口对应的是1 3 5
                            if (rate == 3) {
                                rate = 2;
                            } else if (rate == 4 || rate == 5) {
                                rate = 3;
                            }
                            // Through the bar's listener, this rebuilds the boxes for the matching
                            // score before refreshFlowLayout ticks them.
                            ratingBar.setRating(rate);
                            commentView.setText(response.getContent().getRatecomment() + "");
                            ratingBar.setEnabled(false);
                            commentView.setEnabled(false);
                            // Without saved labels, the rebuilt boxes stay enabled and unticked.
                            if (response.getContent().getRatelabels() != null)
                                refreshFlowLayout(response.getContent().getRatelabels());

                        } else {
                            //尚未评论，显示提交按钮
                            bt.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    stopLoading();
                }
            });
            AppContext.getInstance().addRequest(request, RATING_INFO);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each of the three tags this screen sends requests under.
        AppContext.getInstance().cancelRequest(RATING_QUESTION);
        AppContext.getInstance().cancelRequest(RATING_INFO);
        AppContext.getInstance().cancelRequest(WebParams.COMMENT_LABEL);
    }

    //获取提交的数据标签就地 字符串  以逗号分隔
    private String getPostParamRateLabels() {
        // Joins the tags of ticked boxes with commas and drops the trailing comma. Boxes tagged
        // "4" and "7" ticked give "4,7"; no ticked box gives an empty string.
        StringBuilder sb = new StringBuilder("");
        int flag = checkBoxList.size();
        for (int i = 0; i < flag; i++) {
            CheckBox checkBox = checkBoxList.get(i);
            if (checkBox.isChecked()) {
                sb.append(checkBox.getTag() + ",");
            }
        }
        if (!TextUtils.isEmpty(sb)) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    //如果该条评论已经被评过了 这刷新标签  并设置标签不可用
    private void refreshFlowLayout(String labels) {
        int flag = checkBoxList.size();
        // Ticks each box whose tag equals any id in the comma list, e.g. "4,7" ticks the boxes for
        // labels 4 and 7. Every box is then disabled, ticked or not.
        String[] arr = labels.split(",");
        for (int i = 0; i < flag; i++) {
            CheckBox checkBox = checkBoxList.get(i);
            for (int j = 0; j < arr.length; j++) {
                if (checkBox.getTag().equals(arr[j])) {
                    checkBox.setChecked(true);
                }
            }
            checkBox.setEnabled(false);
        }
    }


    //根据评分等级，初始化标签
    private void initFlowLayout(int evaluate) {
        // Clearing both lists keeps checkBoxList in step with the boxes on screen.
        commentFlowLayout.removeAllViews();
        checkBoxList.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        int length = commentLabelBeanList.size();
        for (int i = 0; i < length; i++) {
            CommentLabelBean bean = commentLabelBeanList.get(i);
            // Only labels whose rate equals evaluate are added. Evaluate 0 adds just labels with
            // rate 0, if there are any.
            if (evaluate == bean.getRate()) {
                View view = inflater.inflate(R.layout.check_box, null, false);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.comment_check_box);
                checkBox.setText(bean.getContent());
                // The id is stored as a string so it compares directly with the split parts in
                // refreshFlowLayout and forms the posted list.
                checkBox.setTag("" + bean.getId());
                commentFlowLayout.addView(view);
                checkBoxList.add(checkBox);
            }
        }
    }

}
