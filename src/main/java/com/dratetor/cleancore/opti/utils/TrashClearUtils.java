/*
 * Helpers for trash cleaning that wrap PackageManager, ActivityManager, settings and file-system
 * queries, most of them catching their own failures and returning a fallback such as null, 0, an
 * empty list or a default value. APK files found on storage go through getApkInfo, which fills an
 * ApkInfo from the archive, then setApkInfoType, which compares it with the installed package,
 * then tranTrashInfoDex, which copies it into a TrashInfoDex. Storage roots from
 * getStorageDevicePath feed getDirPath, and getRegularPathListEx expands regex-described directory
 * chains level by level. Most directory listing and recursive deletion goes through JniFile, and
 * the only mutable shared state is the static RESOURCE_PACKAGE_NAME read by getResStringById.
 */
package com.dratetor.cleancore.opti.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.trashclear.TrashClearDatabaseHelper;
import com.dratetor.cleancore.trashclear.TrashInfoDex;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.plugins.ApkInfo;
import com.qihoo360.replugin.utils.RePluginResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <b>杂质清理工具</b><br/>
 */

public class TrashClearUtils {

	private static final String TAG = "TrashClearUtils";

	/**
	 * Return codes of checkAppType, also stored in ApkInfo.dataType; getApkInfo writes SYSTEM_APP,
	 * and setApkInfoType leaves records marked SYSTEM_APP or SYSTEM_REF_APP unchanged.
	 */
	public static final int UNKNOW_APP = 0;
	public static final int USER_APP = 1;

	public static final int SYSTEM_APP = 2;
	public static final int SYSTEM_UPDATE_APP = 4;

	/**
	 * 系统应用(Root)
	 */
	public static final int SYSTEM_REF_APP = 6;

	/**
	 * Builds an ApkInfo for an APK file on disk. Size, file name as the first description, and
	 * modification time come from the file; version, package name, icon id and label come from
	 * parsing the archive. When parsing fails or the label lookup throws, dataType becomes
	 * SYSTEM_APP, which makes setApkInfoType skip the record.
	 */
	@SuppressLint("WrongConstant")
	public static ApkInfo getApkInfo(Context context, String apkPath) {

		ApkInfo apkInfo = new ApkInfo();

		apkInfo.path = apkPath;

		File file = new File(apkInfo.path);
		apkInfo.size = file.length();

		apkInfo.desc = file.getName();
		apkInfo.modifyTime = file.lastModified();
		boolean hasLabel = false;

		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		// Exceptions from parsing are swallowed, so a damaged archive still yields a record
		// holding only the file data.
		try {
			info = pm.getPackageArchiveInfo(apkInfo.path, PackageManager.GET_PERMISSIONS);
		} catch (Throwable e) {
		}

		if (info != null) {
			apkInfo.apkVersionName = info.versionName;
			apkInfo.apkVersionCode = info.versionCode;
			apkInfo.packageName = info.packageName;
			apkInfo.apkIconID = info.applicationInfo.icon;

			try {
				// A zero labelRes means the manifest holds the label as literal text, which the
				// package manager can return. Otherwise the string resource is read from Resources
				// built for the archive itself, and the file name stays as the label when no
				// Resources could be built.
				if (0 == info.applicationInfo.labelRes) {
					apkInfo.desc = String.valueOf(pm.getApplicationLabel(info.applicationInfo));
				} else {
					Resources res = Utils.getApkResByRefrect(context, apkInfo.path);
					if (res != null) {
						apkInfo.desc = res.getString(info.applicationInfo.labelRes);
					}

					if (!TextUtils.isEmpty(apkInfo.desc)) {
						apkInfo.desc = apkInfo.desc.trim();
					}
				}
				hasLabel = true;
			} catch (Throwable e) {
			}
		}

		if (!hasLabel) {
			apkInfo.dataType = SYSTEM_APP;
		}

		return apkInfo;
	}

