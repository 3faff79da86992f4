/*
 * Launches the app as the launcher would and checks the first screen and the background setup. It
 * expects the saved list under its tag, the first of two drawer items checked, the FAB shown, an
 * alarm scheduled and BootReceiver enabled.
 */
package org.galrotro.wifisentinel;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.galrotro.wifisentinel.activities.MainActivity;
import org.galrotro.wifisentinel.fragments.SavedWifisFragment;
import org.galrotro.wifisentinel.receivers.BootReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSavedListAndArmsTheCheck() {
        MainActivity activity = AppTestSupport.launch();

        assertTrue(activity.getApplication() instanceof WifiSentinelApp);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("savedWifis") instanceof SavedWifisFragment);
        // The saved list is item 0 and the scan is item 1, the same order WifiScanTest relies on.
        assertTrue(activity.getNavigationView().getMenu().getItem(0).isChecked());
        assertEquals(2, activity.getNavigationView().getMenu().size());
        assertTrue(activity.isFabShown());

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // MainActivity.onCreate's setAlarm scheduled this alarm; app() had cleared earlier alarm
        // state first.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, BootReceiver.class)));
    }
}
