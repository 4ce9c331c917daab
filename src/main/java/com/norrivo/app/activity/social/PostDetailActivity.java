/*
 * Shows one social thread with its paged replies and lets the user like, unlike or report it, open
 * an author's profile, and post a reply made of text, emoji codes and attached images. initView
 * wires the list, the pull-to-refresh and the input panels, then initData builds the adapter and
 * loads page 1 through getReply, which merges each page into the shared data list and thread and
 * hands both to the adapter. sendMessage starts an UploadPost task and sets isReply; onTaskFinish
 * reloads on status 0, and that reload trims the last page before appending it again, then
 * confirms and scrolls down. replyClick sets floor, authorid and reply, which turn the next send
 * into a quoted reply. Attached images are kept in filePath, index-aligned with the preview views
 * in addImageLayout.
 */
package com.norrivo.app.activity.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.adapters.social.SocialPostDetailAdapter;
import com.norrivo.app.asynctask.UpdateIntegralTask;
import com.norrivo.app.asynctask.UploadPost;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.app.views.FaceView;
import com.norrivo.constant.WebParams;
import com.norrivo.core.RequestListener;
import com.norrivo.core.SocialAction;
import com.norrivo.entity.FaceItem;
import com.norrivo.entity.social.PostAndReply;
import com.norrivo.entity.social.Reply;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情Activity
 */
public class PostDetailActivity extends CommonActivity implements SocialPostDetailAdapter.SocialPostDetailCallback, UpdateIntegralTask.InteralExecuteListener, UploadPost.PostListener {
    private static final String GET_REPLY = "get_reply";
    private static final String POST_LIKE = "post_like";
    private static final String POST_UNLIKE = "post_unlike";
    private static final String REPLY_THREAD = "reply_thread";

    /**
     * tid is the thread id read from the "tid" extra. floor stays -1 for a reply to the thread
     * itself; replyClick sets it to the pid of the reply being answered.
     */
    private int tid, floor = -1;

    private SocialAction socialAction;

    private AdSwipeRefreshLayout refreshLayout;

    private AdLoadMoreListView listView;

    private EditText replyContent;

    private LinearLayout addImageLayout;

    private boolean isLike = false;

    /**
     * Set by sendMessage and overwritten by onTaskFinish. While true, getReply trims the reloaded
     * page and onFail leaves page unchanged.
     */
    private boolean isReply = false;

    /**
     * Sent as the "authorid" parameter; it is 0 until replyClick sets it.
     */
    private int authorid = 0;

    /**
     * Null until the first getReply succeeds, so the adapter is first built with a null thread;
     * likePost and unlikePost write the new favourite count into it.
     */
    private com.norrivo.entity.social.Thread thread;

    /**
     * One-based page number: a refresh resets it to 1, load-more raises it before the request, and
     * a failed load lowers it again.
     */
    private int page;

    private Dialog dialog;

    /**
     * The adapter is given this list; getReply clears, trims and appends to it in place, and
     * setData redraws.
     */
    private List<Reply> data;

    /**
     * Camera output target, created in takeImage and read back in onActivityResult.
     */
    private File file;

    /**
     * Paths of the attached images, in the same order as the previews in addImageLayout, which has
     * one extra fixed child at its end.
     */
    private List<String> filePath;

    private SocialPostDetailAdapter adapter;

    private ImageLoader imageLoader;

    private DisplayImageOptions imageOptions;

    private MediaUtil mediaUtil;

    /**
     * The reply being answered; it is only read when floor is not -1.
     */
    private Reply reply;

    private ImageView addFaceBt;      // 显示表情按钮

    private FaceView faceView;  // 表情显示View

    private ImageView addImage;

