/*
 * Photographs a test paper through a live preview, crops the photo to the on-screen frame, rotates
 * it upright, saves it and returns its path. onResume opens the camera at once if the surface
 * still exists, or waits for surfaceCreated, with hasSurface tracking which; onPause closes it.
 * onWindowFocusChanged copies the preview view's bounds into the CameraManager as the framing
 * rect, which pictureCallback reads back to crop. A click names the image by timestamp and starts
 * capture, and the callback saves the file and finishes with RESULT_OK.
 */
package com.norrivo.app.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.norrivo.R;
import com.norrivo.utils.ToastHelper;
import com.jalbenia.commons.util.BitmapUtil;
import com.norrivo.utils.DensityUtils;
import com.jalbenia.commons.util.MediaUtil;
import com.jalbenia.commons.zxing.AmbientLightManager;
import com.jalbenia.commons.zxing.CameraManager;
import com.jalbenia.commons.zxing.ViewfinderView;

import java.io.IOException;

public class TestPaperCameraActivity extends AbsActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private SurfaceView mSurfaceview;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
     * camera itself or waits for the callback.
     */
    private boolean hasSurface;
    //监听光线
    AmbientLightManager ambientLightManager;
    SurfaceHolder surfaceHolder;
    //相机管理
    CameraManager cameraManager;
    //扫描效果
    ViewfinderView viewfinderView;
    View preView;
    //image名称
    private String imageName;
    private static final String TAG = "TestPaperCameraActivity";
    /**
     * Saves the final bitmap into the folder named by R.string.folder_name.
     */
    private MediaUtil mediaUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_test_paper_camera);
        View cameraBtn = findViewById(R.id.test_paper_camera_btn);
        cameraBtn.setOnClickListener(this);

        preView = findViewById(R.id.test_paper_camera_preview);

        ambientLightManager = new AmbientLightManager(this);

        cameraManager = new CameraManager(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.test_paper_camera_findview);
        viewfinderView.setCameraManager(cameraManager);
        mSurfaceview = (SurfaceView) findViewById(R.id.test_paper_camera_surfaceview);
        mediaUtil = MediaUtil.getInstance(this, getString(R.string.folder_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceHolder = mSurfaceview.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }

        // Started against the camera manager here and stopped first in onPause.
        ambientLightManager.start(cameraManager);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout is done by the time focus arrives, so preView's bounds are real here. They become
        // the framing rect that pictureCallback crops by, and they are set again on focus loss.
        Rect frame = new Rect(preView.getLeft(), preView.getTop(), preView.getRight(), preView.getBottom());
        cameraManager.setFramingRect(frame);
    }

    @Override
    protected void onPause() {
        // Shutdown runs light sensor, then preview, then driver. The callback is removed only when
        // no surface exists; otherwise it stays attached so surfaceDestroyed can clear the flag.
        ambientLightManager.stop();
        cameraManager.stopPreview();
        cameraManager.closeDriver();
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged, and initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag stops the camera from being opened twice if the callback fires again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns at once if the camera is already open, so a late callback after onResume does
        // not reopen it.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // Open and preview failures are only logged, and the screen is left without a preview.
        try {
            cameraManager.openDriver(surfaceHolder);
            cameraManager.startPreview();
        } catch (IOException ioe) {
            Log.e(TAG, ioe.toString());
        } catch (RuntimeException e) {
            Log.e(TAG, "Unexpected error initializing camera", e);
        }
    }

    @Override
    public void onClick(View v) {


        // Kept in a field because the file is saved later, in pictureCallback, under this name.
        imageName = System.currentTimeMillis() + "";
        try {
            cameraManager.doTakePicture(shutterCallback, null, pictureCallback);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // If capture throws, the user is asked to retry, and the preview restarts so the next
            // click can capture again.
            ToastHelper.show(TestPaperCameraActivity.this, "您拍的太快了，相机还没准备好，请稍后重试哦");
            cameraManager.stopPreview();
            cameraManager.startPreview();
        }

    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();

            //获得拍照图片大小。
            Camera.Size size = parameters.getPictureSize();
            // Rough size in units of 2^20 pixels, halved for the sample size. For 4000x3000,
            // 12,000,000 >> 20 is 11 and >> 1 is 5, which BitmapFactory rounds down to 4. Below
            // 2^21 pixels the value is 0, which decodes at full size.
            int sizeMB = (size.width * size.height) >> 20;

            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inSampleSize = sizeMB >> 1;
            //解码拍照图片
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            Point screenPt = DensityUtils.getScreenPt(TestPaperCameraActivity.this);
            Rect outRect = new Rect();
            TestPaperCameraActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            // The photo is landscape while the screen is portrait: the bitmap's height lines up
            // with screen width, and its width with screen height minus the top inset in outRect.
            Rect frame = cameraManager.getFramingRect();
            //相对于预览图片多少倍
            float multiWidth = ((float) bmp.getHeight()) / screenPt.x;
            // Because of that swap, frame.top scales to the crop's x and frame.left to its y. A
            // 2000x1500 bitmap on a 1080x1920 screen with a top inset of 60 gives 1.389 across and
            // 1.075 down. A frame at left 100, top 300, 880 wide and 600 high then crops from x
            // 322, y 138, 645 wide and 1222 high.
            float multiHeight = ((float) bmp.getWidth()) / (screenPt.y - outRect.top);

            //裁剪出只有扫描框内的bitmap
            Bitmap bitmap = Bitmap.createBitmap(bmp, (int) (frame.top * multiHeight),
                    (int) (frame.left * multiWidth),
                    (int) (frame.height() * multiHeight), (int) (frame.width() * multiWidth));
            // The full decode is freed once the crop exists, and bmp now refers to the crop.
            bmp.recycle();
            bmp = bitmap;
            bitmap = null;
            //图片旋转至正常角度
            bitmap = BitmapUtil.getRotateBitmap(bmp, 90);
            // The unrotated crop is freed; only the rotated copy is saved.
            bmp.recycle();


            // Saved under the timestamp name set by the click; the returned path is handed back to
            // the caller.
            String picPath = mediaUtil.saveToSd(bitmap, imageName, true);

            bitmap.recycle();
            Intent resault = new Intent();
            resault.putExtra("picPath", picPath);
            // The caller receives RESULT_OK with the path in the "picPath" extra, then the
            // activity closes.
            setResult(RESULT_OK, resault);
            finish();
        }

    };
}
