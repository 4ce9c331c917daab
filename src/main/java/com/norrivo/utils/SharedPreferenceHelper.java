/*
 * Keeps small app settings and network request header values in the private "user" preferences
 * file, opened through the application context so no activity is held. One instance is created
 * lazily with double-checked locking. Every setter writes its key with a synchronous commit, and
 * getters return fixed defaults for keys never written.
 */
package com.norrivo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbenia.commons.util.StringUtil;
import com.norrivo.AppContext;
import com.norrivo.entity.SecurityHeader;

public class SharedPreferenceHelper {
    private static SharedPreferenceHelper instance = null;
    private SharedPreferences sharedPreferences;

    private SharedPreferenceHelper() {
        sharedPreferences = AppContext.getInstance().getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static SharedPreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (SharedPreferenceHelper.class) {
                if (instance == null) {
                    instance = new SharedPreferenceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Raw access to the same file, for keys that have no method here.
     */
    public SharedPreferences getSP() {
        return sharedPreferences;
    }

    public void setUpdateIndex(boolean value) {
        sharedPreferences.edit().putBoolean("updateIndex", value).commit();
    }

    public boolean getUpdateIndex() {
        return sharedPreferences.getBoolean("updateIndex", false);
    }

    /**
     * Stored under the key "updateModule", which getShareModule reads back; renaming the key in
     * one method requires the same change in the other.
     */
    public void setShareModule(int value) {
        sharedPreferences.edit().putInt("updateModule", value).commit();
    }

    public int getShareModule() {
        return sharedPreferences.getInt("updateModule", 0);
    }

    /**
     * No method in this class writes this key, so it reads false until something writes it.
     */
    public boolean isPregnancy() {
        return sharedPreferences.getBoolean("pregnancy", false);
    }

    public void setFirstTimeLogin(boolean value) {
        sharedPreferences.edit().putBoolean("firstTimeLogin", value).commit();
    }

    public boolean getIsFirstTimeLogin() {
        // Defaults to true, so a fresh install counts as a first login.
        return sharedPreferences.getBoolean("firstTimeLogin", true);
    }

    public int getGoScoreState() {
        // An unset state reads as 3.
        return sharedPreferences.getInt("SCORE_STATE", 3);
    }

    public void setGoScoreState(int value) {
        sharedPreferences.edit().putInt("SCORE_STATE", value).commit();
    }

    /**
     * 设置网络请求header
     *
     * @param token
     * @param uuid
     * @param appversion
     * @param channel
     */
    public void setSecurityHeader(String token, String uuid, String appversion, String channel) {
        // Each value is committed on its own, so the four keys are written one after another
        // rather than in a single edit.
        sharedPreferences.edit().putString("token", token).commit();
        sharedPreferences.edit().putString("uuid", uuid).commit();
        sharedPreferences.edit().putString("appversion", appversion).commit();
        sharedPreferences.edit().putString("channel", channel).commit();
    }

    /**
     * 获取网络请求header
     *
     * @return
     */
    public SecurityHeader getSecurityHeader() {
        SecurityHeader header = new SecurityHeader();
        // Any key never set comes back as a null field.
        header.setToken(sharedPreferences.getString("token", null));
        header.setUuid(sharedPreferences.getString("uuid", null));
        header.setAppversion(sharedPreferences.getString("appversion", null));
        header.setChannel(sharedPreferences.getString("channel", null));
        return header;
    }

    /**
     * 设置网络请求header中app的版本和渠道
     *
     * @param context
     */
    public void setSecurityHeader(Context context) {
        // Overwrites only the version and channel, leaving token and uuid as they were.
        sharedPreferences.edit().putString("appversion", StringUtil.getVersionName(context)).commit();
        sharedPreferences.edit().putString("channel", StringUtil.getChannel(context)).commit();
    }

}
