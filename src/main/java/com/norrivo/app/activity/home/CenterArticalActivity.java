/*
 * Shows one topic's detail above a paged list of its comments, and lets the user post a comment
 * that can contain emoticon images. Page 0 of sendRequestData fetches the detail, which builds the
 * list header and supplies the first comments. Later pages fetch only comments, ten at a time. The
 * topic id and patient id read in onBefore go into every request. A posted comment is inserted
 * locally at the top rather than reloaded from the server.
 */
package com.norrivo.app.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.adapters.CommentListAdapter;
import com.norrivo.app.fragment.JudgeFontFragment;
import com.norrivo.app.fragment.VoteFontFragment;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.app.views.FaceView;
import com.norrivo.bases.BaseHeadListActivity;
import com.norrivo.bases.ListBaseAdapter;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ArticalDetail;
import com.norrivo.entity.CommentContent;
import com.norrivo.entity.CommonList;
import com.norrivo.entity.FaceItem;
import com.norrivo.entity.SuccessBool;
import com.norrivo.entity.User;
import com.norrivo.utils.GsonRequest;
import com.jalbenia.commons.util.StringUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CenterArticalActivity extends BaseHeadListActivity<CommonList> {

    private  View  header;
    private  JudgeFontFragment judgeFontFragment;
    private VoteFontFragment voteFontFragment;
    private  FragmentTransaction trans;
    /**
     * Null until the page-0 response arrives; initHeaderView reads it, so the header can only be
     * built after that response.
     */
    public ArticalDetail  detail;
    private User user;
    /**
     * This tag is shared by the detail request and by the comment post in commitComment.
     */
    private static final String DETAIL_ARTICAL="DETAIL_ARTICAL";
    private static final String GET_MORE_COMMENT="GET_MORE_COMMENT";
    private int id;
    private Gson gson;
    private Integer patientid;
    /**
     * Becomes true after the first header is built, so loading page 0 again does not add a second
     * header to the list view.
     */
    private boolean hasHeadView=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onBefore() {
        super.onBefore();
        // Falls back to 0 when the starting intent has no "id" extra.
        id=getIntent().getIntExtra("id", 0);
        user= AppContext.getInstance().getUser_2();
        gson=new Gson();
        patientid= AppContext.getInstance().getUser_2().getPatientid();
    }

    @Override
    public void onResume() {
        super.onResume();
        setBack();
        setTitle("话题中心");
    }

    @Override
    protected ListBaseAdapter<CommonList> getListAdapter() {
        return  new CommentListAdapter();
    }


    /**
     * Type code "type01" puts a vote fragment into frame_title and "type02" puts a judge fragment
     * there. Any other code commits nothing and leaves the frame empty. commitAllowingStateLoss is
     * used because this runs from a network callback, which may arrive after the activity has
     * saved its state; a plain commit would throw IllegalStateException in that case.
     */
    private View initHeaderView(){
        trans=getSupportFragmentManager().beginTransaction();
        header= LayoutInflater.from(this).inflate(R.layout.layout_fragment,null);
        switch (detail.getTopicDetail().getTypecode()){
            case "type01":
                voteFontFragment=VoteFontFragment.newInstance(detail.getTopicDetail(),false);
                trans.replace(R.id.frame_title,voteFontFragment);
                trans.commitAllowingStateLoss();
                break;
            case "type02":
                judgeFontFragment=JudgeFontFragment.newInstance(detail.getTopicDetail(),false);
                trans.replace(R.id.frame_title,judgeFontFragment);
                trans.commitAllowingStateLoss();
                break;
        }

        if (!hasHeadView){
            mListView.addHeaderView(header);
        }
        return header;
    }



    @Override
    public void initView() {
        super.initView();
        // The text is read inside commitComment before the field is cleared, so clearing it
        // straight after queuing the request does not affect what gets posted.
        replySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitComment();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                replyContent.setText("");
            }
        });
        mAdapter.setNoDataText(R.string.error_come_on);
        initFaceModule();
    }

    /**
     * 评价
     */
    private void commitComment() {
        // toString never returns null here, so only the empty check can reject the input.
        String reply=replyContent.getText().toString();

        if(reply==null||reply.length()==0){
            ToastHelper.show("评论不能为空");
            return;
        }
        // Built from the logged-in user's data so the new comment can be shown without reloading
        // the list; praise count and praised flag start at 0.
        final  CommonList myCommont=new CommonList();
        myCommont.setAmount(0);
        myCommont.setRealName(user.getRealname());
        myCommont.setHadpraised(0);
        myCommont.setPatientid(user.getPatientid());
        myCommont.setIcon(user.getIcon());
        myCommont.setContent(reply);
        myCommont.setCreatetime(StringUtil.getCurTimeStr());

        // Both listeners dismiss the dialog. If the content is null, the dialog is closed without
        // any message.
        final AdLoadingDialog dialog=new AdLoadingDialog(this);
        dialog.setMessage("发布中");
        dialog.show();

        HashMap<String,String> map=new HashMap<>();
        map.put("patientid",patientid+"");
        map.put("topicid",id+"");
        map.put("content",reply);

        GsonRequest<ResponseEntity<SuccessBool>> request=new GsonRequest<ResponseEntity<SuccessBool>>(Request.Method.POST,
                WebParams.COMMIT_COMMENT, new TypeToken<ResponseEntity<SuccessBool>>() {
        }.getType(), null, map, new Response.Listener<ResponseEntity<SuccessBool>>() {
            @Override
            public void onResponse(ResponseEntity<SuccessBool> response) {
                dialog.dismiss();
                if (response.getStatus() == 0) {
                    if(response.getContent()==null){
                        return;
                    }
                    if(response.getContent().getSuccess()==true){
                        ToastHelper.show("评论成功");
                        // The item takes the id the server assigned, so later actions on it refer
                        // to the stored comment.
                        myCommont.setId(response.getContent().getCommentid());
                        mAdapter.addItem(0,myCommont);
                        // The threshold 10 matches the page size the comment request sends as
                        // limit. For example, 3 loaded comments plus the new one give 4, so state
                        // 2 is set; 10 or more gives state 1.
                        if (mAdapter.getDataSize()<10) {
                            mAdapter.setState(2);
                        }  else {
                            mAdapter.setState(1);
                        }
                        mAdapter.notifyDataSetChanged();
                        mListView.smoothScrollToPosition(0);
                        // Hides the emoticon panel after a successful post.
                        llFace.setVisibility(View.GONE);
                    }
                } else {
                    ToastHelper.show(response.getErrmsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                if (volleyError != null && volleyError.getMessage() != null) {
                    Log.e("AidingDebug", volleyError.getMessage());
                } else {
                    Log.e("AidingDebug", "network_error_calendar");
                }
            }
        });
        AppContext.getInstance().addRequest(request,DETAIL_ARTICAL);
    }


    /**
     * Tapping the add_face button hides the soft keyboard and shows the emoticon panel. Picking a
     * face inserts its name text, drawn as its image. Picking the "{:delete:}" entry deletes
     * backwards instead.
     */
    private void initFaceModule(){
        addFace = (ImageView) findViewById(R.id.add_face);
        addFace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                llFace.setVisibility(View.VISIBLE);
            }
        });
        llFace.setFaceItemListener(new FaceView.OnClickFaceItemListener() {

            @Override
            public void onClickFaceItem(FaceItem faceItem) {
                // This is -1 when the field has no selection, and the append branch below handles
                // that case.
                int index = replyContent.getSelectionStart();
                String content=replyContent.getText().toString();
                if (!faceItem.getFaceName().equals("{:delete:}")) {
                    Bitmap bitmap= BitmapFactory.decodeResource(getResources(), faceItem.getFaceRes());
                    SpannableString spannableString = new SpannableString(faceItem.getFaceName());
                    ImageSpan span = new ImageSpan(CenterArticalActivity.this, bitmap);
                    // The span covers the whole name, so the editable text still holds the name
                    // characters and only their display is replaced by the bitmap.
                    spannableString.setSpan(span, 0, spannableString.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    Editable edit = replyContent.getEditableText();// 获取edittext内容

                    if (index < 0 || index >= edit.length()) {
                        edit.append(spannableString);
                    } else {
                        edit.insert(index, spannableString);// 光标所在位置插入文字
                    }
                } else {
                    // When the cursor is at position 0 there is nothing before it, so nothing is
                    // deleted.
                    if(index>=1){
                        // Example: content "ab{:x:}" with the cursor at 7. pos moves back until
                        // the character at pos-1 is '{', stopping at pos 3, and delete(2, 7)
                        // leaves "ab".
                        if(content.charAt(index-1)=='}'){

                            int pos=index;
                            //能找到{则删除从{到}之前的内容
                            while(content.charAt(pos-1)!='{'&&pos>1){
                                pos--;
                            }
                            if(content.charAt(pos-1)=='{') {
                                replyContent.getText().delete(pos - 1, index);
                            } else {
                                //找不到{则只删除开头的一个字符
                                replyContent.getText().delete(pos-1, pos);
                            }
                        } else {
                            //直接删除最后一个
                            replyContent.getText().delete(index - 1, index);
                        }
                    }
                }
            }
        });
    }

    /**
     * Page 0 loads the topic detail together with its first comments. Any other page loads
     * comments only, sending limit=10 and the page number itself as offset, so page 2 sends
     * offset=2.
     */
    @Override
    protected void sendRequestData(int mCurrentPage) {
        super.sendRequestData(mCurrentPage);

            if (mCurrentPage==0){
                GsonRequest<ResponseEntity<ArticalDetail>> requeset=new GsonRequest<ResponseEntity<ArticalDetail>>(Request.Method.GET,
                        WebParams.DETAIL_ARTICAL+"?topicid="+id+"&patientid="+patientid,
                        new TypeToken<ResponseEntity<ArticalDetail>>() {
                }.getType(), null, null, new Response.Listener<ResponseEntity<ArticalDetail>>() {
                            @Override
                            public void onResponse(ResponseEntity<ArticalDetail> response) {
                                if(response.getStatus()==0){
                                    ArticalDetail articalDetail=response.getContent();
                                    // detail is assigned even when the content is null. In that
                                    // case no header is built and no list is saved.
                                    detail=articalDetail;
                                    if (articalDetail!=null){
                                        initHeaderView();
                                        hasHeadView=true;
                                        // The comment page embedded in the detail is handed to the
                                        // base class's saveList.
                                        saveList(articalDetail.getCommentList().getList());
                                    }
                                }else{
                                    ToastHelper.show(response.getErrmsg());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError != null && volleyError.getMessage() != null) {
                            Log.e("AidingDebug", volleyError.getMessage());
                        } else {
                            Log.e("AidingDebug", "network_error_calendar");
                        }
                    }
                });
                 AppContext.getInstance().addRequest(requeset, DETAIL_ARTICAL);
            } else {

            GsonRequest<ResponseEntity<CommentContent>> request=new GsonRequest<ResponseEntity<CommentContent>>(Request.Method.GET,
                    WebParams.COMMENT_LIST+"?topicid="+id+"&patientid="+patientid+"&limit=10&offset="+mCurrentPage,
                    new TypeToken<ResponseEntity<CommentContent>>() {
            }.getType(), null, null, new Response.Listener<ResponseEntity<CommentContent>>() {
                @Override
                public void onResponse(ResponseEntity<CommentContent> response) {
                    // A failed status shows the server's error message instead of the list.
                    if(response.getStatus()!=0){
                        ToastHelper.show(response.getErrmsg());
                        return;
                    }
                    // A success status with no content leaves the list as it is.
                    if(response.getContent()==null){
                        return;
                    }
                    ArrayList<CommonList> list=response.getContent().getList();
                    saveList(list);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            // The GET_MORE_COMMENT tag keeps comment-page requests separate from the detail
            // request's tag.
            AppContext.getInstance().addRequest(request,GET_MORE_COMMENT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected String getCacheKeyPrefix() {
        return "centerartical_activity";
    }

    @Override
    protected ArrayList<CommonList> readList(Serializable seri) {
        // The cached object must be an ArrayList of CommonList; anything else throws
        // ClassCastException.
        return  (ArrayList<CommonList>) seri;
    }

    @Override
    protected boolean isReadCacheData(boolean readCacheData) {
        // Returns false whatever argument it gets, so the base class's cached data is never read
        // for this screen.
        return false;
    }

    @Override
    protected void setEmptyLayoutImg() {
        super.setEmptyLayoutImg();
        Log.i("==", "setEmptyLayoutImg");
        // The list view shows emptyImage when it has no rows.
        this.mListView.setEmptyView(emptyImage);
    }
}
