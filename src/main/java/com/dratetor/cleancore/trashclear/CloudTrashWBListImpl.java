/*
 * Keeps package and path whitelists loaded when the object is built from an encrypted, sectioned
 * config file, plus an optional cloud cache database. Headers such as [appSysCache] or [appTrash]
 * start sections of name=flag lines, and [trashPath1] and [trashPath2] start sections of path
 * prefixes, stored lowercase. getAppSysCacheWBFlag combines the database lookup with the local
 * flag. filterPathWhiteList removes trash entries, and sub-entries, whose lowercase path starts
 * with a prefix from either path list or the user super whitelist. destroy releases the database.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dratetor.cleancore.cacheclear.CacheDbFile;
import com.dratetor.cleancore.cacheclear.data.CacheDbData;
import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.opti.utils.SysClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.update.V5FileUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CloudTrashWBListImpl {

	private static final String TAG = "CloudTrashWBListImpl";

	public static final int FLAG_HIDE = 1; // 隐藏，不提示

	public static final int FLAG_NOT_RECOMMENDED_TO_KILL = 3; // 不弹窗提示，但存在默认打勾状态

	private final String mWBName = "";

	/**
	 * Set only when the cloud switch is on at construction; otherwise cloud lookups rely on the
	 * switch and system-app check alone.
	 */
	private CacheDbFile mCloudDB = null;

	private final Context mContext;

	/**
	 * All four lists stay null until their section yields a valid line, and lookups treat null as
	 * not listed.
	 */
	private HashMap<String, Integer> mAppSysCacheWhitelist;
    private PackageManager mPackageManager;

	private HashMap<String, Integer> mAppTrashWhitelist;

	private ArrayList<String> mTrashPathWhitelist1;

	private ArrayList<String> mTrashPathWhitelist2;

	public CloudTrashWBListImpl(Context context) {
		this.mContext = context;
		init();

		if (ClearSDKEnv.isClearAppSystemCacheByCloud()) { // 存在连接云端数据库的开关
			mCloudDB = TrashClearDatabaseHelper.getDbFileInstance(mContext);
		}

        mPackageManager = context.getPackageManager();
	}

	/**
	 * 得到一个应用包名在应用系统缓存全路径名单中的标识
	 * 
	 * @param pkgName
	 *            包名
	 * @return 对应白名单的标识：FLAG_HIDE、FLAG_NOT_RECOMMENDED_TO_KILL，不在名单中时为-1
	 */
	public int getAppSysCacheWBFlag(final String pkgName) {
		// 查询云端名单，如果有记录，不建议用户清理
		return isInCloudDBWhitelist(pkgName) ? 1 == getV5WhitelistFlag(pkgName) ? FLAG_HIDE : FLAG_NOT_RECOMMENDED_TO_KILL : getV5WhitelistFlag(pkgName);
	}

	/**
	 * 应用包名是否包含在应用系统缓存白名单中（隐藏或不弹窗选项）
	 * 
	 * @param pkgName
	 *            包名
	 * @return true：应当隐藏， false：应当显示
	 */
	public boolean isAppSysCachePkgWhitelist(final String pkgName) {
        // Found in the cloud list, a local flag of 1 gives FLAG_HIDE and any other gives 3; not
        // found, the local flag passes through. A local 2 therefore gives 3 or 2, and only the
        // first counts as whitelisted here.
        Integer flag = getAppSysCacheWBFlag(pkgName);
		return (FLAG_HIDE == flag || FLAG_NOT_RECOMMENDED_TO_KILL == flag);
	}

	/**
	 * 得到一个应用包名在应用系统缓存全路径名单中的标识
	 * 
	 * @param pkgName
	 *            包名
	 * @return 对应白名单的标识：FLAG_HIDE、FLAG_NOT_RECOMMENDED_TO_KILL，不在名单中时为-1
	 */
	private Integer getV5WhitelistFlag(final String pkgName) {
		// Returns -1 when no [appSysCache] section was loaded or the package is absent.
		if (mAppSysCacheWhitelist == null) {
			return -1;
		}

		Integer flag = mAppSysCacheWhitelist.get(pkgName);
        if (flag != null) {
            // 存在
            return flag;
        }

        return -1;
	}


	/**
	 * 是否在云端数据库的白名单里面
	 * @param pkgName
	 * @return true：说明包名在白名单内，false：包名不在白名单内
	 */
	private boolean isInCloudDBWhitelist(final String pkgName) {
        if (!ClearSDKEnv.isClearAppSystemCacheByCloud()) {
            // 未开启云端查询时，不需要
            return false;
        }

		// 查询云端名单，如果有记录，不建议用户清理
        boolean isReturn = !SysClearUtils.isSystemApp(pkgName, mPackageManager);
		// Non-system apps count as whitelisted by default. A database record overrides this, with
		// clean_type 2 meaning false and any other value true, and a lookup error keeps the
		// default.
		if (mCloudDB != null) {
			try {
				CacheDbData.RootData rootData = mCloudDB.getRootDataBySystemCachePkgName(pkgName);
				if (rootData != null) {
					isReturn = rootData.attr.clean_type != 2; // 如果不是白名单，则返回true
				}
			} catch (Throwable t) {
			}
		}

		return isReturn;
	}

	/**
	 * Call this once the lookups are done, to release the database.
	 */
	public void destroy() {
		if (mCloudDB != null) {
			mCloudDB.cleanup();
		}
	}

	public boolean isAppTrashPkgWhitelist(final String pkgName) {
		if (mAppTrashWhitelist == null) {
			return false;
		}

		// Only a flag of exactly 1 counts; other values behave like an absent package.
		Integer flag = mAppTrashWhitelist.get(pkgName);
		if (flag == null) {
			return false;
		}
		// 标识为1的是隐藏不提示
		return 1 == flag;
	}

	public boolean isPathWhitelist1(String path) {
		return isPathInWhiteList(path, mTrashPathWhitelist1);
	}

	public boolean isPathWhitelist2(String path) {
		return isPathInWhiteList(path, mTrashPathWhitelist2);
	}

	public ArrayList<String> getPathWhitelist1() {
		return mTrashPathWhitelist1;
	}

	public ArrayList<String> getPathWhitelist2() {
		return mTrashPathWhitelist2;
	}

	/**
	 * The match is a case-sensitive prefix test, so callers pass lowercase paths, and "/a/b" also
	 * matches "/a/bc".
	 */
	public final static boolean isPathInWhiteList(String path, List<String> whiteList) {
		if (whiteList == null || path == null) {
			return false;
		}

		for (String whiteStr : whiteList) {
			if (path.startsWith(whiteStr)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when the entry itself is whitelisted or when every sub-entry is removed;
	 * otherwise it replaces info.subList in place and returns the same object, leaving an empty
	 * subList untouched.
	 */
	public final static TrashInfoDex filterPathWhiteList(UserTrashWBListImpl userWhiteList, CloudTrashWBListImpl cloudWhiteList, TrashInfoDex info) {
		if (isTrashPathWhiteList(userWhiteList, cloudWhiteList, info)) {
			return null;
		}

		// 过滤subList
		if (info.subList != null && info.subList.size() > 0) {
			List<TrashInfoDex> oldList = info.subList;
			ArrayList<TrashInfoDex> newList = new ArrayList<TrashInfoDex>();

			for (TrashInfoDex item : oldList) {
				if (!isTrashPathWhiteList(userWhiteList, cloudWhiteList, item)) {
					newList.add(item);
				}
			}

			if (newList.isEmpty()) {
				return null;
			}
			else {
				info.subList = newList;
			}
		}

		return info;
	}

	private static final boolean isTrashPathWhiteList(UserTrashWBListImpl userWhiteList, CloudTrashWBListImpl cloudWhiteList, TrashInfoDex info) {
		// 白名单匹配需要不区分大小写。
		String lowPath = info.path.toLowerCase(Locale.US);
		// Type 33 entries are exempt from the second path list but still checked against the first
		// list and the user list.
		if (33 != info.type && cloudWhiteList.isPathWhitelist2(lowPath)) {
			return true;
		}

		if (cloudWhiteList.isPathWhitelist1(lowPath)) {
			return true;
		}

		if (userWhiteList.isSDKCallerSuperWhiteList(lowPath)) {
			return true;
		}

		return false;
	}

	private void init() {
		// Any failure while opening, decrypting or parsing leaves the affected lists null, so
		// lookups answer not listed.
		InputStream in = V5FileUtils.openLatestInputFile(mContext, mWBName);

		try {
			if (in != null) {
				// 白名单文件是加密的，需要解密后读取
				in = MobilesafeClearDexUtils.getDESDecryptInputStream(in, MobilesafeClearDexUtils.getDesKey(mContext));
				// A null decrypted stream stops loading before any parsing.
				if (in == null) {
					return;
				}

				parseRuleFile(Utils.parseConfigFile(new InputStreamReader(in)));
			}
		}
		catch (Exception e) {
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	private void parseRuleFile(List<String> list) {

		if (list == null || list.isEmpty()) {
			return;
		}

		String table = null;

		for (String line : list) {
			// Each line has its own catch, so a malformed line, such as a non-numeric flag, is
			// skipped without losing the rest.
			try {
				if (TextUtils.isEmpty(line)) {
					continue;
				}

				// 以[开头的行是分段名
				if (line.startsWith("[")) {
					// The whole header line, brackets included, selects the section; lines before
					// any header or under an unknown header are ignored.
					table = line;
					continue;
				}

				String[] ary = null;

				if ("[appSysCache]".equals(table)) {
					// "pkg=1" stores pkg with 1, and a repeated name keeps the last value.
					ary = line.split("=");
					if (ary != null && ary.length > 1) {
						if (mAppSysCacheWhitelist == null) {
							mAppSysCacheWhitelist = new HashMap<String, Integer>();
						}
						mAppSysCacheWhitelist.put(ary[0], Integer.parseInt(ary[1]));
					}
				} else if ("[appTrash]".equals(table)) {
					ary = line.split("=");
					if (ary != null && ary.length > 1) {
						if (mAppTrashWhitelist == null) {
							mAppTrashWhitelist = new HashMap<String, Integer>();
						}
						mAppTrashWhitelist.put(ary[0], Integer.parseInt(ary[1]));
					}
				} else if ("[trashPath1]".equals(table)) {
					//
					// 白名单匹配需要不区分大小写。
					//
					if (mTrashPathWhitelist1 == null) {
						mTrashPathWhitelist1 = new ArrayList<String>();
					}
					// Lowercased so matching against lowercased paths ignores case.
					mTrashPathWhitelist1.add(line.toLowerCase(Locale.US));
				} else if ("[trashPath2]".equals(table)) {
					//
					// 白名单匹配需要不区分大小写。
					//
					if (mTrashPathWhitelist2 == null) {
						mTrashPathWhitelist2 = new ArrayList<String>();
					}
					mTrashPathWhitelist2.add(line.toLowerCase(Locale.US));
				}
			} catch (Exception e) {
			}
		}
	}
}
