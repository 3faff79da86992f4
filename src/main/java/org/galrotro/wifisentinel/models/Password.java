/*
 * Holds a wifi password together with a security type, which is always set to one of the WPA, WEP
 * or OPEN_NETWORK constants. getSecurity picks the type from substrings of a text description.
 * getSecurityFromWifiConfiguration picks it from the group ciphers of a WifiConfiguration. The
 * Base64 helpers give the password an encoded form, and implementing Serializable lets instances
 * be serialized.
 */
package org.galrotro.wifisentinel.models;

import android.net.wifi.WifiConfiguration;
import android.util.Base64;

import java.io.Serializable;

public class Password implements Serializable {

    //<editor-fold desc="Fields">
    public static final String WPA = "WPA";
    public static final String WEP = "WEP";
    public static final String OPEN_NETWORK = "OPEN_NETWORK";
    private String password;
    private String securityType;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public Password(String scanResult, String password) {
        this.securityType = getSecurity(scanResult);
        this.password = password;
    }

    /**
     * The password stays null until setPassword is called.
     */
    public Password(String scanResult) {
        this.securityType = getSecurity(scanResult);
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    public String getSecurity(String scanResult) {
        // WPA is tested first, so text holding both names gives WPA. Example:
        // "[WPA2-PSK-CCMP][ESS]" gives WPA, "[WEP][ESS]" gives WEP and "[ESS]" gives OPEN_NETWORK.
        return scanResult.contains(WPA) ? WPA : (scanResult.contains(WEP) ? WEP : OPEN_NETWORK);
    }

    // CCMP/TKIP group ciphers mean WPA, WEP40/WEP104 mean WEP, none means an open network
    public static String getSecurityFromWifiConfiguration(WifiConfiguration configuration) {
        return (configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP) ||
                configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP)) ? WPA :
                (configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40) ||
                        configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104)) ? WEP : OPEN_NETWORK;
    }

    public String encode64(String string) {
        // The bytes come from the platform default charset, and Base64.DEFAULT wraps long output
        // and ends it with a line break.
        return Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

    public String decode64(String encodedString) {
        // Accepts the wrapped output of encode64, so the pair round-trips.
        return new String(Base64.decode(encodedString, Base64.DEFAULT));
    }
    //</editor-fold>

    //<editor-fold desc="Getters & Setters">
    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public String getPasswordString() {
        return password;
    }

    public String getEncodedPassword() {
        return encode64(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }
    //</editor-fold>
}