	/**
	 * Compares a parsed APK with the installed package of the same name and writes the result to
	 * dataType. It writes 5 when nothing is installed or the lookup fails, 3 when the file's
	 * versionCode is lower, 7 when it is higher, and 4 when the codes are equal.
	 */
	public static void setApkInfoType(PackageManager pm, ApkInfo apkInfo) {

		if (SYSTEM_REF_APP == apkInfo.dataType) {
			return;
		}

		if (apkInfo.dataType == SYSTEM_APP) {
			return;
		}

		PackageInfo installedPackageInfo = null;

		if (!TextUtils.isEmpty(apkInfo.packageName)) {

			try {
				installedPackageInfo = BinderUtils.getPackageInfo(pm, apkInfo.packageName, PackageManager.GET_META_DATA);
			} catch (Exception e) {
			}
		}

		if (installedPackageInfo == null) {
			apkInfo.dataType = 5;

		} else if (apkInfo.apkVersionCode < installedPackageInfo.versionCode) {
			apkInfo.dataType = 3;

		} else if (apkInfo.apkVersionCode > installedPackageInfo.versionCode) {
			apkInfo.dataType = 7;

		} else if (apkInfo.apkVersionCode == installedPackageInfo.versionCode) {

			// Equal codes with a missing or identical versionName stay at 4. Only differing names
			// go on to the part-by-part comparison.
			if (apkInfo.apkVersionName == null || installedPackageInfo.versionName == null) {
				apkInfo.dataType = 4;
				return;
			}

			if (apkInfo.apkVersionName.equals(installedPackageInfo.versionName)) {
				apkInfo.dataType = 4;
				return;
			}

			apkInfo.dataType = 4;
			try {

				// Compares the dotted names as numbers over the shorter length. "1.10" against
				// "1.9" gives 10 > 9 at index 1, so 7. "1.2" against "1.2.1" has no differing part
				// and stays 4. A non-numeric part throws NumberFormatException, which is caught
				// below and leaves 4.
				String[] apkVerCharArr = apkInfo.apkVersionName.split("\\.");
				String[] installedVerCharArr = installedPackageInfo.versionName.split("\\.");

				if (apkVerCharArr != null && installedVerCharArr != null) {
					int len = apkVerCharArr.length;
					int installedLen = installedVerCharArr.length;

					len = len > installedLen ? installedLen : len;

					for (int i = 0; i < len; i++) {

						int apkVerInt = Integer.valueOf(apkVerCharArr[i]).intValue();
						int installedVerInt = Integer.valueOf(installedVerCharArr[i]).intValue();

						if (apkVerInt > installedVerInt) {
							apkInfo.dataType = 7;
							break;

						} else if (apkVerInt < installedVerInt) {
							apkInfo.dataType = 3;
							break;
						}
					}
				}

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Copies the ApkInfo fields one by one into a new TrashInfoDex. A null input gives null.
	 */
	public static TrashInfoDex tranTrashInfoDex(ApkInfo apkInfo) {

		if (apkInfo == null) {
			return null;
		}

		TrashInfoDex trashInfoDex = new TrashInfoDex();

		trashInfoDex.desc = apkInfo.desc;
		trashInfoDex.path = apkInfo.path;
		trashInfoDex.size = apkInfo.size;
		trashInfoDex.dataType = apkInfo.dataType;
		trashInfoDex.clearType = apkInfo.clearType;
		trashInfoDex.apkVersionName = apkInfo.apkVersionName;
		trashInfoDex.apkVersionCode = apkInfo.apkVersionCode;
		trashInfoDex.apkIconID = apkInfo.apkIconID;
		trashInfoDex.packageName = apkInfo.packageName;
		trashInfoDex.modifyTime = apkInfo.modifyTime;

		return trashInfoDex;
	}

	/**
	 * 判断包的类型：系统app返回SYSTEM_REF_APP，用户app返回USER_APP，获取失败返回UNKNOW_APP
	 * @param name
	 * @param pm
	 * @return
	 */
	public static int checkAppType(String name, PackageManager pm) {
		// A lookup that throws ends in UNKNOW_APP, and so does a null PackageInfo, because it
		// throws inside isSystemApp. Updated system apps count as SYSTEM_REF_APP just like
		// preinstalled ones.
		try {
			PackageInfo info = MobilesafeClearDexUtils.getPackageInfo(pm, name, 0);
			if (isSystemApp(info) || isSystemUpdateApp(info)) {
				return SYSTEM_REF_APP;
			}
			return USER_APP;
		} catch (Throwable e) {
			return UNKNOW_APP;
		}
	}

	/**
	 * Tests the FLAG_SYSTEM bit of the application flags. pInfo and its applicationInfo must be
	 * non-null.
	 */
	public static boolean isSystemApp(PackageInfo pInfo) {
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Tests FLAG_UPDATED_SYSTEM_APP, which is set when a preinstalled app has been replaced by an
	 * update.
	 */
	public static boolean isSystemUpdateApp(PackageInfo pInfo) {
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/**
	 * Returns the label loaded through the package manager. On any failure, or a null label, the
	 * package name itself is returned, and a null package name becomes "".
	 */
	@SuppressLint("WrongConstant")
	public final static String getAppName(String packageName, PackageManager pm) {
		// 获取失败时返回包名
		String appName = packageName;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (ai != null) {
				CharSequence label = ai.loadLabel(pm);
				if (label != null) {
					appName = label.toString();
				}
			}
		} catch (Throwable e) {
		}
		return appName == null ? "" : appName;
	}

	/**
	 * Returns the package's sharedUserId, or null when the package cannot be found or declares
	 * none.
	 */
	public final static String getShareUserId(String packageName, PackageManager pm) {

		String shareUserId = null;
		PackageInfo info = null;
		try {
			info = MobilesafeClearDexUtils.getPackageInfo(pm, packageName, 0);
		} catch (Exception e) {
		}

		if (info != null) {
			shareUserId = info.sharedUserId;
		}

		return shareUserId;
	}

	/**
	 * Any failure, including a missing package, falls back to the default activity icon. An
	 * OutOfMemoryError first requests a garbage collection before the fallback is loaded.
	 */
	public static Drawable getApplicationIcon(String packageName, PackageManager pm) {
		Drawable icon = null;
		try {
			icon = pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			icon = pm.getDefaultActivityIcon();
		} catch (OutOfMemoryError e) {
			System.gc();
			icon = pm.getDefaultActivityIcon();
		} catch (Throwable e) {
			icon = pm.getDefaultActivityIcon();
		}
		return icon;
	}

	/**
	 * Collects each distinct package that exports a service for the live wallpaper service action.
	 * A failing query yields an empty list, and entries without serviceInfo throw inside the loop
	 * and are skipped.
	 */
	@SuppressLint("WrongConstant")
	public static List<String> getLiveWallPaperList(PackageManager pm) {

		List<ResolveInfo> list;
		try {
			list = pm.queryIntentServices(new Intent("android.service.wallpaper.WallpaperService"),
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			list = new ArrayList<ResolveInfo>(1);
		}

		List<String> pkgLst = new ArrayList<String>();

		String pkgName;
		if (list != null) {
			for (ResolveInfo ri : list) {
				try {
					pkgName = ri.serviceInfo.packageName;
					// One package may export several wallpaper services, so duplicates are dropped
					// here.
					if (!pkgLst.contains(pkgName)) {
						pkgLst.add(pkgName);
					}
				} catch (Exception e) {
				}
			}
		}

		return pkgLst;
	}

	/**
	 * Reads the secure setting holding the current input method as a component name and keeps only
	 * the package part, so "pkg.ime/.ImeService" becomes "pkg.ime". An unset value gives "".
	 */
	public static String getDefaultInputMethod(Context context) {

		String defaultInput = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
		if (defaultInput == null) {
			defaultInput = "";
		} else {

			int index = defaultInput.indexOf("/");
			if (index != -1) {
				defaultInput = defaultInput.substring(0, index);
			}
		}

		return defaultInput;
	}

	/**
	 * Concatenates two arrays into a new one, first then second. When either is null the other is
	 * returned as is, without copying, so two nulls give null and the caller may hold the very
	 * same array instance.
	 */
	public static byte[] mergeArray(byte[] arr1, byte[] arr2) {

		if (arr1 == null) {
			return arr2;
		}

		if (arr2 == null) {
			return arr1;
		}

		byte[] arr3 = new byte[arr1.length + arr2.length];

		System.arraycopy(arr1, 0, arr3, 0, arr1.length);
		System.arraycopy(arr2, 0, arr3, arr1.length, arr2.length);

		return arr3;
	}

	/**
	 * Same rules as the byte version. String elements are copied by reference.
	 */
	public static String[] mergeArray(String[] arr1, String[] arr2) {

		if (arr1 == null) {
			return arr2;
		}

		if (arr2 == null) {
			return arr1;
		}

		String[] arr3 = new String[arr1.length + arr2.length];

		System.arraycopy(arr1, 0, arr3, 0, arr1.length);
		System.arraycopy(arr2, 0, arr3, arr1.length, arr2.length);

		return arr3;
	}

	/**
	 * Same null rules as the other overloads: mergeArray(null, {1}) returns that {1} array itself.
	 */
	public static int[] mergeArray(int[] arr1, int[] arr2) {
		if (arr1 == null) {
			return arr2;
		}
		if (arr2 == null) {
			return arr1;
		}

		int[] arr3 = new int[arr1.length + arr2.length];

		System.arraycopy(arr1, 0, arr3, 0, arr1.length);
		System.arraycopy(arr2, 0, arr3, arr1.length, arr2.length);

		return arr3;
	}



	/**
	 * Sums getProcessMemory over every pid. A null array gives 0, and a pid whose lookup fails
	 * adds 0.
	 */
	public final static int getProcessMemory(ActivityManager am, int[] pids, String packageName) {
		if (pids == null) {
			return 0;
		}

		int mem = 0;
		for (int pid : pids) {
			mem += getProcessMemory(am, pid, packageName);
		}

		return mem;
	}

	public final static int getProcessMemory(ActivityManager am, int pid, String packageName) {
		int mem = 0;
		try {
			// ActivityManager reports total PSS in kilobytes. Any exception here, including an
			// empty result array, makes the method return 0.
			mem = am.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss();

			// PSS取不到时以RSS的一半估算
			if (mem <= 0) {
				mem = MobilesafeClearDexUtils.getPidRss(pid) / 2;
			}
		} catch (Throwable e) {
			return 0;
		}

		return mem;
	}

	/**
	 * Lists package names of installed applications in the order the lookup returns them. A failed
	 * or null lookup gives an empty list, never null.
	 */
	public static List<String> getInstalledAppList(Context context) {
		List<ApplicationInfo> applicationInfos = null;
		try {
			applicationInfos = MobilesafeClearDexUtils.getInstalledApplications(context.getPackageManager(), 0);
		} catch (Exception e) {
		}

		if (applicationInfos == null) {
			applicationInfos = new ArrayList<ApplicationInfo>(1);
		}

		int len = applicationInfos.size();
		List<String> applist = new ArrayList<String>(len);
		for (int i = 0; i < len; i++) {
			applist.add(applicationInfos.get(i).packageName);
		}
		return applist;
	}

	/**
	 * Maps each package from getInstalledAppList to getAppName, one entry per package in the same
	 * order. The package name stands in for any label that cannot be loaded.
	 */
	public static List<String> getInstalledAppNameList(Context context) {
		PackageManager pm = context.getPackageManager();
		List<String> pkgList = getInstalledAppList(context);
		List<String> appNameList = new ArrayList<String>(pkgList.size());
		for (String pkg : pkgList) {
			appNameList.add(getAppName(pkg, pm));
		}
		return appNameList;
	}

	/**
	 * Convenience overload that wraps the path in a File.
	 */
	public static final boolean isNestedPath(List<String> blackList, String path) {
		return isNestedPath(blackList, new File(path));
	}

	/**
	 * True only when record is an existing directory whose absolute path starts with one of the
	 * list entries. The test is a plain string prefix, so an entry "/a/b" also matches "/a/bc".
	 * Files and a null list give false.
	 */
	public static final boolean isNestedPath(List<String> blackList, File record) {
		if (blackList == null) {
			return false;
		}

		if (record.isDirectory()) {
			for (String ignore : blackList) {
				if (record.getAbsolutePath().startsWith(ignore)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies the names that JniFile.list returns for the primary external storage directory into a
	 * new list. Returns null when that directory is missing or the listing is null.
	 */
	public static List<String> getRootPathList(Context context) {
		File rootpath = Environment.getExternalStorageDirectory();

		if (!rootpath.exists()) {
			return null;
		}

		List<String> sdcardrootArr = JniFile.list(rootpath.getAbsolutePath());

		if (sdcardrootArr == null) {
			return null;
		}

		List<String> rootList = new ArrayList<String>();

		for (String root : sdcardrootArr) {
			rootList.add(root);
		}

		return rootList;
	}

	/**
	 * Returns one label per launcher activity, so an app with two launcher entries appears twice.
	 * Returns null when the query returns null, and exceptions from the query are not caught here,
	 * unlike getLauncherAppPkgList.
	 */
	public static List<String> getLauncherAppList(Context context) {
		List<String> launAppList = new ArrayList<String>();

		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);

		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveList = MobilesafeClearDexUtils.queryIntentActivities(pm, mainIntent, 0);

		if (resolveList == null) {
			return null;
		}

		for (ResolveInfo ri : resolveList) {
			if (ri != null) {
				CharSequence label = ri.loadLabel(pm);
				if (label != null) {
					launAppList.add(label.toString());
				}
			}
		}

		return launAppList;
	}

	/**
	 * Returns the distinct package names that own launcher activities. A failing or null query
	 * gives an empty list, and entries lacking activity or application info are skipped.
	 */
	public static List<String> getLauncherAppPkgList(Context context) {
		List<String> launAppList = new ArrayList<String>();

		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);

		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveList = null;
		try {
			resolveList = MobilesafeClearDexUtils.queryIntentActivities(pm, mainIntent, 0);
		} catch (Exception e) {
		}

		if (resolveList == null) {
			return launAppList;
		}

		String app;

		for (ResolveInfo ri : resolveList) {
			if (ri != null && ri.activityInfo != null && ri.activityInfo.applicationInfo != null) {

				app = ri.activityInfo.applicationInfo.packageName;
				if (app != null && !launAppList.contains(app)) {
					launAppList.add(app);
				}
			}
		}

		return launAppList;
	}

	/**
	 * Sorts the storage paths from getInternalAndExternalSDPath into a longer and a shorter one,
	 * with their lengths, for use by getDirPath. With one path only the long slot is filled. With
	 * two, "/storage/emulated/0" (19 chars) and "/storage/sdcard1" (16) become max and small,
	 * swapping when the first is shorter. Any other count, or a null list, leaves both paths null
	 * and both lengths 0.
	 */
	public static StorageDevicePath getStorageDevicePath(Context context) {
		List<String> sdcardPathList = null;
		int len = 0;
		int smallLen = 0;
		String maxLenSDPath = null;
		String smallLenSDPath = null;

		sdcardPathList = MobilesafeClearDexUtils.getInternalAndExternalSDPath(context);

		if (sdcardPathList != null) {

			if (sdcardPathList.size() == 1) {
				maxLenSDPath = sdcardPathList.get(0);

			} else if (sdcardPathList.size() == 2) {
				maxLenSDPath = sdcardPathList.get(0);
				smallLenSDPath = sdcardPathList.get(1);

				if (maxLenSDPath.length() < smallLenSDPath.length()) {
					String tmpStr = smallLenSDPath;
					smallLenSDPath = maxLenSDPath;
					maxLenSDPath = tmpStr;
				}
			}

			len = maxLenSDPath == null ? 0 : maxLenSDPath.length();
			smallLen = smallLenSDPath == null ? 0 : smallLenSDPath.length();
		}

		StorageDevicePath sdDevicePath = new StorageDevicePath();

		sdDevicePath.sdcardMaxLen = len;
		sdDevicePath.sdcardMaxLenPath = maxLenSDPath;
		sdDevicePath.sdcardSmallLen = smallLen;
		sdDevicePath.sdcardSmallLenPath = smallLenSDPath;

		return sdDevicePath;
	}

	/**
	 * Returns the parent directory of path relative to its storage root, without a leading
	 * separator. The longer root is tried first, so when the shorter root is a prefix of it, paths
	 * under the longer root are cut at the right place. "/storage/emulated/0/DCIM/a.jpg" has
	 * parent "/storage/emulated/0/DCIM", which is cut after 19 chars to "/DCIM" and then becomes
	 * "DCIM". A file directly under a root, or under neither root, gives File.separator.
	 */
	public static String getDirPath(StorageDevicePath sdDevicePath, String path) {
		if (sdDevicePath == null || TextUtils.isEmpty(path)) {
			return "";
		}

		String dir = null;
		File file = new File(path);
		if (sdDevicePath.sdcardMaxLenPath != null && path.startsWith(sdDevicePath.sdcardMaxLenPath)) {
			dir = file.getParent().substring(sdDevicePath.sdcardMaxLen);
		} else if (sdDevicePath.sdcardSmallLenPath != null && path.startsWith(sdDevicePath.sdcardSmallLenPath)) {
			dir = file.getParent().substring(sdDevicePath.sdcardSmallLen);
		}

		if (dir != null && dir.startsWith(File.separator)) {
			dir = dir.substring(1);
		}

		return TextUtils.isEmpty(dir) ? File.separator : dir;
	}

	/**
	 * Reads a text file into a list of lines through a 1 KB buffer, returning null only when the
	 * file does not exist. A read error is printed and the lines read so far are returned. The
	 * reader is closed in every case.
	 */
	public static List<String> getFileLines(String path) {

		File file = new File(path);

		if (!file.exists()) {
			return null;
		}

		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file), 1 * 1024);
			String line = null;

			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {

				}
			}
		}

		return lines;
	}

	/**
	 * Delegates to getRegularPathListEx with a fresh list. path is read as a separator-delimited
	 * chain of per-level regular expressions under rootPath.
	 */
	public static List<String> getRegularPathList(String rootPath, String path) {
		String[] paths = path.split(File.separator);

		return getRegularPathListEx(rootPath, path, new ArrayList<String>(3));
	}

	/**
	 * Returns, as full paths, the directories directly under grandpaPath whose lowercased name
	 * starts with prefix. Only the name is lowercased, so a prefix containing uppercase letters
	 * cannot match. An empty or failed listing gives an empty list.
	 */
	public static List<String> getPreSubPathList(String grandpaPath, String prefix) {
		List<String> grandPaPathList = new ArrayList<String>();

		List<JniFileInfo> fileList = JniFile.listFiles(grandpaPath, 65535);

		if (fileList == null || fileList.isEmpty()) {
			return grandPaPathList;
		}

		String pName;
		for (JniFileInfo child : fileList) {
			if (child.isDirectory()) {
				pName = child.mName;
				if (!TextUtils.isEmpty(pName)) {
					if (pName.toLowerCase().startsWith(prefix)) {
						grandPaPathList.add(grandpaPath + File.separator + child.mName);
					}
				}
			}
		}

		return grandPaPathList;
	}

	/**
	 * Walks every directory exactly pathDepth minus curtDepth levels below rootPath and keeps
	 * those whose full path matches regex as a whole. With rootPath "/sdcard", pathDepth 2 and
	 * curtDepth 0, paths like "/sdcard/x/y" are tested and nothing at depth 1 is. Results
	 * accumulate in pathList, which is created when null and then returned.
	 */
	public static List<String> getRegularPathList(String rootPath, String regex, int pathDepth, int curtDepth,
														ArrayList<String> pathList) {

		if (pathList == null) {
			pathList = new ArrayList<String>(3);
		}
		// When the call is already at the target depth, the path itself is tested even if it is
		// not a directory. An invalid regex silently adds nothing.
		if (curtDepth >= pathDepth) {
			try {
				if (Pattern.compile(regex).matcher(rootPath).matches()) {
					pathList.add(rootPath);
				}
			} catch (Throwable e) {
			}

			return pathList;
		}

		File root = new File(rootPath);
		if (!root.isDirectory()) {
			return pathList;
		}

		List<JniFileInfo> fileList = JniFile.listFiles(rootPath, 65535);

		if (fileList == null || fileList.isEmpty()) {
			return pathList;
		}

		int tmpDepth = curtDepth + 1;
		for (JniFileInfo file : fileList) {
			if (file.isDirectory()) {
				getRegularPathList(rootPath + File.separator + file.mName, regex, pathDepth, tmpDepth, pathList);
			}
		}

		return pathList;
	}

	/**
	 * 模糊路径按路径分隔符逐层用正则匹配具体路径
	 *
	 * @param startRoot  匹配的起始目录
	 * @param tarPath    目标正则路径
	 * @param mPathList  所有匹配的路径
	 * @return
	 */
	public static List<String> getRegularPathListEx(String startRoot, String tarPath,
														  ArrayList<String> mPathList) {
		ArrayList<String> cachePathList = new ArrayList<String>();
		ArrayList<String> tmpPathList = new ArrayList<String>();

		if (TextUtils.isEmpty(startRoot) || TextUtils.isEmpty(tarPath)) {
			return mPathList;
		}

		String[] paths = tarPath.split(File.separator);

		if (paths == null || paths.length == 0) {
			return mPathList;
		}

		int depth;
		int depthCount = paths.length;

		String rootPath;

		cachePathList.add(startRoot);

		for (depth = 0; depth < depthCount; depth++) {

			// When a level matches nothing, the next iteration finds the cache empty and the loop
			// stops early.
			if (!cachePathList.isEmpty()) {
				for (String s : cachePathList) {

					rootPath = s;

					List<JniFileInfo> fileList = JniFile.listFiles(rootPath, 65535);

					if (fileList == null || fileList.isEmpty()) {
						continue;
					}

					Pattern curPattern = null;
					String regex = paths[depth];
					// The segment regex is compiled once per parent directory. If it is invalid,
					// every parent at that level is skipped, so the search ends with the results
					// gathered so far.
					try {
						curPattern = Pattern.compile(regex);

						for (JniFileInfo file : fileList) {

							if (!file.isDirectory()) {
								continue;
							}
							if (!curPattern.matcher(file.mName).matches()) {
								continue;
							}

							if (depth == depthCount - 1) {
								mPathList.add(rootPath + File.separator + file.mName);

							} else {
								tmpPathList.add(rootPath + File.separator + file.mName);
							}
						}
					} catch (Throwable e) {
						continue;
					}
				}

				// Swapping the lists moves the search one level down. Clearing tmpPathList keeps
				// candidates from different levels apart.
				cachePathList.clear();
				cachePathList.addAll(tmpPathList);
				tmpPathList.clear();

			} else {
				break;
			}
		}

		return mPathList;
	}

	/**
	 * Leaves one core free when there are more than three: 8 cores give 7 threads and 4 give 3,
	 * while 3 or fewer are used in full.
	 */
	public static int getThreadNum() {

		int cpuNum = getCpuNum();

		if (cpuNum > 3) {
			return cpuNum - 1;
		}
		return cpuNum;
	}

	/**
	 * Counts entries under the sysfs CPU directory named "cpu" followed by digits, so cpu0 to cpu7
	 * give 8. Names like cpufreq are excluded because the pattern must match the whole name. A
	 * null listing or an exception keeps the default of 1.
	 */
	public static int getCpuNum() {
		int cpuNum = 1;

		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {

					boolean flag = Pattern.matches("cpu[0-9]+", pathname.getName());

					if (flag) {
						return true;
					}
					return false;
				}
			});

			if (files != null) {
				cpuNum = files.length;
			}
		} catch (Exception e) {

		}

		return cpuNum;
	}

