/*
 * Lets the user write a doctor's-advice note for the selected date, attach photos, and save it as
 * one JSON record. An existing record arrives in the "value" intent extra, on create or on a new
 * intent, and refreshView rebuilds the text box and image strip from it. A photo comes from the
 * camera or the gallery through the shared chooser dialog. It is uploaded by UploadImageTask, and
 * onTaskFinish receives its server path. filePath and the leading children of mAddImageLayout are
 * kept in step, index for index. saveData joins those paths into the record and hands it to the
 * inherited uploadData, and onExecuteSuccess closes the screen.
 */
package com.norrivo.app.activity.daily_record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.asynctask.UploadImageTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.DoctorComment;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.ToastHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 医嘱记录.
 * 
 */
public class DailyRecordDoctorAdviceActivity extends CommonRecordActivity implements UploadImageTask.PostListener {
    private LinearLayout mAddImageLayout;
    private ImageView mAddImage;
    private EditText   contentEt; // 内容
    /**
     * Server-relative photo paths, in the same order as the image views at the front of
     * mAddImageLayout; a delete removes the same index from both.
     */
    private List<String> filePath;

    private MediaUtil   mediaUtil;
    /**
     * Camera output file; takeImage sets it, and onActivityResult reads it for REQUEST_TAKE_PIC.
     */
    private File        file;
    private Dialog      dialog;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Null for a new note; saveData then creates one stamped with selectedDate.
     */
    private DoctorComment doctorComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCurView();
        initData();
        initEvent();
    }

    @Override
    public void onCreateSuperView() {
        setContentView(R.layout.activity_daily_record_doctors);
    }

    @Override
    public void onExecuteSuccess(Object obj) {
        finish();
    }

    // 保存医嘱记录
    @Override
    public void saveData() {
        TCAgent.onEvent(getApplicationContext(), "doctor's", "doctor's advice_save");
        // The toast appears only when the text and the photo list are both empty; either one alone
        // is enough to save.
        if (TextUtils.isEmpty(contentEt.getText().toString()) && filePath.isEmpty()) {
            ToastHelper.show(this, "您的信息不完整!");
        } else {
            // An existing record keeps its record date and uuid, so the upload updates that
            // record.
            if (doctorComment == null) {
                doctorComment = new DoctorComment();
                doctorComment.setRecorddate(selectedDate);
            }
            doctorComment.setCreatetime(DateUtil.formatFullDate(new Date()));
            doctorComment.setUpdatetime(DateUtil.formatFullDate(new Date()));
            doctorComment.setUserid("" + AppContext.getInstance().getUser_2().getPatientid());
            doctorComment.setContent(contentEt.getText().toString());
            String imgs = "";
            // Joins with commas, then drops the trailing one: ["a.jpg","b.jpg"] becomes
            // "a.jpg,b.jpg," and then "a.jpg,b.jpg". An empty list leaves "".
            if (!filePath.isEmpty()) {
                for (int i = 0; i < filePath.size(); i++) {
                    imgs += filePath.get(i);
                    imgs += ",";
                }
                imgs = imgs.substring(0, imgs.length()-1);
            }
            doctorComment.setPhotos(imgs);
            String uuid = doctorComment.getUuid();
            uploadData(new Gson().toJson(doctorComment), uuid);
        }
    }

    private void initCurView() {
        setTitle("医嘱记录");
        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mAddImageLayout = (LinearLayout) findViewById(R.id.image_layout);
        mAddImage = (ImageView) findViewById(R.id.add_image);
        contentEt = (EditText) findViewById(R.id.daily_record_advice_content);
    }

    private void initEvent() {
        mAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectDialog();
            }
        });
    }

    private void initData() {
        doctorComment = (DoctorComment) getIntent().getSerializableExtra("value");
        imageLoader = ImageLoader.getInstance();
        // Disk caching is off, so shown photos are not written to the loader's disk cache.
        options = new DisplayImageOptions.Builder().cacheOnDisk(false).build();
        mediaUtil = MediaUtil.getInstance(this);
        filePath = new ArrayList<>();
        refreshView();
    }

    private void refreshView() {
        // Must run before clear(): the count of tracked paths is exactly how many image views sit
        // before the last child, so only those are removed.
        mAddImageLayout.removeViews(0, filePath.size());
        filePath.clear();
        if (doctorComment != null) {
            String content = doctorComment.getContent();
            if (content != null) {
                contentEt.setText(content);
                contentEt.setSelection(content.length());
            }
            String photos = doctorComment.getPhotos();
            // Stored photos are server-relative; each is prefixed with SERVER_URL for display, but
            // only the bare path goes into filePath, so saving writes back the same form.
            if (photos != null && !TextUtils.isEmpty(photos)) {
                String[] imgs = photos.split(",");
                for (int i = 0; i < imgs.length; i++) {
                    addImage(WebParams.SERVER_URL + imgs[i]);
                    filePath.add(imgs[i]);
                }
            }
        }
    }

    private void addImage(String uri) {
        final LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.item_post_add_image, null);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.image_show);
        final TextView delTv = (TextView) linearLayout.findViewById(R.id.image_delete);

        imageLoader.displayImage(uri, imageView, options);
        // Inserts before the layout's current last child, so new images line up in order ahead of
        // it. For example, with two images plus that child, pos is 2.
        final int pos = mAddImageLayout.getChildCount() - 1;
        Log.d("AidingDebug", "" + pos);
        delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除时按当前位置查找，前面的图片被删除后位置会变化
                int index = mAddImageLayout.indexOfChild(linearLayout);
                if (index >= 0) {
                    mAddImageLayout.removeViewAt(index);
                    filePath.remove(index);
                }
            }
        });
        mAddImageLayout.addView(linearLayout, pos);
    }

    private void showSelectDialog() {
        // One dialog is built and reused; its content and click listeners are set again on each
        // show.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            dialog.getCurrentFocus();
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.show();
        Window window = dialog.getWindow();
        // The content view is set after show(), on the dialog's window.
        window.setContentView(R.layout.dialog_update_icon);
        TextView tvTakePhoto = (TextView) window.findViewById(R.id.tv_take_photo);
        TextView tvSelFromGallery = (TextView) window.findViewById(R.id.tv_sel_from_gallery);

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                TCAgent.onEvent(getApplicationContext(), "doctor's", "doctor's advice_picture");
                takeImage();
            }
        });
        tvSelFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaUtil.takeLocalPic(DailyRecordDoctorAdviceActivity.this);
            }
        });
    }

    public void takeImage() {
        try {
            file = mediaUtil.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The camera writes into file, which onActivityResult later uploads.
        mediaUtil.takePic(this, file);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initActivityResult(intent);
        // Replaces the record being edited; refreshView then discards the images currently shown
        // and loads those of the new record.
        doctorComment = (DoctorComment) intent.getSerializableExtra("value");
        refreshView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and leave the dialog open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MediaUtil.REQUEST_TAKE_PIC:
                    dialog.cancel();
                    new UploadImageTask(this, file.getAbsolutePath()).execute();
                    break;
                case MediaUtil.REQUEST_LOCAL_PIC:
                    dialog.cancel();
                    // The gallery result is a content URI, which MediaUtil turns into a file path
                    // for the upload.
                    new UploadImageTask(this, mediaUtil.getFilePath(data.getData())).execute();
                    break;
            }
        }
    }

    @Override
    public void onTaskFinish(String imageUri) {
        filePath.add(imageUri);
        addImage(WebParams.SERVER_URL + imageUri);
    }
}
