package org.galrotro.wifisentinel.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.galrotro.wifisentinel.R;
import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.models.Password;
import org.galrotro.wifisentinel.models.Wifi;
import com.software.shell.fab.ActionButton;
import org.galrotro.wifisentinel.utils.KeyboardUtils;

/**
 * Fragment that allows WiFi managing.
 *
 * It also handles all the Database relative actions between wifi connections.
 */

public class WifiManagement extends Fragment {


    /**
     * Views are bound in initViews and read by the listeners and lifecycle callbacks, so none of
     * them may be used before onViewCreated runs.
     */
    private RelativeLayout layoutShowPass;
    private EditText txtPass;
    private CheckBox cbShowPass;
    private Wifi wifi;
    private TextView lblShowPass, lblPass, lblOpenNetwork;
    private ActionButton abAccept, abCancel, abDelete;

    /**
     * Argument keys. This fragment reads only INTENT_WIFI, which must hold a serialized Wifi whose
     * password object is non-null, or the security check below throws.
     */
    public static final String INTENT_WIFI = "intent_wifi";
    public static final String INTENT_SSID = "intent_ssid";
    public static final String INTENT_BSSID = "intent_bssid";
    public static final String INTENT_CURRENT_RSSI = "intent_current_rssi";
    public static final String INTENT_EDIT = "intent_edit";




    /* ----------------- INIT FRAGMENT ----------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_wifi_management, container, false);

    }




    /* -------------------- ON VIEW CREATED -------------------- */

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Receive intent
        wifi = (Wifi) getArguments().getSerializable(INTENT_WIFI);

        // Initialize everything
        initViews(view);
        // Listeners attach to the views found by initViews, so this order cannot be swapped.
        setListeners();

        abAccept.playShowAnimation();
        abCancel.playShowAnimation();

        // If wifi has an open network, can't put a password and can't show password
        if (wifi.getPassword().getSecurityType().equals(Password.OPEN_NETWORK)) {
            // Clearing the text matters because a later save copies the field into the password,
            // so an open network is stored with an empty password.
            lblPass.setVisibility(View.INVISIBLE);
            lblShowPass.setVisibility(View.INVISIBLE);
            txtPass.setText("");
            txtPass.setVisibility(View.INVISIBLE);
            cbShowPass.setVisibility(View.INVISIBLE);
            lblOpenNetwork.setVisibility(View.VISIBLE);
        }

