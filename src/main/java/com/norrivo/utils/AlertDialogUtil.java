/*
 * Builds the app's dialogs and popups: a loading dialog, a multi-button alert, a text input, a
 * full-screen tip, a date picker, a temperature picker and two small popups above a view. The two
 * instance methods draw on the static mActivity, which getInstance replaces on every call. Callers
 * must therefore go through getInstance with the current activity just before using them. The
 * static methods take their Context directly. Each builder inflates a layout, wires its buttons to
 * dismiss the dialog and forward to the caller's listener, then shows it.
 */
package com.norrivo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivo.R;

import java.text.DecimalFormat;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 用途：
 *
 * 这是AlertDailog的封装类，以便对其进行扩展如Dailog样式
 *
 */
public class AlertDialogUtil {
	/**
	 * Shared by every caller; holds whichever activity last passed through getInstance.
	 */
	private static Activity mActivity;

	private static AlertDialogUtil mInstance;

	/**
	 * Creates the single instance on the first call. On every call it swaps mActivity, so the
	 * returned object targets whichever activity called last.
	 */
	public static AlertDialogUtil getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new AlertDialogUtil();
		}
		mActivity = activity;
		return mInstance;
	}

	// 加载中Dialog
	public Dialog loadingDialog() {
		// Returned unshown: the caller must call show() and later dismiss(). Outside touches do
		// not cancel it, but the back key still can because cancelable stays at its default.
		final Dialog dialog = new Dialog(mActivity, R.style.dialog_translucent);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_loading, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 弹框
	 *
	 * @param title
	 *            标题
	 * @param firstBtnStr
	 *            提交按钮内容
	 * @param cancelBtnStr
	 *            取消按钮内容
	 * @param onFirstClickListener
	 *            提交按钮事件
	 * @param onCancelClickListener
	 *            取消按钮事件
	 * @param isCancel
	 *            是否可以用返回取消
	 */
	public void showAlertDialog(String title, String firstBtnStr,
			String secondBtnStr, String cancelBtnStr,
			final OnClickListener onFirstClickListener,
			final OnClickListener onSecondClickListener,
			final OnClickListener onCancelClickListener, boolean isCancel) {
		// Each of the three buttons is hidden when its text is null or empty. Otherwise a click
		// first dismisses the dialog, then calls that button's listener if non-null.
		final Dialog dialog = new Dialog(mActivity, R.style.dialog_translucent);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_btn_style, null);
		dialog.setContentView(view);

		// 标题
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		// 提交按钮
		final Button firstBtn = (Button) view.findViewById(R.id.btn_first);
		final Button secondBtn = (Button) view.findViewById(R.id.btn_second);
		// 取消按钮
		final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		if (TextUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(title);
		}

		if (TextUtils.isEmpty(firstBtnStr)) {
			firstBtn.setVisibility(View.GONE);
		} else {
			firstBtn.setVisibility(View.VISIBLE);
			firstBtn.setText(firstBtnStr);
			firstBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (onFirstClickListener != null) {
						onFirstClickListener.onClick(v);
					}
				}

			});

		}

		if (TextUtils.isEmpty(secondBtnStr)) {
			secondBtn.setVisibility(View.GONE);
		} else {
			secondBtn.setVisibility(View.VISIBLE);
			secondBtn.setText(secondBtnStr);
			secondBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (onSecondClickListener != null) {
						onSecondClickListener.onClick(v);
					}
				}

			});

		}
		if (TextUtils.isEmpty(cancelBtnStr)) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setText(cancelBtnStr);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (onCancelClickListener != null) {
						onCancelClickListener.onClick(v);
					}
				}

			});
		}

		// With isCancel false, the back key does not close the dialog; only the buttons can.
		dialog.setCancelable(isCancel);
		dialog.show();

		// Three quarters of the display width, using integer division. For example, 1080 / 4 =
		// 270, times 3 gives 810; 1082 also yields 810. The width is applied after show().
		int width = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;

		dialog.getWindow().setLayout(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 弹出输入dialog
	 *
	 * @param activity
	 *            上下文
	 * @param positiveBtnStr
	 *            确定按钮显示的字符 非空则显示
	 * @param negativeBtnStr
	 *            取消按钮显示的字符 非空则显示
	 * @param onPositiveListener
	 *            确定按钮事件监听
	 * @param onNegativeListener
	 *            取消按钮事件监听
	 */
	public static void showInputDialog(Activity activity,
			String positiveBtnStr, String negativeBtnStr,
			final OnClickWithTextListener onPositiveListener,
			final OnClickListener onNegativeListener) {

		// Static variant: it uses the given activity, not mActivity.
		final Dialog dialog = new Dialog(activity, R.style.dialog_translucent);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_custom_input, null);

		dialog.setContentView(view);
		final EditText editText = (EditText) view
				.findViewById(R.id.dialog_input_et);
		final Button positiveBtn = (Button) view.findViewById(R.id.bt_positive);
		final Button negativeBtn = (Button) view.findViewById(R.id.bt_negative);

		// Empty labels leave the layout's own button text in place.
		if (!TextUtils.isEmpty(positiveBtnStr)) {
			positiveBtn.setText(positiveBtnStr);
		}

		if (!TextUtils.isEmpty(negativeBtnStr)) {
			negativeBtn.setText(negativeBtnStr);
		}

		// The dialog closes only when a positive listener exists. With a null listener, a click
		// does nothing and the dialog stays open. The negative button, by contrast, always
		// dismisses.
		positiveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPositiveListener != null) {
					onPositiveListener.onClick(positiveBtn, editText.getText().toString());
					dialog.dismiss();
				}
			}
		});

		negativeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onNegativeListener != null) {
					onNegativeListener.onClick(negativeBtn);
				}
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 显示提示dialog
	 *
	 * @param context
	 *            上下文
	 * @param onClickListener
	 *            监听事件
	 */
	public static void showTipDialog(Context context, String time,
			final View.OnClickListener onClickListener) {

		// The time argument is not read here. A tap on tip_layout fires the listener and closes
		// the dialog; with a null listener, only the back key can close it.
		final Dialog dialog = new Dialog(context, R.style.dialog_transparent_no_full_screen);
		dialog.setContentView(R.layout.dialog_first_page_tip);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.tip_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
					dialog.dismiss();
				}
			}
		});
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts once, when the finger lifts, and consumes the touch so the click
				// listener does not run as well.
				if (event.getAction() == MotionEvent.ACTION_UP && onClickListener != null) {
					onClickListener.onClick(v);
					dialog.dismiss();
				}
				return true;
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Cleared decor padding and FILL_PARENT sizing make the tip cover the whole window. They
		// are set after show().
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		win.setAttributes(lp);

	}

	/**
	 * Callback that receives the clicked view plus a string: the typed input, the formatted date,
	 * or the temperature text.
	 */
	public interface OnClickWithTextListener {
		void onClick(View view, String text);

	}

	/**
	 * onPositiveBtnClick must be non-null, since confirm calls it unconditionally.
	 */
	public static void showDateDiaglog(Context context,
									   final OnClickWithTextListener onPositiveBtnClick) {
		View contentView = View.inflate(context, R.layout.dialog_date, null);
		final Dialog dateDialog = new Dialog(context);
		dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dateDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dateDialog.setContentView(contentView);
		final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.pop_date_picker);
		// Caps the picker at the current moment, so no future date can be chosen.
		datePicker.setMaxDate(System.currentTimeMillis());
		View confirmBtn = contentView.findViewById(R.id.pop_date_confirm);
		View cancelBtn = contentView.findViewById(R.id.pop_date_cancel);


		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds yyyy-MM-dd. getMonth is 0-based, so +1 is needed. For example, month
				// index 0 and day 5 give "-01-05" after the year.
				DecimalFormat decimalFormat = new DecimalFormat("00");//不足2位的整数会以0补足.1→01
				StringBuilder timeBuilder = new StringBuilder();
				timeBuilder.append(datePicker.getYear()).append("-");
				int month = datePicker.getMonth() + 1;
				timeBuilder.append(decimalFormat.format(month)).append("-");
				int day = datePicker.getDayOfMonth();
				timeBuilder.append(decimalFormat.format(day));
				onPositiveBtnClick.onClick(v, timeBuilder.toString());
				dateDialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.dismiss();
			}
		});
		dateDialog.show();
	}

	/**
	 * The integer picker spans 35 to 41 and starts at 37. The decimal picker spans 0 to 9 and
	 * starts at 0, so confirming untouched yields "37.0". The listener must be non-null.
	 */
	public static void showTemperatureDialog(Context context,final OnClickWithTextListener onPositiveClickListener){
		View contentView = View.inflate(context, R.layout.dialog_temperature, null);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(contentView);
		View confirmBtn = contentView.findViewById(R.id.init_prepare_confirm);
		View cancelBtn = contentView.findViewById(R.id.init_prepare_cancel);
		final NumberPicker intPicker = (NumberPicker) contentView.findViewById(R.id.init_prepare_year_picker);
		final NumberPicker floatPicker = (NumberPicker) contentView.findViewById(R.id.init_prepare_month_picker);
		intPicker.setMaxValue(41);
		intPicker.setMinValue(35);
		floatPicker.setMaxValue(9);
		floatPicker.setMinValue(0);
		floatPicker.setValue(0);
		intPicker.setValue(37);
		dialog.show();
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Joins the two pickers into one decimal string, e.g. 38 and 5 give "38.5". Only
				// one fractional digit is possible.
				onPositiveClickListener.onClick(view,intPicker.getValue()+"."+floatPicker.getValue());
				dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows a 100x40 dp edit/delete popup centred just above v. Both listeners must be non-null,
	 * because each button calls its listener before dismissing.
	 */
	public static void showPopWinUp(Context context,View v,final View.OnClickListener onEditClickListener,final View.OnClickListener onDelClickListener){
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pop_item, null);
		int width = DensityUtils.dp2px(context, 100);
		int height = DensityUtils.dp2px(context,40);
		final PopupWindow popupWindow = new PopupWindow(contentView,width,height, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is needed so touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		View clickEdit = contentView.findViewById(R.id.pop_edit_btn);
		clickEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditClickListener.onClick(v);
				popupWindow.dismiss();
			}
		});

		View clickDel = contentView.findViewById(R.id.pop_del_btn);
		clickDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelClickListener.onClick(v);
				popupWindow.dismiss();
			}
		});
		//获取v的在屏幕上的位置
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// x centres the popup over v using its screen x and width; y places it just above v.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+v.getWidth()/2-width/2,location[1]-height);

	}

	/**
	 * Unlike showPopWinUp, this sizes the popup in raw pixels (180x100) and builds the delete
	 * button in code. The click listener is attached after the popup is shown.
	 */
	public static void showPopUp(Context context,View v,final View.OnClickListener onClickListener){
		LinearLayout layout = new LinearLayout(context);
		Button btn = new Button(context);
		layout.setGravity(Gravity.CENTER);
		btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		btn.setTextColor(Color.WHITE);
		btn.setText("删除");
		btn.setPadding(0,0,0,20);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		btn.setGravity(Gravity.CENTER);
		btn.setBackgroundResource(R.drawable.bg_pop_window1);
		layout.addView(btn);

		final PopupWindow popupWindow = new PopupWindow(layout, 180, 100);
		// 设置弹窗外可点击，默认false
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 设置一个透明的背景，不然无法实现点击弹窗外，弹窗消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//获取v的在屏幕上的位置
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The 90 is half of the 180 px width, so the popup is centred. For example, v at x=300
		// with width 100 gives 300 + 50 - 90 = 260. The y position sits 100 px above v.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+v.getWidth()/2-90,location[1]-popupWindow.getHeight());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener.onClick(v);
				popupWindow.dismiss();
			}
		});
	}
}
