package org.galrotro.wifisentinel.utils;

import android.app.Activity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility class for hiding keyboard.
 */
public class KeyboardUtils {

    /**
     * Hides keyboard.
     *
     * @param context the activity where you want to hide the keyboard
     */
    public static void hideSoftKeyBoard(Activity context) {
        // getCurrentFocus() returns null when no view has focus. The exception is caught and
        // logged, and the keyboard stays as is.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }catch (NullPointerException npe) {
            Log.w("npe_keyboard", npe.toString());
        }
    }
}
