/*
 * Reschedules the check alarm through the application's shared AlarmReceiver on any broadcast it
 * gets; AlarmReceiver enables or disables this component.
 */
package org.galrotro.wifisentinel.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.galrotro.wifisentinel.WifiSentinelApp;

public class BootReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ((WifiSentinelApp) WifiSentinelApp.getContext()).getAlarmReceiver().setAlarm(WifiSentinelApp.getContext());
    }
}
