/*
 * Keeps a user whitelist of trash-cleaning records, stores it as semicolon-separated lines in a
 * private app file, and answers whether a scanned item is whitelisted. Records are held per
 * storage category in a SparseArray, where types 33 and 324 share the 321 slot. saveWhiteList
 * merges new items, drops unchecked ones and rewrites the whole file. init must run after
 * construction and before isWhiteList or setWhiteList, since it builds the per-type path lists
 * those lookups read. The SDK caller lists live only in memory and are never written to the file.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.opti.utils.StorageDevicePath;
import com.dratetor.cleancore.opti.utils.SysClearUtils;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UserTrashWBListImpl {

	private static final String TAG = "UserTrashWBListImpl";
	private static final String CLEAR_USER_WHITELIST = "o_c_u_w";

	private static UserTrashWBListImpl mUserTrashWBListImpl;
	/**
	 * Modification time of the whitelist file as seen at the last load or save; getInstance
	 * compares it with the file's current time to detect a change.
	 */
	private static long sLastModifyTime = 0;

	/**
	 * Keyed by getStorageCateType, so each key holds one category's records; addWhiteList and
	 * refresh put fresh list copies rather than editing a stored list in place.
	 */
	private SparseArray<List<TrashInfoDex>> mWhiteListMap = null;

	private List<String> mSDKCallerSuperWhiteList = null;	// SDK白名单
	private List<String> mSDKCallerSuperPkgWhiteList = null;	// SDK白名单
	private List<String> mAppSdCacheWhiteList = null; // 手机文件夹
	private List<String> mAdPluginWhiteList = null; // 广告文件 & 插件
	private List<String> mApkWhiteList = null; // 安装
	private List<String> mBigfileWhiteList = null; // 大文件
	private List<String> mUninstalledWhiteList = null; // 卸载应用残留
	private List<String> mAppSystemCacheWhiteList = null;
	private List<String> mSystemTempWhiteList = null;
	private List<String> mSystemThumbnailWhiteList = null;
	private List<String> mSystemLogWhiteList = null;
	private List<String> mSystemLostDirWhiteList = null;
	private List<String> mSystemEmptyDirWhiteList = null;
	private List<String> mSystemBakWhiteList = null;

	/**
	 * Paths of records flagged isUninstalledOtherItem, filled by getWhiteListPath during init;
	 * isWhiteList uses it so that such a path only matches an item carrying the same flag.
	 */
	private HashMap<String, TrashInfoDex> mOtherItemPaths = null; // 其他应用数据
	private final Context mContext;
	private StorageDevicePath mStorageDevicePath;

	private UserTrashWBListImpl(Context context) {
		mContext = context;
		loadWhiteListFile();
	}

	/**
	 * A new instance is also built when the file's time differs from sLastModifyTime, e.g. 0 after
	 * the file is deleted; a replaced instance has no path lists until init is called on it.
	 */
	public static UserTrashWBListImpl getInstance(Context context) {
		synchronized (UserTrashWBListImpl.class) {
			if (mUserTrashWBListImpl == null) {
				mUserTrashWBListImpl = new UserTrashWBListImpl(context);
			} else {
				long lastModifyTime = new File(context.getFilesDir(), CLEAR_USER_WHITELIST).lastModified();
				if (sLastModifyTime != lastModifyTime) {
					mUserTrashWBListImpl = new UserTrashWBListImpl(context);
				}
			}
			return mUserTrashWBListImpl;
		}
	}

	/**
	 * 获取SDK白名单
	 */
	public List<String> getSDKCallerSuperWhiteList() {
		return mSDKCallerSuperWhiteList;
	}

	/**
	 * 添加SDK白名单指定路径处理
	 */
	public void insertSDKCallerSuperWhiteList(String path) {
		if (!TextUtils.isEmpty(path)) {
			if (mSDKCallerSuperWhiteList == null) {
				mSDKCallerSuperWhiteList = new ArrayList<String>();
			}
			// Stored lower-cased so the prefix check in isSDKCallerSuperWhiteList ignores case;
			// duplicates are kept, and each remove call drops only one copy.
			mSDKCallerSuperWhiteList.add(path.toLowerCase(Locale.US));
		}
	}

	/**
	 * 添加SDK白名单包名处理
	 */
	public void insertSDKCallerSuperPkgWhiteList(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			if (mSDKCallerSuperPkgWhiteList == null) {
				mSDKCallerSuperPkgWhiteList = new ArrayList<String>();
			}
			mSDKCallerSuperPkgWhiteList.add(pkgName.toLowerCase(Locale.US));
		}
	}

	/**
	 * 移除SDK白名单指定路径处理
	 */
	public void removeSDKCallerSuperWhiteList(String path) {
		if (!TextUtils.isEmpty(path) && mSDKCallerSuperWhiteList != null) {
			mSDKCallerSuperWhiteList.remove(path.toLowerCase(Locale.US));
		}
	}

	/**
	 * 移除SDK白名单包名处理
	 */
	public void removeSDKCallerSuperPkgWhiteList(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)
				&& mSDKCallerSuperPkgWhiteList != null) {
			mSDKCallerSuperPkgWhiteList.remove(pkgName.toLowerCase(Locale.US));
		}
	}

	/**
	 * 判断指定路径是否在SDK白名单里
	 */
	public final boolean isSDKCallerSuperWhiteList(String filePath) {
		if ((mSDKCallerSuperWhiteList != null) && (filePath != null)) {
			// 转换为小写防止调用方大小写处理不统一
			String lowerPath = filePath.toLowerCase();
			for (String temp : mSDKCallerSuperWhiteList) {
				// Prefix match: an entry "/sdcard/foo" matches "/sdcard/foo/bar" and also
				// "/sdcard/foobar".
				if (lowerPath.startsWith(temp)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断指定包名是否在SDK白名单里
	 */
	public final boolean isSDKCallerSuperPkgWhiteList(String pkgName) {
		if ((mSDKCallerSuperPkgWhiteList != null) && (pkgName != null)) {
			String lowerPkg = pkgName.toLowerCase();
			// Exact match on the lower-cased name, unlike the prefix check used for paths.
			return mSDKCallerSuperPkgWhiteList.contains(lowerPkg);
		}
		return false;
	}

	/**
	 * Case-insensitive prefix match of the given path against each APK whitelist entry,
	 * lower-casing both sides on every call.
	 */
	public final boolean isApkWhiteList(String lowerPath) {
		if (mApkWhiteList != null && lowerPath != null) {
			String temp = lowerPath.toLowerCase();
			for (String apk : mApkWhiteList) {
				if (temp.startsWith(apk.toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Type 32 gathers the app cache, ad/plugin, system cache and system trash categories into one
	 * list. Any other type reads its own slot. 324 entries whose first package is no longer
	 * installed are then dropped. Never returns null.
	 */
	public synchronized List<TrashInfoDex> getWhiteList(int dataType) {
		List<TrashInfoDex> result = null;
		if (32 == dataType) {
			result = new ArrayList<TrashInfoDex>();
			add(result, 32);
			add(result, 321);
			add(result, 323);
			add(result, 322);
			add(result, 36);
			add(result, 361);
			add(result, 362);
			add(result, 363);
			add(result, 364);
			add(result, 365);
			add(result, 369);

		} else {
			result = load(dataType);
		}
		if (result != null && result.size() > 0) {
			result = filterFileCache(result);
		}
		return result == null ? new ArrayList<TrashInfoDex>(0) : result;
	}

	private List<TrashInfoDex> filterFileCache(List<TrashInfoDex> result) {
		Iterator<TrashInfoDex> iterator = result.iterator();
		while (iterator.hasNext()) {
			TrashInfoDex item = iterator.next();
			// Only the first package of the record decides whether it survives.
			if (item.type == 324 && item.pkgList != null && item.pkgList.size() > 0
					&& !TextUtils.isEmpty(item.pkgList.get(0))) {
				if (!TrashClearUtils.isPkgInstalled(mContext, item.pkgList.get(0))) {
					iterator.remove();
				}
			}
		}
		return result;
	}

	/**
	 * Merges the items into the map, serializes every record still flagged as whitelisted, drops
	 * unchecked ones, then rewrites the file and any keep-cache paths.
	 */
	public synchronized void saveWhiteList(List<TrashInfoDex> items) {
		if (items == null) {
			return;
		}
		List<TrashInfoDex> inputItems = new ArrayList<TrashInfoDex>(items);
		for (TrashInfoDex item : inputItems) {
			addWhiteList(item.type, item);
		}

		final PackageManager pm = mContext.getPackageManager();
		List<String> results = new ArrayList<String>();
		// 白名单中的应用缓存路径，需要同步保存到 keep cache
		List<String> keepCachePaths = null;

		final int whiteListSize = mWhiteListMap == null ? 0 : mWhiteListMap.size();
		for (int index = 0; index < whiteListSize; index++) {
			// The key is the storage category, so records of type 33 and 324 are found under key
			// 321.
			int type = mWhiteListMap.keyAt(index);
			List<TrashInfoDex> result = mWhiteListMap.valueAt(index);
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					TrashInfoDex temp = result.get(i);
					if (temp.isInWhiteList) {
						switch (temp.type) {
						case 36:
						case 322:
						case 361:
						case 363:
						case 365:
						case 369:
							// A path-less record becomes "type;;;;1", which splits back into five
							// fields with empty package, path and desc; with a path it is
							// "type;;path;;1".
							String log = "";
							if (TextUtils.isEmpty(temp.path)) {
								log = type + ";;;;"
										+ (temp.isInWhiteList ? 1 : 0);
							} else {
								log = type
										+ ";;"
										+ temp.path
										+ ";;"
										+ (temp.isInWhiteList ? 1 : 0);
							}
							results.add(log);
							break;
						case 362:
						case 364:
							// Thumbnail and lost-dir records also keep their desc:
							// "type;;path;desc;1".
							results.add(type
									+ ";;"
									+ temp.path
									+ ";"
									+ temp.desc
									+ ";"
									+ (temp.isInWhiteList ? 1 : 0));
							break;
						case 32:
						case 33:
						case 321:
						case 323:
						case 324:
							String appendInfo = "";
							if (null != temp.pkgList) {
								for (String pkg : temp.pkgList) {
									// Packages are joined with "+" and the leading "+" is cut,
									// e.g. [a, b] gives "a+b"; loadWhiteListFile splits on "+".
									appendInfo += "+" + pkg;
								}
								if (appendInfo.startsWith("+")) {
									appendInfo = appendInfo.substring(1);
								}
							}

							String uninstallDesc = "";
							if (temp.type == 321
									|| temp.type == 324
									|| temp.type == 32) {
								// Only 321, 324 and 32 look up a current app name; when none is
								// found, or the lookup just returns the package name, the stored
								// uninstalledAppDesc is used instead.
								uninstallDesc = SysClearUtils.getAppName(
										temp.packageName, pm);
							}

							if (TextUtils.isEmpty(uninstallDesc)) {
								uninstallDesc = temp.uninstalledAppDesc;
							} else {
								if (uninstallDesc.equals(temp.packageName)) {
									uninstallDesc = temp.uninstalledAppDesc;
								}
								TrashInfoDex clone;
								try {
									// When a name was found, the map slot gets a clone; if cloning
									// fails the record is skipped and is not written to the file.
									clone = temp.clone();
								} catch (CloneNotSupportedException e) {
									continue;
								}
								result.set(i, clone);
							}
							if (uninstallDesc == null) {
								uninstallDesc = "";
							}
							// Only 324 keeps its own type in the file; other records are written
							// under their category key, so 33 records are written as 321.
							int appType = temp.type == 324 ? temp.type
									: type;
							// Seven fields: type;packages;path;desc;flag;appName;otherItemFlag,
							// matching what loadWhiteListFile reads back.
							results.add(appType
									+ ";"
									+ appendInfo
									+ ";"
									+ temp.path
									+ ";"
									+ temp.desc
									+ ";"
									+ (temp.isInWhiteList ? 1 : 0)
									+ ";"
									+ uninstallDesc
									+ ";"
									+ (temp.isUninstalledOtherItem ? 1:0));
							// The path is lower-cased but the package name is compared as stored;
							// a match such as "android/data/com.a/cache/x" is saved, without its
							// fixed prefix, as a keep-cache path.
							if (temp.path != null && temp.packageName != null) {
								String path = temp.path.toLowerCase(Locale.US);
								String pkgCachePath = "android/data/"
										+ temp.packageName + "/cache";
								if (path.startsWith(pkgCachePath)) {
									if (keepCachePaths == null) {
										keepCachePaths = new ArrayList<String>(
												2);
									}
									keepCachePaths
											.add(path.substring(
													TrashClearAppSystemCache.ANDROID_DATA_PATH_PRE_LEN));
								}
							}
							break;
						case 34:
						case 35:
							// APK and big-file records carry only type, path and flag:
							// "34;;path;;1".
							results.add(type + ";;" + temp.path + ";;"
									+ (temp.isInWhiteList ? 1 : 0));
							break;
						}
					}
				}
			}
		}

		// Unchecked records are dropped in memory, so the map matches the lines just built, which
		// hold only whitelisted records.
		refresh();
		FileUtils.writeFile(new File(mContext.getFilesDir(),
				CLEAR_USER_WHITELIST).getAbsolutePath(), results);
		// Recording the new file time keeps the next getInstance call from rebuilding the instance
		// over this instance's own write.
		sLastModifyTime = new File(mContext.getFilesDir(), CLEAR_USER_WHITELIST).lastModified();
		if (keepCachePaths != null) {
			TrashClearAppSystemCache.mergeAndSaveKeepCachePath(mContext,
					keepCachePaths);
		}
	}

	// 缓存/广告文件/插件/卸载应用残留
	public synchronized boolean isWhiteList(TrashInfoDex dex) {
		List<String> list = null;
		String filePath = dex.path;
		// APK and big-file items are matched by dirPath and the rest by path; types with no case
		// here, such as 32 or 36, have no list and are never whitelisted.
		switch (dex.type) {
		case 321:
		case 324:
			list = mAppSdCacheWhiteList;
			break;
		case 322:
			list = mAppSystemCacheWhiteList;
			break;
		case 323:
			list = mAdPluginWhiteList;
			break;
		case 34:
			list = mApkWhiteList;
			filePath = dex.dirPath;
			break;
		case 33:
			list = mUninstalledWhiteList;
			break;
		case 35:
			list = mBigfileWhiteList;
			filePath = dex.dirPath;
			break;
		case 361:
			list = mSystemTempWhiteList;
			break;
		case 362:
			list = mSystemThumbnailWhiteList;
			break;
		case 363:
			list = mSystemLogWhiteList;
			break;
		case 364:
			list = mSystemLostDirWhiteList;
			break;
		case 365:
			list = mSystemEmptyDirWhiteList;
			break;
		case 369:
			list = mSystemBakWhiteList;
			break;
		}
		if (list == null) {
			return false;
		}
		// An empty path is looked up as the empty or null key used for path-less records.
		if (TextUtils.isEmpty(filePath)) {
			filePath = list.contains("") ? "" : null;
		}
		// Exact match on the full path, not a prefix check.
		boolean result = list.contains(filePath);
		// A path recorded as an other-app item matches only if this item is also flagged as one.
		if (result && mOtherItemPaths != null
				&& mOtherItemPaths.containsKey(filePath)) {
			result = dex.isUninstalledOtherItem;
		}
		return result;
	}

	/**
	 * With children, each child gets its own whitelist flag and check state, and the parent is
	 * selected only when every child is selected.
	 */
	public static void setWhiteList(TrashInfoDex dex,
			UserTrashWBListImpl mWriteWhiteList) {
		if (dex.subList != null && dex.subList.size() > 0) {
			List<TrashInfoDex> copy = new ArrayList<TrashInfoDex>(dex.subList);
			int have = 0;
			for (TrashInfoDex t : copy) {
				t.isInWhiteList = mWriteWhiteList.isWhiteList(t);
				t.initChecked();
				if (t.isSelected) {
					have++;
				}
			}
			dex.isSelected = have == copy.size() ? true : false;
		} else {
			boolean isInWhiteList = mWriteWhiteList.isWhiteList(dex);
			dex.isInWhiteList = isInWhiteList;
			dex.initChecked();

			// An empty type 33 item is always selected, whatever initChecked set.
			if ((33 == dex.type)) {
				if (dex.size == 0) {
					dex.isSelected = true;
				}
			}
		}
	}

	/**
	 * 得到白名单路径列表 <br/>
	 * 
	 * 对类型 321 和 33 记录未安装的其他应用数据到 mOtherItemPaths
	 * 
	 * @param category
	 *            白名单类型
	 */
	private List<String> getWhiteListPath(int category) {
		// Reads through getWhiteList, so installed-state filtering applies. Within init, only the
		// call for 33 fills mOtherItemPaths, because 321 records arrive through category 32.
		List<TrashInfoDex> itemList = getWhiteList(category);
		List<String> list = null;
		// getWhiteList never returns null, so an empty category gives an empty list here, not
		// null.
		if (itemList != null) {
			list = new ArrayList<String>();
			for (TrashInfoDex dex : itemList) {
				list.add(dex.path);
				boolean needCheckOtherItem = (category == 321)
						|| (category == 33);
				if (needCheckOtherItem && dex.isUninstalledOtherItem
						&& mOtherItemPaths != null) {
					mOtherItemPaths.put(dex.path, dex);
				}
			}
		}
		if (list != null) {
			list = new ArrayList<String>(list);
		}
		return list;
	}

	public synchronized void init() {
		// Must be replaced before the getWhiteListPath calls below, which fill it.
		mOtherItemPaths = new HashMap<String, TrashInfoDex>();

		mAppSdCacheWhiteList = getWhiteListPath(32);

		mAdPluginWhiteList = getWhiteListPath(323);

		mApkWhiteList = getWhiteListPath(34);

		mBigfileWhiteList = getWhiteListPath(35);

		mUninstalledWhiteList = getWhiteListPath(33);

		// The uninstalled-app paths are appended to the app cache list, and both fields then share
		// that one list.
		if (mAppSdCacheWhiteList != null) {
			if (mUninstalledWhiteList != null) {
				mAppSdCacheWhiteList.addAll(mUninstalledWhiteList);
			}
			mUninstalledWhiteList = mAppSdCacheWhiteList;
		} else {
			mAppSdCacheWhiteList = mUninstalledWhiteList;
		}

		mAppSystemCacheWhiteList = getWhiteListPath(322);

		mSystemTempWhiteList = getWhiteListPath(361);

		mSystemThumbnailWhiteList = getWhiteListPath(362);

		mSystemLogWhiteList = getWhiteListPath(363);

		mSystemLostDirWhiteList = getWhiteListPath(364);

		mSystemEmptyDirWhiteList = getWhiteListPath(365);

		mSystemBakWhiteList = getWhiteListPath(369);

		mStorageDevicePath = TrashClearUtils.getStorageDevicePath(mContext);
	}

	private void add(List<TrashInfoDex> result, int type) {
		List<TrashInfoDex> list = load(type);
		if (list != null) {
			result.addAll(list);
		}
	}

	/**
	 * 缓存、残留要check是否安装
	 */
	private List<TrashInfoDex> load(int type) {
		// Types 321 and 33 read the same slot and split it. 321 keeps records that are not
		// other-items and have at least one installed package. 33 keeps records with no installed
		// package that are not 324. A null or empty package list counts as installed. Other types
		// return the stored list itself.
		List<TrashInfoDex> whiteList = (mWhiteListMap != null ? mWhiteListMap
				.get(getStorageCateType(type)) : null);
		if (whiteList != null
				&& (321 == type || 33 == type)) {
			// The copy keeps the removals below out of the stored slot.
			whiteList = new ArrayList<TrashInfoDex>(whiteList);
			// Walks backwards so removing by index does not shift entries not yet visited.
			for (int i = whiteList.size() - 1; i >= 0; i--) {
				TrashInfoDex dex = whiteList.get(i);
				boolean isOtherItem = dex.isUninstalledOtherItem;
				boolean isInstalled = false;
				List<String> pkgList = dex.pkgList;
				if (pkgList != null) {
					for (String pkg : pkgList) {
						isInstalled = TrashClearUtils.isPkgInstalled(mContext,
								pkg);
						if (isInstalled) {
							break;
						}
					}
					if (pkgList.size() == 0) {
						isInstalled = true;
					}
				} else {
					isInstalled = true;
				}
				if (321 == type) {
					if (isOtherItem || !isInstalled) {
						// E.g. a 33 record for an uninstalled "com.a" is removed here, but it
						// stays in the 33 view.
						whiteList.remove(i);
					}
				} else if (33 == type) {
					if (isInstalled || dex.type == 324) {
						whiteList.remove(i);
					}
				}
			}
		}
		return whiteList;
	}

	private void clear(List<String> samples) {
		if (samples != null) {
			samples.clear();
		}
	}

	private synchronized void loadWhiteListFile() {
		File file = new File(mContext.getFilesDir(), CLEAR_USER_WHITELIST);
		List<String> fileLines = FileUtils.getFileLines(file.getAbsolutePath());
		// Recorded even when the file is missing, in which case the time is 0.
		sLastModifyTime = file.lastModified();
		if (fileLines == null) {
			return;
		}
		for (String line : fileLines) {
			if (!TextUtils.isEmpty(line)) {
				String[] fds = line.split(";");
				// Lines with fewer than five fields are skipped.
				if (fds == null || fds.length < 5) {
					continue;
				}
				ArrayList<String> pkgList = null;
				String pkg = fds[1];
				if (!TextUtils.isEmpty(pkg)) {
					String[] pkgFds = pkg.split("\\+");
					if (pkgFds != null && pkgFds.length > 0) {
						pkgList = new ArrayList<String>(pkgFds.length);
						for (String p : pkgFds) {
							pkgList.add(p);
						}
					}
				} else {
					// An empty package field gives an empty list, which load treats as installed.
					pkgList = new ArrayList<String>();
				}
				TrashInfoDex dex = new TrashInfoDex();
				dex.pkgList = pkgList;
				dex.path = fds[2];
				dex.desc = fds[3];
				// A non-numeric type becomes -1, which addWhiteList ignores.
				dex.isInWhiteList = (1 == valueOf(fds[4]));
				int type = valueOf(fds[0]);
				dex.type = type;
				if (fds.length >= 6) {
					dex.uninstalledAppDesc = fds[5];
				}
				if (fds.length >= 7) {
					dex.isUninstalledOtherItem = (1 == valueOf(fds[6]));
				}
				// A marker in the first package slot flags the record as an other-app item and is
				// removed from the list.
				if (dex.pkgList != null && dex.pkgList.size() > 0
						&& "~!other@#".equals(dex.pkgList.get(0))) {
					dex.isUninstalledOtherItem = true;
					dex.pkgList.remove(0);
				}
				// Without a stored app name, the first package name is shown instead.
				if (TextUtils.isEmpty(dex.uninstalledAppDesc)
						&& (dex.pkgList != null && dex.pkgList.size() > 0)) {
					dex.uninstalledAppDesc = dex.pkgList.get(0);
				}
				addWhiteList(type, dex);
			}
		}
	}

	/**
	 * Returns -1 for null or non-numeric text, and addWhiteList treats -1 as a value to skip.
	 */
	private int valueOf(String val) {
		int result = -1;
		try {
			result = Integer.valueOf(val);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Merges by path within the category slot. When the new record is whitelisted, an existing
	 * record with that path just takes its flag and the new one is dropped. When it is not, the
	 * old record is removed and the new one is added unchecked, so refresh drops it at save. Null
	 * paths never match, and only the first match is handled.
	 */
	private void addWhiteList(int type, TrashInfoDex dex) {
		if (-1 != type) {
			if (mWhiteListMap == null) {
				mWhiteListMap = new SparseArray<List<TrashInfoDex>>();
			}
			List<TrashInfoDex> existList = mWhiteListMap
					.get(getStorageCateType(type));
			List<TrashInfoDex> list = null;
			if (existList == null) {
				list = new ArrayList<TrashInfoDex>(8);
			} else {
				list = new ArrayList<TrashInfoDex>(existList);// 复制一份，相同路径的记录合并为同一条
			}
			boolean compared = false;
			for (Iterator<TrashInfoDex> iterator = list.iterator(); iterator
					.hasNext();) {
				TrashInfoDex t = iterator.next();
				if (t.path == null || !t.path.equals(dex.path)) {
					continue;
				}
				if (dex.isInWhiteList) {
					t.isInWhiteList = dex.isInWhiteList;
					compared = true;
				} else {
					iterator.remove();
				}
				break;
			}
			if (!compared) {
				list.add(dex);
			}
			mWhiteListMap.put(getStorageCateType(type), list);
		}
	}

	/**
	 * 去除unCheck的白名单
	 */
	private void refresh() {
		// Builds a new map with the same keys, each holding only records still flagged as
		// whitelisted, then swaps it in.
		if (mWhiteListMap == null) {
			return;
		}
		SparseArray<List<TrashInfoDex>> tempMap = new SparseArray<List<TrashInfoDex>>(
				mWhiteListMap.size());
		for (int i = 0, size = mWhiteListMap.size(); i < size; i++) {
			tempMap.append(mWhiteListMap.keyAt(i), mWhiteListMap.valueAt(i));
		}
		for (int i = 0, size = tempMap.size(); i < size; i++) {
			List<TrashInfoDex> list = tempMap.valueAt(i);
			if (list != null) {
				List<TrashInfoDex> whiteList = new ArrayList<TrashInfoDex>(
						list.size());
				for (TrashInfoDex t : list) {
					if (t.isInWhiteList) {
						whiteList.add(t);
					}
				}
				tempMap.put(tempMap.keyAt(i), whiteList);
			}
		}
		mWhiteListMap = tempMap;
	}

	// 33 和 324 与 321 存在同一分类下
	private int getStorageCateType(int type) {
		// Uninstalled leftovers (33) and 324 records are stored in the 321 category.
		return type == 33
				|| type == 324 ? 321
				: type;
	}
}
