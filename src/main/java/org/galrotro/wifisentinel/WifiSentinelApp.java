/*
 * Process-wide entry point whose onCreate runs before any activity starts. That lets static
 * helpers such as WifiConnectionHelper rely on getContext(), and lets MainActivity fetch the
 * receiver it arms.
 */
package org.galrotro.wifisentinel;

import android.app.Application;
import android.content.Context;

import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.receivers.AlarmReceiver;

/**
 * The application: keeps itself for getContext(), creates the one AlarmReceiver and opens the
 * database.
 */
public class WifiSentinelApp extends Application {

    /**
     * Stays null until onCreate runs. It is static so that code holding no Context can still reach
     * the application.
     */
    private static Context context;
    private AlarmReceiver alarmReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        alarmReceiver = new AlarmReceiver();
        WifiSentinelSQLHelper.initializeSQLHelper(this);
    }

    public static Context getContext() {
        return context;
    }

    public AlarmReceiver getAlarmReceiver() {
        return alarmReceiver;
    }
}
