/*
 * Reads and writes ints and booleans in one SharedPreferences file named "config".
 */
package com.obbenex.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (sp_version, sp_initial).
 */
public class SPUtil {
    private static final String FILE_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after already sees the new value.
        getSp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
