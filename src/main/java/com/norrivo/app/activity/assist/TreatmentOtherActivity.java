/*
 * Shows and saves a treatment event made of a free-text result, an operation name used only when
 * the intent's event code is "other", and up to four images. An image is taken with the camera or
 * picked from the gallery, compressed into a file, shown in the first free slot and uploaded by
 * UploadImageTask. When an upload finishes, onTaskFinish stores the returned URL in that slot's
 * content and adds it to fileContents if the slot still holds it. The uploading counter blocks
 * save until no upload is running. save then creates or updates the head and contents, stores the
 * record locally and uploads it. An existing record is loaded the same way as the medication form,
 * local copy first and then the server reply, and showData refills the text fields and image
 * slots.
 */
package com.norrivo.app.activity.assist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.asynctask.UploadImageTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TreatmentHistoryBrief;
import com.norrivo.entity.TreatmentHistoryContent;
import com.norrivo.entity.TreatmentHistoryHead;
import com.norrivo.entity.TreatmentHistoryRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.utils.MediaUtil;
import com.jalbenia.commons.net.UrlConnectImp;
import com.jalbenia.commons.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TreatmentOtherActivity extends TreatmentEventActivity implements UploadImageTask.PostListener{

	private static final String GET_TREATMENT_OTHER = "gettreatmentother";
	/**
	 * Content codes; showData sorts the record's contents by these three and ignores any other
	 * code.
	 */
	public static final String OPERATION_CODE = "operationname",
							FILE = "file",
							RESULT = "result";
	/**
	 * etOperationName is read only when eventCodes is "other".
	 */
	private EditText etOperationName,resultEt;
	private View imageAddBtn;
	private List<ImageView> imageViews;
	private List<TextView> imageTvs;
	private TreatmentHistoryHead head;
	private TreatmentHistoryRecord historyRecord;
	private TreatmentHistoryContent nameContent,resultContent;
	/**
	 * Uploaded new images plus file contents loaded by showData, including ones marked deleted;
	 * every entry goes into the saved record.
	 */
	private List<TreatmentHistoryContent> fileContents;
	/**
	 * Local path per slot, "" for an empty slot; the four entries match the four image views.
	 */
	private String[] currFiles;
	/**
	 * The file content shown in each image view slot, or null for an empty slot.
	 */
	private TreatmentHistoryContent[] slotContents;
	/**
	 * From the "eventcode" extra; it must be present, because equals is called on it in initView
	 * and save.
	 */
	private String eventCodes;
	private DisplayImageOptions displayImageOptions;
	private ImageLoader imageLoader;
	private Dialog dialog;
	MediaUtil mediaUtil;
	private com.jalbenia.commons.util.MediaUtil zMediaUti;
	/**
	 * Thumbnail edge in pixels, used for the square bitmap in addImage.
	 */
	int imageSize;
    private String filePath;
	/**
	 * The content whose upload has just ended; each task's onPostExecute sets it before the
	 * superclass call.
	 */
	TreatmentHistoryContent curContent;
	/** Image uploads still running; save waits until none is left. */
	private int uploading;
	private static final int IMG_MAX_WIDTH = 1280;
	private static final int IMG_MAX_HEIGHT = 720;
	private static String TAG = "TreatmentOtherActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assist_event_other);
		
		// Read before initView, which shows or hides the name row depending on it.
		eventCodes = getIntent().getStringExtra("eventcode");
		initView();
		
		initSuperView();
        
        mediaUtil = MediaUtil.getInstance(this);
        zMediaUti = com.jalbenia.commons.util.MediaUtil.getInstance(this,getString(R.string.folder_name));
        imageSize = getResources().getDimensionPixelSize(R.dimen.size_60);
        currFiles = new String[]{"","","",""};
        // One content slot per entry of currFiles, null while empty.
        slotContents = new TreatmentHistoryContent[currFiles.length];
        fileContents = new ArrayList<TreatmentHistoryContent>();
        imageLoader = ImageLoader.getInstance();
        // Server images are not cached on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(false)
			.build();
        // Runs last because showData uses fileContents, slotContents and imageLoader, all set just
        // above.
        initIntent();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The text view on each image deletes that slot; the slot numbers match the list order
		// built in initView.
		case R.id.assist_event_img0_text:
			deleteImage(0);
			break;
		case R.id.assist_event_img1_text:
			deleteImage(1);
			break;
		case R.id.assist_event_img2_text:
			deleteImage(2);
			break;
		case R.id.assist_event_img3_text:
			deleteImage(3);
			break;
		case R.id.assist_event_img_add:
			showSelectHeaderDialog();
			break;
		// These two ids belong to the dialog views, which route their clicks here.
		case R.id.tv_take_photo:
			// 拍照
			takePic();
			break;
		case R.id.tv_sel_from_gallery:
			// 从相册选取
			takeLocPic();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean hasUnSave() {
		// Always reports unsaved changes.
		return true;
	}

	@Override
	public boolean save() {

		// While any upload is still running, save shows a message and returns false without
		// saving.
		if (uploading > 0) {
			ToastHelper.show(this, "图片上传中，请稍候");
			return false;
		}
		if (historyRecord == null) {// create new
			String curTime = DateUtil.formatFullDate(new Date());
			if (head == null) {
				head = saveTreatmentHead(curTime);
			}
			if (resultContent == null) {
				resultContent = saveTreatmentContent(curTime, RESULT, resultEt.getText().toString(),"string");
			}
			
			// The name content is created and added only for the "other" event code.
			if(eventCodes.equals("other")){
				if (nameContent == null) {
					nameContent = saveTreatmentContent(curTime, OPERATION_CODE, etOperationName.getText().toString(),"string");
				}
			}
			
			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(resultContent);
			if(eventCodes.equals("other"))
				contents.add(nameContent);
			// File contents are the ones whose upload has finished; save waits for running uploads.
			for(int i =0 ;i< fileContents.size() ;i++){
				contents.add(fileContents.get(i));
			}
			
			historyRecord = new TreatmentHistoryRecord(head, contents);
			
		} else {
			// update head
			head.setRecordtime(timeTv.getText().toString());
			// Existing contents keep their identity and get a new value and update time; missing
			// ones are created.
			head.setUpdatetime(DateUtil.formatFullDate(new Date()));
			if (resultContent != null) {
				resultContent.setValue(resultEt.getText().toString());
				resultContent.setUpdatetime(DateUtil.formatFullDate(new Date()));
			} else {
				resultContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), RESULT, resultEt.getText().toString(),"string");
			}
			if(eventCodes.equals("other")){
				if (nameContent != null) {
					nameContent.setValue(etOperationName.getText().toString());
					nameContent.setUpdatetime(DateUtil.formatFullDate(new Date()));
				} else {
					nameContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), OPERATION_CODE, etOperationName.getText().toString(),"string");
				}
			}
			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(resultContent);
			if(eventCodes.equals("other"))
				contents.add(nameContent);
			// File contents marked deleted stay in the list, so the record carries their delete
			// state.
			for(int i = 0 ; i< fileContents.size() ;i++){
				contents.add(fileContents.get(i));
			}
			historyRecord.setTreatmentHistoryHead(head);
			historyRecord.setValues(contents);
			
		}
		// 1. save local data
		saveLocalData(historyRecord);
		// 2. upload data
		uploadTreatmentHistoryRecord(historyRecord);
		// Returns true once the local save and upload calls have been made.
		return true;
	}
	
	private void initIntent(){
		// Without a "value" brief the form starts empty and save creates a new record.
		TreatmentHistoryBrief brief = (TreatmentHistoryBrief)getIntent().getSerializableExtra("value");
		if(brief != null){
			showData(getLocalData(brief.getUuid()));
			GsonRequest<ResponseEntity<TreatmentHistoryRecord>> request = new GsonRequest<ResponseEntity<TreatmentHistoryRecord>>(Request.Method.GET, 
					WebParams.GET_TREATMENT+"/"+brief.getUuid(),new TypeToken<ResponseEntity<TreatmentHistoryRecord>>(){}.getType(),
					null, null, 
					new Response.Listener<ResponseEntity<TreatmentHistoryRecord>>() {
				
						@Override
						public void onResponse(
								ResponseEntity<TreatmentHistoryRecord> reponse) {
							// Only status 0 counts as success; other replies and errors leave the
							// local data showing.
							if (reponse != null && reponse.getStatus() == 0) {
								showData(reponse.getContent());
								saveLocalData(reponse.getContent());
							}
							
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					});
			// Tagged so onStop can cancel it.
			AppContext.getInstance().addRequest(request, GET_TREATMENT_OTHER);
		}
	
	}

	/**
	 * List positions 0 to 3 are the slot indexes used by deleteImage, addImage, currFiles and
	 * slotContents.
	 */
	private void initView() {
		etOperationName = (EditText) findViewById(R.id.assist_event_name);
		resultEt = (EditText) findViewById(R.id.assist_event_result_text);
		ImageView image0 = (ImageView) findViewById(R.id.assist_event_img0);
		ImageView image1 = (ImageView) findViewById(R.id.assist_event_img1);
		ImageView image2 = (ImageView) findViewById(R.id.assist_event_img2);
		ImageView image3 = (ImageView) findViewById(R.id.assist_event_img3);
		TextView image0Tv = (TextView) findViewById(R.id.assist_event_img0_text);
		TextView image1Tv = (TextView) findViewById(R.id.assist_event_img1_text);
		TextView image2Tv = (TextView) findViewById(R.id.assist_event_img2_text);
		TextView image3Tv = (TextView) findViewById(R.id.assist_event_img3_text);
		imageViews = new ArrayList<ImageView>();
		imageTvs = new ArrayList<TextView>();
		imageViews.add(image0);
		imageViews.add(image1);
		imageViews.add(image2);
		imageViews.add(image3);
		imageTvs.add(image0Tv);
		imageTvs.add(image1Tv);
		imageTvs.add(image2Tv);
		imageTvs.add(image3Tv);
		imageAddBtn = (View) findViewById(R.id.assist_event_img_add);
		
		image0Tv.setOnClickListener(this);
		image1Tv.setOnClickListener(this);
		image2Tv.setOnClickListener(this);
		image3Tv.setOnClickListener(this);
		imageAddBtn.setOnClickListener(this);
		
		// The operation name row is shown only for the "other" event code.
		if(eventCodes.equals("other"))
			findViewById(R.id.ll_assist_other_name).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.ll_assist_other_name).setVisibility(View.GONE);
	}

	/**delete image
	 * @param dex
	 */
	private void deleteImage(int dex){
		ImageView v = imageViews.get(dex);
		// The view's background is cast to BitmapDrawable; when there is one, its bitmap is
		// recycled unless that has already happened.
		BitmapDrawable d = (BitmapDrawable)v.getBackground();
		if(d != null){
			Bitmap b = d.getBitmap();
			if(!b.isRecycled()){
				b.recycle();
			}
		}
		v.setVisibility(View.GONE);
		imageTvs.get(dex).setVisibility(View.GONE);
		currFiles[dex] = "";
		// A slot is free again, so the add button comes back.
		imageAddBtn.setVisibility(View.VISIBLE);
		TreatmentHistoryContent content = slotContents[dex];
		slotContents[dex] = null;
		// A content whose upload has not finished is not in fileContents yet; onTaskFinish leaves
		// it out because its slot is cleared.
		if(content == null || !fileContents.contains(content)){
			return;
		}
		// A new record has not stored the content yet, so it is dropped; on an existing record it
		// is kept, marked deleted with a fresh update time, and showData skips it.
		if(historyRecord == null){
			fileContents.remove(content);
		}else{
			content.setDeletestate(1);
			content.setUpdatetime(DateUtil.formatFullDate(new Date()));
		}
	}
	
	/**add image
	 */
	private void addImage(){
		Bitmap bmp = null;
		try{
			// A failed decode leaves bmp null, so nothing is shown, recorded or uploaded.
			bmp = BitmapUtil.getSquareCompressedBitmap(imageSize,filePath);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if (bmp != null) {
			int i = 0;
			// Takes the first hidden view; the add button is hidden once no view is hidden, so a free
			// slot is expected here.
			for (; i < imageViews.size(); i++) {
				if (imageViews.get(i).getVisibility() == View.GONE) {
					break;
				}
			}
			// The first hidden view takes the image; for example, with slot 1 deleted and slots 0,
			// 2 and 3 in use, i is 1.
			imageViews.get(i).setVisibility(View.VISIBLE);
			imageViews.get(i).setImageBitmap(bmp);
			imageTvs.get(i).setVisibility(View.VISIBLE);
			// 标记已有图片的位置
			currFiles[i] = filePath;
			// With all four views showing, the add button is hidden.
			if (!hasHiddenImageView()) {
				imageAddBtn.setVisibility(View.GONE);
			}
			
			curContent = null;
			long curTime = System.currentTimeMillis();
			// The timestamp is shifted by the slot index in seconds, e.g. slot 2 gets now plus
			// 2000 ms, so images added within one second get different times.
			curContent = saveTreatmentContent(DateUtil.formatFullDate(new Date(curTime+(i*1000))), FILE, currFiles[i],"file");
			slotContents[i] = curContent;
			
			//upload
			final TreatmentHistoryContent content = curContent;
			UploadImageTask task = new UploadImageTask(this,filePath) {
				@Override
				protected void onPostExecute(ResponseEntity<String> response) {
					// The counter is lowered before the superclass call, so a save after this
					// upload is not blocked by it.
					uploading--;
					curContent = content;
					super.onPostExecute(response);
				}
			};
			// The content is added to fileContents only in onTaskFinish, once the server URL is
			// known; onTaskFinish fills the content of this upload.
			uploading++;
			task.execute();
		}
	}
	
	/**
	 * True while any image view is hidden, meaning a slot is free.
	 */
	private boolean hasHiddenImageView() {
		for (ImageView iv : imageViews) {
			if (iv.getVisibility() == View.GONE) return true;
		}
		return false;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns no RESULT_OK and changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
              case MediaUtil.REQUEST_TAKE_PIC:
                	// file is the target that takePic gave the camera; without it there is no
                	// image to read.
                	if (file != null) {
						 filePath = file.getAbsolutePath();
						 // Compressing first means the thumbnail and the upload both use the
						 // compressed file path.
						 compressImage();
						 addImage();
                	}
                break;

              case MediaUtil.REQUEST_LOCAL_PIC:
            		// The gallery result's URI is turned into a file path by MediaUtil.
            		filePath = mediaUtil.getFilePath(data.getData());
            		compressImage();
            		addImage();
                break;
            }
        }
    }
	
	/**
	 * Scales the image at filePath to fit 1280 by 720 and saves it; if decoding fails, filePath
	 * keeps the original file.
	 */
	private void compressImage() {

		Bitmap bmp = null;
		try {
			Log.i(TAG, "start compress image " + filePath);
			bmp = BitmapUtil.getCompressedBitmap(IMG_MAX_WIDTH,
					IMG_MAX_HEIGHT, filePath);
			Log.i(TAG, "complete compress image " + filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bmp != null) {
			Log.i(TAG, "start save image " + filePath);
			File target = new File(filePath);
			// An image not taken into the camera file is written to a new file so the picked
			// original stays untouched.
			if (file == null || !filePath.equals(file.getAbsolutePath())) {
				try {
					target = mediaUtil.createImageFile();
				} catch (IOException e) {
					target = null;
					e.printStackTrace();
				}
			}
			// If createImageFile failed, the bitmap is not written and filePath still points to
			// the picked file.
			if (target != null) {
				zMediaUti.saveToSd(bmp, target, false);
				filePath = target.getAbsolutePath();
			}
			Log.i(TAG, "complete save image " + filePath);
			// The full-size bitmap is needed only for writing, so it is recycled right away.
			bmp.recycle();
			bmp = null;
		}
	}
	
	@Override
	public void onTaskFinish(String url) {
		// curContent is the content of the upload that just finished, set before this call.
		curContent.setValue(url);
		// For example, an image deleted from its slot before its upload ends still gets its URL,
		// but it never reaches fileContents or the saved record.
		if (Arrays.asList(slotContents).contains(curContent))
			fileContents.add(curContent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a fetch still in flight so it cannot refill the form after stop.
		AppContext.getInstance().cancelRequest(GET_TREATMENT_OTHER);
	}
	
	/**
	 * show history data
	 * @param record
	 */
	private void showData(TreatmentHistoryRecord record){
		if (record != null) {
			historyRecord = record;
			// The head is a new object built from the record's fields; save changes it and sets it
			// back on the record.
			head = new TreatmentHistoryHead(historyRecord.getUuid(), 
						historyRecord.getUserid(), 
						historyRecord.getCode(), 
						historyRecord.getCreatetime(), 
						historyRecord.getUpdatetime(), 
						historyRecord.getRecordtime(), 
						historyRecord.getDeletestate());
			timeTv.setText(head.getRecordtime());
			
			List<TreatmentHistoryContent> contents = historyRecord.getValues();
			// Cleared first because showData can run twice, for the local copy and then the server
			// reply, and would otherwise list file contents twice.
			fileContents.clear();
			slotContents = new TreatmentHistoryContent[currFiles.length];
			if(contents != null){
				for(int i = 0 ; i < contents.size() ;i++){
					if(contents.get(i).getCode().equals(OPERATION_CODE)){
						nameContent = contents.get(i);
					}
					else if(contents.get(i).getCode().equals(RESULT)){
						resultContent = contents.get(i);
					}else if(contents.get(i).getCode().equals(FILE)){
						fileContents.add(contents.get(i));
					}
				}
				if(nameContent != null){
					etOperationName.setText(nameContent.getValue());
				}
				// The record must hold a RESULT content; its value is read here without a null
				// check.
				resultEt.setText(resultContent.getValue());
				// Deleted file contents are skipped and at most one per image view is shown.
				int shown = 0;
				// For example, file contents [deleted A, B, C] put B in slot 0 and C in slot 1;
				// any fifth live image is not shown.
				for(int i = 0 ; i < fileContents.size() && shown < imageViews.size() ; i++){
					if(fileContents.get(i).getDeletestate() == 1){
						continue;
					}
					imageViews.get(shown).setVisibility(View.VISIBLE);
					imageTvs.get(shown).setVisibility(View.VISIBLE);
					imageViews.get(shown).setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The stored value is a server path, so it is joined to SERVER_URL to load the
					// image.
					imageLoader.displayImage(WebParams.SERVER_URL+fileContents.get(i).getValue(), imageViews.get(shown),displayImageOptions);
					slotContents[shown] = fileContents.get(i);
					shown++;
				}
				// When all four slots were filled from the record, no image can be added.
				if (!hasHiddenImageView()) {
					imageAddBtn.setVisibility(View.GONE);
				}
				// The save button is enabled only after a record with contents has been shown.
				saveBtn.setEnabled(true);
			}
		}
	}
	
	private File file;
	/**
	 * The dialog's camera and gallery rows route their clicks to onClick, and takePic and
	 * takeLocPic close this dialog.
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

	/**
	 * If createImageFile throws, file keeps its previous value and is still passed to the camera
	 * request.
	 */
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

	/**
	 * Uploads a content's local file to the URL in params[0] in the background; on status 0 it
	 * stores the returned content as the value and appends the content to fileContents.
	 */
	private class UploadFileTask extends AsyncTask<String, Void, ResponseEntity<String>>{

		TreatmentHistoryContent mContent;
		public UploadFileTask(TreatmentHistoryContent content) {
			this.mContent = content;
		}
		
		@Override
		protected ResponseEntity<String> doInBackground(String... params) {
			UrlConnectImp mUrlConnectImp = UrlConnectImp.getInstance();
			ResponseEntity<String> reponse = null;
			
			String filePath = mContent.getLocalFile();
			try {
				Log.i(TAG, "start upload image "+filePath);
				String str = mUrlConnectImp.post(params[0], null, filePath);
				Log.i(TAG, "complete upload image "+filePath);
				Gson gson = new Gson();
				
				reponse = gson.fromJson(str, new TypeToken<ResponseEntity<String>>() {}.getType());
				if(reponse!=null){
					if (reponse.getStatus() == 0) {
						mContent.setValue(reponse.getContent());
						fileContents.add(mContent);
					}
				}
			} catch (Exception e) {
				// Network or parse failures are printed and the task returns a null or
				// unsuccessful response.
				e.printStackTrace();
			}
			
			return reponse;
		}
		
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A change to landscape is passed on to the superclass as portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Configuration config = newConfig;
			config.orientation = Configuration.ORIENTATION_PORTRAIT;
			newConfig.setTo(config);
		}
		super.onConfigurationChanged(newConfig);
	}
}
