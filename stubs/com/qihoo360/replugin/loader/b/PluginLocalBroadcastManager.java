// Stand-in for the host plug-in framework's local broadcast bridge. It hands on to the support
// LocalBroadcastManager, so receivers registered there are met here.
package com.qihoo360.replugin.loader.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class PluginLocalBroadcastManager {

    public static Object getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    public static boolean sendBroadcast(Object instance, Intent intent) {
        return ((LocalBroadcastManager) instance).sendBroadcast(intent);
    }

    public static void unregisterReceiver(Object instance, BroadcastReceiver receiver) {
        ((LocalBroadcastManager) instance).unregisterReceiver(receiver);
    }
}
