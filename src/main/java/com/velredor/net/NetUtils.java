/*
 * Static helpers that report on the device's network: the current connection's type, Wi-Fi,
 * Ethernet and mobile state, local IP and DNS addresses, carrier and roaming, plus an HTTP
 * reachability probe. Most checks take their NetworkInfo from NetworkMonitor through getCurNetInfo
 * and fall back to per-type ConnectivityManager lookups through getCurNetInfoByType, while type
 * codes come from the NetApnManager APN config. isWiFI also counts a connected Ethernet link as
 * Wi-Fi, so callers that need real Wi-Fi must also test isEtherNet, as getLocalIpAddress does. The
 * probe runs inGFW → getResponseCode → safelyOpenConnection/safelyConnect. It does blocking
 * network I/O, so it cannot run on the Android main thread.
 */
package com.velredor.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.velredor.utils.ContextUtils;
import com.velredor.utils.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

/**
 * Network Utils
 *
 */
public class NetUtils {
    private static final String TAG = "NetUtils";

    /**
     * Gets the Wi-Fi address from WifiInfo on real Wi-Fi. Otherwise it returns the first
     * non-loopback address found while walking every interface, which can be an IPv6 address or
     * belong to any interface, in enumeration order.
     */
    public static String getLocalIpAddress() {
        try {
            // isWiFI also returns true on a connected Ethernet network, so Ethernet is excluded
            // here.
            if (isWiFI(false) && !isEtherNet()) {
                WifiManager wifiManager = (WifiManager) ContextUtils.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // WifiInfo gives the IPv4 address as an int with the first octet in the low byte,
                // which intToIp reorders.
                return intToIp(ipAddress);
            } else {
                // This path covers Ethernet, mobile and the no-connection case.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddress.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // ignored
        }

        // An empty string, not null, means no usable address was found or the interface
        // enumeration threw SocketException.
        return "";
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public static Pair<String, String> getLocalDNSIP(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            return new Pair<>(intToIp(dhcpInfo.dns1), intToIp(dhcpInfo.dns2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static NetworkInfo getCurNetInfo(boolean bCheckDirect) {
        // Passes the flag straight to NetworkMonitor and may return null, which every caller here
        // checks.
        return NetworkMonitor.getNetworkInfo(bCheckDirect);
    }

    /**
     * directly get Current network info,
     *
     * @param netType
     * @return
     */
    public static NetworkInfo getCurNetInfoByType(int netType) {
        // Bypasses NetworkMonitor and asks ConnectivityManager about one network type whether or
        // not it is active. The result can be null.
        return ((ConnectivityManager) ContextUtils.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(netType);
    }

    /**
     * @return network type from the current APN config
     */
    public static int getNetType() {
        return NetApnManager.getNetApnConfig().netType;
    }

    /**
     * @return network subtype from the current APN config
     */
    public static int getSubNetType() {
        return NetApnManager.getNetApnConfig().subNetType;
    }

    /**
     * @return network available
     */
    public static boolean isNetworkConnected() {
        // A null NetworkInfo counts as not connected.
        NetworkInfo info = getCurNetInfo(false);
        return info != null && info.isConnected();
    }

    /**
     * @return network available
     */
    public static boolean isNetworkConnected(boolean bDirect) {
        NetworkInfo info = getCurNetInfo(bDirect);
        return info != null && info.isConnected();
    }


    public static boolean isFreeWifi(boolean bDirect) {
        // Because isWiFI also accepts Ethernet, an unmetered Ethernet link also counts as free
        // Wi-Fi here.
        return isWiFI(bDirect) && !NetHotSpotUtils.isNetMetered();
    }

    public static boolean isStrictFreeWifi() {
        // Also requires a fresh direct lookup and an APN config netType equal to 1.
        return isFreeWifi(true) && getNetType() == 1;
    }

    /**
     * @return if current network is wifi
     */
    public static boolean isWiFI(boolean bDirect) {
        NetworkInfo info = getCurNetInfo(bDirect);
        // True Wi-Fi needs both the Wi-Fi type and a connected state; a connecting Wi-Fi link
        // gives false.
        boolean flag = info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();

        if (!flag) {
            // Falls back to Ethernet, which is why this returns true on a wired connection.
            flag = isEtherNet();
        }
        // Logs on every call, including the calls made from getLocalIpAddress and isFreeWifi.
        LogUtils.d(TAG, "isWiFI "+ flag);
        return flag;
    }

    public static boolean isDataNetwork() {
        NetworkInfo info = getCurNetInfo(false);
        // The first check uses the cached (non-direct) NetworkMonitor info.
        boolean flag = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();

        if (!flag) {
            // Fallback when the active network is not reported as mobile. The mobile network is
            // accepted only if the direct lookup also reports an active network of the same type.
            info = getCurNetInfoByType(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo active = getCurNetInfo(true);
            // For example, if the cached info is stale and shows Wi-Fi but the direct info shows
            // mobile, and the mobile network is connected, this sets flag to true.
            if (info != null && active != null && active.getType() == info.getType() && info.isConnected()) flag = true;
        }

        return flag;
    }

    /**
     * Same rule as isDataNetwork(), except the first lookup honours bDirect; the fallback always
     * uses a direct lookup.
     */
    public static boolean isDataNetwork(boolean bDirect) {
        NetworkInfo info = getCurNetInfo(bDirect);
        boolean flag = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();

        if (!flag) {
            info = getCurNetInfoByType(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo active = getCurNetInfo(true);
            if (info != null && active != null && active.getType() == info.getType() && info.isConnected()) flag = true;
        }

        return flag;
    }

    public static boolean isDataNetwork(int netType) {
        // Classifies a stored type code without looking at the live network.
        return NetConsts.isDataNet(netType);
    }

    private static boolean isEtherNet() {
        NetworkInfo info = getCurNetInfo(false);

        // Uses the non-direct lookup only, so it can lag behind a direct check.
        return (info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET && info.isConnected());
    }


    /**
     * 检查是否是4G网络
     *
     * @return
     */
    public static boolean isNetworkIn4G() {
        NetworkInfo info = getCurNetInfo(false);
        if (info == null) {
            return false;
        }

        // Only the LTE subtype counts; any other mobile subtype, and every non-mobile network,
        // gives false.
        return ((info.getType() == ConnectivityManager.TYPE_MOBILE) && (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE));
    }

    /**
     * check whether it's roaming network
     *
     * @param context
     * @return
     */
    public static boolean isNetworkRoaming(Context context) {
        NetworkInfo info = getCurNetInfo(false);
        // Roaming is reported only while the active network is mobile, so a roaming SIM on Wi-Fi
        // gives false.
        boolean isMobile = (info != null && (info.getType() == ConnectivityManager.TYPE_MOBILE));

        // 检测TelephonyManager
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // 通过TelephonyManager检测是否是漫游网络
        return (isMobile && tm != null && tm.isNetworkRoaming());
    }

    /**
     * check mobile network operator
     *
     * @return network operator type: 1 china mobile (also the default), 2: china unicom, 3: china telecom
     */
    public static int getMobileNetworkType() {
        TelephonyManager telephonyManager = (TelephonyManager) ContextUtils.getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);

        String imeisi = null;
        // getSubscriberId can throw, for example without the phone-state permission. A null
        // TelephonyManager also throws inside this try. Both leave imeisi null, so the method
        // returns the default 1.
        try {
            imeisi = telephonyManager.getSubscriberId();
        } catch (Throwable err) {
        }
        if (imeisi != null) {
            // Branches are tried in order on the subscriber ID prefix. An ID that matches none of
            // them drops through to the default 1, as does a null ID.
            if (imeisi.startsWith("46000") || imeisi.startsWith("46002") || imeisi.startsWith("46007"))
                return 1;
            else if (imeisi.startsWith("46001"))
                return 2;
            else if (imeisi.startsWith("46003"))
                return 3;
        }
        return 1;
    }

    /**
     * network type String Format
     *
     * @return
     */
    public static String getNetStringType() {
        String strNetType;
        // Maps the APN config's subtype to a label. For example, 7 gives "NET_TYPE_MOBILE_4G", -1
        // gives "NET_TYPE_NO_CONNECTION", and any unlisted value, such as 0, gives
        // "NET_TYPE_UNKOWN".
        int nsubNetType = NetUtils.getSubNetType();
        switch (nsubNetType) {
            case 1:
                strNetType = "NET_TYPE_WIFI";
                break;
            case 2:
                strNetType = "NET_TYPE_MOBILE_3G_WAP";
                break;
            case 3:
                strNetType = "NET_TYPE_MOBILE_3G_NET";
                break;
            case 4:
                strNetType = "NET_TYPE_MOBILE_2G_WAP";
                break;
            case 5:
                strNetType = "NET_TYPE_MOBILE_2G_NET";
                break;
            case 6:
                strNetType = "NET_TYPE_DEFAULT";
                break;
            case 7:
                strNetType = "NET_TYPE_MOBILE_4G";
                break;
            case -1:
                strNetType = "NET_TYPE_NO_CONNECTION";
                break;
            default:
                strNetType = "NET_TYPE_UNKOWN";
                break;
        }
        return strNetType;
    }

    /**
     * Only logs diagnostics and returns nothing. Exceptions from the TelephonyManager calls are
     * not caught here, so they reach the caller.
     */
    @SuppressLint("NewApi")
    public static void TestNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) ContextUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // isActiveNetworkMetered exists only from API 16 (Jelly Bean), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LogUtils.d(TAG, "TestNet() TestNetwifi " + manager.isActiveNetworkMetered());
            LogUtils.d(TAG, "TestNet() TestNetwifi " + NetHotSpotUtils.isHotspot(ContextUtils.getApplicationContext()));
        }
        NetworkInfo active = getCurNetInfo(false);
        if (active != null) {
            LogUtils.d(TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable " + active.toString());
            LogUtils.d(TAG, "TestNet() ConnectivityManager: activeNetWork Type " + active.getType() + " " + active.getTypeName());
            LogUtils.d(TAG, "TestNet() ConnectivityManager: activeNetWork Subtype " + active.getSubtype() + " " + active.getSubtypeName());
            LogUtils.d(TAG, "TestNet() ConnectivityManager: activeNetWork isConnected " + active.isConnected());
            LogUtils.d(TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable " + active.isAvailable());
        } else {
            LogUtils.d(TAG, "TestNet() ConnectivityManager:  no activeNetWorkInfo");
        }

        // Reports the mobile network even when another network is active.
        NetworkInfo mobile = getCurNetInfoByType(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null) {
            LogUtils.d(TAG, "TestNet() ConnectivityManager: mobileNetWork Type " + mobile.toString());
            LogUtils.d(TAG, "TestNet() ConnectivityManager: mobileNetWork Type " + mobile.getType() + " " + mobile.getTypeName());
            LogUtils.d(TAG, "TestNet() ConnectivityManager: mobileNetWork Subtype " + mobile.getSubtype() + " " + mobile.getSubtypeName());
            LogUtils.d(TAG, "TestNet() ConnectivityManager: activeNetWork isConnected " + mobile.isConnected());
            LogUtils.d(TAG, "TestNet() ConnectivityManager: activeNetWork isAvailable " + mobile.isAvailable());
        } else {
            LogUtils.d(TAG, "TestNet() ConnectivityManager:  no mobile mobileNetWorkInfo");
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        LogUtils.d(TAG, "TestNet() TelephonyManager: getCallState " + telephonyManager.getCallState());
        LogUtils.d(TAG, "TestNet() TelephonyManager: getDeviceId " + telephonyManager.getDeviceId());
        LogUtils.d(TAG, "TestNet() TelephonyManager: getLine1Number " + telephonyManager.getLine1Number());
        LogUtils.d(TAG, "TestNet() TelephonyManager: getSubscriberId " + telephonyManager.getSubscriberId());
        LogUtils.d(TAG, "TestNet() TelephonyManager: getSimState " + telephonyManager.getSimState()
                + " " + telephonyManager.getSimCountryIso()
                + " " + telephonyManager.getSimOperatorName()
                + " " + telephonyManager.getSimOperator());
        LogUtils.d(TAG, "TestNet() TelephonyManager: getNetworkType " + telephonyManager.getNetworkType() + " " + telephonyManager.getNetworkOperatorName());
        LogUtils.d(TAG, "getNetType(): " + NetUtils.getNetType());
        LogUtils.d(TAG, "isFreeWifi(): " + NetUtils.isFreeWifi(false));
        LogUtils.d(TAG, "isFreeWifi(): " + NetUtils.isFreeWifi(true));
        LogUtils.d(TAG, "isNetMeteredByAndroid(): " + NetHotSpotUtils.isNetMeteredByAndroid());
        LogUtils.d(TAG, "isHotspot(): " + NetHotSpotUtils.isHotspot(ContextUtils.getApplicationContext()));
        LogUtils.d(TAG, "isDataNetwork(): " + NetUtils.isDataNetwork());
    }

    /**
     * get Active network type
     *
     * @param context
     * @return network type
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing active network makes getActiveNetworkInfo() return null, and the resulting
            // exception is caught below, so -1 means both "no network" and "query failed".
            return manager.getActiveNetworkInfo().getType();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 获取当前网络类型
     *
     */
    public static String currentNetType() {
        // Uses a direct lookup and returns the platform's type name, such as "WIFI" or "MOBILE".
        NetworkInfo info = getCurNetInfo(true);
        if (info == null) {
            return "unknown network type";
        }
        return info.getTypeName();
    }

    public static boolean inGFW() {
        // Starts true, so every outcome except an HTTP 200 from the probe, such as a timeout, a
        // bad status or too many redirects, returns true. Only IOException is caught, so other
        // runtime errors propagate.
        boolean b = true;

        try {
            int recode = getResponseCode("http://www.google.com");

            LogUtils.d(TAG, "recode:" + recode);
            if (recode == HttpURLConnection.HTTP_OK) {
                b = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d(TAG, "recode:" + e.getMessage());
        }

        return b;
    }

    private static int getResponseCode(String url) throws IOException {
        // Counts manually followed 302s. Trace: the first request is 302 → 1 → the second request
        // is 302 → 2 → throw. So at most two requests are made and one redirect is followed.
        int numRedirects = 0;
        while (true) {
            if (numRedirects >= 2) {
                throw new IOException("Too many redirects");
            }
            HttpURLConnection connection = safelyOpenConnection(new URL(url));
            // The connection can follow some redirects itself; only a 302 that still reaches the
            // switch is handled by the loop.
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "application/xhtml+xml,text/html,text/*,*/*");
            connection.setRequestProperty("Accept-Charset", "utf-8,*");
            connection.setRequestProperty("User-Agent", "Zhushou");
            // Only the connect timeout is set here (10 s); no read timeout is set.
            connection.setConnectTimeout(10000);
            try {
                int responseCode = safelyConnect(connection);
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        // Only 200 succeeds. Every other code, including 301, and the -1 that
                        // getResponseCode() returns for an unparseable reply, goes to the default
                        // branch.
                        return responseCode;
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        String location = connection.getHeaderField("Location");
                        if (location != null) {
                            url = location;
                            numRedirects++;
                            // This leaves the switch, not the loop: finally disconnects, and the
                            // next pass opens the Location URL.
                            break;
                        } else {
                            throw new IOException("No Location");
                        }
                    default:
                        throw new IOException("Bad HTTP response: " + responseCode);
                }
            } finally {
                // Runs on every attempt, whether it returned, redirected or threw, so each
                // connection is released before the next one opens.
                connection.disconnect();
            }
        }
    }

    /**
     * Turns a NullPointerException from openConnection into IOException. It also rejects non-HTTP
     * schemes, for example a Location header that points elsewhere. An HTTPS connection is
     * accepted because it extends HttpURLConnection.
     */
    private static HttpURLConnection safelyOpenConnection(URL url) throws IOException {
        URLConnection connection;
        try {
            connection = url.openConnection();
        } catch (NullPointerException npe) {
            LogUtils.w(TAG, "Bad URI? " + url);
            throw new IOException(npe);
        }
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException();
        }
        return (HttpURLConnection) connection;
    }

    /**
     * Wraps the runtime exceptions that connect() and getResponseCode() are caught throwing into
     * IOException. As a result, getResponseCode callers, and inGFW in turn, only need to handle
     * IOException.
     */
    private static int safelyConnect(HttpURLConnection connection) throws IOException {
        try {
            connection.connect();

        } catch (NullPointerException | IllegalArgumentException | IndexOutOfBoundsException | SecurityException e) {
            throw new IOException(e);
        }
        int responseCode;
        try {
            responseCode = connection.getResponseCode();
        } catch (NullPointerException | StringIndexOutOfBoundsException | IllegalArgumentException e) {
            throw new IOException(e);
        }
        return responseCode;
    }
}
