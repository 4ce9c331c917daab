/*
 * Wraps one android.hardware.Camera behind synchronized methods, so calls from the activity and
 * from camera callbacks see the same camera and preview state. The expected order is openDriver
 * with a surface, then startPreview, then doTakePicture (which ends the preview, so startPreview
 * is needed again), and finally closeDriver to release the hardware. The previewing flag tracks
 * whether the preview runs: repeated start and stop calls do nothing, and a picture is refused
 * while no preview is running. The framing rect is only held here for the activity to set and
 * ViewfinderView to read; it is never passed to the camera.
 */
package com.jalbenia.commons.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera: opens it onto a SurfaceHolder in portrait, runs the preview, takes
 * pictures and switches the torch. The framing rect is the area of the screen, set by the
 * activity, that the taken picture is cut down to and that ViewfinderView outlines.
 */
public final class CameraManager {

    private final Context context;
    /**
     * Null while closed; every method tests it before touching the hardware.
     */
    private Camera camera;
    /**
     * Set only by startPreview; cleared by stopPreview, closeDriver and doTakePicture.
     */
    private boolean previewing;
    /**
     * Null until setFramingRect is called; ViewfinderView keeps polling until it is set.
     */
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the back camera, if not open yet, and shows its preview on holder once startPreview
     * is called.
     *
     * @throws IOException when there is no camera or the preview surface can't be used
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // on a device without one, hence the check below.
            Camera theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("没有可用的后置摄像头");
            }
            camera = theCamera;
            // The activity is portrait while the sensor is landscape.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when the camera lists it; otherwise its default
            // focus mode stays, and setParameters is not called at all.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
        // Runs on every call, even when the camera was already open, so a recreated surface gets
        // the preview again.
        camera.setPreviewDisplay(holder);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Frees the hardware for other apps; previewing is reset as well, so a later
            // openDriver plus startPreview is not skipped as "already previewing".
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        // Both guards make a repeated call, or a call on a closed camera, a no-op.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Takes a picture; the preview stops until startPreview is called again.
     *
     * @throws IllegalStateException while the preview is not running (the camera is not ready)
     */
    public synchronized void doTakePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                           Camera.PictureCallback jpeg) {
        if (camera == null || !previewing) {
            throw new IllegalStateException("相机还没准备好");
        }
        camera.takePicture(shutter, raw, jpeg);
        // The camera stops its preview by itself when taking a picture, so the flag is cleared to
        // let startPreview restart it.
        previewing = false;
    }

    /**
     * Turns the flash light on or off, when the camera is open and has one.
     */
    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // Parameters are written only when the mode is supported and differs from the current one;
        // for example, setTorch(true) on a camera without torch mode changes nothing.
        if (flashModes != null && flashModes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public synchronized void setFramingRect(Rect framingRect) {
        this.framingRect = framingRect;
    }

    public synchronized Rect getFramingRect() {
        return framingRect;
    }
}
