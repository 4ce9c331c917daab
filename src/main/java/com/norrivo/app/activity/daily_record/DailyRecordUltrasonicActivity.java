/*
 * Edits one day's B-ultrasound ovulation record: two yes/no switches, left and right ovary
 * measurement strings, an endometrium value, a free-text note and a row of photos. A record passed
 * as the "value" extra, in onCreate or onNewIntent, is copied by refreshView into the fields and
 * views. Dialogs and switch listeners then update those fields, and saveData writes them back into
 * that record, or a new one, and hands it as JSON to uploadData. Photos come from the camera or
 * the gallery and go through UploadImageTask. onTaskFinish then appends the returned path to
 * filePath and a thumbnail to mAddImageLayout. Both must stay in the same order, because deleting
 * a photo removes the same index from each.
 */
package com.norrivo.app.activity.daily_record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.app.asynctask.UploadImageTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BUltraRecord;
import com.norrivo.entity.User;
import com.norrivo.utils.CommonUtil;
import com.norrivo.utils.DateUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseState;
import com.garvinia.utils.MediaUtil;
import com.garvinia.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DailyRecordUltrasonicActivity extends CommonRecordActivity implements View.OnClickListener, UploadDataTask.ExecuteListener,UploadImageTask.PostListener {

    private SwitchButton hasOvulate;
    private SwitchButton LUFS;
    /**
     * Switch states kept as 1 for on and 0 for off, which is the form the record stores in
     * hasovulate and lufs.
     */
    private int hasOvulateInt;
    private int LUFSInt;
    private Dialog dialog;
    private LinearLayout bulMainLayout;
    private TextView leftValue;
    private TextView rightValue;
    private TextView interValue;
    private EditText otherValue;
    /**
     * Extra measurement rows added with addLayout in the current ovary dialog; a fresh list is
     * made each time that dialog opens, so rows never carry over between dialogs.
     */
    private List<View> linearLayoutList;
    /**
     * Ovary strings use the form built by getValue, e.g. "12*10,8*7"; null until loaded or
     * entered, and saved as-is.
     */
    private String leftString;
    private String rightString;
    private String interString;
    private String otherString = "";
    private BUltraRecord bUltraRecord;
    private User user;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;    // 设置图片显示相关参数


    /**
     * Target file for a camera photo; it is kept across recreation through onSaveInstanceState so
     * REQUEST_TAKE_PIC can still upload it.
     */
    private File file;
    private MediaUtil mediaUtil;

    /**
     * Created once and reused, so each showSelectDialog call only re-shows it and resets its
     * content view.
     */
    private Dialog ticDialog;

    private EditText value0;
    private EditText value1;

    /**
     * Image paths as the server returns them, without WebParams.SERVER_URL; index i matches child
     * i of mAddImageLayout.
     */
    private List<String> filePath;
    private LinearLayout mAddImageLayout;
    private ImageView mAddImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("B超监测排卵");
        //设置软键盘隐藏以免弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // May be null, in which case the form starts empty and saveBultrasonicRecord builds a new
        // record.
        bUltraRecord = (BUltraRecord) getIntent().getSerializableExtra("value");
        user = AppContext.getInstance().getUser_2();
        // Restores the pending camera file if the activity was recreated while the camera was
        // open.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            file = new File(savedInstanceState.getString("imageFile"));
        }

        // Order matters: initData calls refreshView, which needs the views found by initView.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("imageFile", file.getAbsolutePath());
        }
    }

    @Override
    public void onCreateSuperView() {
        setContentView(R.layout.activity_daily_record_ultrasonic);
    }

    @Override
    public void onExecuteSuccess(Object object) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Ultrasound");
        MobclickAgent.onResume(this);   //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Ultrasound");
        MobclickAgent.onPause(this);
    }

    @Override
    public void saveData() {
        saveBultrasonicRecord();
    }


    /**
     * 初始化布局
     */
    private void initView() {
        mAddImageLayout = (LinearLayout) findViewById(R.id.show_image_layout);
        mAddImage = (ImageView) findViewById(R.id.add_image);
        hasOvulate = (SwitchButton) findViewById(R.id.daily_record_bul_has_ovulate);
        LUFS = (SwitchButton) findViewById(R.id.daily_record_bul_lufs);
        leftValue = (TextView) findViewById(R.id.daily_record_bul_left_value);
        rightValue = (TextView) findViewById(R.id.daily_record_bul_right_value);
        interValue = (TextView) findViewById(R.id.daily_record_bul_inter_value);
        otherValue = (EditText) findViewById(R.id.daily_record_bul_other);

        findViewById(R.id.info_ultrasonic).setOnClickListener(this);
        findViewById(R.id.daily_record_bul_left).setOnClickListener(this);
        findViewById(R.id.daily_record_bul_right).setOnClickListener(this);
        findViewById(R.id.daily_record_bul_inter).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        imageLoader = ImageLoader.getInstance();     // 实例化ImageLoader对象
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .build();
        mediaUtil = MediaUtil.getInstance(this);
        filePath = new ArrayList<>();
        // Called here with an empty filePath, so the removeViews call in refreshView removes
        // nothing on first load.
        refreshView();
    }

    private void refreshView() {
        // Drops the thumbnails of the previous record before filePath is replaced; this must run
        // first, because it uses the old list's size as the number of image views ahead of the
        // last child.
        mAddImageLayout.removeViews(0, filePath.size());
        filePath = new ArrayList<>();
        if (bUltraRecord != null) {
            hasOvulateInt = bUltraRecord.getHasovulate();
            LUFSInt = bUltraRecord.getLufs();
            leftString = bUltraRecord.getLeftovary();
            rightString = bUltraRecord.getRightovary();
            interString = bUltraRecord.getIntima();
            if (!TextUtils.isEmpty(bUltraRecord.getOther())) {
                otherString = bUltraRecord.getOther();
            } else {
                otherString = "";
            }
            // Fields are loaded for any record, but the views are filled only when deletestate is
            // 0; for other states the form keeps its cleared values.
            if (bUltraRecord.getDeletestate() == 0) {
                hasOvulate.setIsSwithOn(hasOvulateInt == 1);
                LUFS.setIsSwithOn(LUFSInt == 1);
                leftValue.setText(leftString);
                rightValue.setText(rightString);
                interValue.setText(interString);
                otherValue.setText(otherString);
                // Puts the cursor at the end of the loaded note.
                otherValue.setSelection(otherString.length());
            }

            //加载图片
            String photos = bUltraRecord.getIconpath();
            if (photos != null && !TextUtils.isEmpty(photos)) {
                // Iconpath is a comma-joined list, e.g. "a.jpg,b.jpg" gives two thumbnails loaded
                // from the server URL plus each path.
                String[] imgs = photos.split(",");
                for (int i = 0; i < imgs.length; i++) {
                    addImage(WebParams.SERVER_URL + imgs[i]);
                    filePath.add(imgs[i]);
                }
            }
        }
    }

    public void initEvent() {
        hasOvulate.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                hasOvulateInt = state ? 1 : 0;
            }
        });
        LUFS.setOnChangeListener(new SwitchButton.OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                LUFSInt = state ? 1 : 0;
            }
        });

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Leaving by the home button reports RESULT_OK with isFinished false, unlike a
                // completed save.
                intent.putExtra("isFinished", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for another record: every field and view is reset, so values from
        // the previous record cannot leak into the next save.
        bUltraRecord = (BUltraRecord) intent.getSerializableExtra("value");
        initActivityResult(intent);
        hasOvulate.setIsSwithOn(false);
        LUFS.setIsSwithOn(false);
        leftValue.setText("");
        rightValue.setText("");
        interValue.setText("");
        otherValue.setText("");
        hasOvulateInt = 0;
        LUFSInt = 0;
        leftString = null;
        rightString = null;
        interString = null;
        otherString = "";
        refreshView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_ultrasonic:
                Intent intent = new Intent(this, ShowKnowledgeActivity.class);
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;
            case R.id.daily_record_bul_left:
                showInputDialog(0);
                break;
            case R.id.daily_record_bul_right:
                showInputDialog(1);
                break;
            case R.id.daily_record_bul_inter:
                showInterDialog();
                break;
            // Fires from the "add" button inside the ovary dialog, which showInputDialog wires to
            // this activity.
            case R.id.bul_add:
                addLayout();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
         *处理结果
         */
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera writes to the file set in takeImage; the upload result arrives later
                // in onTaskFinish.
                case MediaUtil.REQUEST_TAKE_PIC:
                    if (ticDialog != null) {
                        ticDialog.cancel();
                    }
                    new UploadImageTask(this, file.getAbsolutePath()).execute();
                    break;
                case MediaUtil.REQUEST_LOCAL_PIC:
                    if (ticDialog != null) {
                        ticDialog.cancel();
                    }
                    // The gallery returns a content Uri, which MediaUtil resolves to a file path
                    // before the upload.
                    new UploadImageTask(this, mediaUtil.getFilePath(data.getData())).execute();
                    break;
            }
        }
    }


    /**
     * 显示输入卵巢测量值对话框
     *
     * @param module 0:代表左侧卵巢；1：代表右侧卵巢
     */
    private void showInputDialog(final int module) {
        // Replaces the shared dialog field, so the cancel and sure handlers dismiss this dialog.
        dialog = new AlertDialog.Builder(this).create();
        dialog.getCurrentFocus();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_bul);
        // Clearing this flag lets the EditTexts inside the AlertDialog bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        window.findViewById(R.id.bul_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtil.hideSoftInput(DailyRecordUltrasonicActivity.this);
            }
        });
        window.findViewById(R.id.bul_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reads the inputs before the dialog is gone from view state, writing the result
                // to the left or right field according to module.
                getValue(module);
                CommonUtil.hideSoftInput(DailyRecordUltrasonicActivity.this);
            }
        });
        window.findViewById(R.id.bul_add).setOnClickListener(this);

        bulMainLayout = (LinearLayout) window.findViewById(R.id.bul_main_layout);
        linearLayoutList = new ArrayList<>();
        value0 = (EditText) window.findViewById(R.id.bul_value_left_0);
        value1 = (EditText) window.findViewById(R.id.bul_right_value_0);
        value0.setFocusable(true);
        value0.setFocusableInTouchMode(true);
        value0.requestFocus();

        // Waits 200 ms after show() before requesting the keyboard for the first input; the Timer
        // runs once and is not cancelled.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CommonUtil.showSoftInput(value0);
            }
        }, 200);
    }

    /**
     * 显示选择图片对话框
     */
    private void showSelectDialog() {
        if (ticDialog == null) {
            ticDialog = new AlertDialog.Builder(this).create();
            ticDialog.getCurrentFocus();
            ticDialog.setCanceledOnTouchOutside(true);
        }
        ticDialog.show();
        Window window = ticDialog.getWindow();
        window.setContentView(R.layout.dialog_update_icon);
        TextView tvTakePhoto = (TextView) window
                .findViewById(R.id.tv_take_photo);
        TextView tvSelFromGallery = (TextView) window
                .findViewById(R.id.tv_sel_from_gallery);

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getApplicationContext(), "B ultrasonic", "B ultrasonic_picture");
                takeImage();
            }
        });


        tvSelFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaUtil.takeLocalPic(DailyRecordUltrasonicActivity.this);
            }
        });


    }

    public void takeImage() {
        try {
            file = mediaUtil.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Starts the camera even if createImageFile threw, in which case file keeps its previous
        // value or null.
        mediaUtil.takePic(this, file);
    }

    /**
     * 增加数据输入布局
     */
    private void addLayout() {

        View view = View.inflate(this, R.layout.show_layout, null);
        view.findViewById(R.id.bul_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is hidden, not removed from bulMainLayout, so only linearLayoutList
                // decides which rows getValue reads.
                view.setVisibility(View.GONE);
                // 删除的输入行不再参与取值
                linearLayoutList.remove(view);
            }
        });
        EditText editText = (EditText) view.findViewById(R.id.bul_left_value);

        // Inserts before the last child of the dialog layout, so new rows appear above whatever
        // sits at the end.
        bulMainLayout.addView(view, bulMainLayout.getChildCount() - 1);
        linearLayoutList.add(view);
        editText.requestFocus();
        CommonUtil.showSoftInput(editText);
    }

    /**
     * 得到卵巢测量值
     *
     * @param module 0:得到左侧卵巢的值集合；1：得到右侧卵巢值的集合
     */
    private void getValue(int module) {
        StringBuilder valueBuilder = new StringBuilder();
        // The first pair comes from the fixed inputs and each added row appends ",a*b". For
        // example, 12 and 10 with one row of 8 and 7 gives "12*10,8*7". Empty inputs still give
        // "*".
        valueBuilder.append(value0.getText().toString() + "*" + value1.getText().toString());
        for (int i = 0; i < linearLayoutList.size(); i++) {
            EditText et0 = (EditText) linearLayoutList.get(i)
                    .findViewById(R.id.bul_left_value);
            EditText et1 = (EditText) linearLayoutList.get(i)
                    .findViewById(R.id.bul_right_value);
            valueBuilder.append("," + et0.getText().toString() + "*"
                    + et1.getText().toString());
        }
        if (module == 0) {
            leftString = valueBuilder.toString();
            leftValue.setText(leftString);
        } else {
            rightString = valueBuilder.toString();
            rightValue.setText(rightString);
        }
    }

    /**
     * 子宫内膜对话框
     */
    private void showInterDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.getCurrentFocus();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_input);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.findViewById(R.id.bul_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtil.hideSoftInput(DailyRecordUltrasonicActivity.this);
            }
        });
        final EditText editText = (EditText) window.findViewById(R.id.inter_value);
        editText.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CommonUtil.showSoftInput(editText);
            }
        }, 200);
        window.findViewById(R.id.bul_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reads the endometrium text only on "sure"; cancel leaves interString unchanged.
                interString = ((EditText) window.findViewById(R.id.inter_value)).getText().toString();
                interValue.setText(interString);
                CommonUtil.hideSoftInput(DailyRecordUltrasonicActivity.this);
            }
        });

    }

    /**
     * 保存B超监测
     */
    private void saveBultrasonicRecord() {
        TCAgent.onEvent(getApplicationContext(),"B ultrasonic", "B ultrasonic_save");
        if (bUltraRecord == null) {
            // A new record takes the patient id as a string and the current time for both of its
            // first two time fields, plus selectedDate and deletestate 0.
            bUltraRecord = new BUltraRecord(user.getPatientid() + "", DateUtil.formatFullDate(new Date()), DateUtil.formatFullDate(new Date()),
                    selectedDate, leftString, rightString, interString, hasOvulateInt, LUFSInt, 0, otherValue.getText().toString());
        } else {
            bUltraRecord.setUpdatetime(DateUtil.formatFullDate(new Date()));
            bUltraRecord.setHasovulate(hasOvulateInt);
            bUltraRecord.setLufs(LUFSInt);
            bUltraRecord.setLeftovary(leftString);
            bUltraRecord.setRightovary(rightString);
            bUltraRecord.setIntima(interString);
            bUltraRecord.setOther(otherValue.getText().toString());
            // Saving an existing record always sets deletestate back to 0.
            bUltraRecord.setDeletestate(0);
        }

        //处理照片转成字符串
        String imgs = "";
        // Joins the paths with commas and removes the trailing one, e.g. ["a.jpg","b.jpg"] gives
        // "a.jpg,b.jpg". No photos gives "".
        if (!filePath.isEmpty()) {
            for (int i = 0; i < filePath.size(); i++) {
                imgs += filePath.get(i);
                imgs += ",";
            }
            imgs = imgs.substring(0, imgs.length() - 1);
        }
        bUltraRecord.setIconpath(imgs);

        String uuid = bUltraRecord.getUuid();
        // The uuid is null for a newly built record unless its constructor sets one; it is passed
        // with the JSON either way.
        uploadData(new Gson().toJson(bUltraRecord), uuid);
    }

    /**
     * 根据图片地址来添加一张图片
     *
     * @param filePath 图片地址
     */
    private void addImage(final String filePath) {
        //添加一张图片
        final LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.item_post_add_image, null);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.image_show);
        TextView textView = (TextView) linearLayout.findViewById(R.id.image_delete);

        imageLoader.displayImage(filePath, imageView, options);

        // Inserts before the last child of the photo row, so thumbnails stay ahead of the final
        // view. This position is only logged and used for insertion, while deletion looks up the
        // current index.
        final int pos = mAddImageLayout.getChildCount() - 1;
        Log.d("AidingDebug", pos + "");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 按删除时的实际位置移除，之前的删除会改变位置
                int index = mAddImageLayout.indexOfChild(linearLayout);
                mAddImageLayout.removeViewAt(index);
                // Removing the same index from filePath relies on the children before the last
                // matching filePath one to one.
                DailyRecordUltrasonicActivity.this.filePath.remove(index);
            }
        });

        mAddImageLayout.addView(linearLayout, pos);
    }

    @Override
    public void execute(ResponseState responseState) {
        Log.d("execute", "execute");
    }

    @Override
    public void onTaskFinish(String result) {
        // The path is stored without the server prefix, as saveBultrasonicRecord sends it, and the
        // thumbnail loads from the full URL.
        filePath.add(result);
        addImage(WebParams.SERVER_URL + result);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A landscape configuration is rewritten as portrait before it reaches the superclass.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }
}
