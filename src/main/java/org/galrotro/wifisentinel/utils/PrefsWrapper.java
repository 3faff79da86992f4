/*
 * Returns the Prefs store named "preferences", so every caller reads and writes the same settings.
 */
package org.galrotro.wifisentinel.utils;

import android.content.Context;

import es.dmoral.prefs.Prefs;

/**
 * Easy wrapper for Prefs.
 */

public class PrefsWrapper {

    public static Prefs getPrefs(Context context) {
        return Prefs.with(context, "preferences");
    }
}
