/*
 * Schedules a single wakeup alarm that broadcasts back to this receiver, and on that broadcast
 * starts WifiCheckerService while holding a wake lock. setAlarm reads the refresh interval from
 * the preferences, picks an alarm call by SDK level and enables BootReceiver; cancelAlarm cancels
 * the alarm and disables BootReceiver again. The AlarmManager and PendingIntent live in static
 * fields shared by all instances, so cancelAlarm can only cancel after setAlarm has filled them in
 * this process. The alarm does not repeat by itself: WifiCheckerService calls setAlarm again on
 * each start, which keeps the cycle going.
 */
package org.galrotro.wifisentinel.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.galrotro.wifisentinel.WifiSentinelApp;
import org.galrotro.wifisentinel.services.WifiCheckerService;
import org.galrotro.wifisentinel.utils.Constants;
import org.galrotro.wifisentinel.utils.PrefsWrapper;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * The same action is put on the alarm's intent and checked in onReceive, so only broadcasts
     * built by setAlarm start the service.
     */
    private static final String ACTION_RECEIVE_ALARM = "ACTION_RECEIVE_ALARM";
    /**
     * Built once with request code 0 and FLAG_UPDATE_CURRENT and then reused, so each setAlarm
     * call replaces the pending alarm instead of adding a second one.
     */
    private static PendingIntent alarmIntent;
    private static AlarmManager alarmMgr;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_RECEIVE_ALARM)) {
            System.out.println("HEYALARMRECEIVED");
            Intent service = new Intent(context, WifiCheckerService.class);
            // The wake lock taken here stays held until the service calls completeWakefulIntent
            // with this same intent, which WifiCheckerService does after a scan result is handled.
            startWakefulService(context, service);
        }
    }

    public void setAlarm(Context context) {
        System.out.println("HEYALARMSET");
        if (alarmMgr == null) {
            alarmMgr = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
        }

        if (alarmIntent == null) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction(ACTION_RECEIVE_ALARM);
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // On API 23+, setExact is used only when the app ignores battery optimizations, and
        // setExactAndAllowWhileIdle otherwise so the alarm can still fire in Doze. API 19–22 need
        // setExact because set is inexact there. The trigger time is now plus the interval: with
        // the default of 180000 ms, the alarm fires three minutes later.
        if (Build.VERSION.SDK_INT >= 23) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                alarmMgr.setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + PrefsWrapper.getPrefs(WifiSentinelApp.getContext()).readLong(Constants.PREF_TIME_TO_REFRESH, 180000L),
                        alarmIntent);
            } else {
                alarmMgr.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + PrefsWrapper.getPrefs(WifiSentinelApp.getContext()).readLong(Constants.PREF_TIME_TO_REFRESH, 180000L),
                        alarmIntent);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmMgr.setExact(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + PrefsWrapper.getPrefs(WifiSentinelApp.getContext()).readLong(Constants.PREF_TIME_TO_REFRESH, 180000L),
                    alarmIntent);
        } else {
            alarmMgr.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + PrefsWrapper.getPrefs(WifiSentinelApp.getContext()).readLong(Constants.PREF_TIME_TO_REFRESH, 180000L),
                    alarmIntent);
        }

        // Enable {@link BootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP changes the component state without stopping the running process.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        if (alarmMgr != null) {
            // This cancels the cached static PendingIntent. If alarmMgr is still null, setAlarm
            // has not run in this process and nothing is cancelled.
            alarmMgr.cancel(alarmIntent);
        }

        // Disable {@link BootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
