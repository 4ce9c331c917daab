/*
 * Helpers for getting a picture into an activity and for two small view animations. takePic,
 * takeLocalPic and cropPhoto each start a system activity whose result reaches the calling
 * activity's onActivityResult under its request code. A typical path is createImageFile, then
 * takePic with that file, then getFilePath or cropPhoto on the result. The animations work on the
 * given view and hold no state between calls. The single instance keeps only the application
 * context.
 */
package com.garvinia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photos from the camera or the gallery, their crop, and the small animations shown after an
 * action. The results come back to the activity's onActivityResult with the request codes below.
 */
public class MediaUtil {

	/**
	 * The request codes let onActivityResult tell the camera, gallery and crop results apart, so
	 * the three values must stay distinct.
	 */
	public static final int REQUEST_TAKE_PIC = 1;
	public static final int REQUEST_LOCAL_PIC = 2;
	public static final int REQUEST_CROP = 3;
	/**
	 * Milliseconds for the whole rise-and-fade; the translate and the fade both use it.
	 */
	private static final long ANIMATION_DURATION = 1500;
	/**
	 * Converted to pixels with the screen density in translateAnimation. For example, at density 2
	 * the view rises 120px.
	 */
	private static final int RISE_DP = 60;

	private static MediaUtil instance;
	private Context context;

	private MediaUtil(Context context) {
		this.context = context;
	}

	/**
	 * One instance on the application context.
	 */
	public static synchronized MediaUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the instance does not hold on to whichever
			// activity called first. The context passed on later calls is ignored.
			instance = new MediaUtil(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * A new empty "IMG_yyyyMMdd_HHmmss_*.jpg" in the app's pictures folder on external storage,
	 * for the camera to write into.
	 */
	public File createImageFile() throws IOException {
		// createTempFile adds a unique suffix after this timestamp, so two calls in the same
		// second still give different files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Makes the pictures folder when it is missing, because createTempFile needs the folder to
		// exist.
		dir.mkdirs();
		return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", dir);
	}

	/**
	 * Opens the camera; the photo is written to file (REQUEST_TAKE_PIC).
	 */
	public void takePic(Activity activity, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full-size photo to file, so the caller reads the
		// photo from the file it passed.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_TAKE_PIC);
	}

	/**
	 * Opens the gallery; the picked image's Uri comes back as the result data (REQUEST_LOCAL_PIC).
	 */
	public void takeLocalPic(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_LOCAL_PIC);
	}

	/**
	 * Opens the system crop on a square of the image, returned as outputX x outputY in the result
	 * data (REQUEST_CROP).
	 */
	public void cropPhoto(Activity activity, Uri uri, int outputX, int outputY) {
		// startActivityForResult throws ActivityNotFoundException when no installed activity
		// handles this action.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 1 to 1 keeps the crop frame square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// The cropped bitmap travels inside the result Intent, and outputX by outputY sets its
		// size.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * The file path of an image Uri: the path of a file Uri, or the data column of a media
	 * content Uri. Null when the content Uri has no row.
	 */
	public String getFilePath(Uri uri) {
		// A file Uri already carries the path, so no query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		// Asks the content provider for the single DATA column of the row behind the Uri.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		// query can return null; this is reported as no path.
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and an empty cursor gives null.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			// Closing in finally releases the cursor even when the column lookup throws.
			cursor.close();
		}
	}

	/**
	 * Shows the view, lets it rise by 60dp while fading out, then hides it. Used for the points
	 * icon after points are awarded.
	 */
	public void translateAnimation(View view) {
		translateAnimation(view, null);
	}

	/**
	 * The same, then finishes activity.
	 */
	public void translateAnimation(final View view, final Activity activity) {
		// The 60dp rise converted to pixels. For example, at density 3 it is 180px.
		float rise = RISE_DP * view.getResources().getDisplayMetrics().density;
		// true makes the two animations share the set's interpolator. setDuration on the set gives
		// both animations 1500 ms.
		AnimationSet set = new AnimationSet(true);
		// Moves from the view's place to rise pixels above it, because negative y is upward.
		set.addAnimation(new TranslateAnimation(0, 0, 0, -rise));
		// Fades from full opacity to fully transparent over the same time as the rise.
		set.addAnimation(new AlphaAnimation(1, 0));
		set.setDuration(ANIMATION_DURATION);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation only moves the drawn image. Without hiding the view here, it would
				// show again at its place when the animation ends.
				view.setVisibility(View.GONE);
				if (activity != null) {
					activity.finish();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Made visible first so a view hidden by an earlier run can play again.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(set);
	}

	/**
	 * Plays the animation resource animRes on the view.
	 */
	public void scaleAnimation(View view, int animRes) {
		// The resource is loaded again on every call, with the application context.
		view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
	}
}
