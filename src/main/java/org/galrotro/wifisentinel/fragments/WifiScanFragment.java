package org.galrotro.wifisentinel.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.galrotro.wifisentinel.R;
import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.adapters.WifiScanAdapter;
import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.models.Password;
import org.galrotro.wifisentinel.models.Wifi;

/**
 * Fragment for Wifi Scan.
 *
 * This fragment allows the user to search for nearby Wifi's, and by clicking in any of them, will
 * open WifiManagement, that can be used for associating the nearby Wifi.
 *
 * @See WifiManagement
 * @See WifiScanAdapter
 */

public class WifiScanFragment extends Fragment {


    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private WifiManager wifiManager;
    private WifiReceiver wifiReceiver;
    private List<ScanResult> wifiList;
    private View view;
    private Menu menu;

    /**
     * Handed to the adapter as its initial dataset. Later results arrive through replaceWith.
     */
    private ArrayList<Wifi> scannedWifis = new ArrayList<>();
    /**
     * Number of scanned networks not already saved, shown in the snackbar.
     */
    private int realWifiSize;





    /* ----------------- INIT FRAGMENT ----------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_wifi_scan, container, false);

    }




    /* -------------------- ON VIEW CREATED -------------------- */

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Display Refresh option on TopBar
        setHasOptionsMenu(true);

        // Initialize everything
        this.view = view;
        // this.view must be set first because initViews looks views up through it.
        initViews();
        setListeners();
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        

        mRecyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // Start scanning (also initializes Wifi Manager)
        scanNetworks();


