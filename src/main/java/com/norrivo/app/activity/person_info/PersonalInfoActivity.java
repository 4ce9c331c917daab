/*
 * Shows the signed-in user's profile (avatar, nickname, age, city, signature) from the User held
 * by AppContext and lets each item be edited. Text rows open GeneralUpdateInfoActivity with a
 * request code, and onActivityResult writes the returned value into user and its view. The avatar
 * goes through a camera-or-gallery dialog, MediaUtil cropping, then UploadImageTask, whose
 * onTaskFinish stores the returned icon path. Saving copies the views into user, publishes it to
 * AppContext and posts it as JSON; execute handles the reply and may run a one-time
 * UpdateIntegralTask, whose callback animates and closes the screen. The exit button clears stored
 * user data and returns to QuickLoginActivity.
 */
package com.norrivo.app.activity.person_info;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.sign_login.QuickLoginActivity;
import com.norrivo.app.asynctask.UpdateIntegralTask;
import com.norrivo.app.asynctask.UploadImageTask;
import com.norrivo.app.asynctask.UploadJsonStringTask;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseState;
import com.garvinia.utils.MediaUtil;
import com.garvinia.widget.CircleImageView;
import com.jalbenia.commons.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

public class PersonalInfoActivity extends GeneralActivity implements View.OnClickListener, UploadImageTask.PostListener, UploadJsonStringTask.PostListener, UpdateIntegralTask.InteralExecuteListener {

    /**
     * Request codes passed to startUpdateInfoActivity and matched in onActivityResult next to
     * MediaUtil's request codes, so each value has to stay distinct from those.
     */
    public static final int PHONE = 11;
    public static final int AGE = 13;
    public static final int CITY = 12;
    public static final int SIGNATURE = 14;

    public static final int USERNAME = 10;

    public static boolean isUpdated= false;
    /**
     * 真实姓名的
     */
    private TextView tvSettingRealName;

    /**
     * 年龄的
     */
    private TextView tvSettingAge;
    /**
     * 地区
     */
    private TextView tvSettingCity;

    /**
     * 电话
     */
    private TextView tvSettingPhone;

    /**
     * The profile being edited. It is loaded in initData, changed by each result branch and by
     * saveUser, then handed back to AppContext.
     */
    private User user;

    private CircleImageView ivSettingHeadIcon;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;


    private MediaUtil mediaUtil;

    /**
     * The avatar source chooser built by showSelectHeaderDialog. The camera and gallery result
     * branches cancel it, so it must have been shown before those results arrive.
     */
    private Dialog dialog;

    /**
     * file, filePath and imageUri carry the chosen picture from the click that starts capture or
     * selection, through the crop result, to the upload.
     */
    private File file;


    private String filePath;

    private Uri imageUri;
    private DatabaseHelper databaseHelper;
    private TextView tvSignature;
    private AdLoadingDialog progressDialog;

    /**
     * Kept so onStop can cancel an integral update that is still pending.
     */
    private UpdateIntegralTask updateIntegralTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        setBack();
        setTitle(getString(R.string.tv_person_info));

        imageLoader = ImageLoader.getInstance();

        // Shows my_icon for an empty URI, for a failed load and while loading, caches on disk, and
        // rounds the image with radius 360.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.my_icon)
                .showImageOnFail(R.drawable.my_icon)
                .showImageOnLoading(R.drawable.my_icon)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();

