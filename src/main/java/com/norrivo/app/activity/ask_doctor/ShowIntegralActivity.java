/*
 * onCreate shows the user's points, fills the list from the local Integral table and then, if
 * online, asks the server for the rules; loadIntegralConfig both refreshes the adapter and
 * rewrites the table. The same static loader runs at app start without an adapter, so the table is
 * the copy all screens share. Requests go under the tag GET_INTEGRAL_CONFIG, which onStop cancels;
 * a reply that arrives after the screen stops is dropped, including a still-pending one started by
 * LoadingActivity under the same tag.
 */
package com.norrivo.app.activity.ask_doctor;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.Integral;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.garvinia.net_utils.ResponseEntityList;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分规则: the user's points and what each action earns or costs. The rules are the points
 * configuration (the Integral rows that UpdateIntegralTask and AddChatActivity read): the local
 * copy is shown first, then the server's, which replaces it.
 */
public class ShowIntegralActivity extends GeneralActivity {
	/**
	 * Volley tag shared by this screen and the start-up load.
	 */
	private static final String GET_INTEGRAL_CONFIG = "get_integral_config";

	private TextView myIntegralView;
	private IntegralAdapter adapter;
	private Dao<Integral, Integer> integralIntegerDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_integral);
		setBack();
		setTitle("积分规则");

		myIntegralView = (TextView) findViewById(R.id.tv_my_integral);
		myIntegralView.setText("我的积分：" + AppContext.getInstance().getUser_2().getIntegral());

		ListView listView = (ListView) findViewById(R.id.integral_rule_list);
		adapter = new IntegralAdapter(new ArrayList<Integral>());
		listView.setAdapter(adapter);

		try {
			integralIntegerDao = DatabaseHelper.getInstance(this).getDao(Integral.class);
			// If this fails, the error is only logged and the list stays empty until the server
			// answers.
			adapter.refresh(integralIntegerDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		getIntegralConfig();
	}

	private void getIntegralConfig() {
		// Offline, a toast is shown and the local rows stay on screen.
		if (!NetUtil.checkNetwork(this)) {
			NetUtil.showToast(this);
			return;
		}
		loadIntegralConfig(this, adapter);
	}

	/**
	 * Loads the server's rules into the local table, and into adapter when one is given; the start
	 * (LoadingActivity) calls it too.
	 */
	public static void loadIntegralConfig(final Context context, final CommonAdapter<Integral> adapter) {
		GsonRequest<ResponseEntityList<Integral>> request = new GsonRequest<ResponseEntityList<Integral>>(Request.Method.GET,
				WebParams.GET_INTEGRAL_CONFIG,
				new TypeToken<ResponseEntityList<Integral>>() {
				}.getType(), null, null,
				new Response.Listener<ResponseEntityList<Integral>>() {
					@Override
					public void onResponse(ResponseEntityList<Integral> response) {
						// Only status 0 with content counts; any other reply is ignored, which
						// keeps the existing local rows.
						if (response != null && response.getStatus() == 0 && response.getContent() != null) {
							if (adapter != null) {
								// The list is refreshed before the save, so it updates even if
								// saving fails.
								adapter.refresh(response.getContent());
							}
							saveLocalData(context, response.getContent());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		AppContext.getInstance().addRequest(request, GET_INTEGRAL_CONFIG);
	}

	/**
	 * The server's rules replace every local row.
	 */
	private static void saveLocalData(Context context, List<Integral> integrals) {
		try {
			Dao<Integral, Integer> integralIntegerDao = DatabaseHelper.getInstance(context).getDao(Integral.class);
			// Every row is deleted before inserting, so the server's list replaces the local one
			// rather than merging with it; an empty list empties the table.
			integralIntegerDao.deleteBuilder().delete();
			for (Integral integral : integrals) {
				integralIntegerDao.create(integral);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any pending rules request, so no reply lands on a stopped screen.
		AppContext.getInstance().cancelRequest(GET_INTEGRAL_CONFIG);
	}

	private class IntegralAdapter extends CommonAdapter<Integral> {
		IntegralAdapter(List<Integral> data) {
			super(ShowIntegralActivity.this, data, R.layout.item_integral_rule);
		}

		@Override
		public void setDetailView(ViewHolder holder, Integral item, int position) {
			TextView nameView = (TextView) holder.getView(R.id.integral_rule_name);
			TextView valueView = (TextView) holder.getView(R.id.integral_rule_value);
			nameView.setText(item.getParamname());
			// Earning rows show a plus sign; costs are stored negative and keep their minus.
			valueView.setText((item.getValue() > 0 ? "+" : "") + item.getValue() + "积分");
		}
	}
}
