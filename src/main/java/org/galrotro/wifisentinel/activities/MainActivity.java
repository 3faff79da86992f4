/*
 * Main screen that swaps two fragments, tagged "savedWifis" and "wifiScan", in a single container,
 * driven by the drawer and the FAB. Every drawer item except nav_scan opens the saved list. Each
 * creation also arms the repeating check through the application's AlarmReceiver. On SDK 23 and
 * above it also asks for coarse location when that permission is missing. Public getters expose
 * the FAB and navigation view to other code, such as the tests.
 */
package org.galrotro.wifisentinel.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.galrotro.wifisentinel.R;
import org.galrotro.wifisentinel.WifiSentinelApp;
import org.galrotro.wifisentinel.fragments.SavedWifisFragment;
import org.galrotro.wifisentinel.fragments.WifiScanFragment;

/**
 * Hosts the saved networks ("savedWifis") and the scan ("wifiScan") in content_frame, with a
 * navigation drawer and a FAB that opens the scan.
 */
public class MainActivity extends AppCompatActivity {

    private FloatingActionButton fab;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any item other than nav_scan falls through to a new saved list, so a further
                // drawer item needs its own branch here.
                if (item.getItemId() == R.id.nav_scan) {
                    showWifiScan();
                } else {
                    showFragment(new SavedWifisFragment(), "savedWifis");
                }
                // Closing after either branch keeps the drawer from covering the fragment just
                // shown.
                drawerLayout.closeDrawers();
                return true;
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWifiScan();
            }
        });

        // Only on first creation. After recreation the fragment manager restores whichever
        // fragment was shown, and committing here would replace a restored scan with the saved
        // list.
        if (savedInstanceState == null) {
            showFragment(new SavedWifisFragment(), "savedWifis");
        }

        // Arms the periodic check, which also enables BootReceiver.
        ((WifiSentinelApp) getApplication()).getAlarmReceiver().setAlarm(this);

        // Scan results need the location permission from SDK 23 on.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    private void showWifiScan() {
        showFragment(new WifiScanFragment(), "wifiScan");
        // The FAB only opens the scan, so it is hidden while the scan is on screen.
        fab.hide();
    }

    private void showFragment(Fragment fragment, String tag) {
        // replace, not add, so the container holds one fragment at a time and findFragmentByTag
        // finds it by tag. Without addToBackStack, Back does not return to the previous fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Holds action_refresh, hidden until WifiScanFragment shows it.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    /**
     * View.isShown is true only while the FAB and every ancestor are visible and attached, so a
     * hidden FAB or detached layout reads false.
     */
    public boolean isFabShown() {
        return fab.isShown();
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }
}
