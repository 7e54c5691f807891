package com.velredor.net;

public class NetConsts {

    /**
     * True for the mobile-data netType of NetApnManager (2).
     */
    public static boolean isDataNet(int netType) {
        return netType == 2;
    }
}
