/*
 * Shows the chat thread of one question and lets the user send text with face tokens,
 * health-record links and photos. initData relies on the views that initView finds. It reads the
 * question id, creation time and mode from the Intent, then loads the newest page; each
 * pull-to-refresh then prepends older pages by advancing offset. Outgoing messages go into the
 * shared data list with status 1 before the POST, and become 0 or 2 when the POST answers. After
 * the first page, and only when module is 0, a self-repeating request on a private queue appends
 * incoming messages for this question.
 */
package com.norrivo.app.activity.ask_doctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.adapters.ChatDetailAdapter;
import com.norrivo.app.asynctask.UploadImageTask;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.app.views.FaceView;
import com.norrivo.app.views.MineDataView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ChatDetail;
import com.norrivo.entity.ChatDetailList;
import com.norrivo.entity.ChatMessage;
import com.norrivo.entity.FaceItem;
import com.norrivo.entity.MineDataBean;
import com.norrivo.utils.CommonUtil;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.DensityUtils;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDetailActivity extends CommonActivity implements View.OnClickListener, UploadImageTask.PostListener {

    /**
     * Tags used for cancelling: GET_DETAIL on the app-wide queue in onStop, GET_BIND on the
     * private polling queue in onDestroy; SEND_MESSAGE requests are tagged but not cancelled in
     * this class.
     */
    private static final String GET_BIND = "get_bind";
    private static final String GET_DETAIL = "get_question_detail";
    private static final String SEND_MESSAGE = "send_message";
    private ListView chatHistoryView;
    private EditText chatContentView;
    private Button chatSendView;
    private ChatDetail chatDetail;
    private ChatDetailAdapter adapter;
    private MediaUtil mediaUtil;
    private File file;
    private Dialog dialog;
    private List<ChatDetail> data;
    private AdSwipeRefreshLayout swipeRefreshLayout;
    /**
     * pageSize is how far offset advances after each loaded page, while limit is the page size
     * sent to the server; both are 10, so offset stays in step with what was requested.
     */
    private int pageSize = 10;
    private int total;
    private int limit = 10;
    private int offset = 0;
    /**
     * Message kind written into the request map: 0 text, 1 picture, 2 record link; callers set it
     * before calling sendMessage.
     */
    private int type = 1;
    private String updatetime;
    private String icon;
    /**
     * Request body shared by sendMessage, onTaskFinish and uploadMessage; for pictures it is built
     * when the source dialog opens and gets its content only after the upload finishes.
     */
    private Map<String, String> map;
    private RequestQueue queue;
    private FaceView faceView;
    private MineDataView mineDataView;
    private LinearLayout sendLayout, layout;
    private int count;
    private int questionId;
    private String createtimeString;
    private TextView remainTimeView;
    /**
     * Read from the Intent; 1 hides the input bar, and the poll starts only when it is 0.
     * sendMessage's parameter of the same name shadows it.
     */
    private int module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_chat_detail);

        setBack();
        addItem(R.drawable.comment);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        chatSendView = (Button) findViewById(R.id.chat_send);
        chatContentView = (EditText) findViewById(R.id.chat_content);
        chatHistoryView = (ListView) findViewById(R.id.chat_record);
        swipeRefreshLayout = (AdSwipeRefreshLayout) findViewById(R.id.chat_detail_swipe_layout);
        faceView = (FaceView) findViewById(R.id.ll_face_view);
        mineDataView = (MineDataView) findViewById(R.id.ll_mine_data_view);
        sendLayout = (LinearLayout) findViewById(R.id.send_layout);
        remainTimeView = (TextView) findViewById(R.id.chat_remain_time);
        layout = (LinearLayout) findViewById(R.id.layout_remain_time);

        chatHistoryView.addFooterView(LayoutInflater.from(this).inflate(R.layout.footer_divider, null));

        initTip();
    }

    @Override
    public void initData() {
        offset = 0;
        questionId = getIntent().getIntExtra("questionId", 0);
        createtimeString = getIntent().getStringExtra("createtime");
        // Without a creation time the closing-time banner is hidden.
        if (createtimeString == null) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            Date date = DateUtil.parseDate(createtimeString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Moves the creation time forward one day with the same hour and minute; Calendar's
            // lenient default rolls a day past month end into the next month.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
            String remainText = "";
            // Only the day of month is compared with today's: if the day after creation is today
            // the today prefix is used, otherwise the tomorrow prefix; a question created
            // yesterday at 14:30 shows today plus the 14:30 time.
            if (calendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                remainText += "今天";
            else
                remainText += "明天";
            // Appends characters 11 through 15 of formatFullDate's text as the closing time.
            remainText += DateUtil.formatFullDate(calendar.getTime()).substring(11, 16);
            remainTimeView.setText("该问题将于" + remainText + "关闭");
        }
        module = getIntent().getIntExtra("module", 0);
        if (module == 1) {
            sendLayout.setVisibility(View.GONE);
        } else {
            sendLayout.setVisibility(View.VISIBLE);
        }
        // A private queue lets onDestroy stop the endless poll without touching the app-wide
        // queue.
        queue = Volley.newRequestQueue(this);
        data = new ArrayList<>();

        // The adapter gets the initial list, but the first page later replaces the data field, so
        // every change is pushed through adapter.refresh(data).
        adapter = new ChatDetailAdapter(this, data, R.layout.item_chat_detail);

        chatHistoryView.setAdapter(adapter);

        mediaUtil = MediaUtil.getInstance(this);

        // Spaces become '+' because the value goes straight into getDetail's query string, where
        // '+' is read as a space.
        updatetime = DateUtil.formatFullDate(new Date()).replace(" ", "+");

        getDetail();
    }

    @Override
    public void setListener() {
        findViewById(R.id.menu_image).setOnClickListener(this);
        findViewById(R.id.add_data_layout).setOnClickListener(this);
        findViewById(R.id.add_face).setOnClickListener(this);
        chatSendView.setOnClickListener(this);
        // Each pull fetches the next older page at the current offset; getDetail disables the
        // layout once offset reaches the total.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDetail();
            }
        });
        // Returning false lets the list still handle the touch and scroll after the keyboard and
        // panels are hidden.
        chatHistoryView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideSoftInput(ChatDetailActivity.this);
                mineDataView.setVisibility(View.GONE);
                faceView.setVisibility(View.GONE);
                return false;
            }
        });

        chatContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mineDataView.setVisibility(View.GONE);
                faceView.setVisibility(View.GONE);
            }
        });

        faceView.setFaceItemListener(new FaceView.OnClickFaceItemListener() {
            @Override
            public void onClickFaceItem(FaceItem faceItem) {
                if (!faceItem.getFaceName().equals("{:delete:}")) {
                    // A face is inserted as its name text covered by an ImageSpan, so the field
                    // shows the picture while getText().toString() keeps the token that is sent.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), faceItem.getFaceRes());
                    SpannableString spannableString = new SpannableString(faceItem.getFaceName());
                    ImageSpan imageSpan = new ImageSpan(ChatDetailActivity.this, bitmap);
                    spannableString.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    chatContentView.append(spannableString);
                    Log.d("AidingDebug", "replySize:" + chatContentView.getText().toString());
                } else {
                    // The cursor position and the String snapshot are read once; deletions go to
                    // the live Editable.
                    int index = chatContentView.getSelectionStart();

                    String content = chatContentView.getText().toString();

                    if (index >= 1) {
                        // A character other than '}' is plain text, so just that one character is
                        // removed.
                        if (content.charAt(index - 1) != '}') {
                            chatContentView.getText().delete(index - 1, index);
                        } else {
                            // Walk back to the opening brace of the face token
                            int pos = index;
                            // Walks pos back until the character before it is '{', stopping at pos
                            // 1; for "hi{:smile:}" with the cursor at 11 it stops at 3, and
                            // delete(2, 11) leaves "hi".
                            while (content.charAt(pos - 1) != '{') {
                                if (pos > 1) {
                                    pos--;
                                } else break;
                            }
                            if (content.charAt(pos - 1) == '{') {
                                chatContentView.getText().delete(pos - 1, index);
                            } else {
                                // When no '{' was reached, a single character at pos - 1 is
                                // removed.
                                chatContentView.getText().delete(pos - 1, pos);
                            }
                        }
                    }
                }
            }
        });

        mineDataView.setDataItemListener(new MineDataView.OnClickDataItemListener() {
            @Override
            public void onClickFaceItem(MineDataBean mineDataBean) {
                // Logs an analytics event for each known record key; an unknown key logs nothing
                // but is still sent below as type 2.
                switch (mineDataBean.getKey()) {
                    case "picture":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_sendPicture");
                        break;
                    case "menses":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_menstruation");
                        break;
                    case "temperature":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_animal heat");
                        break;
                    case "ovulatory":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_ovulate");
                        break;
                    case "bultrasonicinspection":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_type-B ultrasonic");
                        break;
                    case "leukorrhea":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_whites");
                        break;
                    case "daily":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_physical condition");
                        break;
                    case "doctoradvice":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_prescription drug");
                        break;
                    case "memorabilia":
                        TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_diagnosis and treat");
                        break;
                }
                // picture only opens the photo source dialog through sendMessage with type 1;
                // every other key sends a record link of type 2.
                if (mineDataBean.getKey().equals("picture")) {
                    type = 1;
                    sendMessage(type);
                } else {
                    type = 2;
                    sendMessage(type, mineDataBean);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the pending detail load keeps its callback from updating a stopped screen.
        AppContext.getInstance().getRequestQueue().cancelAll(GET_DETAIL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled poll requests deliver no callbacks, so no next poll is queued, and stop()
        // halts the private queue's dispatchers.
        queue.cancelAll(GET_BIND);
        queue.stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The face and data panels exclude each other: opening one hides the other and the
            // keyboard, and a second tap closes it.
            case R.id.add_face:
                CommonUtil.hideSoftInput(ChatDetailActivity.this);
                mineDataView.setVisibility(View.GONE);
                if (faceView.getVisibility() == View.VISIBLE) {
                    faceView.setVisibility(View.GONE);
                } else {
                    faceView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_data_layout:
                CommonUtil.hideSoftInput(ChatDetailActivity.this);
                faceView.setVisibility(View.GONE);
                if (mineDataView.getVisibility() == View.VISIBLE) {
                    mineDataView.setVisibility(View.GONE);
                } else {
                    mineDataView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chat_send:
                type = 0;
                sendMessage(type);
                break;
            // These ids belong to the dialog built in showSelectHeaderDialog, which registers this
            // activity as their listener.
            case R.id.tv_take_photo:
                takePic();
                break;
            case R.id.tv_sel_from_gallery:
                takeLocPic();
                break;
            case R.id.menu_image:
                TCAgent.onEvent(getApplicationContext(), "askDoctor", "askDoctor_evaluate");
                Intent intent = new Intent(ChatDetailActivity.this, CommentActivity.class);
                intent.putExtra("questionid", questionId);
                startActivity(intent);
        }
    }

    private void sendMessage(int module) {
        sendMessage(module, null);
    }

    /**
     * The module parameter picks the path, while the map's type comes from the type field; each
     * caller sets both to the same value. Offline, only a toast is shown.
     */
    private void sendMessage(int module, MineDataBean mineDataBean) {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            map = new HashMap<>();
            map.put("questionid", "" + questionId);
            map.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
            map.put("type", "" + type);
            // Empty text shows a toast and sends nothing.
            if (module == 0 && TextUtils.isEmpty(chatContentView.getText().toString())) {
                ToastHelper.show(ChatDetailActivity.this, "信息不能为空");
            } else if (module == 0) {
                map.put("content", chatContentView.getText().toString());
                // The message appears at once with the user's role 1 and status 1; uploadMessage
                // later changes that status.
                chatDetail = new ChatDetail();
                chatDetail.setContent(chatContentView.getText().toString());
                chatDetail.setRole(1);
                chatDetail.setType(module);
                chatDetail.setQuestionid(questionId);
                chatDetail.setStatus(1);
                chatDetail.setAvator(AppContext.getInstance().getUser_2().getIcon());
                chatDetail.setCreatetime(DateUtil.formatFullDate(new Date()));
                data.add(chatDetail);
                adapter.refresh(data);
                chatHistoryView.setSelection(130);
                uploadMessage(0, chatContentView.getText().toString());

            } else if (module == 2) {
                // Both the map content and the local bubble hold the record link, and since the
                // POST body is the map, the link is what gets sent.
                map.put("content", "aiding://record/" + mineDataBean.getKey());
                chatDetail = new ChatDetail();
                chatDetail.setContent("aiding://record/" + mineDataBean.getKey());
                chatDetail.setRole(1);
                chatDetail.setType(module);
                chatDetail.setQuestionid(questionId);
                chatDetail.setStatus(1);
                chatDetail.setAvator(AppContext.getInstance().getUser_2().getIcon());
                chatDetail.setCreatetime(DateUtil.formatFullDate(new Date()));
                data.add(chatDetail);
                adapter.refresh(data);
                chatHistoryView.setSelection(130);
                // Posting repeats the selection after the pending layout, so it also counts the
                // new row.
                chatHistoryView.post(new Runnable() {
                    @Override
                    public void run() {
                        chatHistoryView.setSelection(130);
                    }
                });
                uploadMessage(0, chatContentView.getText().toString());
            } else if (module == 1) {
                // Here the picture path only opens the source dialog; the message is sent from
                // onTaskFinish once the upload reports a URI.
                showSelectHeaderDialog();
            }
        }
    }

    /**
     * Posts the shared map. A server status of 0 marks the captured bubble 0; any other status, a
     * null result or a network error marks it 2 and shows a toast.
     */
    private void uploadMessage(int module, final String content) {
        if (!NetUtil.checkNetwork(ChatDetailActivity.this)) {
            NetUtil.showToast(ChatDetailActivity.this);
        } else {
            // The input is cleared before the request is queued. The callbacks set status on the
            // chatDetail held when this request was made, so each message keeps its own status.
            chatContentView.setText("");
            final ChatDetail sentDetail = chatDetail;
            GsonRequest<ResponseEntity<Object>> gsonRequest = new GsonRequest<>(Request.Method.POST,
                    WebParams.POST_PROBLEM, new TypeToken<ResponseEntity<Object>>() {
            }.getType(), null, map, new Response.Listener<ResponseEntity<Object>>() {
                @Override
                public void onResponse(ResponseEntity<Object> chatMyResult) {
                    if (chatMyResult != null && chatMyResult.getStatus() == 0) {
                        sentDetail.setStatus(0);
                        adapter.refresh(data);
                        chatHistoryView.setSelection(130);
                    } else {
                        ToastHelper.show(ChatDetailActivity.this, chatMyResult == null ? "" : chatMyResult.getErrmsg());
                        sentDetail.setStatus(2);
                        adapter.refresh(data);
                        chatHistoryView.setSelection(130);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastHelper.show(ChatDetailActivity.this, volleyError == null ? "" : volleyError.getMessage());
                    sentDetail.setStatus(2);
                    adapter.refresh(data);
                    chatHistoryView.setSelection(130);
                }
            });
            // Queued on the app-wide queue under SEND_MESSAGE, which neither onStop nor onDestroy
            // cancels.
            AppContext.getInstance().addRequest(gsonRequest, SEND_MESSAGE);
        }
    }

    /**
     * Requests limit messages from offset, with the stored lastupdatetime; offset 0 replaces the
     * list, and any larger offset prepends older messages.
     */
    private void getDetail() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            GsonRequest<ResponseEntity<ChatDetailList>> request = new GsonRequest<>(Request.Method.GET,
                    WebParams.GET_QUESTION_DETAIL + "/" + questionId + "?lastupdatetime=" + updatetime + "&limit=" + limit + "&offset=" + offset,
                    new TypeToken<ResponseEntity<ChatDetailList>>() {
                    }.getType(), null, null, new Response.Listener<ResponseEntity<ChatDetailList>>() {
                @Override
                public void onResponse(ResponseEntity<ChatDetailList> chatDetailListResponseEntity) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (chatDetailListResponseEntity != null) {
                        if (chatDetailListResponseEntity.getStatus() == 0) {

                            // First page: the list is reversed before display, the doctor icon is
                            // saved under "icon" in shared preferences, and updatetime takes the
                            // server's lastupdatetime for later pages.
                            if (offset == 0) {
                                // data now points at the response list, so later appends and
                                // prepends go into it.
                                data = chatDetailListResponseEntity.getContent().getList();
                                Collections.reverse(data);
                                total = chatDetailListResponseEntity.getContent().getTotal();
                                icon = chatDetailListResponseEntity.getContent().getUser().getDoctoricon();
                                SharedPreferenceHelper.getInstance().getSP().edit().putString("icon", icon).commit();
                                updatetime = chatDetailListResponseEntity.getContent().getLastupdatetime();
                                updatetime = updatetime.replace(" ", "+");

                                adapter.refresh(data);
                                chatHistoryView.setSelection(130);
                                Log.i("==", "offset == 0");
                                // The poll is started only from the first page, so loading older
                                // pages never starts another poll.
                                if (module == 0) {
                                    getHTTPMessage();
                                }
                            } else {
                                Log.i("==", "offset == " + offset);
                                total = chatDetailListResponseEntity.getContent().getTotal();
                                List<ChatDetail> responseList = chatDetailListResponseEntity.getContent().getList();
                                Collections.reverse(responseList);
                                // Older messages go to the head; selecting the row at the count of
                                // new items keeps the former first message in view, then a 30dp
                                // backward scroll shows a little of the new rows.
                                data.addAll(0, responseList);
                                adapter.refresh(data);
                                // This local offset shadows the field, so the paging field is not
                                // changed here.
                                final int offset = chatDetailListResponseEntity.getContent().getList().size();
                                chatHistoryView.setSelection(offset);
                                chatHistoryView.smoothScrollBy(-DensityUtils.dp2px(ChatDetailActivity.this, 30), 100);

                                // After layout the positioning is repeated with a 20dp scroll, but
                                // only if at least one row arrived.
                                chatHistoryView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (offset > 0) {
                                            chatHistoryView.setSelection(offset);
                                            chatHistoryView.smoothScrollBy(-DensityUtils.dp2px(ChatDetailActivity.this, 20), 100);
                                        }
                                    }
                                });

                            }
                            // With total 25, three loads move offset 10, 20, 30; the third
                            // disables pulling and, with 25 rows over pageSize, shows the
                            // all-loaded toast. With total 8, the first load disables pulling
                            // without a toast.
                            offset += pageSize;
                            if (offset >= chatDetailListResponseEntity.getContent().getTotal()) {
                                swipeRefreshLayout.setEnabled(false);
                                if (data.size() > pageSize) {
                                    ToastHelper.show(ChatDetailActivity.this, "加载完了！");
                                }
                            }
                        } else {
                            ToastHelper.show(ChatDetailActivity.this, chatDetailListResponseEntity.getErrmsg());
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastHelper.show(ChatDetailActivity.this, volleyError == null ? "" : volleyError.getMessage());
                }
            });
            AppContext.getInstance().addRequest(request, GET_DETAIL);
        }
    }

    /**
     * Each response or error at once issues the next request, so polling goes on until onDestroy
     * cancels GET_BIND. A payload for another question is dropped but still triggers the next
     * poll.
     */
    private void getHTTPMessage() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            GsonRequest<ResponseEntity<ChatMessage>> getResultRequest = new GsonRequest<ResponseEntity<ChatMessage>>(
                    Request.Method.GET,
                    WebParams.HTTP_BIND + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntity<ChatMessage>>() {
                    }.getType(),
                    null,
                    null,
                    new Response.Listener<ResponseEntity<ChatMessage>>() {
                        @Override
                        public void onResponse(ResponseEntity<ChatMessage> chatInfoChatMessageResponseEntity) {
                            if (chatInfoChatMessageResponseEntity.getContent().getPayload().getQuestionid() == questionId) {
                                data.add(chatInfoChatMessageResponseEntity.getContent().getPayload());
                                adapter.refresh(data);
                                chatHistoryView.setSelection(130);
                            }
                            getHTTPMessage();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            getHTTPMessage();
                        }
                    }
            );
            // Replaces Volley's default policy with one that reports zero retries and whose
            // retry() does nothing.
            getResultRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 0;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 0;
                }

                @Override
                public void retry(VolleyError volleyError) throws VolleyError {

                }
            });
            getResultRequest.setTag(GET_BIND);
            queue.add(getResultRequest);
        }
    }

    /**
     * A new dialog is built on each call and stored in dialog, which takePic and takeLocPic
     * dismiss before starting the camera or gallery.
     */
    private void showSelectHeaderDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.getCurrentFocus();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_update_icon);
        TextView tvTakePhoto = (TextView) window.findViewById(R.id.tv_take_photo);
        TextView tvSelFromGallery = (TextView) window.findViewById(R.id.tv_sel_from_gallery);
        tvTakePhoto.setOnClickListener(this);
        tvSelFromGallery.setOnClickListener(this);
    }

    private void takePic() {
        dialog.dismiss();
        try {
            file = mediaUtil.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaUtil.takePic(this, file);
    }

    private void takeLocPic() {
        dialog.dismiss();
        mediaUtil.takeLocalPic(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. A camera photo is handled only if takePic set
        // file; for the gallery the path is resolved from the returned URI, once for the upload
        // and once for the bubble.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MediaUtil.REQUEST_TAKE_PIC:
                    if (file != null) {
                        //更新耗时操作
                        uploadImage(file.getAbsolutePath());
                        //更新UI
                        setImage(file.getAbsolutePath());
                    }
                    break;
                case MediaUtil.REQUEST_LOCAL_PIC:
                    //更新耗时操作
                    uploadImage(mediaUtil.getFilePath(data.getData()));
                    //更新UI
                    setImage(mediaUtil.getFilePath(data.getData()));
                    break;
                default:
                    break;
            }
        }
    }

    private void setImage(String filePath) {
        chatDetail = new ChatDetail();
        chatDetail.setContent("file://" + filePath);
        chatDetail.setRole(1);
        chatDetail.setType(1);
        chatDetail.setQuestionid(questionId);
        chatDetail.setStatus(1);
        chatDetail.setAvator(AppContext.getInstance().getUser_2().getIcon());
        chatDetail.setCreatetime(DateUtil.formatFullDate(new Date()));

        data.add(chatDetail);
        adapter.refresh(data);
    }

    private void uploadImage(String filepath) {
        new UploadImageTask(this, filepath).execute();
    }

    /**
     * Called by UploadImageTask with the uploaded image URI; it fills content in the map that
     * sendMessage built for type 1 and posts it.
     */
    @Override
    public void onTaskFinish(String imageUri) {
        map.put("content", imageUri);
        uploadMessage(1, imageUri);
    }

    /**
     * 展示添加体征数据的tip
     */
    private void initTip() {
        SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
        final SharedPreferences sharedPreferences = sharedPreferenceHelper.getSP();
        final LinearLayout tipLayout = (LinearLayout) findViewById(R.id.chat_detail_tip_layout);

        // TIP_CHAT_DETAIL defaults to true, so the tip shows until its close view is tapped;
        // commit() writes false at once, and later visits hide the tip.
        if (sharedPreferences.getBoolean("TIP_CHAT_DETAIL", true)) {
            tipLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.chat_detail_tip_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipLayout.setVisibility(View.GONE);
                    sharedPreferences.edit().putBoolean("TIP_CHAT_DETAIL", false).commit();
                }
            });
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }
}
