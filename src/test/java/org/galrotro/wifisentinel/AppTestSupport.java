/*
 * Fixture shared by the Robolectric tests. app() resets process-wide state and returns the
 * application. launch and launchController start whichever activity the manifest marks as
 * launcher. store, rowTexts and idle seed the database and read what the main looper has laid out.
 * Tests that seed rows call app() before store, because app() re-initializes the SQL helper.
 */
package org.galrotro.wifisentinel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.helpers.WifiSentinelSQLHelper;
import org.galrotro.wifisentinel.models.Password;
import org.galrotro.wifisentinel.models.Wifi;
import org.galrotro.wifisentinel.receivers.AlarmReceiver;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does. Robolectric keeps static fields between tests, so the
 * helpers that the app keeps in them are pointed at this test's application first.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static WifiSentinelApp app() {
        WifiSentinelApp app = (WifiSentinelApp) RuntimeEnvironment.getApplication();
        // Rebinds the SQL helper to this run's application before any row is stored.
        WifiSentinelSQLHelper.initializeSQLHelper(app, true);
        try {
            // Clears AlarmReceiver's static alarm fields so the next setAlarm builds them again
            // against this test's AlarmManager, not one from an earlier test.
            for (String name : new String[]{"alarmIntent", "alarmMgr"}) {
                Field field = AlarmReceiver.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test at once instead of silently leaving stale alarm
            // state.
            throw new AssertionError(e);
        }
        return app;
    }

    public static MainActivity launch() {
        return (MainActivity) launchController().get();
    }

    public static ActivityController<? extends Activity> launchController() {
        WifiSentinelApp app = app();
        // The launcher intent comes from the manifest, so the tests follow whatever activity it
        // names.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() drives create, start, resume and visible in one call, as a real launch does.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
            // Runs posted work, such as the first fragment commit, before tests look up views.
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Wifi store(String ssid, String security, String password, String rssi) {
        // The BSSID ends in the SSID length, e.g. Home gives 00:11:22:33:44:4, so two SSIDs of
        // equal length share a BSSID.
        Wifi wifi = new Wifi(ssid, "00:11:22:33:44:" + ssid.length(), rssi, new Password(security, password));
        WifiSentinelSQLHelper.addOrUpdateWifi(wifi);
        return wifi;
    }

    public static List<String> rowTexts(RecyclerView recyclerView, int textId) {
        idle();
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not included.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            texts.add(((TextView) recyclerView.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    public static void idle() {
        // Runs every task queued on the main looper, including delivered broadcasts and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
