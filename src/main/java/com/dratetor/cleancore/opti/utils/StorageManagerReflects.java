/*
 * Lists mounted secondary storage volumes by calling hidden StorageVolume and StorageManager
 * methods through reflection. getExternalStorageVolumeList first calls initReflects, which
 * resolves the class and method handles once and caches them in the static fields. The list method
 * then asks the storage service for its volume array and reads each volume's path, mount state,
 * UUID and flags. It keeps only volumes that pass every filter; isUsbStorageDevice removes those
 * whose path or description looks like USB storage. The entry methods are synchronized on the
 * class, so the cached handles and the init state are written by one thread at a time.
 */
package com.dratetor.cleancore.opti.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StorageManagerReflects {
	
	private static final String TAG = "StorageManagerReflects";
	
	/**
	 * Class name android.os.storage.StorageVolume
	 */
	public static final String CLSNAME_STORAGEVOLUME = "android.os.storage.StorageVolume";
	
	public static final String METHOD_STORAGEVOLUME_getPath = "getPath";
	public static final String METHOD_STORAGEVOLUME_isEmulated = "isEmulated";
	public static final String METHOD_STORAGEVOLUME_isPrimary = "isPrimary";
	public static final String METHOD_STORAGEVOLUME_isRemovable = "isRemovable";
	public static final String METHOD_STORAGEVOLUME_getUuid = "getUuid";
	
	public static final String METHOD_STORAGEVOLUME_getDescription = "getDescription";
	
	private static volatile Method method_StorageVolume_getPath;
	private static volatile Method method_StorageVolume_isEmulated;
	private static volatile Method method_StorageVolume_isPrimary;
	private static volatile Method method_StorageVolume_isRemovable;
	private static volatile Method method_StorageVolume_getUuid;
	private static volatile Method method_StorageVolume_getDescription;
	
	
	/**
	 * Class name android.os.storage.StorageManager
	 */
	public static final String CLSNAME_STORAGEMANAGER = "android.os.storage.StorageManager";
	
	public static final String METHOD_STORAGEMANAGER_getVolumeList = "getVolumeList";
	public static final String METHOD_STORAGEMANAGER_getVolumeState = "getVolumeState";
	
	private static volatile Method method_StorageManager_getVolumeList;
	private static volatile Method method_StorageManager_getVolumeState;
	
	private static volatile Class<?> clazz_StorageVolume;
	private static volatile Class<?> clazz_StorageManager;
	
	
	/**
	 * Init progress: 0 means not yet tried, 1 means an attempt started and did not finish, 2 means
	 * every required handle was found. initReflects only moves it forward, so a failed attempt is
	 * never retried.
	 */
	private static int sInitReflectsState = 0;
	
	

	
	
	/**
	 * One volume's values as read through reflection; mDescription stays null when the description
	 * method was not found.
	 */
	public static class StorageVolumeItem {
		public String mPath;
		/**
		 * Lower-cased with Locale.US so the result does not depend on the device's default locale.
		 */
		public String mPathLower;
		public Boolean mIsEmulated;
		public Boolean mIsPrimary;
		public Boolean mIsRemovable;
		public String mUuid;
		
		public String mDescription;

		@Override
		public String toString() {
			return "StorageVolumeItem [mPath=(" + mPath + ") mDescription=(" + mDescription + ") mUuid=(" + mUuid + 
					") mIsEmulated=(" + mIsEmulated + ") mIsPrimary=(" + mIsPrimary + ") mIsRemovable=(" + mIsRemovable + ") ]";
		}
		
	}
	
	/**
	 * Returns an empty list, never null, when reflection setup fails, the storage service is
	 * missing, no volume qualifies, or anything throws during the walk.
	 */
	public synchronized static List<StorageVolumeItem> getExternalStorageVolumeList(Context ctx) {
		List<StorageVolumeItem> volumeList = new ArrayList<>();
		
		if (!isOsSupport(ctx)) {
			return volumeList;
		}
		
		try {
			Object objStorageManager = Utils.getSystemService(ctx, Context.STORAGE_SERVICE);
			if (null != objStorageManager) {
				objStorageManager.getClass().equals(clazz_StorageManager);
				// getVolumeList takes no arguments, so the null Object[] is passed as the varargs
				// array itself.
				Object[] objStorageVolumeArray = (Object[]) ReflectUtils.invokeMethodNoThrow(
						method_StorageManager_getVolumeList, objStorageManager, ((Object[]) null));
				if (null != objStorageVolumeArray && objStorageVolumeArray.length > 0) {
					
					for (Object objStorageVolume : objStorageVolumeArray) {
						
						String path = (String) ReflectUtils.invokeMethodNoThrow(
								method_StorageVolume_getPath, objStorageVolume, ((Object[]) null));
						
						// Volumes without a path are skipped; getVolumeState is then called on the
						// manager with the path as its only argument, and only a state equal to
						// MEDIA_MOUNTED lets the volume through.
						if (!TextUtils.isEmpty(path)) {
							// filter out the unavailable device
							if (Environment.MEDIA_MOUNTED.equals((String) ReflectUtils.invokeMethodNoThrow(
									method_StorageManager_getVolumeState, objStorageManager, path))) {
								StorageVolumeItem item = new StorageVolumeItem();
								item.mPath = path;
								item.mPathLower = path.toLowerCase(Locale.US);
								
								item.mUuid = (String) ReflectUtils.invokeMethodNoThrow(
										method_StorageVolume_getUuid, objStorageVolume, ((Object[]) null));
								
								item.mIsEmulated = (Boolean) ReflectUtils.invokeMethodNoThrow(
										method_StorageVolume_isEmulated, objStorageVolume, ((Object[]) null));
								
								item.mIsPrimary = (Boolean) ReflectUtils.invokeMethodNoThrow(
										method_StorageVolume_isPrimary, objStorageVolume, ((Object[]) null));
								
								item.mIsRemovable = (Boolean) ReflectUtils.invokeMethodNoThrow(
										method_StorageVolume_isRemovable, objStorageVolume, ((Object[]) null));
								
								// All three flags must have been read and the UUID must be
								// non-empty; without these null checks the next test would throw
								// while unboxing, and the outer catch would turn that into an
								// empty result.
								if (null != item.mIsEmulated
										&& null != item.mIsPrimary
										&& null != item.mIsRemovable
										&& !TextUtils.isEmpty(item.mUuid)) {
									
									// Keeps only non-primary, removable, non-emulated volumes; a
									// primary emulated volume fails both the first and the last
									// test.
									if (!item.mIsPrimary && item.mIsRemovable && !item.mIsEmulated) {
										
										// getDescription is optional in initReflects, so it is
										// called, with the Context as argument, only when its
										// handle exists; otherwise the USB check uses the path
										// alone.
										if (null != method_StorageVolume_getDescription) {
											item.mDescription = (String) ReflectUtils.invokeMethodNoThrow(
													method_StorageVolume_getDescription, objStorageVolume, ctx);
										}
										
										if (!isUsbStorageDevice(item.mPath, item.mDescription)) {
											volumeList.add(item);
										}
										
									}
									
								}
							}
						}
						
					}
					
				}
				
			}
			
		} catch (Throwable e) {
			// Volumes already collected are dropped, so a caller never receives a partial list.
			volumeList.clear();
		}
		
		return volumeList;
	}
	
	
	private synchronized static boolean isOsSupport(Context ctx) {
		return initReflects(ctx);
	}
	
	
	private synchronized static boolean initReflects(Context ctx) {
        if (sInitReflectsState == 2) {
            return true;
            
        } else if (sInitReflectsState == 0) {
        	// The state becomes 1 before any lookup, so each early return false below leaves it at
        	// 1, and later calls fall through to the final check, which returns false.
        	sInitReflectsState = 1;
        	
        	// only supported from API Level 19 on
        	if (Build.VERSION.SDK_INT < 19) {
        		return false;
        	}
        	
        	/*
        	 * 处理 android.os.storage.StorageVolume
        	 */
        	clazz_StorageVolume = ReflectUtils.getClass(CLSNAME_STORAGEVOLUME);
        	if (null == clazz_StorageVolume) {
        		return false;
        	}
        	method_StorageVolume_getUuid = ReflectUtils.getMethod(clazz_StorageVolume, METHOD_STORAGEVOLUME_getUuid, (Class<?>[]) null);
        	if (null == method_StorageVolume_getUuid) {
        		return false;
        	}
        	method_StorageVolume_getPath = ReflectUtils.getMethod(clazz_StorageVolume, METHOD_STORAGEVOLUME_getPath, (Class<?>[]) null);
        	if (null == method_StorageVolume_getPath) {
        		return false;
        	}
        	method_StorageVolume_isEmulated = ReflectUtils.getMethod(clazz_StorageVolume, METHOD_STORAGEVOLUME_isEmulated, (Class<?>[]) null);
        	if (null == method_StorageVolume_isEmulated) {
        		return false;
        	}
        	method_StorageVolume_isPrimary = ReflectUtils.getMethod(clazz_StorageVolume, METHOD_STORAGEVOLUME_isPrimary, (Class<?>[]) null);
        	if (null == method_StorageVolume_isPrimary) {
        		return false;
        	}
        	method_StorageVolume_isRemovable = ReflectUtils.getMethod(clazz_StorageVolume, METHOD_STORAGEVOLUME_isRemovable, (Class<?>[]) null);
        	if (null == method_StorageVolume_isRemovable) {
        		return false;
        	}
        	
        	// optional, may be null
        	method_StorageVolume_getDescription = ReflectUtils.getMethod(clazz_StorageVolume, METHOD_STORAGEVOLUME_getDescription, Context.class);
        	
            /*
             * 处理 android.os.storage.StorageManager
             */
        	clazz_StorageManager = ReflectUtils.getClass(CLSNAME_STORAGEMANAGER);
        	if (null == clazz_StorageManager) {
        		return false;
        	}
        	method_StorageManager_getVolumeList = ReflectUtils.getMethod(clazz_StorageManager, METHOD_STORAGEMANAGER_getVolumeList, (Class<?>[]) null);
        	if (null == method_StorageManager_getVolumeList) {
        		return false;
        	}
        	method_StorageManager_getVolumeState = ReflectUtils.getMethod(clazz_StorageManager, METHOD_STORAGEMANAGER_getVolumeState, String.class);
        	if (null == method_StorageManager_getVolumeState) {
        		return false;
        	}
        	
			// Reached only after every required lookup succeeded; later calls return true at the
			// first branch without repeating the reflection.
			sInitReflectsState = 2;
        	
			return true;
		}
		
		return (sInitReflectsState==2);
	}
	
	/**
	 * The path is tested against the fragment list first, and the description is consulted only
	 * when no fragment matched; an empty path returns false without looking at the description.
	 */
	private static boolean isUsbStorageDevice(String path, String description) {
		boolean result = false;
		
		if (TextUtils.isEmpty(path)) {
			return result;
		}
		
		path = path.toLowerCase(Locale.US);
		
		// path fragments that identify USB storage
		final String[] USB_PATHS = {
			"udisk",
			"usbotg",
			"disk1",
			"disk2",
			"disk3",
			"disk4",
			"usbdrivea",
			"usbdriveb",
			"usbdrivec",
			"usbdrived",
			"otg/",
			"usba",
			"usbdisk",
		};
		
		// Substring match anywhere in the lower-cased path: /storage/usbdrivea/x matches through
		// "usbdrivea", and "disk1" also matches inside a name such as "mydisk12".
		for (String sub : USB_PATHS) {
			if (path.indexOf(sub) != -1) {
				result = true;
				break;
			}
		}
		
		// For example the description "USB Drive" lower-cases to "usb drive", which contains
		// "usb", so the volume counts as USB.
		if (!result) {
			if (null != description) {
				description = description.toLowerCase(Locale.US);
				if (description.indexOf("usb") != -1) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
}
