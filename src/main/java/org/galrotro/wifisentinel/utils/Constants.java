/*
 * Holds shared string keys: the preference keys read through PrefsWrapper (refresh interval,
 * checking switch, notifications), the broadcast action WifiCheckerService sends after a check,
 * and a list of product ids.
 */
package org.galrotro.wifisentinel.utils;

import java.util.ArrayList;

/**
 * Some constants used in this application.
 */
public class Constants {

    public static final String REPEAT_CHECKING_ACTION = "repeat_checking_action";
    public static final String BROADCAST_UPDATE_WIFI = "broadcast_update_wifi";
    public static final String PREF_NOTIFICATION = "preferences.notification";
    public static final String PREF_AUTO_SYNC = "preferences.auto_sync";
    public static final String PREF_TIME_TO_REFRESH = "preferences.time_to_refresh";
    public static final String PREF_SERVICE_STATUS = "preferences.service_status";
    public static final String PREF_FIRST_LAUNCH = "preferences.first_launch";
    public static final String APP_LICENSE_KEY = "YOUR_PLAY_LICENSE_KEY";
    /**
     * Double-brace initialization creates an anonymous ArrayList subclass that is filled once when
     * the class loads; the list itself stays modifiable.
     */
    public static final ArrayList<String> SKU_NAMES = new ArrayList<String>() {{
        add("donate050");
        add("donate1");
        add("donate3");
        add("donate5");
        add("donate10");
        add("donate20");
        add("donate50");
        add("donate100");
        add("donate350");
    }};

}
