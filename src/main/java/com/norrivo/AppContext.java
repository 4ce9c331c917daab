/*
 * A process-wide singleton set in onCreate; every static method goes through instance, so none may
 * run before the Application is created. Two user stores sit side by side: the ORM User through
 * DatabaseHelper, cached in user and deciding login state, and the older table user through
 * DBHelper, cached in oldUser. Each cache loads lazily on first read and is replaced by its
 * setter, so writes that reach the tables by other paths are not seen by the caches. The class
 * also holds a lazily made Volley queue and a preferences file of refresh times.
 */
package com.norrivo;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrivo.db.DBHelper;
import com.norrivo.db.ITable;
import com.norrivo.entity.User;
import com.norrivo.utils.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.sql.SQLException;
import java.util.List;

/**
 * The application: Volley's request queue and the logged-in user, kept in the local database.
 */
public class AppContext extends Application {
    /**
     * Assigned once, in onCreate.
     */
    private static AppContext instance;
    private RequestQueue requestQueue;
    private User user;
    private boolean isUserInfoUpdated;
    /** The older version's local database (db.DBHelper) and the user kept in its user table. */
    private static final String OLD_DB_NAME = "norrivo_data.db";
    private static final int OLD_DB_VERSION = 13;
    private DBHelper dbHelper;
    private com.norrivo.db.table.User oldUser;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the lists and screens show pictures through Universal Image Loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context context() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Made on the first request and then reused; newRequestQueue starts Volley's dispatcher
        // threads, so it must not be made per call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public void addRequest(Request<?> request, Object tag) {
        // The tag lets cancelRequest drop every request queued under it, as the screens do in
        // onStop.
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
        // Only a non-null result is cached, so while nobody is logged in each call queries the
        // table again. setUser keeps at most one row, so the first row is the user.
        if (instance.user == null) {
            try {
                List<User> users = userDao().queryForAll();
                instance.user = users.isEmpty() ? null : users.get(0);
            } catch (SQLException e) {
                // Wrapped unchecked so callers need no try block.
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
            // The table is emptied first so it holds at most one user; passing null leaves it
            // empty.
            DatabaseHelper.getInstance(this).clearData(User.class);
            if (user != null) {
                userDao().create(user);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // The cache changes only after the database writes succeed; if one throws, the old user
        // stays cached.
        this.user = user;
    }

    public void setIsUserInfoUpdated(boolean isUserInfoUpdated) {
        this.isUserInfoUpdated = isUserInfoUpdated;
    }

    public static String getLastRefreshTime(String key) {
        // A key never stored gives an empty string.
        return instance.getSharedPreferences("refresh_time", MODE_PRIVATE).getString(key, "");
    }

    public static void putToLastRefreshTime(String key, String value) {
        // commit writes synchronously on the calling thread.
        instance.getSharedPreferences("refresh_time", MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static DBHelper getDbHelper() {
        if (instance.dbHelper == null) {
            // Opened on first use and kept for the life of the process.
            instance.dbHelper = new DBHelper(instance, OLD_DB_NAME, null, OLD_DB_VERSION);
        }
        return instance.dbHelper;
    }

    public static SQLiteDatabase getDb() {
        return getDbHelper().getWritableDatabase();
    }

    /**
     * The older version's user: the row of its user table, or a new one that updateUser stores.
     */
    public static com.norrivo.db.table.User getDbUser() {
        if (instance.oldUser == null) {
            // The query has no selection, so it reads the table's row. When the table is empty, a
            // blank User is kept in memory only; it is stored once updateUser runs.
            instance.oldUser = getDbHelper().query(ITable.USER, com.norrivo.db.table.User.class, null, null);
            if (instance.oldUser == null) {
                instance.oldUser = new com.norrivo.db.table.User();
            }
        }
        return instance.oldUser;
    }

    public static void setUser(com.norrivo.db.table.User user) {
        instance.oldUser = user;
        updateUser();
    }

    /**
     * Writes the kept user back into the user table (its one row).
     */
    public static void updateUser() {
        com.norrivo.db.table.User user = getDbUser();
        // Inserts when the table is empty; otherwise it updates with no where clause, rewriting
        // every row with the cached user.
        if (getDbHelper().count(ITable.USER, null, null) == 0) {
            getDbHelper().insert(ITable.USER, user);
        } else {
            getDbHelper().update(ITable.USER, user, null, null);
        }
    }

    public static void clearUser() {
        // Clearing the cache makes the next getDbUser read the now-empty table, which yields a
        // blank user.
        instance.oldUser = null;
        getDbHelper().delete(ITable.USER);
    }

    /**
     * Whether the user's initial info (the last menses date the cycle starts from) is stored.
     */
    public static boolean hasInitInfo() {
        // A null or empty date gives false, as for the blank user getDbUser makes when the table
        // is empty.
        return !TextUtils.isEmpty(getDbUser().getLastmensestime());
    }
}
