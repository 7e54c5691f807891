/*
 * Declares the isAmAvaliable check and a lookup of running app process records for a given
 * Context.
 */
package com.dratetor.cleansdk.processclear;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程信息接口类
 */
public interface IProcessInfo {
	boolean isAmAvaliable();
	
	List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context);
}
