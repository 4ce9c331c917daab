/*
 * Shows a profile summary: the last menses date, cycle length, and how long the user has been
 * trying to conceive. It also fetches BMI and partner labels from the server. onCreate fills the
 * local fields from the stored user and starts two AsyncTasks that post the stored primary id as
 * "userid" and parse the JSON reply with Gson. A progress view, inflated here and attached as the
 * menu item's action view, is shown when the BMI task starts and hidden when the label task
 * finishes. A failed request yields null and leaves the views unchanged.
 */
package com.norrivo.app.activity.assist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.AbsAvtivity;
import com.norrivo.constant.IWebParams;
import com.norrivo.db.table.User;
import com.norrivo.net.ResponseEntity;
import com.norrivo.net.ResponseList;
import com.norrivo.net.entity.BMI;
import com.norrivo.net.entity.UserLable;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends AbsAvtivity {

	TextView womenLabel, menLabel;
	TextView bmiTv;
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assist_user_info);
		actionBar.setTitle(R.string.assist_user_info);
		bmiTv = (TextView) findViewById(R.id.assist_user_bmi);
		TextView mensesTv = (TextView) findViewById(R.id.assist_user_menses);
		TextView lastMenses = (TextView) findViewById(R.id.assist_user_last_menses);
		TextView unPregTimeTv = (TextView) findViewById(R.id.assist_user_unpregnancy_time);
		User user = AppContext.getDbUser();
		if (StringUtil.isNotEmpty(user.getLastmensestime()))
			lastMenses.setText(DateUtil.getDateString(user.getLastmensestime()));
		// When the flag is "0", the regular label is shown with only the minimum duration.
		// Otherwise the irregular label shows a "min-max" range.
		if ("0".equals(user.getIsmensesregular())) {
			mensesTv.setText(getString(R.string.task_init_menses_regular) + "\t" + user.getMinmenseduration()
					+ getString(R.string.assist_user_day));;
		} else {
			mensesTv.setText(getString(R.string.task_init_menses_unregular) + "\t" + user.getMinmenseduration() + "-"
					+ user.getMaxmenseduration() + getString(R.string.assist_user_day));
		}
		Date unPregnancyTime = DateUtil.parseDate(user.getPregnancyalreadytime());
		// The current year and month must be read before setTime replaces the calendar's time with
		// the stored date.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		c.setTime(unPregnancyTime);
		StringBuilder builder = new StringBuilder();
		// Counts whole calendar months and ignores the day. If the stored month index is 9 two
		// years back and today's index is 2, the count is 24 + 2 - 9 = 17.
		int spaceMonth = (year - c.get(Calendar.YEAR)) * 12 + month - c.get(Calendar.MONTH);
		// A stored date in the current month or in the future shows "0" with the year unit.
		if (spaceMonth <= 0) {
				builder.append(0).append(getString(R.string.task_init_prepare_year));
		} else {
			// 17 months splits into 1 year and 5 months. An exact multiple such as 12 prints only
			// "1" plus the year unit, because zero parts are skipped.
			int year1 = spaceMonth / 12;
			int month1 = spaceMonth % 12;
			if (year1 > 0)
				builder.append(year1).append(getString(R.string.task_init_prepare_year));
			if (month1 > 0)
				builder.append(month1).append(getString(R.string.task_init_prepare_month));
		}
		unPregTimeTv.setText(builder.toString());
		womenLabel = (TextView) findViewById(R.id.assist_user_info_women);
		menLabel = (TextView) findViewById(R.id.assist_user_info_men);
		// Inflated with no parent and hidden until a request runs; onCreateOptionsMenu installs it
		// in the action bar.
		progressView = View.inflate(this, R.layout.widget_progress, null);
		progressView.setVisibility(View.GONE);
		// The BMI task makes the progress view visible and the label task hides it, so the
		// indicator depends on both tasks running.
		new GetBMITask(SPHelper.getPrimaryId(this)).execute(IWebParams.FIND_BMI_RECORD);
		new GetLabelTask(SPHelper.getPrimaryId(this)).execute(IWebParams.GET_USER_LABELS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_progress, menu);
		MenuItem moreItem = menu.findItem(R.id.menu_progress);
		moreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		moreItem.setActionView(progressView);
		return true;
	}

	private class GetBMITask extends AsyncTask<String, Void, ResponseList<BMI>> {
		private String userid;

		public GetBMITask(String userid) {
			this.userid = userid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected ResponseList<BMI> doInBackground(String... params) {
			HttpClientImp httpClientImp = HttpClientImp.getHttpClient();
			NameValuePair pair = null;
			pair = new BasicNameValuePair("userid", userid);
			ResponseList<BMI> responseList = null;
			try {
				// Posts to the URL passed to execute. Any exception is printed and leaves the
				// result null, which onPostExecute ignores.
				String result = httpClientImp.postForString(params[0], pair);
				Gson gson = new Gson();
				responseList = gson.fromJson(result, new TypeToken<ResponseList<BMI>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseList;
		}

		@Override
		protected void onPostExecute(ResponseList<BMI> result) {
			super.onPostExecute(result);
			// A status of "0" is treated as success. Only the first BMI entry of a non-empty list
			// is shown.
			if (result != null && "0".equals(result.getStatus())) {
				List<BMI> list = result.getContent();
				if (CollectionUtil.isNotEmpty(list)) {
					setBMI(list.get(0));
				}
			}
		}
	}

	/**
	 * Turns each list into a single line. List.toString gives "[a, b]"; removing the brackets and
	 * replacing commas gives "a\t\t b", keeping the space after each comma. A null or empty list
	 * shows the "none" string.
	 */
	private void setLabels(List<String> mens, List<String> womens) {
		if (CollectionUtil.isNotEmpty(mens)) {
			menLabel.setText(mens.toString().replaceAll("\\[|\\]", "").replaceAll(",", "\t\t"));
		} else {
			menLabel.setText(R.string.assist_user_info_none);
		}
		if (CollectionUtil.isNotEmpty(womens)) {
			womenLabel.setText(womens.toString().replaceAll("\\[|\\]", "").replaceAll(",", "\t\t"));
		} else {
			womenLabel.setText(R.string.assist_user_info_none);
		}
	}

	private class GetLabelTask extends AsyncTask<String, Void, ResponseEntity<UserLable>> {
		private String userid;

		public GetLabelTask(String userid) {
			this.userid = userid;
		}

		@Override
		protected ResponseEntity<UserLable> doInBackground(String... params) {
			HttpClientImp httpClientImp = HttpClientImp.getHttpClient();
			NameValuePair pair = null;
			pair = new BasicNameValuePair("userid", userid);
			ResponseEntity<UserLable> responseList = null;
			try {
				String result = httpClientImp.postForString(params[0], pair);
				Gson gson = new Gson();
				responseList = gson.fromJson(result, new TypeToken<ResponseEntity<UserLable>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseList;
		}

		@Override
		protected void onPostExecute(ResponseEntity<UserLable> result) {
			super.onPostExecute(result);
			// Hides the progress view whatever the outcome, before the status check.
			progressView.setVisibility(View.GONE);
			if (result != null && "0".equals(result.getStatus())) {
				UserLable userLable = result.getContent();
				// The male list goes to menLabel and the female list to womenLabel.
				setLabels(userLable.getMale(), userLable.getFemale());
			}
		}
	}

	private void setBMI(BMI bmi) {
		if (bmi.getHeight() > 0 && bmi.getWeight() > 0) {
			// Computes weight divided by height squared, with the 10000 factor matching height in
			// centimetres. Weight 60 and height 160 give 60 / 160 / 160 * 10000 = 23.4375.
			float bmiValue = bmi.getWeight() / bmi.getHeight() / bmi.getHeight() * 10000;
			NumberFormat nf = NumberFormat.getNumberInstance();
			// At most two fraction digits in the default locale format, so 23.4375 appears as
			// 23.44. A non-positive height or weight leaves the text unchanged.
			nf.setMaximumFractionDigits(2);
			bmiTv.setText(String.format(getString(R.string.assist_user_bmi_unit), nf.format(bmiValue)));
		}
	}
}
