package com.norrivo;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrivo.entity.User;
import com.norrivo.utils.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * The application: Volley's request queue and the logged-in user, kept in the local database.
 */
public class AppContext extends Application {
    private static AppContext instance;
    private RequestQueue requestQueue;
    private User user;
    private boolean isUserInfoUpdated;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context context() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public void addRequest(Request<?> request, Object tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelRequest(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    private static Dao<User, Integer> userDao() throws SQLException {
        return DatabaseHelper.getInstance(instance).getDao(User.class);
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public static User getUser_2() {
        if (instance.user == null) {
            try {
                List<User> users = userDao().queryForAll();
                instance.user = users.isEmpty() ? null : users.get(0);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return instance.user;
    }

    /**
     * Stores the user as the logged-in one; null logs out.
     */
    public void setUser(User user) {
        try {
            DatabaseHelper.getInstance(this).clearData(User.class);
            if (user != null) {
                userDao().create(user);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        this.user = user;
    }

    public void setIsUserInfoUpdated(boolean isUserInfoUpdated) {
        this.isUserInfoUpdated = isUserInfoUpdated;
    }

    public static String getLastRefreshTime(String key) {
        return instance.getSharedPreferences("refresh_time", MODE_PRIVATE).getString(key, "");
    }

    public static void putToLastRefreshTime(String key, String value) {
        instance.getSharedPreferences("refresh_time", MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
