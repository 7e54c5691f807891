/*
 * Helpers around PackageManager and system settings: they classify a package as a system or user
 * app and read its label, shared user id and privileged state. They also collect the packages
 * offering live wallpapers, read the default input method, and concatenate or extend arrays. Most
 * query methods catch their own exceptions and return a fallback such as false, UNKNOW_APP, the
 * package name, null or an empty list or string. The methods are static and keep no state between
 * calls.
 */
package com.dratetor.cleancore.opti.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;

import java.util.ArrayList;
import java.util.List;

/** 
 * 辅助系统管理API utility class...
 */
public class SysClearUtils {
	
	private static final String TAG = "SysClearUtils";

	public static final int UNKNOW_APP   = 0;
	public static final int USER_APP     = 1;
	public static final int SYSTEM_APP   = 2;
	public static final int SYSTEM_UPDATE_APP = 4;
	public static final int SYSTEM_REF_APP = 6; // SYSTEM_REF_APP= SYSTEM_APP | SYSTEM_UPDATE_APP;
	

	// privileged flag in ApplicationInfo.flags
	public static final int FLAG_PRIVILEGED = 0x40000000;
	
	// privileged flag in ApplicationInfo.privateFlags
	public static final int PRIVATE_FLAG_PRIVILEGED = 1<<3;  

	// privileged if either the public or the private flag is set
	public static boolean isSystemPrivileged(String pkgName, PackageManager pm) {
		// Privileged when the public flags hold FLAG_PRIVILEGED or the privateFlags field, read by
		// reflection, holds PRIVATE_FLAG_PRIVILEGED; a missing package or any failure reading the
		// field yields false.
		try {
			PackageInfo pkg = pm.getPackageInfo(pkgName,0);
			int flag = (Integer) ReflectUtils.getField("android.content.pm.ApplicationInfo", pkg.applicationInfo, "privateFlags");
				
			return ((FLAG_PRIVILEGED&pkg.applicationInfo.flags)!=0 
				|| (flag&PRIVATE_FLAG_PRIVILEGED)!=0);
		} catch (Throwable e) {
		}
		return false;
	}
	
	/**
	 * Returns SYSTEM_REF_APP for a system app or an updated system app, USER_APP otherwise, and
	 * UNKNOW_APP when the lookup throws; it never returns SYSTEM_APP or SYSTEM_UPDATE_APP alone.
	 */
	public static int checkAppType(String pkg, PackageManager pm){
		try {
			PackageInfo pkgInfo = BinderUtils.getPackageInfo(pm, pkg, 0);
			boolean isSystem = (isSystemApp(pkgInfo) || isSystemUpdateApp(pkgInfo));
			return isSystem?SYSTEM_REF_APP : USER_APP;
		} catch (Throwable t) {
			return UNKNOW_APP;
		}
	}
	
	/**
	 * An unknown package gives UNKNOW_APP and therefore false.
	 */
	public static boolean isSystemApp(String pkg, PackageManager pm) {
		return (checkAppType(pkg, pm) == SYSTEM_REF_APP); 
	}
	
	public static boolean isSystemApp(PackageInfo inPkg) {
		return (inPkg.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)!=0;
	}
	
	public static boolean isSystemUpdateApp(PackageInfo inPkg) {
		return (inPkg.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0;
	}

	// falls back to the package name when no label can be loaded
	@SuppressLint("WrongConstant")
	public static final String getAppName(String pkg , PackageManager pm) {
		String name = pkg;
		try {
			ApplicationInfo app = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			if(app !=null)
			   name = app.loadLabel(pm).toString();
		} catch (Throwable t) {
		}
		
		// name can be null here only when pkg was null and no label was loaded; the empty string
		// keeps the result non-null.
		return name == null ? "" : name;
	}
	
	public static final String getShareUserId(String pkg , PackageManager pm) {
		PackageInfo info = null;
		try {
			info = BinderUtils.getPackageInfo(pm, pkg, 0);
		} catch (Exception e) {
		}
		return (info!=null) ? info.sharedUserId : null; 
	}
	
	/**************************************************************************/
	@SuppressLint("WrongConstant")
	public static List<String> getLiveWallPaperList(PackageManager pm) {
		List<ResolveInfo> retList;
		try {
			// Each installed live wallpaper is a service answering the WallpaperService interface
			// action; a failing query leaves an empty list.
			Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
			retList = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			retList = new ArrayList<>(1);
		}
		
		List<String> list = new ArrayList<>();
		
		if (retList != null) {
			for (ResolveInfo serviceInfo : retList) {
				try {
					String pkgName_utf16 = serviceInfo.serviceInfo.packageName;
					// One package may declare several wallpaper services, so each package name is
					// added once; an entry without serviceInfo is skipped through the catch.
					if (!list.contains(pkgName_utf16)) {
						list.add(pkgName_utf16);
					}
				} catch (Exception e) {
				}
			}
		}
		
		return list;
	}
	
	
	public static String getDefaultInputMethod(Context ctx) {
		try {
			String imeDef = Settings.Secure.getString(
                ctx.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD
                );
			
			if(null != imeDef){
				// The setting holds a component name such as "a.b/.Ime", and the text before the
				// first slash, "a.b", is the package; a missing setting or any exception gives an
				// empty string.
				int cnt = imeDef.indexOf("/");
				if(-1 !=cnt){
					imeDef = imeDef.substring(0,cnt);
				}
			}else
				imeDef = "";
			
			return imeDef;
			
		} catch (Exception e) {
		}
		
		return "";
	}
	
	
	/**************************************************************************/
	public static String[] mergeArray(String[] a1, String[] a2) {
		// When one side is null the other array itself is returned, not a copy, and two nulls give
		// null. Otherwise a new array holds a1 then a2: lengths 2 and 3 give 5, with a2 starting
		// at index 2.
		if(a1 == null)
			return a2;
		if(a2 == null)
			return a1;

		String[] n = new String[(a1.length + a2.length)];
		System.arraycopy(a1, 0, n, 0, a1.length);
		System.arraycopy(a2, 0, n, a1.length, a2.length);

		return n;
	}
	
	/**
	 * Same null and ordering rules as the String version.
	 */
	public static int[] mergeArray(int[] a1,int[] a2){
		if(a1 == null)
			return a2;
		if(a2 == null)
			return a1;

		int[] n = new int[(a1.length + a2.length)];
		System.arraycopy(a1, 0, n, 0, a1.length);
		System.arraycopy(a2, 0, n, a1.length, a2.length);

		return n;
	}
	
	/**
	 * Always returns a new array one longer than a, with value at the last index; a null array
	 * counts as empty and gives a one-element array.
	 */
	public static int[] pushToArray(int[] a,int value){
		if(a == null)
			return new int[]{value};
		
		int[] n = new int[a.length + 1];
		System.arraycopy(a, 0, n, 0, a.length);
		n[a.length] = value;
		
		return n;
	}
}
