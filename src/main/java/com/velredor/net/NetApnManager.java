package com.velredor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvetix.log.StatUtils;
import com.velredor.utils.ContextUtils;

/**
 * Reads the current connection into this package's numbering.
 * netType: -1 none, 0 other, 1 wifi or ethernet, 2 mobile data.
 * subNetType (see NetUtils.getNetStringType): -1 none, 1 wifi, 2 3G wap, 3 3G net, 4 2G wap,
 * 5 2G net, 6 default (other or unknown generation), 7 4G and later.
 */
public class NetApnManager {

    public static class NetApnConfig {
        public int netType = -1;
        public int subNetType = -1;
    }

    public static NetApnConfig getNetApnConfig() {
        NetApnConfig config = new NetApnConfig();
        Context context = ContextUtils.getApplicationContext();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return config;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            config.netType = 1;
            config.subNetType = 1;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            config.netType = 2;
            String apn = info.getExtraInfo();
            boolean wap = apn != null && apn.toLowerCase().contains("wap");
            String gen = StatUtils.getMobileNetWorkType(context);
            if ("2G".equals(gen)) {
                config.subNetType = wap ? 4 : 5;
            } else if ("3G".equals(gen)) {
                config.subNetType = wap ? 2 : 3;
            } else {
                config.subNetType = "others".equals(gen) ? 6 : 7;
            }
        } else {
            config.netType = 0;
            config.subNetType = 6;
        }
        return config;
    }
}
