// Stand-in for the host plug-in framework's resource helper: Resources.getIdentifier does the work.
package com.qihoo360.replugin.utils;

import android.content.res.Resources;

public class RePluginResources {

    public static int getIdentifier(Resources res, String name, String defType, String defPackage) {
        return res.getIdentifier(name, defType, defPackage);
    }
}
