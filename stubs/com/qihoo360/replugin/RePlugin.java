// Stand-in for the host's plug-in framework (RePlugin entry class). Without a host the app runs
// on its own: the host class loader is this app's and the plug-in context is the Application.
package com.qihoo360.replugin;

import android.content.Context;

public class RePlugin {

    public static ClassLoader getHostClassLoader() {
        return RePlugin.class.getClassLoader();
    }

    public static Context getPluginContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
