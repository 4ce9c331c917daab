/*
 * Publishes a new post. Each image path in the list is compressed into a new JPEG, then the form
 * fields and the compressed files go to the given URL in one postDiscuzz call. A dialog shows
 * during the work and is cancelled afterwards. The Context must implement PostListener. It
 * receives the parsed response, or null when there was no network or the call failed, together
 * with a null file path.
 */
package com.norrivo.app.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.R;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.utils.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;
import com.jalbenia.commons.net.UrlConnectImp;
import com.jalbenia.commons.util.BitmapUtil;
import com.jalbenia.commons.util.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *    异步发布新帖
 */
public class UploadPost extends AsyncTask<Void,Void,ResponseEntity> {
    private Context context;
    private List<String> fileList;
    private AdLoadingDialog progressDialog;
    private MediaUtil mediaUtil;
    /**
     * Form fields for the post; its "message" entry is written to the debug log before sending.
     */
    private Map<String,String> map;
    private String url;

    /**
     * 图片最大尺寸
     */
    private static final int IMG_MAX_WIDTH=1280;
    private static final int IMG_MAX_HEIGHT=720;

    public UploadPost(Context context, List<String> filePath, Map<String,String> map, String url) {
        this.fileList=filePath;
        this.mediaUtil=mediaUtil;
        this.context=context;
        progressDialog = new AdLoadingDialog(context);
        progressDialog.setMessage("发布中");
        postListener=(PostListener)context;
        mediaUtil = MediaUtil.getInstance(context,context.getString(R.string.folder_name));
        this.map=map;
        this.url=url;
    }

    @Override
    protected ResponseEntity doInBackground(Void... params) {
        ResponseEntity responseEntity=null;
        if(!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
        }
        else{
            List<String> list = new ArrayList<>();
            // The compressed paths keep the order of fileList; an image that fails to compress
            // adds null at its place, so both lists have the same length.
            for(int i=0;i<fileList.size();i++)
                list.add(compressImage(fileList.get(i)));     //压缩图片
            UrlConnectImp urlImp = UrlConnectImp.getInstance();
            try {
                Log.d("encode_value1", map.get("message"));
                String response = urlImp.postDiscuzz(url,map,list);
                Gson gson = new Gson();
                // Parsed as ResponseEntity<Object>, so the content is left in Gson's untyped form.
                responseEntity = gson.fromJson(response,new TypeToken<ResponseEntity<Object>>(){}.getType());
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
    protected void onPostExecute(ResponseEntity responseEntity) {
        super.onPostExecute(responseEntity);
        progressDialog.cancel();
        if(postListener!=null){
            // The file path argument is always null here; the outcome is in responseEntity.
            postListener.onTaskFinish(null,responseEntity);
        }
    }

    public interface PostListener{
        void onTaskFinish(String filePath,ResponseEntity responseEntity);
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
            img = BitmapUtil.getCompressedBitmap(IMG_MAX_WIDTH, IMG_MAX_HEIGHT, image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(img==null) return null;
        // The copy is named from the current time in milliseconds, so the original image is not
        // overwritten.
        image = mediaUtil.createJpgFilePath(System.currentTimeMillis()+"");
        mediaUtil.saveToSd(img, new File(image), true);
        // Recycled after saving to free its pixel memory before the next image is decoded.
        img.recycle();
        return image;
    }
}
