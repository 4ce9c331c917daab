/*
 * Opens the local SQLite database through ORMLite, creates every class in TABLES as a table on
 * first open, and empties the tables on demand. One helper per application context is kept in a
 * static field, so callers share one connection source. TABLES is the single list that both
 * creation and clearing walk, so an entity class must be listed there to be created and cleared.
 */
package com.norrivo.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norrivo.entity.BannerEntity;
import com.norrivo.entity.ChatList;
import com.norrivo.entity.DailyRecordStatus;
import com.norrivo.entity.IndexSummary;
import com.norrivo.entity.Integral;
import com.norrivo.entity.MakeLoveRecord;
import com.norrivo.entity.Notification;
import com.norrivo.entity.PregnancyBrief;
import com.norrivo.entity.RepositoryCategory;
import com.norrivo.entity.SexRecord;
import com.norrivo.entity.TreatmentHistoryBrief;
import com.norrivo.entity.TreatmentHistoryRecord;
import com.norrivo.entity.User;
import com.norrivo.entity.social.IndexSocialPost;
import com.norrivo.entity.social.PhysicalInfo;

import java.sql.SQLException;

/**
 * ORMLite helper over the app's local tables: the stored user and the data cached from the server.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "norrivo.db";
    /**
     * Version 1 with an empty onUpgrade: raising the number would run onUpgrade, which changes no
     * tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final Class<?>[] TABLES = {User.class, PhysicalInfo.class, MakeLoveRecord.class, SexRecord.class,
            DailyRecordStatus.class, IndexSummary.class, BannerEntity.class, ChatList.class, IndexSocialPost.class,
            Integral.class, Notification.class, RepositoryCategory.class, TreatmentHistoryRecord.class,
            TreatmentHistoryBrief.class, PregnancyBrief.class};
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One helper per application context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Only the application context is stored, so the static instance never holds an activity.
        Context appContext = context.getApplicationContext();
        // A new helper is made when none exists or the stored context differs; otherwise every
        // caller gets the same one.
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // IfNotExists makes the call harmless for tables that are already there.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so it is rethrown unchecked and the open
            // fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Empties every table, as on log-out.
     */
    public void clearData() {
        // Tables are cleared one at a time with no transaction, so a failure partway leaves the
        // earlier tables empty and the later ones intact.
        for (Class<?> table : TABLES) {
            clearData(table);
        }
    }

    public void clearData(Class<?> table) {
        try {
            TableUtils.clearTable(getConnectionSource(), table);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
