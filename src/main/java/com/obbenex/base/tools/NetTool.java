/*
 * Network checks through ConnectivityManager's active NetworkInfo, a shortcut to the system's
 * wireless settings, and a device id read that falls back to "".
 */
package com.obbenex.base.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

@SuppressWarnings("deprecation")
public class NetTool {

    /**
     * true when the system has an active network that is available.
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // isAvailable only says the network could be used; isNetworkAvailable below also needs it
        // to be connected.
        return info != null && info.isAvailable();
    }

    /**
     * true when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when the service is missing or no network is active, and both checks treat that as
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static void openWirelessSettings(Activity activity) {
        // Started from an activity, so no new-task flag is needed.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * The device id, or "" where the system refuses it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneIMEI(Context context) {
        // Without READ_PHONE_STATE, getDeviceId throws a SecurityException, which ends here as "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
