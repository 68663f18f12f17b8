/*
 * Reads and writes string values in the default shared preferences of MainActivity.act. A key that
 * was never set reads as an empty string, and writes reach disk in the background through apply.
 */
package com.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elbedor.jdsupremesolarsystems.MainActivity;

public class utills {

    public static String getSharedPref(String key) {
        return getPreferences().getString(key, "");
    }

    public static void setSharedPref(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MainActivity.act);
    }
}