    private AnimationDrawable animationDrawable; // 设置帧动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_post_detail);
        setBack();
        setTitle("帖子详情");
        // Keeps the keyboard closed when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        listView = (AdLoadMoreListView) findViewById(R.id.post_detail_reply_list);
        // Load-more stays on until the first response shows that every page is loaded.
        listView.setPullLoadEnable(true);
        refreshLayout = (AdSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getReply();
            }
        });

        // Any touch on the list hides the keyboard and both panels. Returning false lets the list
        // still scroll and take clicks. addImageLayout is assigned further down but is set before
        // any touch can arrive.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                addImageLayout.setVisibility(View.GONE);
                faceView.setVisibility(View.GONE);
                return false;
            }
        });

        listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; onFail rolls it back if the load fails.
                page++;
                getReply();
            }
        });

        replyContent = (EditText) findViewById(R.id.reply_content);

        findViewById(R.id.reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        // Opens the image strip and closes the emoji panel, so only one panel shows at a time.
        findViewById(R.id.add_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                findViewById(R.id.ll_face).setVisibility(View.GONE);
                addImageLayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });

        addImageLayout = (LinearLayout) findViewById(R.id.image_layout);

        replyContent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                addImageLayout.setVisibility(View.GONE);
                findViewById(R.id.ll_face).setVisibility(View.GONE);
            }
        });

        initFaceModule();

    }

    @Override
    public void initData() {
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        page = 1;
        // A missing extra gives tid 0.
        tid = getIntent().getIntExtra("tid", 0);
        filePath = new ArrayList<>();
        data = new ArrayList<>();
        adapter = new SocialPostDetailAdapter(this, data, thread);
        listView.setAdapter(adapter);
        mediaUtil = MediaUtil.getInstance(this);
        socialAction = new SocialAction(this);
        // The loading indicator is stopped when getReply succeeds or fails.
        startLoading();
        // The first load uses page 1.
        getReply();
    }

    @Override
    public void setListener() {

    }

    /**
     * Pushes the shared list and the latest thread to the adapter.
     */
    private void setData() {
        adapter.refresh(data, thread);
    }

    private void getReply() {
        // Loads the current page. The same listener serves first load, refresh, load-more and the
        // reload after a reply.
        socialAction.getReply(tid + "", page, new RequestListener<PostAndReply>() {
            @Override
            public void onSuccess(PostAndReply entity) {
                refreshLayout.setRefreshing(false);
                listView.stopLoadMore();
                thread = entity.getThread();
                // Turns load-more off once this page reaches the total. Example: page 2, perpage
                // 10, total 17 gives 20 >= 17, so it is off; page 1 with total 20 gives 10 < 20,
                // so it stays on.
                if (entity.getPage() * entity.getPerpage() >= entity.getTotal()) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                // Page 1 replaces the list; later pages append.
                if (page == 1) {
                    data.clear();
                }
                if (isReply) {
                    // After a reply the same page is fetched again, so its earlier copy is removed
                    // first, assuming ten replies per page. Example: 23 items gives 23 % 10 = 3,
                    // so 3 are removed, leaving 20; 20 items removes 10; an empty list removes
                    // none.
                    int other = data.size() % 10 == 0 ? Math.min(10, data.size()) : data.size() % 10;
                    for (int i = 0; i < other; i++) {
                        data.remove(data.size() - 1);
                    }
                }
                data.addAll(entity.getPostlist());
                setData();
                stopLoading();
                // The reply flag is cleared here after the reload succeeds, or in onTaskFinish when
                // the upload is not accepted. The next load
                // then appends normally instead of trimming.
                if (isReply) {
                    ToastHelper.show(PostDetailActivity.this, "回复成功");
                    InputMethodManager imm = (InputMethodManager) replyContent.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(replyContent.getApplicationWindowToken(), 0);
                    faceView.setVisibility(View.GONE);
                    isReply = false;
                    // Scrolls to the newest entry so the user sees the posted reply.
                    listView.smoothScrollToPosition(data.size() - 1);
                }
            }

            @Override
            public void onFail() {
                refreshLayout.setRefreshing(false);
                listView.stopLoadMore();
                stopLoading();
                // Undoes the load-more increment; a reply reload never raised the page, and page 1
                // never drops below 1.
                if (page > 1 && !isReply) {
                    page--;
                }
            }
        });
    }

    private void likePost(String tid) {
        // The server returns the new favourite count, which is stored on the thread and redrawn;
        // failures are ignored.
        socialAction.likePost(tid, new RequestListener<Integer>() {
            @Override
            public void onSuccess(Integer entity) {
                thread.setFavtimes(entity);
                setData();
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void unlikePost(String tid) {
        socialAction.unlikePost(tid, new RequestListener<Integer>() {
            @Override
            public void onSuccess(Integer entity) {
                thread.setFavtimes(entity);
                setData();
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void reportPost(String uid, String tid) {
        // The server's reply text is shown to the user as is.
        socialAction.reportPost(uid, tid, new RequestListener<String>() {
            @Override
            public void onSuccess(String entity) {
                ToastHelper.show(PostDetailActivity.this, entity);
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void sendMessage() {
        // 检查网络
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        }
        // 检查是否输入了回复的内容
        if (TextUtils.isEmpty(replyContent.getText().toString())) {
            ToastHelper.show(PostDetailActivity.this, "发送之前请输入回复内容！");
            return;
        }
        String message;
        // 判断是否回复的是某楼 是则使用bbcode引用
        if (floor == -1) {
            message = replyContent.getText().toString();
        } else {
            String tempMsg;
            // 检查被回复的内容是否含有引用
            int index = reply.getMessage().indexOf("<blockquote>");
            if (index < 0) {
                tempMsg = reply.getMessage();
            } else {
                index = reply.getMessage().indexOf("</div>");
                tempMsg = reply.getMessage().substring(index + 6, reply.getMessage().length());
            }
            // Builds a bbcode quote before the typed text, for example "[quote]回复" + floor + "楼
            // 发表于" + dateline + newline + quoted text + "[/quote]" + typed text. floor here holds
            // the pid set by replyClick.
            message = "[quote]回复" + floor + "楼 发表于" + reply.getDateline() + "\n" + tempMsg + "[/quote]" + replyContent.getText().toString();
        }
        // send
        Map<String, String> map = new HashMap<>();
        map.put("tid", tid + "");
        // pid is -1 for a reply to the thread itself.
        map.put("pid", floor + "");
        map.put("comment", "yes");
        map.put("authorid", authorid + "");
        map.put("message", message);
        map.put("uid", AppContext.getInstance().getUser_2().getDiscuzuid() + "");
        // Runs in the background; its result arrives in onTaskFinish.
        new UploadPost(this, filePath, map, WebParams.REPLY_THREAD).execute();
        replyContent.setText("");
        // Removes every image preview but the fixed last child, and filePath is cleared to match.
        while (addImageLayout.getChildCount() > 1) {
            addImageLayout.removeViewAt(0);
        }
        filePath.clear();
        // Set after the task starts, so the reload that onTaskFinish triggers trims the repeated
        // page.
        isReply = true;
    }

    /**
     * 更新积分的回调
     */
    @Override
    public void updateIntegralResult() {
        // Counts replies per day in preferences under the formatted date plus "replythread", so
        // each day starts at 0; a stored 2 becomes 3.
        int time = SharedPreferenceHelper.getInstance().getSP().getInt(DateUtil.formatDate(new Date()) + "replythread", 0);

        SharedPreferenceHelper.getInstance().getSP().edit().putInt(DateUtil.formatDate(new Date()) + "replythread",
                ++time).commit();

        ImageView integral = ((ImageView) findViewById(R.id.integral));
        MediaUtil mediaUtil = MediaUtil.getInstance(this);
        // Plays the animation on the points icon.
        mediaUtil.translateAnimation(integral);
    }

    /**
     * 选择图片的dialog
     */
    private void showSelectDialog() {
        // The dialog is built once and reused on later picks.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            dialog.getCurrentFocus();
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
        Window window = dialog.getWindow();
        // The content view is set after show(), because an AlertDialog installs its own layout
        // when shown; the listeners are reattached on each call.
        window.setContentView(R.layout.dialog_update_icon);

        TextView tvTakePhoto = (TextView) window.findViewById(R.id.tv_take_photo);
        TextView tvSelFromGallery = (TextView) window.findViewById(R.id.tv_sel_from_gallery);

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeImage();
            }
        });

        tvSelFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back in onActivityResult as REQUEST_LOCAL_PIC.
                mediaUtil.takeLocalPic(PostDetailActivity.this);
            }
        });
    }

    /**
     * 拍照
     */
    public void takeImage() {
        try {
            // If creating the file fails, the camera is not launched.
            file = mediaUtil.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The photo is written to file and comes back as REQUEST_TAKE_PIC.
        mediaUtil.takePic(this, file);
    }

    /**
     * 添加图片
     */
    private void addImage(String uri) {
        // Builds one preview with its delete button and inserts it before the fixed last child of
        // the strip.
        final LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.item_post_add_image, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.image_show);
        TextView remove = (TextView) layout.findViewById(R.id.image_delete);
        imageLoader.displayImage(uri, imageView, imageOptions);
        // Example: with only the fixed child present pos is 0; with two previews and the fixed
        // child present pos is 2.
        final int pos = addImageLayout.getChildCount() - 1;
        Log.d("AidingDebug", pos + "");
        remove.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 以当前位置删除，前面的图片可能已被删除
                int index = addImageLayout.indexOfChild(layout);
                if (index < 0) {
                    return;
                }
                addImageLayout.removeViewAt(index);
                // The same index is removed from filePath, since the two lists stay in step.
                filePath.remove(index);
            }
        });
        addImageLayout.addView(layout, pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks add nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MediaUtil.REQUEST_TAKE_PIC:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    // The path is added to filePath before the preview is inserted, keeping both
                    // at the same index.
                    filePath.add(file.getAbsolutePath());
                    addImage("file://" + file.getAbsolutePath());
                    break;
                case MediaUtil.REQUEST_LOCAL_PIC:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    // The picked image's Uri is resolved to a file path for the upload and for the
                    // preview.
                    filePath.add(mediaUtil.getFilePath(data.getData()));
                    addImage("file://" + mediaUtil.getFilePath(data.getData()));
                    break;
            }
        }
    }

    @Override
    public void onTaskFinish(String imageUri, ResponseEntity responseEntity) {
        // Status 0 means the reply was accepted, so the replies are reloaded to show it. A null
        // response shows no message. Any other result clears the reply flag.
        isReply = responseEntity != null && responseEntity.getStatus() == 0;
        // Status 0 triggers the reload with isReply still true.
        if (responseEntity != null && responseEntity.getStatus() == 0) {
            getReply();
        } else if (responseEntity != null) {
            ToastHelper.show(this, responseEntity.getErrmsg());
        }
    }

    /**
     * 初始化表情模块
     */
    private void initFaceModule() {
        // This is the same view as ll_face, which other handlers hide by id.
        faceView = (FaceView) findViewById(R.id.ll_face);
        addFaceBt = (ImageView) findViewById(R.id.add_face);
        addFaceBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                addImageLayout.setVisibility(View.GONE);
                faceView.setVisibility(View.VISIBLE);

            }
        });
        // 表情项单击事件
        faceView.setFaceItemListener(new FaceView.OnClickFaceItemListener() {
            @Override
            public void onClickFaceItem(FaceItem faceItem) {
                // "{:delete:}" acts as the backspace key of the emoji panel.
                if (!faceItem.getFaceName().equals("{:delete:}")) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            faceItem.getFaceRes());
                    // The emoji is inserted as its text code with an image drawn over the whole
                    // code, so the sent message contains the code.
                    SpannableString spannableString = new SpannableString(faceItem.getFaceName());
                    ImageSpan imageSpan = new ImageSpan(PostDetailActivity.this, bitmap);
                    spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    replyContent.append(spannableString);
                } else {
                    // Backspace works at the cursor: a plain character is deleted alone, and a
                    // code that ends in '}' is deleted back to its '{'. Example: "ab{:smile:}"
                    // with the cursor at 11 scans back to i = 3 and deletes from 2 to 11.
                    int id = replyContent.getSelectionStart();
                    String str = replyContent.getText().toString();

                    // With the cursor at 0 there is nothing to delete.
                    if (id >= 1) {
                        if (str.charAt(id - 1) != '}') {
                            replyContent.getText().delete(id - 1, id);
                        } else {
                            int i = id;
                            while (str.charAt(i - 1) != '{' && i > 1) {
                                i--;
                            }
                            if (str.charAt(i - 1) == '{') {
                                replyContent.getText().delete(i - 1, id);
                            } else {
                                replyContent.getText().delete(i - 1, i);
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    public void iconClick(String uid) {
        Intent intent = new Intent(this, PersonActivity.class);
        // The profile page reads the user id from the "discuzzid" extra.
        intent.putExtra("discuzzid", uid + "");
        startActivity(intent);
    }

    @Override
    public void likeClick(String tid, boolean isLike) {
        // isLike is the current state from the adapter, so a liked post gets an unlike request.
        if (isLike) {
            unlikePost(tid);
        } else {
            likePost(tid);
        }
    }

    @Override
    public void reportClick(String uid, String tid) {
        reportPost(uid, tid);
    }

    @Override
    public void replyClick(Reply reply, int position) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Opens the keyboard on the input and records the target; the hint shows the list
        // position, while floor holds the pid.
        imm.showSoftInput(replyContent, InputMethodManager.SHOW_FORCED);
        floor = reply.getPid();
        authorid = reply.getAuthorid();
        this.reply = reply;
        replyContent.setHint("回复" + position + "楼: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A landscape orientation is rewritten as portrait before the base class handles the
        // change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

}
