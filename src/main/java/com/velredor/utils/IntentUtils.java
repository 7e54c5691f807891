/*
 * Answers two yes/no questions through the application's PackageManager: whether the system
 * download provider is enabled, and whether an Intent resolves to any activity.
 */
package com.velredor.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

	private static final String DOWNLOADER_PACKAGENAME = "com.android.providers.downloads";
	
	/**
	 * The default and enabled states give true and the three disabled states give false; if the
	 * package is not installed, getApplicationEnabledSetting throws and the caught exception
	 * leaves the result false.
	 */
	public static boolean isDownloaderAvalible() {
		boolean isAvaliable = false;

		try {
			PackageManager packageManager = ContextUtils.getApplicationContext().getPackageManager();
			int state = packageManager.getApplicationEnabledSetting(DOWNLOADER_PACKAGENAME);
			if(state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED 
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER 
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) { 
				isAvaliable = true;
			} 
		} catch (Exception e) {

		}

		return isAvaliable;

	}
	
	/**
	 * 判断系统中是否含有相应的 Activity
	 */
    public static boolean isIntentAvailable(Intent intent) {
        if(intent == null){
        	return false;
        }
        
    	boolean result = false;
        // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which are the ones
        // startActivity can launch for an implicit intent.
        final PackageManager packageManager = ContextUtils.getApplicationContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        
        if (list.size() > 0) {
        	result = true;
        }
        
		return result;
    }


}
