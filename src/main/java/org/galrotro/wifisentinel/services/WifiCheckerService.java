/*
 * On each start, the service reschedules the next alarm, registers a receiver for scan results and
 * starts a wifi scan. When the results arrive, check() compares the networks saved in the database
 * with those in range. It turns wifi off when none of them is in range and the device is not
 * connected, or connects to a saved network that is in range. It then writes the signal levels
 * back and broadcasts BROADCAST_UPDATE_WIFI. Each result is handled once: afterwards the receiver
 * is unregistered and the wake lock from AlarmReceiver is released through the stored intent. With
 * PREF_SERVICE_STATUS false the check is skipped but the same release happens.
 */
package org.galrotro.wifisentinel.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.galrotro.wifisentinel.R;
import org.galrotro.wifisentinel.WifiSentinelApp;
import org.galrotro.wifisentinel.helpers.WifiConnectionHelper;
import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.models.Password;
import org.galrotro.wifisentinel.models.Wifi;
import org.galrotro.wifisentinel.utils.Constants;
import org.galrotro.wifisentinel.utils.Notifiers;
import org.galrotro.wifisentinel.utils.PrefsWrapper;

/**
 * The main service for automatically checking wifi
 */
public class WifiCheckerService extends Service {

    /**
     * Holds the intent from the latest start, because the wake lock can only be released after the
     * asynchronous scan result arrives.
     */
    private Intent intent;
    /**
     * Created once and reused; it is registered on every start and unregistered after each result.
     */
    private BroadcastReceiver broadcastReceiver;
    private WifiManager wifiManager;
    /**
     * Filled by check() and read by isAnySavedWifiInRange, so that method only gives a meaningful
     * answer during a check.
     */
    private List<Wifi> savedWifis, wifisInRange;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        ((WifiSentinelApp) WifiSentinelApp.getContext()).getAlarmReceiver().setAlarm(WifiSentinelApp.getContext());
        this.intent = intent;
        System.out.println("HEYSTARTED");
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    if (PrefsWrapper.getPrefs(WifiCheckerService.this).readBoolean(Constants.PREF_SERVICE_STATUS, true)) {
                        check();
                    } else {
                        // Nothing is checked, but the receiver and the wake lock are released
                        // as check() does.
                        unregisterReceiver(this);
                        if (WifiCheckerService.this.intent != null) {
                            WakefulBroadcastReceiver.completeWakefulIntent(WifiCheckerService.this.intent);
                        }
                    }
                }
            };
        }

        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        // Registering before startScan makes sure the results broadcast cannot arrive before the
        // receiver is in place.
        registerReceiver(broadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();

        return super.onStartCommand(intent, flags, startId);
    }

    private void check() {
            System.out.println("HEYCHECK");
            savedWifis = WifiSentinelSQLHelper.getWifis();
            // When tethering is active or no network is saved, no network is touched, but the
            // receiver is still unregistered and the wake lock released below.
            if (!isTetheringActive() && savedWifis.size() > 0) {

                List<ScanResult> wifisInRangeResults = wifiManager.getScanResults();
                // getSavedWifisInRange also writes the current level into the saved Wifi objects
                // themselves, so networks in range carry the new level when they are stored below.
                wifisInRange = getSavedWifisInRange(savedWifis, wifisInRangeResults);

                for (Wifi wifi : savedWifis) {
                    // The in-range list holds the same objects taken from savedWifis, so each
                    // matched network is found here.
                    if (!wifisInRange.contains(wifi)) {
                        if (Integer.parseInt(wifi.getRssi()) != -100) {
                            wifi.setRssi("-100");
                        }

                        // Wifi goes off only if it is on, no saved network at all is in range, and
                        // the device is connected to no network; the test gives the same answer
                        // for every out-of-range entry.
                        if (WifiConnectionHelper.isWifiOn()) {
                            if (!isAnySavedWifiInRange() && !(WifiConnectionHelper.isDeviceConnectedToAnyWifi(WifiSentinelApp.getContext()))) {
                                WifiConnectionHelper.setWifiState(false);
                            }
                        }
                    } else {
                        // Connects only when not already connected. WEP and WPA need a non-empty
                        // stored password; unknown security types do nothing, and the user is
                        // told only of a connection that was made.
                        if (!(WifiConnectionHelper.isDeviceConnectedToAnyWifi(WifiSentinelApp.getContext()))) {
                            WifiConnectionHelper.setWifiState(true);
                            boolean connecting = false;
                            switch (wifi.getPassword().getSecurityType()) {
                                case Password.WEP: {
                                    if (wifi.getPassword().getPasswordString() != null && !wifi.getPassword().getPasswordString().equals("")) {
                                        WifiConnectionHelper.changeNetworkWEP(wifi.getSsid(), wifi.getPassword().getPasswordString());
                                        connecting = true;
                                    }
                                    break;
                                }
                                case Password.WPA: {
                                    if (wifi.getPassword().getPasswordString() != null && !wifi.getPassword().getPasswordString().equals("")) {
                                        WifiConnectionHelper.changeNetworkWPA(wifi.getSsid(), wifi.getPassword().getPasswordString());
                                        connecting = true;
                                    }
                                    break;
                                }
                                case Password.OPEN_NETWORK: {
                                    WifiConnectionHelper.changeNetworkUnEncrypted(wifi.getSsid());
                                    connecting = true;
                                    break;
                                }
                                default:
                                    break;
                            }
                            // The saved network's id is used as the notification id, so a later
                            // connection to the same network replaces its earlier notification.
                            if (connecting && PrefsWrapper.getPrefs(this).readBoolean(Constants.PREF_NOTIFICATION, true)) {
                                Notifiers.notifyUser(wifi.getId(), getString(R.string.connected_to) + wifi.getSsid(), getString(R.string.connected_to2) + wifi.getSsid(), WifiCheckerService.this);
                            }
                        }
                    }
                    // Every saved network is written back, whether it is in range or not, so
                    // out-of-range ones keep the -100 level.
                    WifiSentinelSQLHelper.addOrUpdateWifi(wifi);
                }

                Intent intent = new Intent(Constants.BROADCAST_UPDATE_WIFI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendBroadcast(intent);
            }
            // This runs whether or not the check ran, so the next start can register the receiver
            // again.
            unregisterReceiver(broadcastReceiver);

        try {
            // Any NullPointerException from this call is caught, so check() still ends normally;
            // the receiver's disabled branch tests for null instead.
            WakefulBroadcastReceiver.completeWakefulIntent(this.intent);
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Matches by exact SSID equality against every scan result. A saved network is added once per
     * matching result, and its level is left at the last match: a saved "Home" seen at -60 and
     * then at -70 appears twice, with level "-70".
     */
    public List<Wifi> getSavedWifisInRange(List<Wifi> savedWifis, List<ScanResult> wifisInRangeResults) {
        List<Wifi> savedWifisInRange = new ArrayList<>();
        for (Wifi wifi : savedWifis) {
            for (int i = 0; i < wifisInRangeResults.size(); i++) {
                if (wifi.getSsid().equals(wifisInRangeResults.get(i).SSID)) {
                    wifi.setRssi(String.valueOf(wifisInRangeResults.get(i).level));
                    savedWifisInRange.add(wifi);
                }
            }
        }
        return savedWifisInRange;
    }

    /**
     * Calls WifiManager's hidden isWifiApEnabled method by reflection. Any failure, such as a
     * missing method, denied access or a null result, is swallowed and treated as "not tethering",
     * so the check goes ahead.
     */
    public boolean isTetheringActive()  {
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Throwable ignored) {

        }
        return false;
    }

    private boolean isAnySavedWifiInRange() {
        for (Wifi wifi : savedWifis) {
            if (wifisInRange.contains(wifi)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and can only be started.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
