/*
 * Builds a question from typed text, uploaded photos and checked record types, and posts it to the
 * server once the user has enough points. initData reads the question's point cost from the local
 * database and requests fresh user info, which shows how many points the question will use. Each
 * picked or captured photo is uploaded by UploadImageTask, shown in the image row, and its
 * returned path is kept in urlList. save() joins those paths and the checked record links into one
 * POST. On success it opens the new question and runs UpdateIntegralTask, whose callback closes
 * this page.
 */
package com.norrivo.app.activity.ask_doctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.activity.sign_login.LoginActivity;
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.app.asynctask.UpdateIntegralTask;
import com.norrivo.app.asynctask.UploadImageTask;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.Integral;
import com.norrivo.entity.User;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the page and for the photo dialog, gets upload results through
 * onTaskFinish and the points update result through updateIntegralResult.
 */
public class AddChatActivity extends CommonActivity implements View.OnClickListener, UploadImageTask.PostListener, UpdateIntegralTask.InteralExecuteListener {
	/**
	 * Each tag both queues its request through addRequest and cancels it in onStop or onDestroy,
	 * so the two tags must stay distinct.
	 */
	private static final String ADD_PROBLEM = "add_problem";
	private static final String GET_USER_INFO = "get_user_info";		//获取用户信息

	private EditText editText;	//编辑框
	private LinearLayout mAddImageLayout;
	private List<ImageView> imageViewList;
	private ImageView imageView;    //添加图片
	private TextView hintIntegral;	//提示本次提问可以消耗的积分

	private TextView hintIntegralNotEnough;	//提示积分不足
	private TextView countView;

	private CheckBox menstruationCheckBox;	//月经
	private CheckBox temperatureCheckBox;	//体温
	private CheckBox ovulatoryCheckBox;		//排卵
	private CheckBox bUltrasonicCheckBox;	//b超
	private CheckBox leukorrheaCheckBox;	//白带
	private CheckBox physicalCheckBox;		//体况
	private CheckBox doctorAdviceCheckBox;	//医嘱
	private CheckBox treatmentCheckBox;		//诊疗数据

	/**
	 * The order of this list fixes the order of links in the record string that getPostRecord
	 * builds.
	 */
	private List<CheckBox> checkBoxList = new ArrayList<>() ;
	/**
	 * 选择照片的对话框
	 * */
	private Dialog dialog;
	/**
	 * 加载对话框
	 * */
	private AdLoadingDialog mProgressDialog;
	/**
	 * 拍照图片
	 * */
	private File file;
	/**
	 * 帮助类librayty
	 * */
	private MediaUtil mediaUtil;
	/**
	 * Holds uploaded image paths as UploadImageTask returned them, without the server prefix, in
	 * the same order as the image items in mAddImageLayout.
	 */
	private List<String> urlList ;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	// 积分操作
	private DatabaseHelper databaseHelper;

