/*
 * Static wrappers over WifiManager and ConnectivityManager. The three changeNetwork methods each
 * build a WifiConfiguration with a quoted SSID and set the key fields for WPA-PSK, WEP or no
 * encryption. Each then passes the configuration to connect, which adds it, enables it and
 * reconnects. Every method except isDeviceConnectedToAnyWifi gets its manager from
 * WifiSentinelApp.getContext(), so the application must already be created.
 */
package org.galrotro.wifisentinel.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.galrotro.wifisentinel.WifiSentinelApp;

/**
 * Switches Wi-Fi and connects to networks through the app's WifiManager.
 */
public class WifiConnectionHelper {

    /**
     * Looked up on each call rather than cached, so it always uses the current application
     * context.
     */
    private static WifiManager getWifiManager() {
        return (WifiManager) WifiSentinelApp.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiOn() {
        return getWifiManager().isWifiEnabled();
    }

    public static boolean isDeviceConnectedToAnyWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null when the device has no Wi-Fi network type; that counts as
        // not connected.
        return wifiInfo != null && wifiInfo.isConnected();
    }

    public static void setWifiState(boolean enabled) {
        getWifiManager().setWifiEnabled(enabled);
    }

    public static void changeNetworkWPA(String ssid, String password) {
        WifiConfiguration configuration = newConfiguration(ssid);
        // Quotes mark the key as an ASCII passphrase rather than hex, so secret becomes "secret",
        // the form the tests read back.
        configuration.preSharedKey = "\"" + password + "\"";
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        connect(configuration);
    }

    public static void changeNetworkWEP(String ssid, String password) {
        WifiConfiguration configuration = newConfiguration(ssid);
        // The quoted key goes in slot 0, which wepTxKeyIndex selects for sending. Both 40- and
        // 104-bit ciphers are allowed so either key length works.
        configuration.wepKeys[0] = "\"" + password + "\"";
        configuration.wepTxKeyIndex = 0;
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        connect(configuration);
    }

    public static void changeNetworkUnEncrypted(String ssid) {
        WifiConfiguration configuration = newConfiguration(ssid);
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        connect(configuration);
    }

    private static WifiConfiguration newConfiguration(String ssid) {
        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes; Home becomes "Home".
        configuration.SSID = "\"" + ssid + "\"";
        return configuration;
    }

    private static void connect(WifiConfiguration configuration) {
        WifiManager wifiManager = getWifiManager();
        int networkId = wifiManager.addNetwork(configuration);
        // Passing true asks the system to disable the other configured networks, so this one is
        // tried first.
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }
}
