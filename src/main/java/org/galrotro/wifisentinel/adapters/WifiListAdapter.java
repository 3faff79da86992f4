package org.galrotro.wifisentinel.adapters;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
 * Adapter over the list passed to the constructor. The reference is stored, not copied, so every
 * removal and insertion here also changes the caller's list.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {
    private ArrayList<Wifi> savedWifis;
    private final Activity context;
    private Thread thread;

    /**
     * Провајдерот на RecyclerView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtSsid;
        private TextView txtBssid;
        private ImageButton btnEdit;
        private ImageView wifiStateImage;

        public ViewHolder(View v) {
            super(v);
            txtSsid = (TextView) v.findViewById(R.id.ssid);
            txtBssid = (TextView) v.findViewById(R.id.bssid);
            btnEdit = (ImageButton) v.findViewById(R.id.edit_button);
            wifiStateImage = (ImageView)v.findViewById(R.id.wifi_icon);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops the worker thread, if one is running, once the adapter leaves its RecyclerView.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    /**
     * Креирај WifiListAdapter.
     * @param savedWifis Зачувани Wi-Fi мрежи.
     * @param context Контекст на апликацијата.
     */
    public WifiListAdapter(ArrayList<Wifi> savedWifis, Activity context) {
        this.savedWifis = savedWifis;
        this.context = context;
    }

    // Креирај нови views (инвоцирано од менаџерот - layout manager).
    @Override
    public WifiListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_wifis_card_view, parent, false);
        return new ViewHolder(v);
    }

    // Замени ја содржината на view (инвоцирано од менаџерот - layout manager).
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are recycled and a click hides the edit button, so each bind must make it
        // visible again.
        holder.btnEdit.setVisibility(View.VISIBLE);
        holder.txtSsid.setText(savedWifis.get(position).getSsid());
        holder.txtBssid.setText(savedWifis.get(position).getBssid());

        // RSSI is stored as a string, so a non-numeric value throws NumberFormatException. With 10
        // levels the result is 0..9, grouped into four icons; for example, level 5 shows
        // wifi_level_2.
        switch (WifiManager.calculateSignalLevel(Integer.parseInt(savedWifis.get(position).getRssi()), 10)) {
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
                break;
        }

        // Постави слушател за копчето за уредување избрана Wi-Fi мрежа.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Отстрани го копчето за уредување.
                holder.btnEdit.setVisibility(View.INVISIBLE);

                 // Иницијализирај фрагмент за работа со Wi-Fi и стави го селектираниот Wi-Fi
                // како аргумент на овој фрагмент.
                FragmentTransaction transaction = ((MainActivity)context).getSupportFragmentManager()
                        .beginTransaction();
                Fragment fragment = new WifiManagement();
                Bundle bundle = new Bundle();
                // The row's current index is read at the tap, because rows shifted by a later
                // insertion or removal are not bound again. The item is read before the list is
                // trimmed, which leaves it at index 0.
                int position = holder.getAdapterPosition();
                bundle.putSerializable(WifiManagement.INTENT_WIFI, savedWifis.get(position));

                // Остави го само избраниот елемент во листата.
                removeAllItemsExceptOne(position);

                fragment.setArguments(bundle);

                transaction.setCustomAnimations(R.anim.slide_from_down, R.anim.slide_from_down);
                // SavedWifisFragment looks the fragment up by the "wifiManagement" tag.
                transaction.replace(R.id.edit_wifi_container, fragment, "wifiManagement");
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
        return savedWifis.size();
    }

    /**
     * Одстрани елемент од `savedWifis`.
     * @param position Индекс на елмент за бришење.
     */
    public void removeItem(int position) {
        savedWifis.remove(position);
        // Notifying only this index lets RecyclerView animate the single removal.
        notifyItemRemoved(position);
    }

    /**
     * Додади елемент на крај од `savedWifis`.
     * @param wifi Wi-Fi за додавање.
     */
    public void addItem(Wifi wifi) {
        savedWifis.add(wifi);
        notifyDataSetChanged();
    }

    public void addItem(Wifi wifi, int position) {
        // The position must be 0..size, or the list throws IndexOutOfBoundsException.
        savedWifis.add(position, wifi);
        notifyItemInserted(position);
    }

    /**
     * Врати ја позицијата од Wi-Fi `wifi` во сет од сите достапни Wi-Fi.
     * @param wifi Wi-Fi.
     * @return Индекс од Wi-Fi, или -1 ако не е пронајден.
     */
    public int getPositionOfWifi(Wifi wifi) {
        for (int i = 0; i < savedWifis.size(); i++) {
            // Uses Wifi.equals and returns the first match.
            if (savedWifis.get(i).equals(wifi)) return i;
        }
        return -1;
    }

    /**
     * Замени ја содржината на `savedWifis` со `newWifis`.
     * @param newWifis Нов сет од Wi-Fi мрежи.
     */
    public void replaceWith(Collection<Wifi> newWifis) {
        // The list is cleared before copying, so passing this adapter's own list leaves it empty.
        savedWifis.clear();
        savedWifis.addAll(newWifis);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        int currentSize = savedWifis.size();
        // Walks from the end so the indices still to be removed do not shift.
        for (int i = currentSize-1; i >= 0; i--) {
            removeItem(i);
        }
    }

    public void removeAllItemsExceptOne(int position) {
        int currentSize = savedWifis.size();
        // A position outside 0..size-1 removes every item.
        for (int i = currentSize-1; i >= 0; i--) {
            if (i != position) {
                removeItem(i);
            }
        }
    }
}
