/*
 * Shows the Wi-Fi networks stored in the database as a swipeable list, with a notice when the list
 * is empty. Rows are loaded through WifiSentinelSQLHelper into savedWifis and given to a
 * WifiListAdapter; redrawWifis and a broadcast receiver reload them, and redrawWifis also hides
 * the "wifiManagement" panel opened from a row. A swipe removes a row from the adapter at once and
 * asks for confirmation: yes deletes the record by id, while no or cancel puts the row back at its
 * old index, using wifiToRemove and wifiToRemovePosition, which the swipe and the dialog share. A
 * scroll listener hides the activity's floating button when the last row is fully in view and
 * shows it again otherwise. onViewCreated sets view, mRecyclerView, mLayoutManager and mAdapter,
 * which every later method uses.
 */
package org.galrotro.wifisentinel.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;

import java.util.ArrayList;

import org.galrotro.wifisentinel.R;
import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.adapters.WifiListAdapter;
import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.models.Wifi;
import org.galrotro.wifisentinel.utils.Constants;

public class SavedWifisFragment extends Fragment {

    /**
     * Rows as last read from the database; the adapter was built on the list held here in
     * onViewCreated, and redrawWifis and the receiver later assign a freshly read list to this
     * field.
     */
    ArrayList<Wifi> savedWifis = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager = null;
    private RecyclerView.Adapter<WifiListAdapter.ViewHolder> mAdapter;
    /**
     * Set by a swipe and read by the dialog's no and cancel handlers, so a refused deletion
     * reinserts the same item at the index it had in the adapter.
     */
    private Wifi wifiToRemove;
    private int wifiToRemovePosition;
    private View view;
    private TextView lblNoWifis;
    /**
     * Time of the last scroll-triggered hide of the floating button; starts at 0, so the first
     * delayed show is never held back.
     */
    private long lastTimeFABHidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_saved_wifis, container, false);
    }

    /**
     * Work with views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Kept in a field because initViews and setInfoIfNoSavedWifis look their views up through
        // it, so it must be stored before either runs.
        this.view = view;

        // Initialize views
        initViews();

        // Set listeners
        setListeners();

        // onResume registers this receiver as well, and onPause unregisters it.
        getActivity().registerReceiver(receiver,
                new IntentFilter(Constants.BROADCAST_UPDATE_WIFI));

        // Use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Запиши ги сите Wi-Fi мрежи од базата на податоци.
        savedWifis = (ArrayList<Wifi>)WifiSentinelSQLHelper.getWifis();

        // An empty database only turns the notice on here; turning it off again is left to
        // redrawWifis.
        if (savedWifis.size() == 0) {
            setInfoIfNoSavedWifis(true);
        }

        // Постави го адаптерот.
        mAdapter = new WifiListAdapter(savedWifis, getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Looks the label up on each call, so it needs the view stored in onViewCreated.
     */
    public void setInfoIfNoSavedWifis(boolean visible) {
        lblNoWifis = (TextView)view.findViewById(R.id.no_wifis_info);
        if (visible) {
            lblNoWifis.setVisibility(View.VISIBLE);
        } else {
            lblNoWifis.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initialize views.
     */
    public void initViews() {
        // Насочи кон RecyclerView со `mRecyclerView`.
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // Lets the RecyclerView skip a new layout pass when rows are added or removed, since its
        // own size does not depend on them.
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Set listeners.
     */
    public void setListeners() {
        // Dismiss functionality
        SwipeableRecyclerViewTouchListener swipeableRecyclerViewTouchListener =
                new SwipeableRecyclerViewTouchListener(mRecyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            // Every row may be swiped in both directions, and both directions lead
                            // to the same removal.
                            @Override
                            public boolean canSwipeLeft(int position) {
                                return true;
                            }

                            @Override
                            public boolean canSwipeRight(int position) {
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView,
                                                               int[] reverseSortedPositions) {
                                // Only the first dismissed position is handled.
                                removeWifiOnSwipe(reverseSortedPositions[0]);
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView,
                                                                int[] reverseSortedPositions) {
                                removeWifiOnSwipe(reverseSortedPositions[0]);
                            }

                            /**
                             * Одстрани го елементот од листата.
                             * @param position Индекс на елемент за бришење.
                             */
                            private void removeWifiOnSwipe(int position) {
                                // The item is read from the fragment's list, and its index in the
                                // adapter is then found by equals, because that is the list the
                                // adapter removes from and the dialog reinserts into.
                                wifiToRemove = savedWifis.get(position);
                                wifiToRemovePosition =
                                        ((WifiListAdapter)mAdapter).getPositionOfWifi(wifiToRemove);
                                ((WifiListAdapter)mAdapter).removeItem(wifiToRemovePosition);
                                // The row is gone from the screen before the user answers;
                                // deletion from the database happens only on yes.
                                showDialogToRemoveWifi(wifiToRemove);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
        mRecyclerView.addOnItemTouchListener(swipeableRecyclerViewTouchListener);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Brings the button back whenever it is hidden and the last row is not fully
                // visible. Example: with 5 rows and row 3 as the last fully visible one, 3 != 4
                // and the button shows.
                if (!((MainActivity)getActivity()).getFab().isShown() &&
                        (mLayoutManager.findLastCompletelyVisibleItemPosition() !=
                                savedWifis.size()-1)) {
                    ((MainActivity)getActivity()).getFab().show();
                }
                // The hide and delayed-show rules apply only once the list has scrolled away from
                // its top.
                if (mRecyclerView.canScrollVertically(-1)) {
                    // The last row fully in view means the bottom is reached, so the button is
                    // hidden, presumably to keep it off that row, and the time is noted.
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() == savedWifis.size()-1) {
                        if (((MainActivity) getActivity()).getFab().isShown()) {
                            ((MainActivity) getActivity()).getFab().hide();
                            // uptimeMillis counts elapsed time, so the 1000 ms below is real
                            // time even while the main thread sits idle.
                            lastTimeFABHidden = SystemClock.uptimeMillis();
                        }
                    }
                    else {
                        // Away from the bottom, the button is shown only after more than 1000 ms
                        // have passed since it was hidden, which avoids flicker while scrolling
                        // near the end.
                        if (!((MainActivity)getActivity()).getFab().isShown() &&
                                (SystemClock.uptimeMillis() > lastTimeFABHidden + 1000)) {
                            ((MainActivity)getActivity()).getFab().show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads the rows from the database, copies them into the adapter's list, updates the empty
     * notice, and hides the "wifiManagement" panel if it is shown.
     */
    public void redrawWifis() {
        savedWifis = (ArrayList<Wifi>)WifiSentinelSQLHelper.getWifis();
        ((WifiListAdapter)mAdapter).replaceWith(savedWifis);

        if (savedWifis.size() == 0) {
            setInfoIfNoSavedWifis(true);
        } else {
            setInfoIfNoSavedWifis(false);
        }

        // The panel is looked up by the tag the adapters use when they open it; it is hidden, not
        // removed, and the floating button is shown again.
        if ((getActivity().getSupportFragmentManager().findFragmentByTag("wifiManagement") != null)
                && !getActivity().getSupportFragmentManager()
                .findFragmentByTag("wifiManagement").isHidden()) {
            Fragment fragment = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("wifiManagement");
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_to_down, R.anim.slide_to_down)
                    .hide(fragment)
                    .commit();
            ((MainActivity)getActivity()).getFab().show();
        }
    }

    /**
     * Work with Activities.
     */
    @Override
    public void onResume() {
        // Registered again here, so the receiver listens again after onPause has unregistered it.
        getActivity().registerReceiver(receiver,
                new IntentFilter(Constants.BROADCAST_UPDATE_WIFI));

        // Запиши ги сите Wi-Fi мрежи од базата на податоци.
        redrawWifis();

        // Returning to this screen always ends with the floating button shown, the title set, and
        // the first navigation item checked.
        if (!((MainActivity)getActivity()).isFabShown()) {
            ((MainActivity)getActivity()).getFab().show();
        }
        getActivity().setTitle(getString(R.string.saved_wifis));
        ((MainActivity)getActivity()).getNavigationView().getMenu().getItem(0).setChecked(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Work with dialogs.
     */
    public void showDialogToRemoveWifi(final Wifi wifi) {
        // The message puts the network's SSID between two string resources.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_wifi))
                .setMessage(getString(R.string.delete_confirm_msg_1) +
                        wifi.getSsid() + getString(R.string.delete_confirm_msg_2))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment tagged "savedWifis" is looked up again instead of using
                        // this instance, then redrawn from the database, so the deleted row stays
                        // gone.
                        WifiSentinelSQLHelper.deleteWifi(wifi.getId());
                        ((SavedWifisFragment)getActivity().getSupportFragmentManager()
                                .findFragmentByTag("savedWifis")).redrawWifis();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // The user refused: the row removed by the swipe goes back at its saved index.
                    public void onClick(DialogInterface dialog, int which) {
                        ((WifiListAdapter)mAdapter)
                                .addItem(wifiToRemove, wifiToRemovePosition);
                    }
                })
                // Back or a tap outside answers as "no" does: the row is put back.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        ((WifiListAdapter)mAdapter)
                                .addItem(wifiToRemove, wifiToRemovePosition);
                    }
                })
                .show();
    }

    /**
     * Ажурирај листа со Wi-Fi мрежи доколку се избрише или ажурира Wi-Fi.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than the Wi-Fi update broadcast.
            if (intent != null && intent.getAction().equals(Constants.BROADCAST_UPDATE_WIFI)) {
                // With no management panel ever added, the list is reloaded unconditionally.
                if ((getActivity().getSupportFragmentManager().findFragmentByTag("wifiManagement") ==
                        null)) {
                    // Обнови ги сите Wi-Fi.
                    savedWifis = (ArrayList<Wifi>)WifiSentinelSQLHelper.getWifis();
                    ((WifiListAdapter)mAdapter).replaceWith(savedWifis);
                } else if (getActivity().getSupportFragmentManager()
                        .findFragmentByTag("wifiManagement").isHidden() && isVisible()) {
                    // If the panel exists, the list is reloaded only while the panel is hidden and
                    // this fragment is visible, so an open editor's list is not replaced.
                    savedWifis = (ArrayList<Wifi>)WifiSentinelSQLHelper.getWifis();
                    ((WifiListAdapter)mAdapter).replaceWith(savedWifis);
                }
            }
        }
    };
}
