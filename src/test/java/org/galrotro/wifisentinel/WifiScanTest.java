/*
 * Covers the scan screen. Faked results are placed on the WifiManager shadow, the screen is opened
 * from the drawer or the FAB, and a SCAN_RESULTS_AVAILABLE broadcast marks the scan as finished.
 * Assertions read the scan rows, the snackbar count and the refresh item in the toolbar menu.
 * After saving they read the stored rows and the saved list.
 */
package org.galrotro.wifisentinel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.models.Password;
import org.galrotro.wifisentinel.models.Wifi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.galrotro.wifisentinel.AppTestSupport.idle;
import static org.galrotro.wifisentinel.AppTestSupport.rowTexts;
import static org.galrotro.wifisentinel.AppTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 and 7: scanning for networks nearby and saving one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {

    private MainActivity activity;

    /**
     * Only sets what the next getScanResults returns; nothing shows until deliverScanResults.
     */
    private void scanFinds(ScanResult... results) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
    }

    private void deliverScanResults() {
        // The broadcast goes out after the results are set, so the receiver sees this scan's list.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Lets an earlier snackbar slide away before the new one shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * The snackbar's text view is found by the design library's id, since the app defines none for
     * it.
     */
    private String snackbarText() {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private RecyclerView openScanFrom(int navigationItemId) {
        // performIdentifierAction runs the drawer listener just as a tap would.
        activity.getNavigationView().getMenu().performIdentifierAction(navigationItemId, 0);
        idle();
        return (RecyclerView) activity.findViewById(R.id.recyclerViewScan);
    }

    @Test
    public void scanListsUnsavedNetworksAndCountsThem() {
        // app() runs first so store writes into this test's database before the launch.
        AppTestSupport.app();
        store("Home", Password.WPA, "secret", "-50");
        activity = AppTestSupport.launch();
        scanFinds(ShadowScanResult.newInstance("Home", "aa:aa", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "bb:bb", "[ESS]", -60, 2412),
                ShadowScanResult.newInstance("Library", "cc:cc", "[WEP]", -70, 2412));

        RecyclerView recyclerView = openScanFrom(R.id.nav_scan);
        deliverScanResults();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("wifiScan").isVisible());
        assertTrue(activity.getNavigationView().getMenu().getItem(1).isChecked());
        // Home is already saved and left out; only the unsaved Cafe and Library are listed, in
        // scan order.
        assertEquals(Arrays.asList("Cafe", "Library"), rowTexts(recyclerView, R.id.scan_ssid));
        // The count is appended to the label string: two unsaved networks give the label followed
        // by 2.
        assertEquals(activity.getString(R.string.network_found) + 2, snackbarText());
        // The refresh item, hidden in the inflated menu, shows while the scan is on screen.
        assertTrue(toolbarMenu().findItem(R.id.action_refresh).isVisible());

        // No results, so after the refresh the count reads 0.
        scanFinds();
        toolbarMenu().performIdentifierAction(R.id.action_refresh, 0);
        idle();
        deliverScanResults();
        assertEquals(activity.getString(R.string.network_found) + 0, snackbarText());

        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_saved_wifis, 0);
        idle();
        // Leaving the scan hides the refresh item again.
        assertFalse(toolbarMenu().findItem(R.id.action_refresh).isVisible());
    }

    @Test
    public void scanScreenRecreatedBeforeAnyScanStillGetsResultsAndLeavesCleanly() {
        ActivityController<? extends Activity> controller = AppTestSupport.launchController();
        activity = (MainActivity) controller.get();
        openScanFrom(R.id.nav_scan);
        // Recreated before any result arrives; the restored scan fragment must still pick up the
        // later broadcast.
        activity = (MainActivity) controller.recreate().get();
        idle();
        scanFinds(ShadowScanResult.newInstance("Cafe", "bb:bb", "[ESS]", -60, 2412));

        toolbarMenu().performIdentifierAction(R.id.action_refresh, 0);
        idle();
        deliverScanResults();
        assertEquals(Collections.singletonList("Cafe"),
                rowTexts((RecyclerView) activity.findViewById(R.id.recyclerViewScan), R.id.scan_ssid));

        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_saved_wifis, 0);
        idle();
        // Navigating away after recreation must still swap in the saved list.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("savedWifis").isVisible());
    }

    @Test
    public void savingAnOpenNetworkStoresItAndShowsTheSavedList() {
        activity = AppTestSupport.launch();
        scanFinds(ShadowScanResult.newInstance("Cafe", "bb:bb", "[ESS]", -60, 2412));
        RecyclerView recyclerView = openScanFrom(R.id.nav_scan);
        deliverScanResults();
        // Lays out the scan rows so getChildAt(0) exists.
        rowTexts(recyclerView, R.id.scan_ssid);

        recyclerView.getChildAt(0).findViewById(R.id.save_button).performClick();
        idle();
        // For an open network the password field and checkbox are hidden and the open-network
        // label shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtPass).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cbShowPass).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblOpenNetwork).getVisibility());

        activity.findViewById(R.id.abAccept).performClick();
        idle();

        List<Wifi> wifis = WifiSentinelSQLHelper.getWifis();
        assertEquals(1, wifis.size());
        assertEquals(Password.OPEN_NETWORK, wifis.get(0).getPassword().getSecurityType());
        // Saving switches back to the saved list and checks its drawer item.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("savedWifis").isVisible());
        assertTrue(activity.getNavigationView().getMenu().getItem(0).isChecked());
        assertEquals(Collections.singletonList("Cafe"),
                rowTexts((RecyclerView) activity.findViewById(R.id.recyclerView), R.id.ssid));
    }

    @Test
    public void savingAWpaNetworkFromTheFabStoresItsPassword() {
        activity = AppTestSupport.launch();
        scanFinds(ShadowScanResult.newInstance("Office", "dd:dd", "[WPA2-PSK-CCMP]", -60, 2412));
        // The FAB opens the same scan screen as the drawer item.
        activity.getFab().performClick();
        idle();
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerViewScan);
        deliverScanResults();
        rowTexts(recyclerView, R.id.scan_ssid);

        recyclerView.getChildAt(0).findViewById(R.id.save_button).performClick();
        idle();
        ((TextView) activity.findViewById(R.id.txtPass)).setText("office-key");
        activity.findViewById(R.id.abAccept).performClick();
        idle();

        Wifi saved = WifiSentinelSQLHelper.getWifis().get(0);
        assertEquals(Password.WPA, saved.getPassword().getSecurityType());
        // The typed key is stored as the password string, with no quotes added.
        assertEquals("office-key", saved.getPassword().getPasswordString());
    }
}
