/*
 * Serializable value object for one network, carrying its names, signal text and Password, with
 * nothing beyond plain accessors.
 */
package org.galrotro.wifisentinel.models;

import java.io.Serializable;

public class Wifi implements Serializable {

    //<editor-fold desc="Fields">
    /**
     * -1 until the row is stored; WifiSentinelSQLHelper.addOrUpdateWifi inserts on -1.
     */
    private int id = -1;
    /**
     * Kept without surrounding quotes; WifiConnectionHelper adds them when building a
     * configuration.
     */
    private String ssid;
    private String bssid;
    /**
     * Signal level kept as text. The background check writes "-100" when a stored network is
     * missing from a scan.
     */
    private String rssi;
    private Password password;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public Wifi() {
    }

    /**
     * Leaves id at -1, so the first addOrUpdateWifi call for this object inserts a new row.
     */
    public Wifi(String ssid, String bssid, String rssi, Password password) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.rssi = rssi;
        this.password = password;
    }
    //</editor-fold>

    //<editor-fold desc="Getters & Setters">
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public Password getPassword() {
        return password;
    }

    public void setPassword(Password password) {
        this.password = password;
    }
    //</editor-fold>
}
