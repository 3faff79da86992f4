/*
 * Checks that Password gets an encoded password back through decode64, and that it maps Wi-Fi
 * security to its WPA, WEP or OPEN_NETWORK constants from two sources: scan capability strings and
 * the group ciphers set on a WifiConfiguration. Robolectric runs the tests so Android framework
 * classes such as WifiConfiguration can be built on the JVM.
 */
package org.galrotro.wifisentinel.models;

import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void encodedPasswordDecodesBack() {
        Password password = new Password("[WPA2-PSK-CCMP]", "s3cret pass");

        assertEquals("s3cret pass", password.decode64(password.getEncodedPassword()));
    }

    @Test
    public void securityFromScanCapabilities() {
        assertEquals(Password.WPA, new Password("[WPA2-PSK-CCMP][ESS]").getSecurityType());
        assertEquals(Password.WEP, new Password("[WEP][ESS]").getSecurityType());
        // This capability string names both WPA and WEP and must map to WPA, so WPA takes
        // precedence over WEP.
        assertEquals(Password.WPA, new Password("[WPA-PSK-TKIP][WEP]").getSecurityType());
        assertEquals(Password.OPEN_NETWORK, new Password("[ESS]").getSecurityType());
    }

    /**
     * Sets one bit of allowedGroupCiphers per argument. With no arguments the bit set stays empty,
     * which the last assertion expects to read as an open network.
     */
    private static String securityOf(int... groupCiphers) {
        WifiConfiguration configuration = new WifiConfiguration();
        for (int groupCipher : groupCiphers) {
            configuration.allowedGroupCiphers.set(groupCipher);
        }
        return Password.getSecurityFromWifiConfiguration(configuration);
    }

    @Test
    public void securityFromConfigurationGroupCiphers() {
        assertEquals(Password.WPA, securityOf(WifiConfiguration.GroupCipher.CCMP));
        assertEquals(Password.WPA, securityOf(WifiConfiguration.GroupCipher.TKIP));
        assertEquals(Password.WEP, securityOf(WifiConfiguration.GroupCipher.WEP40));
        assertEquals(Password.WEP, securityOf(WifiConfiguration.GroupCipher.WEP104));
        assertEquals(Password.OPEN_NETWORK, securityOf());
    }
}
