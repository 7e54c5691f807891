/*
 * Caches whether the device is online, whether it is on Wi-Fi, and a network-type label, all in
 * volatile fields. The fields are filled lazily by the getters and overwritten by a
 * connectivity-change receiver registered when the singleton is created. Each getter returns its
 * cached value once its "initialized" flag is set, and a broadcast sets all three flags at once.
 * The receiver also remembers the last connected network type and name and logs a short label when
 * the connection switches.
 */
package com.velredor.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.belvetix.log.StatUtils;
import com.belvetix.print.BLog;

/**
 * check network
 *
 */
public class NetworkAgent {

    /**
     * Created once by init; getInstance calls init first, so it never returns null for a non-null
     * context.
     */
    private static NetworkAgent sInstance;

    private volatile boolean wifiConnected = false;
    /**
     * Starts true, but isNetworkConnected never trusts it before generalNetInitialized is set.
     */
    private volatile boolean networkConnected = true;
    private volatile String netType = "others";
    private volatile boolean generalNetInitialized = false;
    private volatile boolean wifiNetInitialized = false;
    private volatile boolean netTypeInitialized = false;

    /**
     * Last connected type and name, read and written only by statChangeNetwork; -1 means nothing
     * has been seen yet.
     */
    private int            nOldType      = -1;
    private String         strOldNetName = "";

    private NetworkAgent(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The application context keeps the receiver tied to the process rather than to the
        // caller's context.
        context.getApplicationContext().registerReceiver(new NetworkBroadcastReceiver(), filter);
    }

    public static NetworkAgent getInstance(Context context){
        init(context);
        return sInstance;
    }

    public static void init(Context context){
        if (sInstance == null){
            synchronized (NetworkAgent.class) {
                // The second check inside the lock stops two racing first calls from each
                // registering a receiver.
                if (sInstance == null) {
                    sInstance = new NetworkAgent(context);
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public boolean isNetworkConnected(Context context){
        // A cached true is reused, but a cached false is rechecked on every call, so recovering
        // connectivity is seen without a broadcast.
        if (generalNetInitialized && networkConnected) {
            return true;
        } else {
            boolean bret = true;
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null){
                    bret = false;
                } else {
                    // This stays unset when there is no ConnectivityManager, so the next call
                    // queries again.
                    generalNetInitialized = true;
                    NetworkInfo active = manager.getActiveNetworkInfo();
                    bret = (active != null && active.isConnected());
                }
            } catch (Throwable e) {
                // 查询网络状态失败时按已联网处理
                bret = true;
            }
            networkConnected = bret;
        }
        return networkConnected;
    }

    /**
     * Wi-Fi是否连接
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public boolean isWifiConnected(Context context){
        // Unlike isNetworkConnected, any cached value is reused once the flag is set, including
        // false.
        if (wifiNetInitialized) {
            return wifiConnected;
        } else {
            boolean bret = false;
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (manager == null) {
                    bret = false;
                } else {
                    wifiNetInitialized = true;
                    NetworkInfo active = manager.getActiveNetworkInfo();
                    bret = (active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI);
                }
            } catch (Throwable e) {
                // 查询网络状态失败时按未连接Wi-Fi处理
                bret = false;
            }
            wifiConnected = bret;
            return wifiConnected;
        }
    }

    public String getNetType(Context context){
        if (netTypeInitialized) {
            return netType;
        } else {
            // Set before computing, so the value found now stays cached until a connectivity
            // broadcast replaces it.
            netTypeInitialized = true;
            if (!isNetworkConnected(context)) {
                netType = "others";
            } else if (isWifiConnected(context)) {
                netType = "WiFi";
            } else {
                // Any connected non-Wi-Fi network, Ethernet included, gets StatUtils' mobile label
                // here, while the receiver gives non-mobile types "others".
                netType = StatUtils.getMobileNetWorkType(context);
            }
            return netType;
        }
    }

    @SuppressLint("MissingPermission")
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                // After the first broadcast, all three getters answer from these fields without
                // querying.
                generalNetInitialized = true;
                wifiNetInitialized = true;
                netTypeInitialized = true;

                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no manager, everything is marked offline.
                if (manager == null){
                    netType = "others";
                    wifiConnected = false;
                    networkConnected = false;
                } else {
                    try {
                        NetworkInfo active = manager.getActiveNetworkInfo();
                        if (active != null && active.isConnected()) {// 连接
                            networkConnected = true;
                            if (active.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
                                wifiConnected = true;
                                netType = "WiFi";
                            } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {// 2G/3G/4G
                                wifiConnected = false;
                                netType = StatUtils.getMobileNetWorkType(context);
                            } else {
                                wifiConnected = false;
                                netType = "others";
                            }
                        } else {
                            netType = "others";
                            wifiConnected = false;
                            networkConnected = false;
                        }

                        // Disconnections skip the stats, so nOldType keeps the last connected
                        // type, and a reconnect is compared against it.
                        if (active != null && active.isConnected()) {
                            statChangeNetwork(active, context);
                        }
                    } catch (SecurityException e) {// 无权限查询网络状态时按已联网处理
                        netType = "others";
                        wifiConnected = false;
                        networkConnected = true;
                    }

                }

            }
        }
    }

    /**
     * 记录网络切换类型
     * @param active
     * @param context
     */
    private void statChangeNetwork(NetworkInfo active, Context context){

        String  strNetName  = "";
        // Labels are the old medium then the new one, with w for Wi-Fi and g for anything else.
        // For example, Wi-Fi → mobile gives "wg" and mobile → Wi-Fi gives "gw". On the first call
        // nOldType is -1, so any type gives "gw".
        int     ntype       = active.getType();
        String  strDiff     = "";
        strNetName = StatUtils.getConnectedNetworkName(context);

        BLog.d("network_stat", "ntype = " + ntype + "     strNetName= " + strNetName);

        if (ntype != nOldType) {
            if (nOldType == ConnectivityManager.TYPE_WIFI) {
                strDiff = "wg";
            } else {
                strDiff = "gw";
            }
        } else if (!TextUtils.isEmpty(strNetName) && !TextUtils.isEmpty(strOldNetName) && !strNetName.equals(strOldNetName)) {

            if (ntype == ConnectivityManager.TYPE_WIFI) {
                strDiff = "ww";
            } else {
                strDiff = "gg";
            }
        }

        // The label is only logged; an empty label means no switch.
        if (!TextUtils.isEmpty(strDiff)) {
            BLog.d("network_stat", "strDiff = " +strDiff);
        }

        // Saved after every connected broadcast, even one with no switch.
        nOldType = ntype;
        strOldNetName = strNetName;
    }

}
