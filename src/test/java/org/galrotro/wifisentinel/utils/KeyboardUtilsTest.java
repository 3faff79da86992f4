/*
 * Exercises KeyboardUtils.hideSoftKeyBoard under Robolectric in two cases. With a focused EditText
 * whose soft input is showing, the call hides the keyboard. With nothing focused, the call writes
 * a log entry under the npe_keyboard tag instead of throwing.
 */
package org.galrotro.wifisentinel.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilsTest {

    @Test
    public void hidesTheKeyboardOfTheFocusedField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        // Robolectric reports the activity's focus only as the test sets it.
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        // Idling the main looper runs queued work, so the shadow InputMethodManager reflects the
        // show request before it is checked. Asserting visibility first proves the later assertion
        // measures the hide and not a keyboard that was never shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());

        KeyboardUtils.hideSoftKeyBoard(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void withoutFocusLogsInsteadOfThrowing() {
        // A freshly set-up activity has no focused view. The test passes only if the call returns
        // normally and at least one log entry exists under that tag.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        KeyboardUtils.hideSoftKeyBoard(activity);

        assertFalse(ShadowLog.getLogsForTag("npe_keyboard").isEmpty());
    }
}
