/*
 * Turns the device's active connection into short labels for statistics. One method gives a
 * generation label from the mobile network subtype; the other gives a network name, which is the
 * Wi-Fi SSID or else the carrier name. Both methods query the system services afresh on every call
 * and keep no state.
 */
package com.belvetix.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class StatUtils {

    /**
     * "2G", "3G", "4G" or "5G" from the active network's subtype; "others" when it is unknown.
     */
    public static String getMobileNetWorkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network the subtype is taken as unknown, which falls to the default and
        // yields "others"; any subtype not listed below does the same.
        switch (info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "others";
        }
    }

    /**
     * The Wi-Fi SSID when on Wi-Fi, otherwise the mobile operator name; "" when unreadable.
     */
    public static String getConnectedNetworkName(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // Only a connection whose type is Wi-Fi reads the SSID; any other type, or no
            // connection at all, falls through to the operator name.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Double quotes around the SSID are removed, so a reported "Home" becomes Home.
                return wifi.getConnectionInfo().getSSID().replace("\"", "");
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            // Any exception thrown while reading these services gives the empty string instead of
            // reaching the caller.
            return "";
        }
    }
}
