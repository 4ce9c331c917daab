/*
 * Binds a list of OnlineMessage chat entries to rows that each hold both a doctor side and a user
 * side. getView reuses rows through the holder stored in the row's tag. setHolder shows one side
 * and hides the other, choosing the doctor side when getDoctor() is "1". The user's round avatar
 * is read once in the constructor from head.jpg in the app directory and shared by all user rows.
 * Image messages are decoded as compressed thumbnails, and tapping a user image opens an enlarged
 * popup.
 */
package com.norrivo.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.net.entity.OnlineMessage;
import com.norrivo.utils.PhotoUtil;
import com.norrivo.utils.SDCardHelper;
import com.norrivo.utils.ScreenUtil;
import com.norrivo.view.ImageScalePopView;
import com.jalbenia.commons.util.BitmapUtil;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.io.File;
import java.util.List;

public class AskDoctorAdapter extends AbstractAdapter<OnlineMessage> {

	Bitmap userHeadBm;

	public AskDoctorAdapter(Context context, List<OnlineMessage> list) {
		super(context, list);
		// If the file is missing, userHeadBm stays null, and user rows keep whatever avatar their
		// image view already shows.
		File f = new File(SDCardHelper.getAppDir(context), "head.jpg");
		if (f.exists()) {
			userHeadBm = BitmapUtil.getRoundBitmapFromFile(f.getAbsolutePath());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AskDoctorHolder holder = null;
		// A null convertView means a new row is built; otherwise the holder created for that row
		// earlier is taken from its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_ask_doctor, null);
			holder = new AskDoctorHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AskDoctorHolder) convertView.getTag();
		}
		holder.setHolder(get(position));
		return convertView;
	}

	class AskDoctorHolder extends AbstractHolder {

		TextView timeView;

		TextView requestText;
		TextView responseText;

		ImageView requestImage;
		ImageView responseImage;

		ImageView doctorHead;
		ImageView userHead;

		public AskDoctorHolder(View view) {
			super(view);
			timeView = (TextView) view.findViewById(R.id.ask_doctor_time);
			requestText = (TextView) view.findViewById(R.id.ask_doctor_request_content);
			responseText = (TextView) view.findViewById(R.id.ask_doctor_response_content);
			requestImage = (ImageView) view.findViewById(R.id.ask_doctor_request_image);
			responseImage = (ImageView) view.findViewById(R.id.ask_doctor_response_image);
			doctorHead = (ImageView) view.findViewById(R.id.ask_doctor_response_head);
			userHead = (ImageView) view.findViewById(R.id.ask_doctor_request_head);
		}

		@Override
		public void setHolder(final OnlineMessage t) {
			timeView.setText(t.getTimeStamp());
			// Any value other than "1", including null, is treated as a user message. Putting the
			// constant first in equals avoids a null dereference.
			if ("1".equals(t.getDoctor())) {
				requestText.setVisibility(View.GONE);
				requestImage.setVisibility(View.GONE);

				userHead.setVisibility(View.GONE);
				doctorHead.setVisibility(View.VISIBLE);

				// A doctor message shows its text, or else its image; with neither, both
				// response views are hidden.
				if (StringUtil.isNotEmpty(t.getTextContent())) {
					responseText.setText(t.getTextContent());
					responseText.setVisibility(View.VISIBLE);
					responseImage.setVisibility(View.GONE);
				} else if (StringUtil.isNotEmpty(t.getImageContent())) {
					responseText.setVisibility(View.GONE);
					responseImage.setVisibility(View.VISIBLE);
					// The target width is one eighth of the screen width; for example, 1080 px
					// gives 135. The cast requires the adapter's Context to be an Activity.
					int width = ScreenUtil.getScreenWidth((Activity) context) >> 3;
					try {
						Bitmap bitmap = BitmapUtil.getCompressedBitmap(width, t.getImageContent());
						responseImage.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					responseText.setVisibility(View.GONE);
					responseImage.setVisibility(View.GONE);
				}
			} else {
				responseImage.setVisibility(View.GONE);
				responseText.setVisibility(View.GONE);

				doctorHead.setVisibility(View.GONE);
				userHead.setVisibility(View.VISIBLE);

				if (userHeadBm != null) {
					userHead.setImageBitmap(userHeadBm);
				}

				if (StringUtil.isNotEmpty(t.getTextContent())) {
					requestText.setVisibility(View.VISIBLE);
					requestImage.setVisibility(View.GONE);
					requestText.setText(t.getTextContent());
				} else if (StringUtil.isNotEmpty(t.getImageContent())) {
					requestText.setVisibility(View.GONE);
					requestImage.setVisibility(View.VISIBLE);
					int width = ScreenUtil.getScreenWidth((Activity) context) >> 3;
					try {
						Bitmap bitmap = BitmapUtil.getCompressedBitmap(width, t.getImageContent());
						requestImage.setImageBitmap(bitmap);
						// The listener captures t, so each tap rescales the image from its file
						// path at that moment instead of reusing the thumbnail.
						requestImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bitmap bitmap = PhotoUtil.getScaledBitmapFromFile(context, t.getImageContent());
								new ImageScalePopView(context, v, bitmap);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

}
