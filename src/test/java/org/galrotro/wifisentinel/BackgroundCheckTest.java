/*
 * Drives the background check end to end: networks are seeded, then the alarm is fired or
 * WifiCheckerService is started directly, and a faked scan broadcast is delivered. Assertions then
 * read the WifiManager, AlarmManager and NotificationManager shadows and the stored rows. The
 * service and notifications are switched off by writing the Constants keys into the "preferences"
 * file.
 */
package org.galrotro.wifisentinel;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.models.Password;
import org.galrotro.wifisentinel.receivers.BootReceiver;
import org.galrotro.wifisentinel.services.WifiCheckerService;
import org.galrotro.wifisentinel.utils.Constants;
import org.galrotro.wifisentinel.utils.Notifiers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.List;

import static org.galrotro.wifisentinel.AppTestSupport.idle;
import static org.galrotro.wifisentinel.AppTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8 to 10: the periodic check, its re-arming after boot and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest {

    private WifiSentinelApp app;
    private WifiManager wifiManager;
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = AppTestSupport.app();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void startService(Intent intent) {
        // startCommand(0, 1) passes flags 0 and start id 1, so onStartCommand runs once after
        // onCreate.
        Robolectric.buildService(WifiCheckerService.class, intent).create().startCommand(0, 1);
    }

    private void deliverScan(ScanResult... results) {
        // The results are set before the broadcast, so the receiver reads this list from
        // getScanResults.
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    private ScanResult inRange(String ssid, int level) {
        // Every result shares BSSID, WPA2 capabilities and 2412 MHz; only SSID and level vary
        // between tests.
        return ShadowScanResult.newInstance(ssid, "aa:bb:cc:dd:ee:ff", "[WPA2-PSK-CCMP]", level, 2412);
    }

    private String storedRssi() {
        // Reads the first stored row; each test that calls this stores exactly one network.
        return WifiSentinelSQLHelper.getWifis().get(0).getRssi();
    }

    /**
     * Searches every broadcast the app sent during the test for the update action.
     */
    private boolean updateBroadcastSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Constants.BROADCAST_UPDATE_WIFI.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alarmStartsCheckThatConnectsToSavedNetworkInRange() {
        // Stored at -100 so the later -45 visibly replaces it.
        store("Home", Password.WPA, "secret", "-100");
        wifiManager.setWifiEnabled(false);
        // Armed on the application itself, without launching MainActivity.
        app.getAlarmReceiver().setAlarm(app);

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        // Firing consumes the alarm; the next one appears only once the service starts.
        assertNull(alarms.peekNextScheduledAlarm());
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(WifiCheckerService.class.getName(), serviceIntent.getComponent().getClassName());

        startService(serviceIntent);
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // 170000 ms is 170 s. The delay is bounded only from below, leaving slack for time spent
        // in the test.
        assertTrue(next.getTriggerAtMs() - System.currentTimeMillis() > 170000L);

        deliverScan(inRange("Home", -45));

        // Wi-Fi was off beforehand, so a match in range turns it on before connecting.
        assertTrue(wifiManager.isWifiEnabled());
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        assertEquals(1, configurations.size());
        WifiConfiguration configuration = configurations.get(0);
        assertEquals("\"Home\"", configuration.SSID);
        assertEquals("\"secret\"", configuration.preSharedKey);
        // Security is read back from the configuration the service added, not from the database.
        assertEquals(Password.WPA, Password.getSecurityFromWifiConfiguration(configuration));
        assertTrue(shadowOf(wifiManager).isNetworkEnabled(configuration.networkId));
        assertEquals(1, shadowOf(notificationManager).size());
        // The scan's level is written back to the row as text.
        assertEquals("-45", storedRssi());
        assertTrue(updateBroadcastSent());
    }

    @Test
    public void noSavedNetworkInRangeTurnsWifiOffAndMarksItOutOfRange() {
        store("Home", Password.WPA, "secret", "-60");
        // Wi-Fi starts on so the test can see the service turn it off.
        wifiManager.setWifiEnabled(true);
        startService(new Intent(app, WifiCheckerService.class));

        deliverScan(inRange("Neighbour", -50));

        assertFalse(wifiManager.isWifiEnabled());
        // The stored signal is overwritten with -100 when the network is not in the scan.
        assertEquals("-100", storedRssi());
        assertTrue(updateBroadcastSent());
    }

    @Test
    public void serviceStatusOffIgnoresTheScan() {
        // commit() writes synchronously, so the flag is in place before the service reads it.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.PREF_SERVICE_STATUS, false).commit();
        store("Home", Password.WPA, "secret", "-100");
        wifiManager.setWifiEnabled(false);
        app.getAlarmReceiver().setAlarm(app);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        startService(shadowOf(app).getNextStartedService());

        deliverScan(inRange("Home", -45));

        assertFalse(wifiManager.isWifiEnabled());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertEquals("-100", storedRssi());
        assertFalse(updateBroadcastSent());
        // The ignored start must not leave the wake lock held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The ignored start leaves no receiver behind to check a later scan.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.PREF_SERVICE_STATUS, true).commit();
        // The flag is back on, yet Wi-Fi stays off, which shows the later broadcast found no
        // listener.
        deliverScan(inRange("Home", -45));
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void notificationPreferenceOffConnectsSilently() {
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.PREF_NOTIFICATION, false).commit();
        // An open network is stored with an empty password.
        store("Cafe", Password.OPEN_NETWORK, "", "-100");
        wifiManager.setWifiEnabled(false);
        startService(new Intent(app, WifiCheckerService.class));

        deliverScan(inRange("Cafe", -45));

        assertTrue(wifiManager.isWifiEnabled());
        assertEquals(Password.OPEN_NETWORK, Password.getSecurityFromWifiConfiguration(wifiManager.getConfiguredNetworks().get(0)));
        // The connection still happens; only the notification is skipped.
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void bootReArmsTheAlarmAndCancelDisablesBootReceiver() {
        ComponentName bootReceiver = new ComponentName(app, BootReceiver.class);
        app.getAlarmReceiver().setAlarm(app);
        // getNextScheduledAlarm removes the alarm from the shadow, much as a reboot drops pending
        // alarms.
        alarms.getNextScheduledAlarm();
        assertNull(alarms.peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // BOOT_COMPLETED reaches BootReceiver, which setAlarm enabled, and it arms the check
        // again.
        assertNotNull(alarms.peekNextScheduledAlarm());

        // Cancelling clears every alarm and disables BootReceiver, so a later boot no longer
        // re-arms.
        app.getAlarmReceiver().cancelAlarm(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }

    @Test
    public void notifyUserPostsUnderItsIdAndOpensMainActivity() {
        // The id passed in is the one the notification is then looked up under.
        Notifiers.notifyUser(7, "Title", "Text", app);

        Notification notification = shadowOf(notificationManager).getNotification(7);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
