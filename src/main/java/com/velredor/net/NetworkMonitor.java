/*
 * Tracks network connectivity for the process and passes changes on to registered observers. One
 * shared instance holds the observer set plus the last connected flag and network type it
 * delivered. notifyObserverNetworkChanged stores the new NetworkInfo in a static cache and
 * compares it with those two fields. It calls each observer only when either value differs. The
 * static getNetworkInfo reads the same cache and reloads it from ConnectivityManager when the
 * cache is empty or a refresh is asked for.
 */
package com.velredor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.velredor.utils.ContextUtils;
import com.velredor.utils.LogUtils;
import com.velredor.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";
    /**
     * Shared by the instance and the static getNetworkInfo. It is replaced on every notification
     * and every refresh, so it may be null at any time.
     */
    private static NetworkInfo curNetworkInfo = NetUtils.getCurNetInfo(true);
    private boolean mIsNetWorkConnect = false;
    /**
     * The start value -2 can never equal the -1 used for no network or any real type, so the first
     * notification always dispatches. For example, null info gives false/-1 against the stored
     * false/-2.
     */
    private int mNetType = -2;

    private NetworkMonitor() {
    }

    /**
     * With the holder idiom the instance is created on the first getGlobalNetworkMonitor call, and
     * JVM class initialization ensures only one is built even if the first calls happen at the
     * same time.
     */
    private static class InstanceHolder {
        final static NetworkMonitor instance = new NetworkMonitor();
    }

    public static NetworkMonitor getGlobalNetworkMonitor() {
        return InstanceHolder.instance;
    }

    /**
     * Used as a set: the keys are observers and the value is always TAG. Because the map is
     * concurrent, observers can be added or removed while a dispatch is iterating without a
     * ConcurrentModificationException.
     */
    private final Map<NetworkMonitorObserver, String> mObservers = new ConcurrentHashMap<>();

    public interface NetworkMonitorObserver {
        public void onNetworkStatusChanged(boolean isConnected);
    }

    public void addNetworkMonitorObserver(NetworkMonitorObserver networkMonitorObserver) {
        // Registering the same observer again keeps a single entry, so it is called once per
        // change.
        if (!mObservers.containsKey(networkMonitorObserver)) {
            mObservers.put(networkMonitorObserver, TAG);
        }
    }

    public void addStickyNetworkMonitorObserver(NetworkMonitorObserver networkMonitorObserver) {
        LogUtils.safeCheck(!mObservers.containsKey(networkMonitorObserver));
        if (!mObservers.containsKey(networkMonitorObserver)) {
            mObservers.put(networkMonitorObserver, TAG);
        }
        // Besides registering, this calls the observer once right away with the current connection
        // state, regardless of the state last dispatched to the others.
        boolean isConnected = NetUtils.isNetworkConnected(true);
        networkMonitorObserver.onNetworkStatusChanged(isConnected);
    }

    public void removeNetworkMonitorObserver(NetworkMonitorObserver networkMonitorObserver) {
        mObservers.remove(networkMonitorObserver);
    }

    public void notifyObserverNetworkChanged(NetworkInfo newNetworkInfo) {
        if (curNetworkInfo != null) {
            LogUtils.d(TAG, "onReceive netchange " + ProcessUtils.getCurrentProcessName() + " curNetworkInfo: " +
                    curNetworkInfo.hashCode() + " " + curNetworkInfo.getTypeName() + " " + curNetworkInfo.isConnected());
        } else {
            LogUtils.d(TAG, "onReceive netchange " + ProcessUtils.getCurrentProcessName() + " null");
        }
        if (newNetworkInfo != null) {
            LogUtils.d(TAG, "onReceive netchange " + ProcessUtils.getCurrentProcessName() + " newNetworkInfo: " +
                    newNetworkInfo.hashCode() + " " + newNetworkInfo.getTypeName() + " " +
                        newNetworkInfo.isConnected());
        } else {
            LogUtils.d(TAG, "onReceive netchange " + ProcessUtils.getCurrentProcessName() + " null");
        }
        //这里用于记录当前的网络
        curNetworkInfo = newNetworkInfo;

        // No NetworkInfo counts as disconnected with type -1.
        boolean isConnected = false;
        int netType = -1;
        if (curNetworkInfo != null) {
            isConnected = curNetworkInfo.isConnected();
            netType = curNetworkInfo.getType();
        }

        // 如果状态没变化，则不分发
        if (mIsNetWorkConnect == isConnected && netType == mNetType) {
            mIsNetWorkConnect = isConnected;
            mNetType = netType;
            return;
        }
        // Observers receive only the connected flag, but a change of type alone also dispatches.
        // For example, going from Wi-Fi connected to mobile connected calls every observer with
        // true again.
        final long timeTotal = SystemClock.elapsedRealtime();
        Map<NetworkMonitorObserver, Long> timeCosts = null;
        // Timings for each observer are collected and logged only when LogUtils.isDebug() is true.
        if (LogUtils.isDebug()) timeCosts = new HashMap<>();
        // Observers run one after another on the caller's thread. If one throws, the loop stops
        // and the stored state below is not updated, so the next notification compares against the
        // older values.
        for (NetworkMonitorObserver observer : mObservers.keySet()) {
            long tick = SystemClock.elapsedRealtime();
            observer.onNetworkStatusChanged(isConnected);
            if (LogUtils.isDebug()) {
                long timeTotalSub = SystemClock.elapsedRealtime() - tick;
                try {
                    timeCosts.put(observer, timeTotalSub);
                } catch (Exception e) {

                }
                LogUtils.d(TAG, "notifyObserverNetworkChanged.processName = " + ProcessUtils.getCurrentProcessName() + ", timeTotalSub = " + timeTotalSub + ", observer = " + observer + " isNetWorkConnect: " + isConnected);
            }
        }
        if (LogUtils.isDebug()) {
            LogUtils.d(TAG, "notifyObserverNetworkChanged time: " + ", timeTotal = " + (SystemClock.elapsedRealtime() - timeTotal) +
                    ", curNetworkInfo = " + curNetworkInfo + ", mapTime = " + timeCosts
                    + " isNetWorkConnect: " + isConnected);
        }
        // Recorded after the dispatch, so the next call compares against what observers were last
        // told.
        mIsNetWorkConnect = isConnected;
        mNetType = netType;
    }

    /**
        get the current network info, maybe null
     */
    public static NetworkInfo getNetworkInfo(boolean refresh) {
        // Asks the system only when the cache is empty or refresh is true. Otherwise it returns
        // the value last stored here or by notifyObserverNetworkChanged.
        if (curNetworkInfo == null || refresh) {
            try {
                ConnectivityManager conMgr = (ConnectivityManager) ContextUtils.getApplicationContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                curNetworkInfo = conMgr.getActiveNetworkInfo();
            } catch (Exception e) {
                // After a failure the previous cached value, possibly null, is kept and returned.
                if (LogUtils.isDebug()) LogUtils.e(TAG, "getNetworkInfo", e);
            }
            if (LogUtils.isDebug() && curNetworkInfo != null) {
                LogUtils.d(TAG, "getNetworkInfo " + curNetworkInfo.isConnected() + " " +
                        curNetworkInfo.getType() + " " + curNetworkInfo.getSubtype() +
                        " " + curNetworkInfo.getTypeName() + " " + curNetworkInfo.getSubtypeName() +
                        curNetworkInfo.getState() + curNetworkInfo.getReason() + " " + curNetworkInfo.toString());
            }
        }
        return curNetworkInfo;
    }
}
