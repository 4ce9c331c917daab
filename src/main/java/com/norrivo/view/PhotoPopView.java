/*
 * Full-screen popup on a translucent black background with take-photo, album and cancel buttons.
 * The first two call the listener given to the constructor. A tap on any of the three buttons
 * closes the popup.
 */
package com.norrivo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norrivo.R;

public class PhotoPopView extends PopupWindow implements View.OnClickListener {

	private View parent;
	private Context context;
	/**
	 * Must be non-null, since onClick calls it without a check.
	 */
	onConfirmListener listener;

	public PhotoPopView(Context context, View parent, onConfirmListener listener) {
		super(context, null);

		this.context = context;
		this.parent = parent;
		this.listener = listener;
		init();
	}

	private void init() {

		View view = LayoutInflater.from(context).inflate(R.layout.pop_photo, null);
		view.findViewById(R.id.photo_take_photo_btn).setOnClickListener(this);
		view.findViewById(R.id.photo_album_btn).setOnClickListener(this);
		view.findViewById(R.id.photo_cancel_btn).setOnClickListener(this);

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.black_alpha));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_take_photo_btn:
			
			listener.onOpenCamera();
			
			break;
			
		case R.id.photo_album_btn:
			
			listener.onOpenAlbum();

			break;
			
		}

		dismiss();
	}

	/**
	 * Must be called to display the popup, because the constructor only builds it. The popup is
	 * placed at the bottom of the parent's window.
	 */
	public void show() {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public interface onConfirmListener {
		
		public void onOpenAlbum();
		
		public void onOpenCamera();
	}
}
