package org.galrotro.wifisentinel.adapters;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import org.galrotro.wifisentinel.R;
import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.fragments.WifiManagement;
import org.galrotro.wifisentinel.models.Wifi;

/**
 * Adapter over the scan results list passed to the constructor. The reference is stored, not
 * copied, so removals here change the caller's list.
 */
public class WifiScanAdapter extends RecyclerView.Adapter<WifiScanAdapter.ViewHolder> {
    private ArrayList<Wifi> scannedWifis;
    private int lastPosition = -1;
    private final Activity context;
    private Thread thread;

    /**
     * Провајдерот на RecyclerView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtSsid;
        private TextView txtBssid;
        private ImageButton btnSave;
        private CardView container;
        private ImageView wifiStateImage;

        public ViewHolder(View v) {
            super(v);
            txtSsid = (TextView) v.findViewById(R.id.scan_ssid);
            txtBssid = (TextView) v.findViewById(R.id.scan_bssid);
            btnSave = (ImageButton) v.findViewById(R.id.save_button);
            container = (CardView) v.findViewById(R.id.card_view);
            wifiStateImage = (ImageView) v.findViewById(R.id.wifi_scan_icon);
        }
    }

    /**
     * Креирај WifiScanAdapter.
     * @param scannedWifis Скенирани Wi-Fi мрежи.
     * @param context Контекст на апликацијата.
     */
    public WifiScanAdapter(ArrayList<Wifi> scannedWifis, Activity context) {
        this.scannedWifis = scannedWifis;
        this.context = context;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops the worker thread, if one is running, once the adapter leaves its RecyclerView.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    // Креирај нови views (инвоцирано од менаџерот - layout manager).
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wifi_scan_card_view, parent, false);
        return new ViewHolder(v);
    }

    // Замени ја содржината на view (инвоцирано од менаџерот - layout manager).
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are recycled and a click sets the save button to GONE, so each bind restores it.
        holder.btnSave.setVisibility(View.VISIBLE);
        holder.txtSsid.setText(scannedWifis.get(position).getSsid());
        holder.txtBssid.setText(scannedWifis.get(position).getBssid());

        // A non-numeric RSSI string throws NumberFormatException. With 10 levels the result is
        // 0..9, grouped into four icons; for example, level 8 shows wifi_level_3.
        switch (WifiManager.calculateSignalLevel(Integer.parseInt(scannedWifis.get(position).getRssi()), 10)) {
            case 0:
                holder.wifiStateImage.setImageResource(R.drawable.wifi_level_0);
                break;
            case 1: case 2: case 3:
                holder.wifiStateImage.setImageResource(R.drawable.wifi_level_1);
                break;
            case 4: case 5: case 6:
                holder.wifiStateImage.setImageResource(R.drawable.wifi_level_2);
                break;
            case 7: case 8: case 9:
                holder.wifiStateImage.setImageResource(R.drawable.wifi_level_3);
        }

        // Постави слушател за копчето за зачувување избрана Wi-Fi мрежа.
        holder.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Отстрани го копчето за зачувување.
                holder.btnSave.setVisibility(View.GONE);

                // Иницијализирај фрагмент за работа со Wi-Fi и стави го селектираниот Wi-Fi
                // како аргумент на овој фрагмент.
                FragmentTransaction transaction = ((MainActivity)context).getSupportFragmentManager()
                        .beginTransaction();
                Fragment fragment = new WifiManagement();
                Bundle bundle = new Bundle();
                // The row's current index is read at the tap, because shifted rows are not bound
                // again. The item is read before trimming, because afterwards it sits at index 0.
                int position = holder.getAdapterPosition();
                bundle.putSerializable(WifiManagement.INTENT_WIFI, scannedWifis.get(position));

                // Остави го само избраниот елемент во листата.
                removeAllItemsExceptOne(position);

                fragment.setArguments(bundle);

                transaction.setCustomAnimations(R.anim.slide_from_down, R.anim.slide_from_down);
                // This uses the same "wifiManagement" tag as WifiListAdapter, but a different
                // container.
                transaction.replace(R.id.add_wifi_container, fragment, "wifiManagement");
                transaction.commit();
            }
        });
    }

    /**
     * Врати големина на dataset (инвоцирано од менаџерот - layout manager).
     * @return Големина на dataset.
     */
    @Override
    public int getItemCount() {
        return scannedWifis.size();
    }

    /**
     * Одстрани елемент од `scannedWifis`.
     * @param position Индекс на елмент за бришење.
     */
    public void removeItem(int position) {
        scannedWifis.remove(position);
        // Notifying only this index lets RecyclerView animate the single removal.
        notifyItemRemoved(position);
    }

    /**
     * Замени ја содржината на `scannedWifis` со `newWifis`.
     * @param newWifis Нов сет од Wi-Fi мрежи.
     */
    public void replaceWith(Collection<Wifi> newWifis) {
        // The list is cleared before copying, so passing this adapter's own list leaves it empty.
        scannedWifis.clear();
        scannedWifis.addAll(newWifis);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        int currentSize = scannedWifis.size();
        // Walks from the end so the indices still to be removed do not shift.
        for (int i = currentSize - 1; i >= 0; i--) {
            removeItem(i);
        }
    }

    public void removeAllItemsExceptOne(int position) {
        int currentSize = scannedWifis.size();
        // A position outside 0..size-1 removes every item.
        for (int i = currentSize - 1; i >= 0; i--) {
            if (i != position) {
                removeItem(i);
            }
        }
    }
}