        mediaUtil = MediaUtil.getInstance(this);
        // Clears the shared updated flag on entry; onTaskFinish sets it again after an avatar
        // upload.
        AppContext.getInstance().setIsUserInfoUpdated(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_icon:
                TCAgent.onEvent(getApplicationContext(), "account_info", "account_info_alterPicture");
                showSelectHeaderDialog();
                break;
            case R.id.ll_setting_username:


                TCAgent.onEvent(getApplicationContext(), "account_info", "account_info_alterName");
                // Each row passes its current text as the starting value, and the result comes
                // back under the same request code.
                startUpdateInfoActivity("昵称", tvSettingRealName.getText().toString(), USERNAME);
                break;
            case R.id.ll_setting_age:
                TCAgent.onEvent(getApplicationContext(), "account_info", "account_info_alterAge");
                // For age, the stored birthday year string is passed as the starting value, not
                // the age that is shown.
                startUpdateInfoActivity(getString(R.string.tv_age), user.getBirthday(), AGE);

                break;
            case R.id.ll_setting_city:
                TCAgent.onEvent(getApplicationContext(), "account_info", "account_info_alterAddress");
                startUpdateInfoActivity("城市", tvSettingCity.getText().toString(), CITY);
                break;

            case R.id.ll_signature:
                TCAgent.onEvent(getApplicationContext(), "account_info", "account_info_alterSignature");
                startUpdateInfoActivity("个性签名", tvSignature.getText().toString(), SIGNATURE);

                break;

            //退出当前登录
            case R.id.bt_exit:
                // Clears the in-memory user and the database before leaving, then opens the login
                // screen and broadcasts the logout action to any registered receivers.
                clearData();
                finish();
                Intent exit = new Intent(this, QuickLoginActivity.class);
                startActivity(exit);
                sendBroadcast(new Intent("com.norrivo.log_out"));
                break;
            case R.id.tv_take_photo:

                try {
                    // Creates the camera's target file and records its path and a file URI; the
                    // crop step later reads imageUri and the upload uses filePath. If
                    // createImageFile throws, the trace is printed and takePic still runs with the
                    // earlier file value, which is null on first use.
                    file = mediaUtil.createImageFile();
                    filePath = file.getAbsolutePath();
                    imageUri = Uri.parse("file://" + filePath);
                    Log.d("AidingDebug", filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mediaUtil.takePic(this, file);
                break;
            case R.id.tv_sel_from_gallery:
                // The gallery returns the picked URI to onActivityResult under REQUEST_LOCAL_PIC.
                mediaUtil.takeLocalPic(this);
                break;
            case R.id.menu_text: //保存
                TCAgent.onEvent(getApplicationContext(), "account_info", "account_info_save");
                 saveUser();
                break;
        }
    }

    /**
     * Opens the single-value editor with a title and a starting value; onActivityResult reads the
     * edited text back from the "value" extra.
     */
    private void startUpdateInfoActivity(String title, String value, int requestCode) {
        Intent intent = new Intent(this, GeneralUpdateInfoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("value", value);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Setting");		//统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Setting");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, so result data is only read on RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Cropped avatars are requested at 200 by 200.
        int outputSize = 200;
        Bundle b;
        switch (requestCode) {
            case MediaUtil.REQUEST_TAKE_PIC: //使用相机
                // Crops the photo at the imageUri set when the camera was started, then closes the
                // chooser.
                mediaUtil.cropPhoto(this, imageUri, outputSize, outputSize);
                dialog.cancel();
                break;
            case MediaUtil.REQUEST_LOCAL_PIC: //从图库选择

                // The picked URI becomes the crop source, and filePath is resolved from it so the
                // upload sends the picked file.
                imageUri = data.getData();
                mediaUtil.cropPhoto(this, imageUri, outputSize, outputSize);
                filePath = mediaUtil.getFilePath(imageUri);
                dialog.cancel();

                break;
            case MediaUtil.REQUEST_CROP: //裁剪完成
                Bitmap change = null;
                try {
                    // Decodes the image at imageUri; a missing file prints a trace and leaves
                    // change null.
                    change = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The source bitmap is recycled only after toRoundConner has used it; roundConner,
                // with corner radius 100, is what the view shows.
                Bitmap roundConner = BitmapUtil.toRoundConner(change, 100);
                if (change != null && !change.isRecycled()) {
                    change.recycle();
                }

                ivSettingHeadIcon.setImageBitmap(roundConner);
                // Uploads the file at filePath; onTaskFinish receives the server's icon path.
                new UploadImageTask(this, filePath).execute();
                break;
            case USERNAME:
                // Edited values go into user and the view at once, but reach the server only when
                // saveUser runs.
                Bundle b2 = data.getExtras();
                String realname = b2.getString("value");
                user.setRealname(realname);
                tvSettingRealName.setText(realname);
                break;
            case PHONE:
                b = data.getExtras();

                user.setMobilenum(b.getString("value"));
                tvSettingPhone.setText(user.getMobilenum());
                break;
            case CITY:
                b = data.getExtras();
                user.setCity(b.getString("value"));
                tvSettingCity.setText(user.getCity());
                break;
            case SIGNATURE:
                b = data.getExtras();
                user.setSignature(b.getString("value"));
                tvSignature.setText(user.getSignature());
                break;
            case AGE:
                b = data.getExtras();
                // The editor returns an age, and the birthday is stored as the current year minus
                // that age, so age 30 stores a year 30 below the current one. The value must parse
                // as an integer, or parseInt throws NumberFormatException.
                user.setBirthday("" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(b.getString("value"))));
                // Current year minus the stored year gives back the entered age. An age equal to
                // the current year stores 0, which leaves the age text as it was.
                if (Integer.parseInt(user.getBirthday())!= 0) {
                    tvSettingAge.setText("" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(user.getBirthday())));
                }
                break;
            default:
                break;
        }
    }

