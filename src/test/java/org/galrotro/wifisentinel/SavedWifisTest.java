/*
 * Exercises the saved-networks list through the launched MainActivity, reading views back by id.
 * The edit screen is reached from a row's edit button, and its password field and action buttons
 * are driven directly. Deletion runs both from that screen and from a swipe, each through a dialog
 * answered by its button. After each action the stored rows are checked through
 * WifiSentinelSQLHelper.getWifis.
 */
package org.galrotro.wifisentinel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.models.Password;
import org.galrotro.wifisentinel.models.Wifi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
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
 * Jobs 2 to 5: the saved list, its edit screen and both ways of deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedWifisTest {

    private MainActivity activity;
    private RecyclerView recyclerView;

    /**
     * Rows are stored before launch so the first load already holds both, Home above Office in
     * store order.
     */
    private void launchWithHomeAndOffice() {
        AppTestSupport.app();
        store("Home", Password.WPA, "secret", "-50");
        store("Office", Password.WPA, "other", "-90");
        activity = AppTestSupport.launch();
        recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private List<String> storedSsids() {
        List<String> ssids = new ArrayList<>();
        for (Wifi wifi : WifiSentinelSQLHelper.getWifis()) {
            ssids.add(wifi.getSsid());
        }
        return ssids;
    }

    private EditText openEditScreenOfFirstRow() {
        // Called only to idle the looper so row views exist before getChildAt(0).
        rowTexts(recyclerView, R.id.ssid);
        recyclerView.getChildAt(0).findViewById(R.id.edit_button).performClick();
        idle();
        return (EditText) activity.findViewById(R.id.txtPass);
    }

    private void answerLatestDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early when the step under test did not open a dialog.
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private int iconOfRow(int position) {
        ImageView icon = (ImageView) recyclerView.getChildAt(position).findViewById(R.id.wifi_icon);
        // Gives the resource id the icon drawable was created from, for comparing against
        // R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsStoredRowsAndRefreshesOnBroadcast() {
        launchWithHomeAndOffice();

        assertEquals(Arrays.asList("Home", "Office"), rowTexts(recyclerView, R.id.ssid));
        // Robolectric's WifiManager rates every RSSI as full signal.
        assertEquals(R.drawable.wifi_level_3, iconOfRow(1));
        // While rows exist, the empty label is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_wifis_info).getVisibility());

        store("Cafe", Password.WEP, "key", "-70");
        // The Cafe row appears only after this broadcast makes the list reload.
        activity.sendBroadcast(new Intent("broadcast_update_wifi"));
        assertEquals(Arrays.asList("Home", "Office", "Cafe"), rowTexts(recyclerView, R.id.ssid));
    }

    @Test
    public void emptyLabelShowsWithoutSavedNetworks() {
        activity = AppTestSupport.launch();

        // Launched without seeding, after AppTestSupport.app() reset the database, so the list
        // starts empty.
        assertEquals(Collections.emptyList(), rowTexts((RecyclerView) activity.findViewById(R.id.recyclerView), R.id.ssid));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_wifis_info).getVisibility());
    }

    @Test
    public void editScreenSavesNewPasswordAndTogglesItsVisibility() {
        launchWithHomeAndOffice();
        EditText txtPass = openEditScreenOfFirstRow();

        assertEquals("secret", txtPass.getText().toString());
        // The delete action is visible when editing an existing row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.abDelete).getVisibility());
        // While editing, the list shows only the row being edited.
        assertEquals(Collections.singletonList("Home"), rowTexts(recyclerView, R.id.ssid));

        // Clicking the checkbox shows the password as plain text; clicking its surrounding layout
        // masks it again.
        activity.findViewById(R.id.cbShowPass).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, txtPass.getInputType());
        activity.findViewById(R.id.layoutShowPass).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, txtPass.getInputType());

        txtPass.setText("changed");
        activity.findViewById(R.id.abAccept).performClick();
        idle();

        assertEquals("changed", WifiSentinelSQLHelper.getWifis().get(0).getPassword().getPasswordString());
        // Saving confirms with a toast and the list returns to both rows.
        assertEquals(activity.getString(R.string.wifi_saved_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Home", "Office"), rowTexts(recyclerView, R.id.ssid));
    }

    @Test
    public void keyboardDoneSavesAndCancelOnlyRedraws() {
        launchWithHomeAndOffice();
        EditText txtPass = openEditScreenOfFirstRow();
        txtPass.setText("typed");
        // The keyboard's Done action saves just as abAccept does.
        txtPass.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("typed", WifiSentinelSQLHelper.getWifis().get(0).getPassword().getPasswordString());

        txtPass = openEditScreenOfFirstRow();
        txtPass.setText("dropped");
        // Cancel drops the typed text, so the stored password stays the one saved before.
        activity.findViewById(R.id.abCancel).performClick();
        idle();
        assertEquals("typed", WifiSentinelSQLHelper.getWifis().get(0).getPassword().getPasswordString());
        assertEquals(Arrays.asList("Home", "Office"), rowTexts(recyclerView, R.id.ssid));
    }

    @Test
    public void deleteFromEditScreenRemovesRowAndSystemNetworkOnlyOnYes() {
        launchWithHomeAndOffice();
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"Home\"";
        // A system network with the same quoted SSID, which a confirmed delete also removes.
        wifiManager.addNetwork(configuration);

        openEditScreenOfFirstRow();
        activity.findViewById(R.id.abDelete).performClick();
        // No keeps both the stored row and the system network.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Home", "Office"), storedSsids());
        assertEquals(1, wifiManager.getConfiguredNetworks().size());

        activity.findViewById(R.id.abDelete).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("Office"), storedSsids());
        // Yes removes the stored row and the matching configured network, leaving only Office in
        // the list.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertEquals(Collections.singletonList("Office"), rowTexts(recyclerView, R.id.ssid));
    }

    /**
     * Builds a horizontal drag across a row: down near its left edge, a short move, a long move,
     * then up.
     */
    private void swipeRow(int position) {
        View row = recyclerView.getChildAt(position);
        int[] location = new int[2];
        row.getLocationOnScreen(location);
        // With a row 400 px wide at x 0, the x values below come out as 10, 50, 330 and 330.
        float x = location[0] + 10;
        float y = location[1] + row.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        float[] xs = {x, x + 40, x + row.getWidth() * 0.8f, x + row.getWidth() * 0.8f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are 100 ms apart and share one down time. The last argument 0 is the meta
            // state.
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100 * i, actions[i], xs[i], y, 0));
        }
        // Advances the clock two seconds so the swipe animation and posted work finish before the
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void swipeHidesRowAndNoPutsItBackWhileYesDeletesIt() {
        launchWithHomeAndOffice();
        // Lays the rows out so swipeRow can find them with getChildAt.
        rowTexts(recyclerView, R.id.ssid);

        swipeRow(0);
        // The swiped row is hidden before the dialog is answered.
        assertEquals(Collections.singletonList("Office"), rowTexts(recyclerView, R.id.ssid));
        // No puts the row back; the database never lost it.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Home", "Office"), rowTexts(recyclerView, R.id.ssid));
        assertEquals(Arrays.asList("Home", "Office"), storedSsids());

        // The row moved down by the put-back opens its own network.
        recyclerView.getChildAt(1).findViewById(R.id.edit_button).performClick();
        idle();
        // Office's own password appears, so the put-back did not leave Office's row bound to Home.
        assertEquals("other", ((EditText) activity.findViewById(R.id.txtPass)).getText().toString());
        activity.findViewById(R.id.abCancel).performClick();
        assertEquals(Arrays.asList("Home", "Office"), rowTexts(recyclerView, R.id.ssid));

        // Swipes Home again, now back at position 0 after the put-back.
        swipeRow(0);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("Office"), storedSsids());
        assertEquals(Collections.singletonList("Office"), rowTexts(recyclerView, R.id.ssid));
        // Yes also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