	/**
	 * 根据name获取自己项目string.xml中的字符串
	 *
	 * @param context
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static String getStringByName(Context context, String name) throws Exception {
		// Searches the string resources of the context's own package. Any lookup failure reaches
		// the caller through the declared throws clause.
		Resources resources = context.getResources();
		int id = RePluginResources.getIdentifier(resources, name, "string", context.getPackageName());
		return resources.getString(id);
	}

	/**
	 * 检查包名是否存在
	 *
	 * @param context 上下文
	 * @param pkgName 包名
	 * @return true：存在
	 */
	public static boolean isPkgInstalled(Context context, String pkgName) {

		// Counts the package as installed when the lookup returns a PackageInfo without throwing.
		// A null package manager or a failed lookup gives false.
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return false;
		}

		PackageInfo pkgInfo = null;

		try {
			pkgInfo = MobilesafeClearDexUtils.getPackageInfo(pm, pkgName, 0);

		} catch (Exception e) {
		}

		return !(pkgInfo == null);
	}

	/**
	 * Reads the type recorded for the package through the database helper and closes the database
	 * in every case. Any exception gives -1.
	 */
	public static int getAppType(String pkgName, Context context) {
		int appType;
		TrashClearDatabaseHelper databaseHelper = new TrashClearDatabaseHelper(context);

		try {
			appType = databaseHelper.GetRootAppType(pkgName);

		} catch (Exception e) {
			appType = -1;
			return appType;

		} finally {
			databaseHelper.closeDatabase();
		}

		return appType;
	}

	/**
	 * Deletes a file or directory tree depth-first, removing the children listed through JniFile
	 * before their parent. It stops at the first child that cannot be deleted and returns false,
	 * leaving the remaining entries in place. When the listing is null, deleting the directory is
	 * still tried and that result is returned.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			List<JniFileInfo> children = JniFile.listFiles(dir.getAbsolutePath(), JniFile.FILE_MAX_BIG);

			if (children != null) {
				boolean success = true;
				for (JniFileInfo file : children) {
					success = deleteDir(new File(dir, file.mName));
					if (!success) {
						return false;
					}
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 判断文件夹是否包含文件
	 *
	 * @param file
	 * @param dep    当前深度
	 * @param maxDep 最大深度
	 * @return
	 */
	public static boolean isExistFilesInDir(File file, int dep, int maxDep) {
		// Reaching maxDep counts as found, so the search is bounded but leans toward true. With
		// dep 0 and maxDep 1, any directory holding at least one entry returns true, even when
		// that entry is an empty subdirectory. Below the limit, an empty directory or a path that
		// is not a directory gives false.
		boolean bIsExist = false;
		if (dep >= maxDep) {
			return true;
		}
		if (file.isDirectory()) {

			String[] files = file.list();

			if (files != null) {
				File f;
				for (String currentFile : files) {
					f = new File(file, currentFile);
					if (f.isFile()) {
						return true;
					}

					if (isExistFilesInDir(f, dep + 1, maxDep)) {
						return true;
					}
				}
			}
		}
		return bIsExist;
	}

	public static boolean isExistFilesInDirByJni(File file, int dep, int maxDep) {
		// 以jni列目录的方式重写一次方法
		boolean bIsExist = false;
		// Same depth rule as isExistFilesInDir, but children are listed through JniFile.listFiles
		// instead of File.list. Each child's kind is still checked with File.isFile.
		if (dep >= maxDep) {
			return true;
		}
		if (file.isDirectory()) {
			List<JniFileInfo> children = JniFile.listFiles(file.getAbsolutePath(), JniFile.FILE_MAX_BIG);

			File f;
			if (children != null) {
				for (JniFileInfo currentFile : children) {
					f = new File(file, currentFile.mName);
					if (f.isFile()) {
						return true;
					}

					if (isExistFilesInDirByJni(f, dep + 1, maxDep)) {
						return true;
					}
				}
			}
		}
		return bIsExist;
	}

	/**
	 * Mutable shared setting read by getResStringById. When non-empty, it replaces the context's
	 * package as the one whose string resources are searched.
	 */
	public static String RESOURCE_PACKAGE_NAME;

	/**
	 * Returns the string resource named resourceId. When the lookup throws, the passed
	 * resourceValue is returned, so callers supply their default text as the third argument.
	 */
	public static String getResStringById(Context context, String resourceId, String resourceValue) {
		try {
			String packageName = context.getPackageName();
			if (!TextUtils.isEmpty(RESOURCE_PACKAGE_NAME)) {
				packageName = RESOURCE_PACKAGE_NAME;
			}
			Resources resources = context.getResources();
			int id = RePluginResources.getIdentifier(resources, resourceId, "string", packageName);
			resourceValue = resources.getString(id);
		} catch (Exception e) {
		}
		return resourceValue;
	}

	/**
	 * 获取apk的资源
	 * @param context
	 * @param apkPath
	 * @return
	 */
	public static Resources getApkResByRefrect(Context context, String apkPath) {

		// Creates a separate AssetManager through reflection and adds the APK path to it with
		// addAssetPath. It is wrapped in Resources that share the host's display metrics and
		// configuration, so resource ids from that APK can be resolved. Any failure gives null.
		Resources res = null;

		try {

			Class<?> clsAssetMgr = Class.forName("android.content.res.AssetManager");
			Object assetMgs = clsAssetMgr.newInstance();
			Method m = clsAssetMgr.getMethod("addAssetPath", String.class);

			m.invoke(assetMgs, apkPath);

			Resources r = context.getResources();
			res = new Resources((AssetManager) assetMgs, r.getDisplayMetrics(), r.getConfiguration());
		} catch (Throwable e) {
		}

		return res;
	}

	/**
	 * 根据ID加载APK中的图片信息
	 *
	 * @param context
	 * @param id
	 * @return
	 */
	public static Drawable loadApkIcon(Context context, int id, String apkPath) {
		// An id of 0 is not a resource, so null is returned before anything is built. Otherwise
		// new Resources are built for the APK on every call, and a failed build or lookup gives
		// null.
		if (id == 0) {
			return null;
		}

		Resources applicationArk = getApkResByRefrect(context, apkPath);

		if (applicationArk != null) {
			try {
				return applicationArk.getDrawable(id);
			} catch (Throwable e) {
			}
		}

		return null;
	}
}