	/**
	 * Always zero or positive. It is set once in initData and used both by the hint text and by
	 * the points check in save().
	 */
	private int mProblemIntegral; //提问消耗的积分
	private Dao<Integral, Integer> integralIntegerDao;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	/**
	 * 统计页面启动时间
	 * */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DoctorQuicklyAsk");
        MobclickAgent.onResume(this);
    }
    /**
     * 统计页面结束时间
     * */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DoctorQuicklyAsk");
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onStop() {
		super.onStop();
		// The user info request is cancelled by the same tag used in addRequest, so its callback
		// does not touch this page's views after it stops.
		AppContext.getInstance().cancelRequest(GET_USER_INFO);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The question post keeps running while the page is stopped, so its result and the
		// points update still arrive; it is cancelled only when the page is destroyed.
		AppContext.getInstance().cancelRequest(ADD_PROBLEM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hint_integral_not_enough:		//跳转到积分界面
				Intent intent = new Intent(this,ShowIntegralActivity.class);
				startActivity(intent);
				break;
			// Tapping the text box hides the cost hint at once, without waiting for the 3000 ms
			// timer in initData.
			case R.id.problem_content:
				hintIntegral.setVisibility(View.GONE);
				break;
			case R.id.add_image:
				showSelectHeaderDialog();
				break;
			case R.id.problem_submit:
				MobclickAgent.onEvent(this, "DoctorQuicklyClick");
				save();
				break;
			case R.id.tv_take_photo:
				takePic();
				break;
			case R.id.tv_sel_from_gallery:
				takeLocPic();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理相机
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case MediaUtil.REQUEST_TAKE_PIC:
					if (file != null) {
						//上传图片
						uploadImage(file.getAbsolutePath());
						mProgressDialog.dismiss();
					}
					break;
				//处理从相册中选取图片
				case MediaUtil.REQUEST_LOCAL_PIC:
					uploadImage(mediaUtil.getFilePath(data.getData()));
					mProgressDialog.dismiss();
					break;
			}
		}
	}


	@Override
	public void initView() {
		setContentView(R.layout.activity_add_chat);
		editText = (EditText) findViewById(R.id.problem_content);
		mAddImageLayout = (LinearLayout) findViewById(R.id.problem_image);
		imageView = (ImageView) findViewById(R.id.add_image);
		imageViewList = new ArrayList<>();
		imageViewList.add(imageView);
		hintIntegral = (TextView) findViewById(R.id.hint_integral);
		hintIntegralNotEnough = (TextView) findViewById(R.id.hint_integral_not_enough);
		countView = (TextView) findViewById(R.id.problem_char_count);
		initCheckBox();
		setBack();
	}

	private void initCheckBox() {
		menstruationCheckBox = (CheckBox) findViewById(R.id.menstruation_check_box);
		menstruationCheckBox.setTag("menses");
		checkBoxList.add(menstruationCheckBox);
		temperatureCheckBox = (CheckBox) findViewById(R.id.temperature_check_box);
		temperatureCheckBox.setTag("temperature");
		checkBoxList.add(temperatureCheckBox);
		ovulatoryCheckBox = (CheckBox) findViewById(R.id.ovulatory_check_box);
		ovulatoryCheckBox.setTag("ovulatory");
		checkBoxList.add(ovulatoryCheckBox);
		bUltrasonicCheckBox = (CheckBox) findViewById(R.id.b_ultrasonic_check_box);
		bUltrasonicCheckBox.setTag("bultrasonicinspection");
		checkBoxList.add(bUltrasonicCheckBox);
		leukorrheaCheckBox = (CheckBox) findViewById(R.id.leukorrhea_check_box);
		leukorrheaCheckBox.setTag("leukorrhea");
		checkBoxList.add(leukorrheaCheckBox);
		physicalCheckBox = (CheckBox) findViewById(R.id.physical_check_box);
		physicalCheckBox.setTag("daily");
		checkBoxList.add(physicalCheckBox);
		doctorAdviceCheckBox = (CheckBox) findViewById(R.id.doctor_advice_check_box);
		doctorAdviceCheckBox.setTag("doctoradvice");
		checkBoxList.add(doctorAdviceCheckBox);
		treatmentCheckBox = (CheckBox) findViewById(R.id.treatment_check_box);
		treatmentCheckBox.setTag("memorabilia");
		checkBoxList.add(treatmentCheckBox);
	}

	@Override
	public void initData() {
		  imageLoader = ImageLoader.getInstance();
		  options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.build();
		urlList = new ArrayList<>();
		mediaUtil = MediaUtil.getInstance(this);
		databaseHelper = DatabaseHelper.getInstance(AddChatActivity.this);

		try {
			integralIntegerDao = databaseHelper.getDao(Integral.class);
			// Looks up the cost rule stored under paramcode askdoctor. If several rows match, only
			// the first one is used.
			List<Integral> temp = integralIntegerDao.queryBuilder().where().eq("paramcode","askdoctor").query();
			if(!temp.isEmpty()) {
				// Math.abs gives a positive cost whatever sign the stored value has, so a stored
				// value of -20 still gives a cost of 20.
				mProblemIntegral = Math.abs(temp.get(0).getValue());
			} else {
				//本地没有时使用默认值
				mProblemIntegral = 20;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// A database failure falls back to the same default cost of 20 as a missing row.
			mProblemIntegral = 20;
		}

		//获取用户信息的网络请求
		getUserInfo();
		//延时消失
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread 3000 ms after initData. If the user info response
				// arrives later and makes a hint visible, that hint stays until the text box is
				// tapped.
				hintIntegral.setVisibility(View.GONE);
				hintIntegralNotEnough.setVisibility(View.GONE);
			}
		}, 3000);
	}

	@Override
	public void setListener() {
		Button btn = (Button) findViewById(R.id.problem_submit);
		btn.setOnClickListener(this);
		editText.setOnClickListener(this);
		imageView.setOnClickListener(this);
		hintIntegralNotEnough.setOnClickListener(this);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts every character typed, spaces included. Nothing here stops input past
				// 200.
				countView.setText(s.toString().length()+"/200");
			}
		});
	}

	/**
	 * 保存用户提出的问题
	 * 需要监听积分是否足够
	 * 监听问题的字数
	 * */
	private void save() {
		//1、判断积分是否足够
		if (AppContext.getInstance().getUser_2().getIntegral() < mProblemIntegral) {
			// The checks run in this order, so a question with too few points reports points
			// first. For example, 15 points against a cost of 20 stops here before the text is
			// looked at.
			Toast.makeText(this, "您的积分小于"+mProblemIntegral+"分，无法提问题！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(editText.getText().toString())) {
			Toast.makeText(this, "问题不能为空", Toast.LENGTH_SHORT).show();
		} else if (editText.getText().toString().length() < 20) {
			// Length counts every character, spaces included. So 19 characters is rejected and 20
			// passes.
			Toast.makeText(this, "问题描述不得少于20字", Toast.LENGTH_SHORT).show();
		} else {
			//发送问答数据到后台
			//判断网络，再发送数据
			if (!NetUtil.checkNetwork(this)) {
				NetUtil.showToast(this);
			} else {
				// Patient id and content come from the cached user and the text box at the moment
				// of tapping.
				String content = editText.getText().toString();
				Map<String, String> map = new HashMap<>();
				map.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
				map.put("content", content);
				String photoUrls = "";
				if (urlList.size() == 0) {
					photoUrls = "";
				}
				// Joins paths with commas and then cuts the trailing one. For example,
				// ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg," and then "a.jpg,b.jpg". With no photos
				// the field is sent as an empty string.
				for (int i = 0; i < urlList.size(); i++) {
					photoUrls += urlList.get(i);
					photoUrls += ",";
				}
				if (!TextUtils.isEmpty(photoUrls)) {
					photoUrls = photoUrls.substring(0, photoUrls.length() - 1);
				}
				map.put("photo", photoUrls);
				// Sent even when no box is checked, in which case record is an empty string.
				map.put("record",getPostRecord());//添加诊疗数据
				// This dialog is separate from mProgressDialog and lives only for this request.
				// Both callbacks dismiss it.
				final AdLoadingDialog progressDialog = new AdLoadingDialog(this);
				progressDialog.setMessage("发布中");
				progressDialog.show();
				//和后台交互
				GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>(Request.Method.POST, WebParams.ADD_PROBLEM, new TypeToken<ResponseEntity<Object>>() {
				}.getType(), null, map, new Response.Listener<ResponseEntity<Object>>() {
					@Override
					public void onResponse(ResponseEntity<Object> response) {
						progressDialog.dismiss();
						// A null response only closes the dialog. The page stays open and no
						// analytics event is sent.
						if (response != null) {
							if (response.getStatus() == 0) {
								try {
									// Content is expected to print as JSON holding questionid. If
									// parsing fails, the detail page is not opened, but the
									// success event and the points update still run.
									JSONObject jsonObject = new JSONObject(response.getContent().toString());
									int questionId = jsonObject.getInt("questionid");
									Intent intent = new Intent(AddChatActivity.this, ChatDetailActivity.class);
									intent.putExtra("questionId", questionId);
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								MobclickAgent.onEvent(AddChatActivity.this, "DoctorQuicklySucc");
								//更新积分
								UpdateIntegralTask integralTask = new UpdateIntegralTask("askdoctor",AddChatActivity.this);
								// When the task completes it calls updateIntegralResult, which
								// finishes this page, leaving the detail page opened above on
								// screen.
								integralTask.execute();
							} else {
								ToastHelper.show(AddChatActivity.this, response.getErrmsg());
								// Status 20 sends the user to login and closes this page after the
								// error text has been shown.
								if (response.getStatus() == 20) {
									//登陆状态过期，跳转到登陆界面
									startActivity(new Intent(AddChatActivity.this, LoginActivity.class));
									finish();
								}
								MobclickAgent.onEvent(AddChatActivity.this, "DoctorQuicklyFail");
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MobclickAgent.onEvent(AddChatActivity.this, "DoctorQuicklyFail");
						progressDialog.dismiss();
						ToastHelper.show(AddChatActivity.this, "发送失败");
					}
				});
				AppContext.getInstance().addRequest(request, ADD_PROBLEM);
			}
		}
	}

	/**
	 * 获取用户信息
	 * 从后台获取
	 * */
	private void getUserInfo() {
		if (!NetUtil.checkNetwork(this)) {
			NetUtil.showToast(this);
		} else {
			// The patient id from the cached user is added as the last path segment of the GET
			// URL.
			GsonRequest<ResponseEntity<User>> userRequest = new GsonRequest<ResponseEntity<User>>(Request.Method.GET, WebParams.GET_USER_INFO + "/" + AppContext.getInstance().getUser_2().getPatientid(), new TypeToken<ResponseEntity<User>>() {
			}.getType(), null, null, new Response.Listener<ResponseEntity<User>>() {
				@Override
				public void onResponse(ResponseEntity<User> response) {
					if (response != null) {
						if (response.getStatus() == 0) {
							//更新本地的用户信息
							AppContext.getInstance().setUser(response.getContent());
							// The server's user replaces the cached one before the comparison, so
							// the later check in save() uses these points. For example, 50 points
							// against a cost of 20 shows "remaining 30".
							if (AppContext.getInstance().getUser_2().getIntegral() >= mProblemIntegral) {
								hintIntegral.setVisibility(View.VISIBLE);
								hintIntegral.setText("本次提问消耗" + mProblemIntegral + "积分，提问后剩余" + (AppContext.getInstance().getUser_2().getIntegral() - mProblemIntegral) + "积分");
							} else {
								hintIntegralNotEnough.setVisibility(View.VISIBLE);
							}
						}
					}

				}
			}, new Response.ErrorListener() {
				// Failures are ignored, so no hint appears and save() keeps using the cached
				// points.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			AppContext.getInstance().addRequest(userRequest,GET_USER_INFO);
		}
	}

	/**
	 * 选择图片对话框
	 */
	private void showSelectHeaderDialog() {
		// A new dialog is built on every tap and the field points at the newest one. takePic and
		// takeLocPic dismiss that one before starting capture or picking.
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
			// The file is created before the camera starts, so onActivityResult can upload it by
			// path once the camera returns RESULT_OK.
			file = mediaUtil.createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaUtil.takePic(this, file);
	}

	private void takeLocPic() {
		dialog.dismiss();
		// The chosen image comes back in onActivityResult under REQUEST_LOCAL_PIC and is turned
		// into a path by mediaUtil.getFilePath.
		mediaUtil.takeLocalPic(this);
	}

	/**
	 * 添加图片的ImageView
	 * */
	private void addImageView() {
		// Adds a view only while fewer than four are tracked, counting the add_image view placed
		// in the list by initView.
		if (imageViewList.size() < 4) {
			View view = View.inflate(this, R.layout.item_imageview, null);
			ImageView addImageView = (ImageView) view.findViewById(R.id.add_image);
			imageViewList.add(addImageView);
			addImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 子Item绑定Listener
					showSelectHeaderDialog();
				}
			});
			mAddImageLayout.addView(view);
		}
	}

	/**
	 * 上传完成之后，在编辑框加载图片
	 * imageView 需要 uri
	 * */
	private void addImage(final String uri) {
		//获取整个item的View
		final LinearLayout linearLayout = (LinearLayout)View.inflate(this, R.layout.item_post_add_image, null);
		final ImageView imageView = (ImageView)linearLayout.findViewById(R.id.image_show);
		TextView textView = (TextView)linearLayout.findViewById(R.id.image_delete);
		imageLoader.displayImage(uri,imageView,options);
		//设置添加图片删除标签的点击事件
		final int pos = mAddImageLayout.getChildCount()-1;
		Log.d("AidingDebug",""+pos);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除图片，按当前位置删除
				int index = mAddImageLayout.indexOfChild(linearLayout);
				if (index < 0) {
					return;
				}
				mAddImageLayout.removeViewAt(index);
				// Uses the layout index as the urlList index, so this relies on each image item's
				// position in the row matching its path's position in urlList.
				urlList.remove(index);
			}
		});
		//点击图片预览大图
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AddChatActivity.this,ShowImageActivity.class);
				if (uri.startsWith("file:")) {
					intent.putExtra("url",uri);
				} else {
					intent.putExtra("url",uri);
				}
				startActivity(intent);
			}
		});

		//向LinearView中添加视图
		mAddImageLayout.addView(linearLayout, pos);
	}

	//上传文件到服务器
	private void uploadImage(String filepath) {
		// One loading dialog is made on the first upload and reused. onTaskFinish dismisses it
		// when the upload ends.
		if (mProgressDialog == null){
			mProgressDialog = new AdLoadingDialog(this);
			mProgressDialog.setMessage("上传中");
		}
		mProgressDialog.show();
		UploadImageTask task = new UploadImageTask(this, filepath);
		task.execute();
	}

	@Override
	public void onTaskFinish(String imageUri) {
		// Shows the image by its full server URL but stores only the returned path, which is what
		// save() sends.
		addImage(WebParams.SERVER_URL + imageUri);
		//把地址添加进urlList
		urlList.add(imageUri);
		mProgressDialog.dismiss();
	}

	@Override
	public void updateIntegralResult() {
		finish();
	}

	private String getPostRecord(){
		StringBuilder record = new StringBuilder("");
		int size = checkBoxList.size();
		for(int i=0;i<size;i++){
			CheckBox checkBox = checkBoxList.get(i);
			if (checkBox.isChecked()){
				record.append("aiding://record/" + checkBox.getTag() + ",");
			}
		}
		// Only when at least one box is checked does a trailing comma exist to remove. With none
		// checked the method returns an empty string.
		if ( !TextUtils.isEmpty(record)){
			//去掉末尾的","
			record.deleteCharAt(record.length()-1);
		}
		return record.toString();
	}
}