    private void initData() {
        user = AppContext.getInstance().getUser_2();
        // The avatar URL is the server base followed by the stored icon path, the same path
        // onTaskFinish later sets.
        imageLoader.displayImage(WebParams.SERVER_URL + user.getIcon(), ivSettingHeadIcon, displayImageOptions);
        tvSettingRealName.setText(user.getRealname());
        // The birthday is a year string. Zero leaves the age text unset, and a non-numeric value
        // makes parseInt throw.
        if (Integer.parseInt(user.getBirthday())!= 0) {
            tvSettingAge.setText("" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(user.getBirthday())));
        }
        tvSettingCity.setText(user.getCity());
        tvSignature.setText(user.getSignature());
    }

    private void initView() {
        tvSettingRealName = (TextView) findViewById(R.id.tv_setting_username);
        tvSettingAge = (TextView) findViewById(R.id.tv_setting_age);
        tvSettingCity = (TextView) findViewById(R.id.tv_setting_city);
        tvSignature = (TextView) findViewById(R.id.tv_signature);
        findViewById(R.id.ll_setting_icon).setOnClickListener(this);
        ivSettingHeadIcon = (CircleImageView) findViewById(R.id.iv_setting_head_icon);

        findViewById(R.id.ll_setting_username).setOnClickListener(this);
        findViewById(R.id.ll_setting_city).setOnClickListener(this);
        findViewById(R.id.ll_setting_age).setOnClickListener(this);
        findViewById(R.id.bt_exit).setOnClickListener(this);

        // Adds the save menu item; clicks on menu_text reach saveUser through onClick.
        addItem("保存");
        findViewById(R.id.menu_text).setOnClickListener(this);
        findViewById(R.id.ll_signature).setOnClickListener(this);


    }

    private void showSelectHeaderDialog() {
        // Content is set on the window after show. The camera and gallery options call back into
        // onClick with tv_take_photo and tv_sel_from_gallery.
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

    @Override
    public void onTaskFinish(String result) {
        // Receives the uploaded icon path, stores it on user, publishes the user to AppContext and
        // sets the AppContext updated flag.
        AppContext.getInstance().setIsUserInfoUpdated(true);
        user.setIcon(result);

        AppContext.getInstance().setUser(user);
    }

    private void saveUser() {

        if (progressDialog == null) {
            progressDialog = new AdLoadingDialog(this);
            progressDialog.setMessage("保存数据中");
        }

        // The loading dialog is created once and reused across saves; execute dismisses it.
        progressDialog.show();

        user.setRealname(tvSettingRealName.getText().toString());
        user.setCity(tvSettingCity.getText().toString());
        // Rebuilds the birthday year from the shown age. The age text must hold an integer, so an
        // empty age view makes Integer.valueOf throw NumberFormatException before anything is
        // uploaded.
        int year = Calendar.getInstance().get(Calendar.YEAR)
                - Integer.valueOf(tvSettingAge.getText().toString());
        user.setBirthday("" + year);
        user.setSignature(tvSignature.getText().toString());

        // Period fields are copied from the user AppContext returns now, so the upload carries
        // those values rather than ones held since initData.
        user.setIsmensesregular(AppContext.getInstance().getUser_2().getIsmensesregular());
        user.setMensesduration(AppContext.getInstance().getUser_2().getMensesduration());
        user.setLastmensesdate(AppContext.getInstance().getUser_2().getLastmensesdate());
        user.setMinmenseduration(AppContext.getInstance().getUser_2().getMinmenseduration());


        // Published locally before the upload, so AppContext holds the edits whatever the
        // request's outcome.
        AppContext.getInstance().setUser(user);
        new UploadJsonStringTask(WebParams.UPDATE_USER, new Gson().toJson(user), this).execute();
    }
    private void clearData() {
        databaseHelper = DatabaseHelper.getInstance(this);
        // The cast selects the setUser overload that takes a User when passing null.
        AppContext.getInstance().setUser((User) null);
        Log.d("user_clear", "success");
        databaseHelper.clearData();
    }

    @Override
    public void execute(ResponseState state) {
        // Dismisses the dialog opened by saveUser. A null state or a nonzero status counts as
        // failure and only records an event.
        progressDialog.dismiss();
        if (state == null || state.getStatus() != 0) {
            MobclickAgent.onEvent(this, "BasicInfoFail");
            return;
        }

        ToastHelper.show(this, "保存成功");
        MobclickAgent.onEvent(this, "BasicInfoSucc");
        // The "avatar" flag is committed before the task runs, so the integral update starts at
        // most once while that preference stays true, whatever the task's outcome.
        if (!SharedPreferenceHelper.getInstance().getSP().getBoolean("avatar", false)) {
            updateIntegralTask = new UpdateIntegralTask("avatar", this);
            SharedPreferenceHelper.getInstance().getSP()
                    .edit().putBoolean("avatar", true).commit();
            updateIntegralTask.execute();
        }


    }

	@Override
	public void updateIntegralResult() {
        // Plays the integral animation on the integral view and closes the screen; this is reached
        // only through the integral task started after a save.
        ImageView imageView = (ImageView) findViewById(R.id.integral);
		MediaUtil mediaUtil = MediaUtil.getInstance(this);
		mediaUtil.translateAnimation(imageView);
        finish();
	}

	@Override
    protected void onStop() {
        super.onStop();

        // Cancels an integral update that is still pending when the screen stops.
        if (updateIntegralTask != null) {
            updateIntegralTask.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // A landscape configuration is rewritten as portrait before being passed on, so the base
        // class always sees portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }
}
