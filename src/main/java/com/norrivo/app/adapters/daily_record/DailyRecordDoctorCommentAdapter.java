/*
 * Binds doctor-comment rows, each showing the update time, the comment text and a strip of
 * thumbnails built from a comma-separated photo list. Tapping a thumbnail opens the full image. A
 * long press on the row offers a delete popup that forwards to an OnRecordDeleteListener, and a
 * plain tap opens the advice screen for that comment. The listener starts as the hosting context
 * and can be replaced through its setter. The class also holds a popup builder and a method that
 * sends a DELETE request for one advice entry.
 */
package com.norrivo.app.adapters.daily_record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordDoctorAdviceActivity;
import com.norrivo.app.activity.daily_record.historyrecord.OnRecordDeleteListener;
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.DoctorComment;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DateUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRecordDoctorCommentAdapter extends CommonAdapter<DoctorComment> {
    private OnRecordDeleteListener onRecordDeleteListener;
    private ImageLoader imageLoader;
    /**
     * These options are shared by every thumbnail: placeholder images for an empty URI, a failed
     * load and a load in progress, with caching in memory and on disk.
     */
    private final DisplayImageOptions attachementImageOptions;

    public DailyRecordDoctorCommentAdapter(Context context, List<DoctorComment> data, int layoutId) {
        super(context, data, layoutId);
        // This cast throws ClassCastException unless the context implements
        // OnRecordDeleteListener; setOnRecordDeleteListener can swap the listener later.
        onRecordDeleteListener = (OnRecordDeleteListener) context;
        imageLoader=ImageLoader.getInstance();
        attachementImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_load_fail)
                .showImageOnFail(R.drawable.image_load_fail)
                .showImageOnLoading(R.drawable.image_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setOnRecordDeleteListener(OnRecordDeleteListener onRecordDeleteListener) {
        this.onRecordDeleteListener = onRecordDeleteListener;
    }

    @Override
    public void setDetailView(ViewHolder holder, final DoctorComment doctorComment, final int position) {
        if (doctorComment != null) {
            TextView itemTime = holder.getView(R.id.item_time);
            TextView itemValue = holder.getView(R.id.item_value);
            final LinearLayout layout=holder.getView(R.id.item_content_layout);
            itemTime.setText(DateUtil.formatDate(DateUtil.parseDate(doctorComment.getUpdatetime())));
            itemValue.setText(doctorComment.getContent());
            // Photos holds comma-separated server paths, and each one is appended to SERVER_URL
            // for both the thumbnail and the full-size viewer; for example, "a.jpg,b.jpg" gives
            // two thumbnails.
            if (!TextUtils.isEmpty(doctorComment.getPhotos())){
                final String [] imgs=doctorComment.getPhotos().split(",");
                LinearLayout linearLayout=holder.getView(R.id.show_image_layout);
                // Rows are reused, so the container is emptied before thumbnails are added;
                // without this, a recycled row would keep the previous comment's images.
                linearLayout.removeAllViews();
                // The counter lives in an array, and item copies its current value so each click
                // listener captures its own index rather than the value left when the loop ends.
                for (final int[] i = {0}; i[0] < imgs.length; i[0]++) {
                    final int item=i[0];
                    // Each thumbnail gets its own inflated item_imageview wrapper, which is
                    // appended to the container at the end of the iteration.
                    LinearLayout l= (LinearLayout) View.inflate(context,R.layout.item_imageview,null);
                    ImageView imageView= (ImageView) l.findViewById(R.id.add_image);
                    imageLoader.displayImage(WebParams.SERVER_URL+imgs[i[0]],imageView,attachementImageOptions);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(context,ShowImageActivity.class);
                            intent.putExtra("url",WebParams.SERVER_URL+imgs[item]);
                            context.startActivity(intent);
                        }
                    });
                    linearLayout.addView(l);
                }
            }else {
                LinearLayout linearLayout=holder.getView(R.id.show_image_layout);
                // Clearing here as well stops a recycled row that has no photos from showing stale
                // ones.
                linearLayout.removeAllViews();
            }
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialogUtil.showPopUp(context, layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onRecordDeleteListener!=null){
                                // Deletion itself is left to the listener, which receives the
                                // comment and the position captured at bind time.
                                onRecordDeleteListener.onItemDelete(doctorComment,position);
                            }
                        }
                    });
                    // Returning true consumes the long press so the regular click handling does
                    // not also run.
                    return true;
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This tap passes the comment's date, mode 6, the DOCTOR_ADVICE code and the
                    // comment itself; the context must be an Activity or the cast below fails.
                    Intent intent=new Intent(context,DailyRecordDoctorAdviceActivity.class);
                    intent.putExtra("selectedDate",doctorComment.getRecorddate());
                    intent.putExtra("mode",6);
                    intent.putExtra("code",DailyRecordActivity.DOCTOR_ADVICE);
                    intent.putExtra("value",doctorComment);
                    Activity activity= (Activity) context;
                    activity.startActivity(intent);
                }
            });

        }
    }

    /**
     * Builds a popup holding one button with the label shown, places it just above v, and runs the
     * given callback when that button is pressed.
     */
    private void showPopUp(Context context, View v, final View.OnClickListener onClickListener) {
        LinearLayout layout=new LinearLayout(context);
        layout.setBackgroundResource(R.drawable.bg_pop_window);
        Button btn=new Button(context);
        btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn.setTextColor(Color.WHITE);
        btn.setText("\u5220\u9664");
        btn.setGravity(Gravity.CENTER);
        layout.addView(btn);
        // The size is 240 by 120 pixels; being focusable and outside-touchable lets a touch
        // elsewhere close the popup.
        final PopupWindow popupWindow=new PopupWindow(layout,240,120);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location=new int[2];
        v.getLocationOnScreen(location);
        // Here x is v's horizontal centre and y is the popup height above v's top. For example, v
        // at (100, 500) and 400 wide gives (300, 380), so the popup's left edge sits at v's centre
        // and its bottom meets v's top.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,location[0]+v.getWidth()/2,location[1]-popupWindow.getHeight());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, and only then is the popup dismissed.
                onClickListener.onClick(v);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends a DELETE to DAILY_DOCTOR_ADVICE + "/" + uuid, with data parsed as the JSON body. If
     * data is not valid JSON, the exception is printed and no request is queued.
     */
    public void uploadData(String data, String uuid) {
        try {
            JSONObject jsonObject=new JSONObject(data);
            JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.DELETE, WebParams.DAILY_DOCTOR_ADVICE+"/"+uuid, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response!=null){
                        try {
                            // If the status field is missing, control lands in the catch and the
                            // exception is only printed.
                            response.getInt("status");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String,String> headers=new HashMap<String,String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // The request goes to the app-wide queue held by AppContext, under the tag shown.
            AppContext.getInstance().addRequest(jsonRequest,"aa");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
