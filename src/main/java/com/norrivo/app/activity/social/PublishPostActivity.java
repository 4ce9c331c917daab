/*
 * Screen for composing and publishing a forum post. A post has a title, a body that can hold
 * inline emoticons, up to a fixed number of attached pictures, and a board chosen with radio
 * buttons. When a field gains focus, setFaceLayout makes it the target of the emoticon panel.
 * Pictures come back through onActivityResult, which records each path with addFilePath and grows
 * the row of image slots with addImage. save packs the title, body, board id and user id into a
 * map and hands it, with the path list, to UploadPost; onTaskFinish then either requests a daily
 * points award through UpdateIntegralTask or closes the screen. The camera file path is kept in
 * shared preferences across pause and resume so the photo can still be found when the camera
 * returns.
 */
package com.norrivo.app.activity.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.asynctask.UpdateIntegralTask;
import com.norrivo.app.asynctask.UploadPost;
import com.norrivo.app.views.FaceView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.FaceItem;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.jalbenia.commons.util.StringUtil;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishPostActivity extends GeneralActivity implements View.OnClickListener, UploadPost.PostListener, UpdateIntegralTask.InteralExecuteListener {
    /**
     * Upper bound on the image container's child count; once it is reached, addImage stops adding
     * slots and later picks overwrite the last slot.
     */
    private static final int IMAGE_LIMIT = 4;
    private EditText titleView, contentView;
    private FaceView faceView;
    private ImageView addFaceBt;
    private RelativeLayout addFaceLl;
    private TextView faceHide;
    /**
     * EditText that receives emoticons and emoticon deletes; setFaceLayout sets it to whichever of
     * title or content last gained focus.
     */
    private EditText inputView;
    /**
     * True while the keyboard mode is active and the emoticon panel is hidden; the face button
     * flips it and setFaceLayout resets it to true.
     */
    private boolean isFace = true;
    private ImageView imageView;
    private LinearLayout imageContainer;
    /**
     * Image slots in display order, starting with the layout's own image view; each picked picture
     * is shown in the last one.
     */
    private List<ImageView> imageViewList;
    private List<File> fileList;
    File file;
    private RadioGroup radioGroup;
    private RadioButton haoyunjiebang, fuzhushengyu, beiyulushang;
    private Dialog dialog;
    private MediaUtil mediaUtil;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Board id sent as "fid" on save; it starts from the intent extra (default 2) and is replaced
     * when a tag radio button is checked.
     */
    private int fid;
    /**
     * Absolute path of the file handed to the camera; it is written to preferences on pause and
     * read back on resume.
     */
    private String tempFilePath;
    private TextView charCount;
    /**
     * Text length seen by the previous afterTextChanged, used to measure the size of each edit.
     */
    private int previousLength;
    /**
     * Count shown out of 200, in which an emoticon counts as one instead of by the length of its
     * text.
     */
    private int charCountNumber;
    /**
     * Paths of the chosen pictures, one per filled slot, passed to UploadPost on save.
     */
    List<String> filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);

        setBack();
        setTitle("发布帖子");
        // initData must run before initView, because initView appends to imageViewList and tests
        // fid.
        initData();
        initView();
        initFaceModule();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Posting");
        MobclickAgent.onResume(this);
        // Restores the camera file path saved in onPause, so a camera result can still locate the
        // photo if file is null.
        tempFilePath = SharedPreferenceHelper.getInstance().getSP().getString("filePath", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Posting");
        MobclickAgent.onPause(this);
        // commit writes synchronously, so the path is stored before the camera app takes over.
        SharedPreferenceHelper.getInstance().getSP().edit().putString("filePath", tempFilePath).commit();
    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        titleView = (EditText) findViewById(R.id.publish_post_title);
        contentView = (EditText) findViewById(R.id.publish_post_content);
        titleView.setOnClickListener(this);
        contentView.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.publish_post_image);
        findViewById(R.id.publish_post_add).setOnClickListener(this);

        imageView.setOnClickListener(this);
        imageContainer = (LinearLayout) findViewById(R.id.publist_post_image_container);
        imageViewList.add(imageView);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        haoyunjiebang = (RadioButton) findViewById(R.id.radio_button_haoyunjiebang);
        fuzhushengyu = (RadioButton) findViewById(R.id.radio_button_fuzhushengyu);
        beiyulushang = (RadioButton) findViewById(R.id.radio_button_beiyunlushang);

        ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
        haoyunjiebang.setBackgroundResource(R.drawable.publish_post_tag_report_normal);
        fuzhushengyu.setBackgroundResource(R.drawable.publish_post_tag_help_normal);
        beiyulushang.setBackgroundResource(R.drawable.publish_post_tag_on_the_road_selected);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case stores the board id for the chosen tag and gives only that button its
                // selected background.
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.radio_button_haoyunjiebang:
                        fid = 2;
                        haoyunjiebang.setBackgroundResource(R.drawable.publish_post_tag_report_selected);
                        fuzhushengyu.setBackgroundResource(R.drawable.publish_post_tag_help_normal);
                        beiyulushang.setBackgroundResource(R.drawable.publish_post_tag_on_the_road_normal);
                        break;
                    case R.id.radio_button_fuzhushengyu:
                        fid = 36;
                        haoyunjiebang.setBackgroundResource(R.drawable.publish_post_tag_report_normal);
                        fuzhushengyu.setBackgroundResource(R.drawable.publish_post_tag_help_selected);
                        beiyulushang.setBackgroundResource(R.drawable.publish_post_tag_on_the_road_normal);
                        break;
                    case R.id.radio_button_beiyunlushang:
                        fid = 37;
                        haoyunjiebang.setBackgroundResource(R.drawable.publish_post_tag_report_normal);
                        fuzhushengyu.setBackgroundResource(R.drawable.publish_post_tag_help_normal);
                        beiyulushang.setBackgroundResource(R.drawable.publish_post_tag_on_the_road_selected);
                        break;
                    default:
                        break;
                }
            }
        });
        // fid is -1 only when the caller passed -1 explicitly, because the default is 2; in that
        // case the tag row is shown and 37 is used until the user picks a tag.
        if (fid == -1) {
            findViewById(R.id.tag).setVisibility(View.VISIBLE);
            fid = 37;
        }

        // Focus, not a click, retargets emoticon input, so moving between fields also moves
        // inputView.
        contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setFaceLayout(v);
                }
            }
        });
        titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setFaceLayout(v);
                }
            }
        });
        charCount = (TextView) findViewById(R.id.publish_post_char_count);
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Worked example with previousLength 10: typing one character gives a change of 1,
                // so the count rises by 1. Appending an 8-character emoticon name gives a change
                // of 8, which is 7 or more, so the count rises by only 1. Any shrink, even
                // removing a whole emoticon, lowers the count by 1.
                int change = editable.length() - previousLength;
                if (previousLength > editable.length()) {
                    //delete
                    charCountNumber--;
                } else if (editable.length() - previousLength >= 7) {
                    //表情数量
                    charCountNumber++;
                } else {
                    charCountNumber += change;
                }
                charCount.setText(charCountNumber + "/200");
                // Stored after counting so the next edit is measured against this length.
                previousLength = editable.length();
            }
        });
    }

    private void initData() {
        mediaUtil = MediaUtil.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        // Previews are not cached on disk.
        imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
        imageViewList = new ArrayList<ImageView>();
        fileList = new ArrayList<File>();
        fid = getIntent().getIntExtra("fid", 2);
        filePath = new ArrayList<>();
    }

    private void initFaceModule() {
        faceView = (FaceView) findViewById(R.id.ll_face);
        addFaceBt = (ImageView) findViewById(R.id.publish_post_add_face);
        addFaceLl = (RelativeLayout) findViewById(R.id.publish_post_add_face_ll);
        faceHide = (TextView) findViewById(R.id.publish_post_face_hide);


        addFaceBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // When isFace is true, switch from the keyboard to the emoticon panel; when false,
                // switch back to the keyboard on inputView.
                if (isFace) {
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    faceView.setVisibility(View.VISIBLE);
                    addFaceBt.setImageResource(R.drawable.add_text);
                    isFace = false;
                } else {
                    imm.showSoftInput(inputView, 2);
                    faceView.setVisibility(View.GONE);
                    addFaceBt.setImageResource(R.drawable.add_face);
                    isFace = true;
                }
            }
        });
        faceHide.setOnClickListener(this);

        faceView.setFaceItemListener(new FaceView.OnClickFaceItemListener() {
            @Override
            public void onClickFaceItem(FaceItem faceItem) {
                // Any item other than the delete item inserts its name as text covered by an
                // ImageSpan of its drawable. The field shows the picture while getText still holds
                // the name, and that name is what gets posted.
                if (!faceItem.getFaceName().equals("{:delete:}")) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), faceItem.getFaceRes());
                    SpannableString spannableString = new SpannableString(faceItem.getFaceName());
                    // 开始把我们的图片装换成图标
                    ImageSpan imageSpan = new ImageSpan(PublishPostActivity.this, bitmap);
                    spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    inputView.append(spannableString);
                } else {
                    // Delete works back from the cursor: it removes a whole bracketed emoticon
                    // name when the character before the cursor is a closing brace, otherwise one
                    // character; at position 0 nothing happens.
                    int index = inputView.getSelectionStart();
                    String oldStr = inputView.getText().toString();
                    if (index >= 1) {
                        // 判断以}结尾(也就是结束符)
                        if (oldStr.charAt(index - 1) == '}') {
                            // 向前查找"{"位置
                            int start = index;
                            // Worked example: in the text ab{:x:} with the cursor at 7, charAt(6)
                            // is the closing brace. start walks back from 7 to 3, where charAt(2)
                            // is the opening brace, so delete(2, 7) leaves ab.
                            while (oldStr.charAt(start - 1) != '{' && start > 1) {
                                start--;
                            }
                            if (oldStr.charAt(start - 1) == '{') {
                                // 删除
                                inputView.getText().delete(start - 1, index);
                            } else {
                                inputView.getText().delete(start - 1, start);
                            }
                        } else {
                            inputView.getText().delete(index - 1, index);
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置表情键盘和标题键盘的显示消失
     */
    private void setFaceLayout(View v) {
        // Runs whenever a field gains focus: it hides the emoticon panel and resets the toggle so
        // the face button shows its emoticon icon again.
        faceView.setVisibility(View.GONE);
        inputView = (EditText) v;
        isFace = true;
        addFaceBt.setImageResource(R.drawable.add_face);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_post_title:
                // Tapping either field shows the emoticon toolbar; the publish_post_face_hide case
                // hides the toolbar together with the keyboard and the panel.
                addFaceLl.setVisibility(View.VISIBLE);
                break;
            case R.id.publish_post_content:
                addFaceLl.setVisibility(View.VISIBLE);
                break;
            case R.id.publish_post_image:
                TCAgent.onEvent(getApplicationContext(), "circle_post", "circle_postInvitation_picture");
                showSelectDialog();
                break;
            case R.id.publish_post_add:
                MobclickAgent.onEvent(PublishPostActivity.this, "PostingClick");
                save();
                break;
            case R.id.publish_post_face_hide:
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                faceView.setVisibility(View.GONE);
                addFaceLl.setVisibility(View.GONE);
                break;
            // showSelectDialog routes the dialog's two options to this method.
            case R.id.tv_take_photo:
                TCAgent.onEvent(getApplicationContext(), "circle_post", "circle_postInvitation");
                takeImage();
                break;
            case R.id.tv_sel_from_gallery:
                // The gallery pick comes back through onActivityResult as REQUEST_LOCAL_PIC.
                mediaUtil.takeLocalPic(this);
                break;
        }
    }

    public void takeImage() {
        try {
            file = mediaUtil.createImageFile();
            tempFilePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // If createImageFile throws, the camera is not launched.
            return;
        }
        mediaUtil.takePic(this, file);
    }

    private void addImage() {
        // Adds a slot only while the container holds fewer than IMAGE_LIMIT children; each new
        // slot opens the same picker dialog.
        if (imageContainer.getChildCount() < IMAGE_LIMIT) {
            View view = View.inflate(this, R.layout.item_imageview, null);
            ImageView childImage = (ImageView) view.findViewById(R.id.add_image);
            childImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectDialog();
                }
            });
            imageContainer.addView(view);
            imageViewList.add(childImage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, leaving slots and paths unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MediaUtil.REQUEST_TAKE_PIC:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    // file is null when this instance did not start the camera itself, so the path
                    // restored from preferences is used.
                    if (file == null) {
                        file = new File(SharedPreferenceHelper.getInstance().getSP().getString("filePath", null));
                    }
                    addFilePath(file.getAbsolutePath());
                    // The picture fills the current last slot; addImage then appends a fresh empty
                    // slot unless the limit is reached.
                    imageLoader.displayImage("file://" + file.getAbsolutePath(), imageViewList.get(imageViewList.size() - 1), imageOptions);
                    addImage();
                    break;
                case MediaUtil.REQUEST_LOCAL_PIC:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    // The gallery returns a Uri: MediaUtil resolves a file path from it for
                    // upload, while the preview loads straight from the Uri.
                    addFilePath(mediaUtil.getFilePath(data.getData()));

                    imageLoader.displayImage(data.getData().toString(), imageViewList.get(imageViewList.size() - 1), imageOptions);
                    addImage();
                    break;
            }

        }
    }

    private void addFilePath(String path) {
        // When every slot already holds a picture, the new one replaces the last slot's picture.
        if (filePath.size() >= imageViewList.size()) {
            filePath.remove(filePath.size() - 1);
        }
        filePath.add(path);
    }

    private void save() {
        // Nothing is sent, and no message is shown, unless both title and content are non-empty
        // and fid is not -1.
        if (!StringUtil.isEmpty(titleView.getText().toString())) {
            if (!StringUtil.isEmpty(contentView.getText().toString())) {
                if (fid != -1) {
                    String title = titleView.getText().toString();
                    String content = contentView.getText().toString();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("fid", fid + "");// 发帖版块id
                    map.put("subject", title);// 帖子标题
                    map.put("message", content);// 帖子内容
                    // The user id comes from the app-wide signed-in user.
                    map.put("uid", AppContext.getInstance().getUser_2().getDiscuzuid());// 用户id
                    // The current path list, which may be empty, goes to UploadPost along with the
                    // form fields; the result comes back through onTaskFinish.
                    UploadPost post = new UploadPost(this, filePath, map, WebParams.ADD_POST);
                    post.execute();
                }
            }
        }

    }

    @Override
    public void onTaskFinish(String imageUri, ResponseEntity responseEntity) {
        // Only status 0 counts as success; any other status or a null response counts as failure
        // and keeps the screen open.
        if (responseEntity != null && responseEntity.getStatus() == 0) {
            MobclickAgent.onEvent(PublishPostActivity.this, "PostingSucc");
            // The preference key joins today's formatted date, the action name and the patient id.
            // Once updateIntegralResult has stored true under it, later posts on the same day skip
            // the points request.
            if (!SharedPreferenceHelper.getInstance().getSP().getBoolean(DateUtil.formatDate(new Date()) + "newthread" + AppContext.getInstance().getUser_2().getPatientid(), false)) {
                UpdateIntegralTask integralTask = new UpdateIntegralTask("newthread", this);
                integralTask.execute();
            } else {
                // When points are not requested, the activity closes here; on the points path it
                // closes when the points animation ends.
                finish();
            }
        } else {
            MobclickAgent.onEvent(PublishPostActivity.this, "PostingFail");
            if (responseEntity != null) {
                // A failed post with a response shows its error message; a null response shows
                // nothing.
                ToastHelper.show(this, responseEntity.getErrmsg());
            }
        }
    }

    private void showSelectDialog() {
        // Each call creates a new dialog and replaces the field; onActivityResult cancels only the
        // most recent one.
        dialog = new AlertDialog.Builder(this).create();
        dialog.getCurrentFocus();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window content is set after show(), which swaps in the two-option layout; both
        // options send their clicks to this activity's onClick.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_update_icon);
        TextView tvTakePhoto = (TextView) window.findViewById(R.id.tv_take_photo);
        TextView tvSelFromGallery = (TextView) window.findViewById(R.id.tv_sel_from_gallery);
        tvTakePhoto.setOnClickListener(this);
        tvSelFromGallery.setOnClickListener(this);
    }

    @Override
    public void updateIntegralResult() {
        // Marks today's award as done under the same key built in onTaskFinish, then animates the
        // points icon.
        SharedPreferenceHelper.getInstance().getSP().edit().putBoolean(DateUtil.formatDate(new Date()) + "newthread" + AppContext.getInstance().getUser_2().getPatientid(), true).commit();
        ImageView imageView = (ImageView) findViewById(R.id.integral);
        mediaUtil.translateAnimation(imageView, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A landscape configuration is rewritten as portrait before it reaches the superclass;
        // config is the same object as newConfig, so setTo copies it onto itself.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Configuration config = newConfig;
            config.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(config);
        }
        super.onConfigurationChanged(newConfig);
    }
}
