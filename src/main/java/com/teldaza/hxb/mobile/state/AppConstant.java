/*
 * Shared constants: preference key names and a few app-wide values. Classes that implement this
 * interface, such as SPreference, can use the keys without qualification.
 */
package com.teldaza.hxb.mobile.state;

public interface AppConstant {
    /**
     * Interface fields are implicitly public static final.
     */
    boolean debug = true;
    String checkURL = "http://updates.example/UpdateCheck.php";
    String NEW_UPDATE_VERSION_KEY = "new_update_version_key";

    String CAMERA_FLASH = "camera_flash_status";

    String LAST_APP_VERSION = "last_app_version";

    String PROJECT_NUM = "99999999";

    int MAX_CHOOSE_NUMBER = 10;

    String MORE_COUNTRY_LANAGUAGE = "more_country_lanaguage";
    String USER_SETTING = "user_setting";

    String SYSTEM_LANGUAGE = "system_language";

    String DO_NOT_DISTURB_MODE = "do_not_disturb_mode";

    /**
     * 设备名字
     */
    String DEVICE_NUMBER = "device_number";
}
