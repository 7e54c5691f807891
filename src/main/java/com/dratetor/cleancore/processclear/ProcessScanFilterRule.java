/*
 * Base class for the filter chain. By default a rule never filters, reports flag 0 and has no
 * extras, and subclasses override what they need.
 */
package com.dratetor.cleancore.processclear;

import android.app.ActivityManager;

public abstract class ProcessScanFilterRule {

    public boolean isFiltered(ProcessScanEnv env,String pkgName, int level, ActivityManager.RunningAppProcessInfo in){
        return false;
    }

    public void reset(){};

    public int getFlag(){
        return 0;
    }

    public String getExtraValue(String key){
        return null;
    }
}