        /*
         * If user has checked a wifi from "Saved Wifi" Option, it will put password and will show a
         * delete button. If it has checked from "WifiScan" Option, password will be empty and it
         * will not show delete button.
         */
        if (getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis") != null){
            // Whether "savedWifis" is visible is how this screen tells which list opened it. The
            // null check must come first because findFragmentByTag returns null when no fragment
            // has that tag.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis").isVisible()){

                abDelete.setVisibility(View.VISIBLE);
                abDelete.playShowAnimation();
                // The password is prefilled only when opened from the saved list. From a scan the
                // field stays as inflated.
                txtPass.setText(wifi.getPassword().getPasswordString());

                // Hide the floating action button of the main activity
                ((MainActivity) getActivity()).getFab().hide();

            }
        }



    }




    /* -------------------- SET LISTENERS -------------------- */

    public void setListeners(){


        // When show password checkbox is checked, show the password
        cbShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // TYPE_CLASS_TEXT alone shows plain text. Adding the password variation masks
                    // it again.
                    txtPass.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // Adding the flags works like OR here because their bits do not overlap: 0x01
                    // + 0x80 = 0x81.
                    txtPass.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Keeps the cursor at the end after the input type changes.
                txtPass.setSelection(txtPass.getText().length());
            }
        });


        // When show pass layout (text+checkbox) is clicked, show the password
        layoutShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setChecked fires onCheckedChanged above, which applies the same input type, so
                // both paths end in the same state.
                if (!cbShowPass.isChecked()) {
                    txtPass.setInputType(InputType.TYPE_CLASS_TEXT);
                    cbShowPass.setChecked(true);
                } else {
                    cbShowPass.setChecked(false);
                    txtPass.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                txtPass.setSelection(txtPass.getText().length());

            }
        });


        // Save button clicked
        abAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens before the keyboard is hidden, so the field is read while this
                // fragment is still active.
                performMainActions();
                KeyboardUtils.hideSoftKeyBoard(getActivity());
            }
        });

        // Cancel button clicked
        abCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KeyboardUtils.hideSoftKeyBoard(getActivity());
                // Cancel stores nothing. It only refreshes the screen that opened this one.
                redrawMainInterfaces();

            }
        });


        // Delete button clicked
        abDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KeyboardUtils.hideSoftKeyBoard(getActivity());

                // Display alert to confirm deletion
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.delete_wifi))
                        .setMessage(getString(R.string.delete_confirm_msg_1) + wifi.getSsid() + getString(R.string.delete_confirm_msg_2))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The database row goes first, by id, then system configurations
                                // are removed by SSID. The cast below assumes "savedWifis" exists,
                                // which holds because delete is only shown when it is visible.
                                WifiSentinelSQLHelper.deleteWifi(wifi.getId());
                                deleteWifiFromSystem(wifi);


                                ((SavedWifisFragment) (getActivity().getSupportFragmentManager()
                                        .findFragmentByTag("savedWifis")))
                                        .redrawWifis();


                            }
                        })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })

                        .show();

            }
        });


        // Done button on keyboard clicked
        txtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performMainActions();
                }
                return false;
            }
        });


    }


    /* -------------------- MAIN FUNCTIONS -------------------- */


    // Perform all main actions
    private void performMainActions(){

        // Set password, get result and insert it to database
        wifi.getPassword().setPassword(txtPass.getText().toString());
        // Inserts the network or updates it, using the text currently in the field.
        WifiSentinelSQLHelper.addOrUpdateWifi(wifi);


        Toast.makeText(getActivity(), getString(R.string.wifi_saved_msg), Toast.LENGTH_SHORT).show();


        // If calling fragment is WifiScanFragment, go to SavedWifis Fragment
        if (getActivity().getSupportFragmentManager().findFragmentByTag("wifiScan") != null) {
            // After saving from a scan, the content is swapped for a fresh SavedWifisFragment
            // under the "savedWifis" tag, so later tag checks find it.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("wifiScan").isVisible()) {

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);

                // Drawer item 1 is the scan entry, which WifiScanFragment checks in onResume. Item
                // 0 is checked here together with the saved list.
                transaction.replace(R.id.content_frame, new SavedWifisFragment(), "savedWifis");
                transaction.commit();

                // Uncheck previous navigation drawer item and check next one
                (((MainActivity) getActivity()).getNavigationView()).getMenu().getItem(1).setChecked(false);
                (((MainActivity) getActivity()).getNavigationView()).getMenu().getItem(0).setChecked(true);

            }

        // If calling fragment is SavedWifisFragment, redraw it with the changes of the wifi
        } else {
            // This branch runs only when no "wifiScan" fragment exists at all. If one exists but
            // is not visible, neither list is refreshed.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis") != null){
                if (getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis").isVisible()){
                    ((SavedWifisFragment)getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis")).redrawWifis();
                }
            }
        }


    }

    // Redraw the interface of the fragment that opened this one
    private void redrawMainInterfaces(){


        // If clicked from WifiScanFragment, scan again
        if (getActivity().getSupportFragmentManager().findFragmentByTag("wifiScan") != null){
            // Rescans only while the scan list is visible. scanNetworks itself also returns early
            // when it is not visible.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("wifiScan").isVisible()){

                ((WifiScanFragment)getActivity().getSupportFragmentManager().findFragmentByTag("wifiScan"))
                        .scanNetworks();
            }


        // If clicked from SavedWifis, redraw saved wifi list
        } else {
            if (getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis") != null){
                if (getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis").isVisible()){

                    ((SavedWifisFragment)getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis"))
                            .redrawWifis();

                }
            }
        }


    }


    /*
     * Removes every network configured in the Android system whose SSID matches the given wifi.
     */
    public void deleteWifiFromSystem(Wifi wifi){

        // A null activity, manager or configuration list lands in the catch and is only logged.
        try{
            WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> list = wm.getConfiguredNetworks();

            // Check if we are deleting a wifi that exists in System
            for (WifiConfiguration configuration : list) {
                // System SSIDs are stored quoted, e.g. "\"Home\"" becomes "Home". Every quote is
                // stripped, and every matching entry is removed, not just the first.
                if (configuration.SSID.replaceAll("\"", "").equals(wifi.getSsid())) {
                    wm.removeNetwork(configuration.networkId);
                    wm.saveConfiguration();
                }
            }

        }catch(NullPointerException e){
            Log.e("npe", "npe in deleteWifiFromSystem");
        }

    }





    /* -------------------- GUI AND CONFIG -------------------- */


    public void initViews(View view){

        txtPass = (EditText) view.findViewById(R.id.txtPass);
        // Makes the keyboard show a Done key, which the editor listener reacts to.
        txtPass.setImeOptions(EditorInfo.IME_ACTION_DONE);

        cbShowPass = (CheckBox) view.findViewById(R.id.cbShowPass);
        lblShowPass = (TextView) view.findViewById(R.id.lblShowPass);
        lblOpenNetwork = (TextView) view.findViewById(R.id.lblOpenNetwork);
        lblPass = (TextView) view.findViewById(R.id.lblPass);

        layoutShowPass = (RelativeLayout) view.findViewById(R.id.layoutShowPass);

        abCancel = (ActionButton) view.findViewById(R.id.abCancel);
        abCancel.setType(ActionButton.Type.MINI);
        abCancel.setImageResource(R.drawable.ab_cancel);
        abCancel.removeShadow();

        abAccept = (ActionButton) view.findViewById(R.id.abAccept);
        abAccept.setType(ActionButton.Type.MINI);
        abAccept.setImageResource(R.drawable.ab_accept);
        abAccept.removeShadow();

        abDelete = (ActionButton) view.findViewById(R.id.abDelete);
        abDelete.setType(ActionButton.Type.MINI);
        abDelete.setImageResource(R.drawable.ab_delete);
        abDelete.removeShadow();

    }



    @Override
    public void onPause() {
        // Buttons are hidden while paused. onResume shows accept and cancel again, shows delete
        // only under the same "savedWifis" test, and the open-network note for an open network.
        super.onPause();

        // Hide all buttons
        abAccept.setVisibility(View.INVISIBLE);
        abDelete.setVisibility(View.INVISIBLE);
        abCancel.setVisibility(View.INVISIBLE);
        lblOpenNetwork.setVisibility(View.INVISIBLE);


    }


    @Override
    public void onResume() {
        super.onResume();


        // Show both accept and cancel button
        abAccept.setVisibility(View.VISIBLE);
        abCancel.setVisibility(View.VISIBLE);
        // onPause hid the open-network note with the buttons.
        if (wifi.getPassword().getSecurityType().equals(Password.OPEN_NETWORK)) {
            lblOpenNetwork.setVisibility(View.VISIBLE);
        }

        // Only show delete button if called fragment is SavedWifisFragment
        if (getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis") != null){
            if (getActivity().getSupportFragmentManager().findFragmentByTag("savedWifis").isVisible()){
                abDelete.setVisibility(View.VISIBLE);
            }
        }

    }







}
