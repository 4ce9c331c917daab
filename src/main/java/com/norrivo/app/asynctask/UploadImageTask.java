/*
 * Shrinks one image to fit 1280x720, saves it as a new JPEG in the app's media folder and uploads
 * that file to the file-upload endpoint in the background. A loading dialog covers the work. On a
 * reply with status 0 the returned content goes to the Context's PostListener as a file path;
 * otherwise a failure toast appears. The Context must implement PostListener, since the
 * constructor casts it.
 */
package com.norrivo.app.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norrivo.R;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.utils.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;
import com.jalbenia.commons.net.UrlConnectImp;
import com.jalbenia.commons.util.BitmapUtil;
import com.jalbenia.commons.util.MediaUtil;

import java.io.File;

/**
 * 图片上传异步任务
 */
public class UploadImageTask extends AsyncTask<Void, Void, ResponseEntity<String>> {
    private Context context;
    private String filePath;
    private AdLoadingDialog progressDialog;
    /**
     * A fixed upload endpoint; nothing in the class changes it.
     */
    private String url = WebParams.FILE_UPLOAD;

    /**
     * 图片最大尺寸
     */
    private static final int IMG_MAX_WIDTH=1280;
    /**
     * Bounds passed to BitmapUtil when the image is decoded before upload.
     */
    private static final int IMG_MAX_HEIGHT=720;

    private MediaUtil mediaUtil;

    public UploadImageTask(Context context, String filePath) {
        this.filePath=filePath;
        this.mediaUtil=mediaUtil;
        this.context=context;
        // The dialog is built here and only shown in onPreExecute, then dismissed in
        // onPostExecute.
        progressDialog = new AdLoadingDialog(context);
        progressDialog.setMessage("上传中...");
        postListener=(PostListener)context;
        // MediaUtil is bound to the folder named by the folder_name string resource, where the
        // compressed copies are written.
        mediaUtil = MediaUtil.getInstance(context,context.getString(R.string.folder_name));
    }

    @Override
    protected ResponseEntity<String> doInBackground(Void... params) {
        ResponseEntity<String> responseEntity = null;
        if(!NetUtil.checkNetwork(context)) NetUtil.showToast(context);
        else{
            String temp = compressImage(filePath);//压缩图片
            UrlConnectImp urlImp = UrlConnectImp.getInstance();
            try {
                // temp is the path of the compressed copy, or null when compression failed.
                String response = urlImp.post(url, null, temp);
                Gson gson = new Gson();
                responseEntity = gson.fromJson(response,new TypeToken<ResponseEntity<String>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseEntity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> stringResponseEntity) {
        super.onPostExecute(stringResponseEntity);
        progressDialog.dismiss();
        // Status 0 counts as success, and the content string is passed on as the uploaded file's
        // path.
        if(stringResponseEntity!=null&&stringResponseEntity.getStatus()==0){
            String filePath = stringResponseEntity.getContent();
            postListener.onTaskFinish(filePath);
        }else{
            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    public interface PostListener{
        void onTaskFinish(String filePath);
    }

    PostListener postListener;

    /**
     * 压缩图片，用于正式上传前对图片进行压缩
     * @param image 原图片文件路径
     * @return 压缩后的文件路径
     */
    private String compressImage(String image){
        Bitmap img = null;
        try {
            // Decodes the image within the 1280x720 bounds; any exception leaves img null.
            img = BitmapUtil.getCompressedBitmap(IMG_MAX_WIDTH, IMG_MAX_HEIGHT, image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(img==null) return null;
        // The copy is named from the current time in milliseconds, so each call writes a new file
        // and the original stays untouched.
        image = mediaUtil.createJpgFilePath(System.currentTimeMillis()+"");
        mediaUtil.saveToSd(img, new File(image), true);
        // The bitmap is recycled once it is saved, which frees its pixel memory before the upload.
        img.recycle();
        return image;
    }
}
