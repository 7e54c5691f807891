/*
 * Holds an on/off flag read once from the cloud_config_file preferences when the class loads,
 * defaulting to false. Updates change only the in-memory value and write nothing back.
 */
package com.velredor.switcher;

import com.velredor.SharedPref.MultiprocessSharedPref;

public class H265Switcher {

    private static volatile boolean switcher =
            MultiprocessSharedPref.getBoolean("cloud_config_file",
                    "h265_switch", false);

    public static synchronized boolean h265Switcher(){
        return switcher;
    }

    public static synchronized void  updateH265Switcher(boolean _switcher){
        switcher = _switcher;
    }

}