        // Specify an adapter
        mAdapter = new WifiScanAdapter(scannedWifis, getActivity());
        // The adapter is created after the first scanNetworks call, so that call skips
        // removeAllItems because mAdapter is still null.
        mRecyclerView.setAdapter(mAdapter);






    }



    /* -------------------- GUI/CONFIG -------------------- */

    /**
     * Method in charge of initialize needed Views.
     */
    public void initViews(){

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewScan);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_container);

    }

    /**
     * Method in charge of set Listeners and Observers.
     */
    public void setListeners(){

        // Scan again when the user swipes to refresh
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        scanNetworks();
                    }
                }
        );

        // Consume touches while a scan is in progress
        swipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches while refreshing, so the list cannot be pulled
                // or scrolled mid-scan.
                return swipeRefreshLayout.isRefreshing();
            }
        });
    }




    /* -------------------- SCAN NETWORKS -------------------- */

    /**
     * Method in charge of the scanning process. If wifiReceiver is not initialized this method
     * will initialize it. Its only purpose is to scan nearby WLAN networks.
     */
    public void scanNetworks(){

        // Does nothing unless this fragment is visible, so calls made from other fragments while
        // it is hidden have no effect.
        if (isVisible()) {

            if (wifiManager == null) {
                wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }


            // The receiver is built once and reused; onResume builds it when no scan ran before.
            if (wifiReceiver == null) {
                wifiReceiver = new WifiReceiver();
            }


            // Remove all items to replace with new items
            if (mAdapter != null){
                ((WifiScanAdapter) mAdapter).removeAllItems();
            }


            // Show the refresh indicator while scanning
            swipeRefreshLayout.post(new Runnable() {
                // Posted so the indicator is set on the UI thread after pending layout. onReceive
                // only handles results while this flag is on.
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });


            // Results come back as SCAN_RESULTS_AVAILABLE_ACTION to the receiver registered in
            // onResume.
            wifiManager.startScan();

            if (getActivity().getSupportFragmentManager().findFragmentByTag("wifiManagement") != null) {
                if (!getActivity().getSupportFragmentManager().findFragmentByTag("wifiManagement").isHidden()) {

                    // Hide WifiManagement if it is showing while scanning
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("wifiManagement");
                    // Slides WifiManagement away so a stale selection is not left open over fresh
                    // results.
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_to_down, R.anim.slide_to_down).hide(fragment).commit();

                }
            }

        }

    }



    /* -------------------- OPTIONS MENU -------------------- */

    /*
     * Method overrode to show refresh button only on this fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        this.menu = menu;
        // The refresh item must already exist in the activity's menu. onDetach hides it again.
        this.menu.findItem(R.id.action_refresh).setVisible(true);

    }

    /*
     * Method overrode to set a listener to our Refresh button on Top Menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        if (item.getItemId() == R.id.action_refresh) {

            // Refresh Wifi networks
            scanNetworks();

            // Event handled
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }




    /* -------------------- FRAGMENT LOGIC -------------------- */

    /*
     * Method overriden in order to unregister WifiReceiver when Fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerReceiver in onResume. The receiver must have been registered there
        // before this runs.
        getActivity().unregisterReceiver(wifiReceiver);
    }


    /* Method overriden in order to hide Refresh until user enters again on this Fragment */
    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the menu kept from onCreateOptionsMenu.
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    /* Method overriden in order to register our WifiReceiver */
    @Override
    public void onResume(){
        super.onResume();
        // The first scan is skipped while the view is not yet shown, so the receiver may not
        // exist yet; it is built here so that onPause always unregisters a registered receiver.
        if (wifiReceiver == null) {
            wifiReceiver = new WifiReceiver();
        }
        getActivity().registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // came back to this fragment while scanning? continue scanning
        if (swipeRefreshLayout.isRefreshing()){
            // A scan still marked as refreshing is restarted, because broadcasts sent while paused
            // were missed.
            scanNetworks();
        }

        // set Fragment Title
        getActivity().setTitle(getString(R.string.scan_wifis));
        (((MainActivity) getActivity()).getNavigationView()).getMenu().getItem(1).setChecked(true);
    }







    /* -------------------- WIFI RECEIVER -------------------- */
    /**
     * Class that extends a BroadcastReceiver for handling Intents. This class it's used for
     * filling RecyclerView with available Wifi.
     */
    class WifiReceiver extends BroadcastReceiver {
        List<Wifi> wifis = new ArrayList<>();
        /**
         * Read again on each result, so that networks saved meanwhile are excluded too.
         */
        List<Wifi> savedWifis = WifiSentinelSQLHelper.getWifis();
        /**
         * Set on every inner pass. With an empty saved list the inner loop never runs, so it stays
         * false and every result is added.
         */
        boolean alreadyExists = false;


        @Override
        public void onReceive(Context c, Intent intent) {

            // Only handle results while a scan is in progress
            if (swipeRefreshLayout.isRefreshing()){

                // The list is reused across broadcasts, so it is emptied before each fill.
                wifis.clear();
                savedWifis = WifiSentinelSQLHelper.getWifis();

                wifiList = wifiManager.getScanResults();
                // Turning refreshing off first means further broadcasts are ignored until the next
                // scanNetworks.
                swipeRefreshLayout.setRefreshing(false);

                for (int i = 0; i < wifiList.size(); i++) {

                    // Check if available wifi is already saved
                    for (Wifi w : savedWifis){
                        // Matches by SSID only. Several access points with one unsaved SSID each
                        // produce their own entry.
                        if (w.getSsid().equals(wifiList.get(i).SSID)){

                            alreadyExists = true;
                            break;

                        } else{
                            alreadyExists = false;
                        }
                    }


                    // If it is not saved, add it to the list
                    if (!alreadyExists){
                        wifis.add(new Wifi(
                                        wifiList.get(i).SSID,
                                        wifiList.get(i).BSSID,
                                        String.valueOf(wifiList.get(i).level),
                                        new Password(wifiList.get(i).capabilities))
                        );
                    }
                }

                realWifiSize = wifis.size();


                //Replace our adapter wifi dataset with ours, to show wifi's in RecyclerView
                ((WifiScanAdapter)mAdapter).replaceWith(wifis);



                // Show SnackBar with total found networks
                Snackbar.make(view, getString(R.string.network_found) + realWifiSize, Snackbar.LENGTH_LONG).show();
            }



        }


    }




}
