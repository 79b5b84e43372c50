/*
 * A static wrapper over one private SharedPreferences file named by USER_SETTING, with typed
 * getters and setters for app settings. Writes use apply, so they are visible in memory at once
 * and written to disk in the background. Each getter has a fixed default: null for strings, -1 for
 * ints, false for booleans and 0 for longs and floats. Callers use these defaults to spot values
 * that were never set. The locale methods feed LanguageSettingUtil.
 */
package com.teldaza.hxb.mobile.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldaza.hxb.mobile.Appli;
import com.teldaza.hxb.mobile.util.Utils;

public class SPreference implements AppConstant {
    /**
     * Uses the application context, so any Context passed in reaches the same file.
     */
    private static SharedPreferences getBase(Context con) {
        return con.getApplicationContext().getSharedPreferences(
                AppConstant.USER_SETTING, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getBase(String data, Context con) {
        return con.getSharedPreferences(data, Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value, Context con) {
        SharedPreferences.Editor ed = getBase(con).edit();
        ed.putString(key, value);
        ed.apply();
    }

    private static String getString(String key, Context con) {
        return getBase(con).getString(key, null);
    }

    private static void putInt(String key, int value, Context con) {
        SharedPreferences.Editor ed = getBase(con).edit();
        ed.putInt(key, value);
        ed.apply();
    }

    private static int getInt(String key, Context con) {
        // A default of -1 marks an int that was never set; isAppUpdate and getCameraFlash rely on
        // this.
        return getBase(con).getInt(key, -1);
    }

    private static void putBoolean(String key, boolean value, Context con) {
        SharedPreferences.Editor ed = getBase(con).edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    private static boolean getBoolean(String key, Context con) {
        return getBase(con).getBoolean(key, false);
    }

    private static void putLong(String key, long value, Context con) {
        SharedPreferences.Editor ed = getBase(con).edit();
        ed.putLong(key, value);
        ed.apply();
    }

    private static long getLong(String key, Context con) {
        return getBase(con).getLong(key, 0);
    }

    private static void putFloat(String key, float value, Context con) {
        SharedPreferences.Editor ed = getBase(con).edit();
        ed.putFloat(key, value);
        ed.apply();
    }

    private static float getFloat(String key, Context con) {
        return getBase(con).getFloat(key, 0);
    }

    /**
     * Chooses by runtime type. Long, Float, null and other types match no branch, and nothing is
     * stored. A BaseEntity is stored as Gson JSON of its data; a serialization error is printed
     * and the key left unchanged.
     */
    private static <T> void put(String key, T value, Context con) {
        if (value instanceof String) {
            putString(key, (String) value, con);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value, con);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value, con);
        } else if (value instanceof BaseEntity) {
            try {
                putString(key, new Gson().toJson(((BaseEntity) value).getData()), con);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存最新的版本号
     *
     * @param versionCode
     * @param con
     */
    public static void saveNewUpdateVersion(int versionCode, Context con) {
        put(NEW_UPDATE_VERSION_KEY, versionCode, con);
    }

    /**
     * 获取最新的版本号
     *
     * @param con
     * @return
     */
    public static int getNewUpdateVersion(Context con) {
        // Returns -1 if no version was ever saved.
        return getInt(NEW_UPDATE_VERSION_KEY, con);
    }

    public static boolean isAppUpdate(boolean isSaveVersion, Context con) {
        int lastVersionCode = getInt(LAST_APP_VERSION, con);
        int currentVersion = Utils.getVersionCode(con);
        boolean isUpdate = true;
        // With nothing stored the result is true. With 12 stored and a current version of 13 it is
        // true; with 13 or higher stored it is false.
        if (lastVersionCode < 0) {
            isUpdate = true;
        } else if (lastVersionCode >= currentVersion) {
            isUpdate = false;
        }
        // Saving the current version makes later calls return false until the version code rises.
        if (isSaveVersion) {
            putInt(LAST_APP_VERSION, currentVersion, con);
        }
        return isUpdate;
    }

    public static void saveIsAppUpdate(Context con) {
        int currentVersion = Utils.getVersionCode(con);
        // Records the current version without comparing it to the stored one.
        putInt(LAST_APP_VERSION, currentVersion, con);
    }

    public static void saveCameraFlash(int isflash, Context con) {
        put(CAMERA_FLASH, isflash, con);
    }

    public static int getCameraFlash(Context con) {
        int camstatus = getInt(CAMERA_FLASH, con);
        // An unset value, or any saved negative, reads as 1, so the flash status is 1 until
        // something else is saved.
        if (camstatus < 0) {
            camstatus = 1;
        }
        return camstatus;
    }

    public static String getUserLocale(Context con) {
        String lanaguage = getString(MORE_COUNTRY_LANAGUAGE, con);
        // Maps a null or empty stored value to "auto", which LanguageSettingUtil treats as
        // following the system language.
        if (TextUtils.isEmpty(lanaguage)) {
            lanaguage = "auto";
        }
        return lanaguage;
    }

    /**
     * 设置用户语言
     *
     * @param locale
     * @param con
     */
    public static void setUserLocale(String locale, Context con) {
        putString(MORE_COUNTRY_LANAGUAGE, locale, con);
    }

    public static boolean isSame2SystemLanguage(Context con) {
        String preSysLa = getString(SYSTEM_LANGUAGE, con);
        String currentSysLa = LanguageSettingUtil.getSystemLanguage();
        // The current system language is stored before returning, so each change is reported once.
        // With "en" stored and "fr" now, the first call returns false and the next returns true.
        // With nothing stored it returns true.
        putString(SYSTEM_LANGUAGE, currentSysLa, con);
        return TextUtils.isEmpty(preSysLa) || TextUtils.equals(preSysLa, currentSysLa);
    }

    public static Boolean getDoNotDisturbMode(Context con){
        // Boxed to Boolean, and false when never set.
        return getBoolean(DO_NOT_DISTURB_MODE, con);
    }

    public static void setDoNotDisturbMode(Boolean doNotDisturb, Context con){
        putBoolean(DO_NOT_DISTURB_MODE, doNotDisturb, con);
    }

    /**
     * 获取设备名字
     * @return
     */
    public static String getDeviceName() {
        // Takes the application context from Appli, so it needs no Context argument. Returns null
        // if no name was ever saved.
        return getString(DEVICE_NUMBER, Appli.getContext());
    }

    /**
     * 设置设备名字
     * @param deviceName
     * @param con
     */
    public static void setDeviceName(String deviceName, Context con) {
        putString(DEVICE_NUMBER, deviceName, con);
    }

}
