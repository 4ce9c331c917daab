/*
 * Reports a points change for the current user. execute finds the local integral row whose
 * paramcode equals the given key, then posts the patient id, that row's value and the key to the
 * server. The caller, a Context or a Fragment, must implement InteralExecuteListener because each
 * constructor casts it. The listener is told when any reply arrives, whatever its status. Requests
 * carry a tag so cancel can drop the ones still queued.
 */
package com.norrivo.app.asynctask;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.norrivo.AppContext;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.Integral;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.garvinia.net_utils.ResponseEntity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 更新积分异步任务
 */
public class UpdateIntegralTask {
    private static final String UPDATE_INTEGRAL="update_integral";
    private DatabaseHelper databaseHelper;
    private Dao<Integral,Integer> integralIntegerDao;
    private Context context;
    private String key;

    InteralExecuteListener listener;

    public UpdateIntegralTask(String key,Context context){
        this.key=key;
        // The cast throws ClassCastException when the context does not implement the listener.
        listener = (InteralExecuteListener)context;
        this.context = context;
    }

    public UpdateIntegralTask(String key,Fragment fragment){
        this.key=key;
        listener = (InteralExecuteListener)fragment;
        // The Context for the database, the network check and the toasts is taken from the
        // fragment's activity once, here at construction.
        this.context = fragment.getActivity();
    }

    public void execute(){
        Integral integral = null;
        databaseHelper = DatabaseHelper.getInstance(context);
        try {
            integralIntegerDao = databaseHelper.getDao(Integral.class);
            // The query runs twice, once to test the size and once to take the first row; when
            // several rows share the key, the first one returned is used.
            if(integralIntegerDao.queryBuilder().where().eq("paramcode", key).query().size() > 0){
                integral = integralIntegerDao.queryBuilder().where().eq("paramcode", key).query().get(0);
            }
        } catch (SQLException e) {
            // A database error leaves integral null, which is then handled like a missing row.
            e.printStackTrace();
        }
        if(!NetUtil.checkNetwork(context)) NetUtil.showToast(context);
        else{
            // A missing row only shows a toast; the request below is still sent, without the
            // integral field.
            if (integral == null)
                ToastHelper.show(context, "积分配置表错误");
            Map<String,String> map = new HashMap<>();
            // The patient id comes from the logged-in user held by AppContext.
            map.put("patientid", "" + AppContext.getInstance().getUser_2().getPatientid());
            if(integral != null)
                map.put("integral", "" + integral.getValue());
            map.put("desc", key);
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<>(Request.Method.POST,
                    WebParams.UpdateIntegral, new TypeToken<ResponseEntity<Object>>() {
            }.getType(), null, map, new Response.Listener<ResponseEntity<Object>>() {
                @Override
                public void onResponse(ResponseEntity<Object> response) {
                    // Runs on any successful HTTP reply, whatever status the body carries; error
                    // replies never reach the listener.
                    if(listener != null) {
                        listener.updateIntegralResult();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            AppContext.getInstance().addRequest(request,UPDATE_INTEGRAL);
        }
    }

    public void cancel(){
        // Cancels by tag rather than through a stored request reference.
        AppContext.getInstance().cancelRequest(UPDATE_INTEGRAL);
    }

    public interface InteralExecuteListener{
        void updateIntegralResult();
    }
}
