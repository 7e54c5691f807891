package com.velredor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velredor.utils.ContextUtils;

/**
 * Metered state of the active network; a metered Wi-Fi is taken to be a hotspot (Android marks a
 * phone's tethering Wi-Fi as metered).
 */
public class NetHotSpotUtils {

    public static boolean isNetMetered() {
        return isNetMeteredByAndroid();
    }

    public static boolean isNetMeteredByAndroid() {
        return connectivity(ContextUtils.getApplicationContext()).isActiveNetworkMetered();
    }

    public static boolean isHotspot(Context context) {
        ConnectivityManager manager = connectivity(context);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI
                && manager.isActiveNetworkMetered();
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
