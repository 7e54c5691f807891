/*
 * Scans app cache directories using rules from TrashConfigHelper and reports at most one
 * TrashInfoDex per rule through mCallback. For each rule whose package is installed and not
 * whitelisted, doScan visits every device root. It expands star rules into concrete directories,
 * using the account directories from initWeixinAccount when the rule root is WEIXIN_ROOT_PATH, and
 * passes each directory to scanFullPath. scanFullPath matches files by name prefix, suffix or
 * length and folds every match into the same item, whose path is a wildcard relative to the rule
 * root. setWhitelist must be called before scan, because doScan reads both whitelists without a
 * null check.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleansdk.JniFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件缓存类扫描
 */
public class TrashScanItemFileCache extends BaseTrashScanTask {

	private final static String TAG = TrashScanItemFileCache.class.getSimpleName();
	private final static boolean DEBUG = false;

	/**
	 * ROOT types match files directly under the rule root. STAR_PRE first expands one directory
	 * level. MULTI_STAR types expand through scanRecycleStarPath and also search subdirectories.
	 */
	public final static int TYPE_FILE_CACHE_ROOT_PRE = 1; // 文件名前缀
	public final static int TYPE_FILE_CACHE_STAR_PRE = 2; // *类文件名前缀
	public final static int TYPE_FILE_CACHE_ROOT_KEYCOUNT = 3; // 文件名长度
	public final static int TYPE_FILE_CACHE_ROOT_MULTI_PRE = 4; // 多个文件名匹配
	public final static int TYPE_FILE_CACHE_MULTI_STAR_KEYCOUNT = 5; // *类文件长度
	public final static int TYPE_FILE_CACHE_MULTI_STAR_MULTI_PRE = 6; // *类多个文件名匹配
	
	private final TrashConfigHelper mTrashConfigHelper;
	private final List<String> mValidDeviceList;
	private UserTrashWBListImpl mUserWhitelist;
	private CloudTrashWBListImpl mCloudWhitelist;
	/**
	 * Fetched once in the constructor; its size becomes mMaxProgress.
	 */
	private final List<FileCacheRule> mScanList;
	
	/**
	 * Advanced once for each rule that gets past the install and whitelist checks. Skipped rules
	 * never move it, so it can end below mMaxProgress.
	 */
	public int mScanProgress = 0;
	public int mMaxProgress = 0;
	
	public TrashScanItemFileCache(Context context, TrashConfigHelper trashConfigHelper, List<String> validDeviceList) {
		super(context);
		mTrashConfigHelper = trashConfigHelper;
		mValidDeviceList = validDeviceList;
		
		mScanList = mTrashConfigHelper.getFileCacheRuleList();
		if(mScanList != null) {
			mMaxProgress = mScanList.size();
		}
		
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 文件缓存类
	 */
	public static class FileCacheRule {
		/**
		 * Appended to each device root. It is also the prefix kept when scanFullPath trims the
		 * reported path.
		 */
		public String mRootPath; //相对路径
		/**
		 * For star rules, the part appended below each expanded directory. For MULTI_STAR types, a
		 * leading "*" and the character after it are dropped first.
		 */
		public String mSubPath;
		public String mPkg;
		/**
		 * Compared against lower-cased file names, so only lower-case values can match.
		 */
		public String mFileMatch;
		public String mDes;
		public int mType; // 扫描规则ID
		public boolean mIsPre; // 前缀true后缀false rule_type=1,2有效
		public int [] mKeyCount; // 文件长度 rule_type=3,5有效 keylength长度可能有2个
		public List<MultiFileMatch> mMultiMatch; //rule_type=4,6有效
		public List<String>	mMultiStarPath;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * rule_type=4,6的文件匹配类，多个匹配
	 */
	public static class MultiFileMatch {
		public boolean mIsPre;
		public String mFileMatch;
	}
	
	public static final String WEIXIN_ROOT_PATH = "tencent/micromsg";
	/**
	 * Built by initWeixinAccount at the start of doScan and read by both star expanders.
	 */
	private List<String> mWeixinAccount;
	
	public void setWhitelist(UserTrashWBListImpl userWhitelist, CloudTrashWBListImpl cloudWhitelist) {
		mUserWhitelist = userWhitelist;
		mCloudWhitelist = cloudWhitelist;
	}
	
	/**
	 * False from onStart until onFinished, so it tells callers whether a scan is in progress.
	 */
	public boolean mIsScanFinished = true;
	
	@Override
	public void scan() {
		onStart();
		doScan();
		// The result code passed on: 0 when cancelled, 1 otherwise.
		int ret = isCancelled() ? 0 : 1;
		onFinished(ret);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mIsScanFinished = false;
	}
	
	@Override
	public void onFinished(int ret) {
		mIsScanFinished = true;
		super.onFinished(ret);
	}
	
	private void doScan() {
		// With no device or no rule, nothing is found, but scan still calls onFinished.
		if(mValidDeviceList == null || mValidDeviceList.size() == 0) {
			return;
		}
		
		if (mScanList == null || mScanList.size() == 0) {
			return;
		}
		
		// Must run before the rule loop, because the star expanders only read the account list it
		// builds.
		initWeixinAccount(mValidDeviceList);
		for(final FileCacheRule scanRule : mScanList) {
			if(!isPkgInstalled(mContext, scanRule.mPkg)) {
				continue; // 没有安装先跳过这些包
			}
			
			/// 这里是扫描时过滤的 QQ微信的内部白名单
			if (mUserWhitelist.isSDKCallerSuperPkgWhiteList(scanRule.mPkg)) {
				continue;
			}
			
			final String pkg = scanRule.mPkg;
			if (mCloudWhitelist.isAppTrashPkgWhitelist(pkg)) {
				continue;
			}
			// Cancellation is checked after the skip tests, so a skipped rule never reaches this
			// point.
			if(isCancelled()) {
				break;
			}
			
			if(ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
				System.currentTimeMillis();
			}
			// Shared by every device and every expanded path of one rule. A rule therefore yields
			// at most one item, whose file list and size add up across all of them.
			TrashInfoDex foundInfo = null;
			for(String devicePath : mValidDeviceList) {
				if(isCancelled()) {
					break;
				}
				
				String absDevicePath = devicePath + File.separator;
				switch(scanRule.mType) {
				case TYPE_FILE_CACHE_ROOT_MULTI_PRE:
				case TYPE_FILE_CACHE_ROOT_KEYCOUNT:
				case TYPE_FILE_CACHE_ROOT_PRE:
					//扫描全路径
					foundInfo = scanFullPath(foundInfo, 
							absDevicePath + scanRule.mRootPath, scanRule, false);
					break;
				case TYPE_FILE_CACHE_MULTI_STAR_KEYCOUNT:
				case TYPE_FILE_CACHE_MULTI_STAR_MULTI_PRE:
					//扫描*类
					List<String> starPathList = scanRecycleStarPath(
							absDevicePath + scanRule.mRootPath, scanRule);
					if(starPathList.size() > 0) {
						for(String starPath : starPathList) {
							foundInfo = scanFullPath(foundInfo, starPath, scanRule, true);
						}
					}
					break;
				case TYPE_FILE_CACHE_STAR_PRE:
					//扫描*类
					List<String> starPathList2 = scanStarPath(
							absDevicePath + scanRule.mRootPath, scanRule);
					if(starPathList2.size() > 0) {
						for(String starPath : starPathList2) {
							foundInfo = scanFullPath(foundInfo, starPath, scanRule, false);
						}
					}
					break;
				}
			}
			mScanProgress++;
			// Progress is reported only together with a found item.
			if(foundInfo != null) {
				mCallback.onProgress(mScanProgress, mMaxProgress, foundInfo.path);
				mCallback.onFoundItem(foundInfo);
			}
		}
	}
	
	/**
	 * Collects the names of directories directly under WEIXIN_ROOT_PATH on each device, keeping
	 * only names of at least 32 characters and dropping duplicates.
	 */
	private void initWeixinAccount(List<String> deviceList) {
		mWeixinAccount = new ArrayList<String>();
		for(String devicePath : deviceList) {
			String dirPath = devicePath + File.separator + WEIXIN_ROOT_PATH;
			long [] size = new long[1];
			List<JniFileInfo> rootDirFileList = JniFile.listFilesEx(dirPath, JniFile.FILE_MAX_ONE, size);
			if(rootDirFileList == null || rootDirFileList.size() <= 0) {
				continue;
			}
			for(JniFileInfo file : rootDirFileList) {
				if(!file.isDirectory()) {
					continue;
				}
				String dirName = file.mName;
				if(dirName.length() >= 32) {
					if(!mWeixinAccount.contains(dirName)) {
						mWeixinAccount.add(dirName);
					}
				}
			}
		}
	}
	
	/**
	 * xxx/rootPath 类似 rootpath/*\/subpath  rootpath/datarandom/com.weixin/image2/**\/temp
	 */
	private List<String> scanStarPath(String rootPath, FileCacheRule scanRule) {
		List<String> resultList = new ArrayList<String>(3);
		File starPathFile;
		// For WEIXIN_ROOT_PATH, only the collected account directories are tried, not every
		// subdirectory.
		if(scanRule.mRootPath.equals(WEIXIN_ROOT_PATH)) {
			for(String currAccount : mWeixinAccount) {
				StringBuffer sb = new StringBuffer();
				sb.append(rootPath).append(File.separator).append(currAccount)
					.append(File.separator).append(scanRule.mSubPath);
				starPathFile = new File(sb.toString());
				if(starPathFile.exists()) {
					resultList.add(starPathFile.getAbsolutePath());
				}
			}
		} else {
			final List<JniFileInfo> rootDirList = JniFile.listFiles(rootPath, JniFile.FILE_MAX_ONE);
			if(rootDirList == null) {
				return resultList;
			}
			// Example: rootPath "/sdcard/app" with subdirectories "x" and "y" and mSubPath "cache"
			// gives "/sdcard/app/x/cache" and "/sdcard/app/y/cache", each only if it exists.
			for(JniFileInfo rootDir : rootDirList) {
				if(rootDir.isFile()) {
					continue;
				}
				
				StringBuffer sb = new StringBuffer();
				sb.append(rootPath).append(File.separator).append(rootDir.mName)
					.append(File.separator).append(scanRule.mSubPath);
				starPathFile = new File(sb.toString());
				if(starPathFile.exists()) {
					resultList.add(starPathFile.getPath());
				}
			}
		}
		
		return resultList;
	}
	
	/**
	 * xxx/rootPath 类似 rootpath/*\/subpath  rootpath/datarandom/com.weixin/image2/**\/temp
	 */
	private List<String> scanRecycleStarPath(String rootPath, FileCacheRule scanRule) {
		List<String> resultList = new ArrayList<String>(3);
		// An empty sub path gives nothing to expand, so the rule finds nothing on this device.
		if(TextUtils.isEmpty(scanRule.mSubPath)) {
			return resultList;
		}
		
		// A sub path without a leading "*" is taken as one fixed path under the root.
		if(!scanRule.mSubPath.startsWith("*")) {
			String reviseSubPath = scanRule.mSubPath;
			File starPathFile;
			StringBuffer sb = new StringBuffer();
			sb.append(rootPath).append(File.separator).append(reviseSubPath);
			starPathFile = new File(sb.toString());
			if(starPathFile.exists()) {
				resultList.add(starPathFile.getAbsolutePath());
			}
			return resultList;
		}
		
		String reviseSubPath = scanRule.mSubPath.substring(2);
		File starPathFile;
		if(scanRule.mRootPath.equals(WEIXIN_ROOT_PATH)) {
			for(String currAccount : mWeixinAccount) {
				StringBuffer sb = new StringBuffer();
				sb.append(rootPath).append(File.separator).append(currAccount)
					.append(File.separator).append(reviseSubPath);
				starPathFile = new File(sb.toString());
				if(starPathFile.exists()) {
					resultList.add(starPathFile.getAbsolutePath());
				}
			}
		} else {
			final List<JniFileInfo> rootDirList = JniFile.listFiles(rootPath, JniFile.FILE_MAX_ONE);
			if(rootDirList == null) {
				return resultList;
			}
			for(JniFileInfo rootDir : rootDirList) {
				if(rootDir.isFile()) {
					continue;
				}
				
				StringBuffer sb = new StringBuffer();
				sb.append(rootPath).append(File.separator).append(rootDir.mName)
					.append(File.separator).append(reviseSubPath);
				starPathFile = new File(sb.toString());
				if(starPathFile.exists()) {
					resultList.add(starPathFile.getPath());
				}
			}
		}
		
		return resultList;
	}
	
	/**
	 * 为star规则准备。 start规则不是直接抛出文件，而是以全路径和匹配的文件列表抛出
	 * @param recursion 是否递归查找
	 */
	private TrashInfoDex scanFullPath(TrashInfoDex foundInfo, String rootPath, FileCacheRule scanRule, boolean recursion) {
		// Breadth-first walk starting at rootPath. Subdirectories are queued only when recursion
		// is true.
		final LinkedList<String> tmpScanList = new LinkedList<String>();
		tmpScanList.offer(rootPath);
		
		long totalSize = 0;
		List<JniFileInfo> subFileList;
		int dirScannedCount = 0;
		while(!tmpScanList.isEmpty()) {
			// At most 2000 directories are listed per call; anything still queued after that is
			// dropped without notice.
			if(++dirScannedCount > 2000) {
				break;				
			}
			
			if(isCancelled()) {
				//被取消直接跳出循环
				break;
			}
			
			final String scanDirPath = tmpScanList.poll();
			
			long [] size = new long[1];
			subFileList = JniFile.listFilesEx(scanDirPath, JniFile.FILE_MAX_ONE, size);
			if(subFileList == null || subFileList.size() <= 0) {
				continue;
			}
			
			for(JniFileInfo subFile : subFileList) {
				// ".nomedia" marker files are never matched or counted.
				if(".nomedia".equals(subFile.mName)) {
					continue; 
				}
				
				if(subFile.isDirectory()) {
					if(recursion) {
						tmpScanList.offer(scanDirPath + File.separator + subFile.mName);
					}
					continue;
				}
				
				boolean match = false;
				switch(scanRule.mType) {
				case TYPE_FILE_CACHE_MULTI_STAR_KEYCOUNT:
				case TYPE_FILE_CACHE_ROOT_KEYCOUNT:
					{
						int foundFileKeyLength = subFile.mName.length();
						// A rule without mKeyCount matches nothing. Example: mKeyCount {32, 36}
						// matches file names of exactly 32 or 36 characters.
						if(scanRule.mKeyCount !=null && scanRule.mKeyCount.length == 1) {
							if(foundFileKeyLength == scanRule.mKeyCount[0]) {
								match = true;
							}
						} else if(scanRule.mKeyCount !=null && scanRule.mKeyCount.length > 1) {
							for(int curr : scanRule.mKeyCount) {
								if(curr == foundFileKeyLength) {
									match = true;
									break;
								}
							}
						}
					}	
					break;
				case TYPE_FILE_CACHE_STAR_PRE:
				case TYPE_FILE_CACHE_ROOT_PRE:
					{
						String fileName = subFile.mName.toLowerCase();
						match = scanRule.mIsPre ? fileName.startsWith(scanRule.mFileMatch) : fileName.endsWith(scanRule.mFileMatch);
					}
					
					break;
				case TYPE_FILE_CACHE_MULTI_STAR_MULTI_PRE:
				case TYPE_FILE_CACHE_ROOT_MULTI_PRE:
					{
						String fileName = subFile.mName.toLowerCase();
						if(scanRule.mMultiMatch != null) {
							// match ends as the result of the first entry that matches, or false
							// if none does.
							for(MultiFileMatch multi : scanRule.mMultiMatch) {
								match = multi.mIsPre ? fileName.startsWith(multi.mFileMatch) : fileName.endsWith(multi.mFileMatch);
								if(match) {
									break;
								}
							}
						}
					}
					break;
				}
				
				if(match) {
					// The item is created on the first match only. Its path is built from that
					// match's directory, and later matches only add to the file list.
					if(foundInfo == null) {
						foundInfo = new TrashInfoDex();
						foundInfo.desc = scanRule.mDes;
						switch(scanRule.mType) {
						case TYPE_FILE_CACHE_ROOT_PRE:
							foundInfo.path = scanDirPath + File.separator + "*" + scanRule.mFileMatch;
							break;
						case TYPE_FILE_CACHE_STAR_PRE:
							foundInfo.path = scanDirPath + File.separator + "*" + scanRule.mFileMatch;
							break;
						case TYPE_FILE_CACHE_ROOT_KEYCOUNT:
							foundInfo.path = scanDirPath + File.separator + "*";
							break;
						case TYPE_FILE_CACHE_ROOT_MULTI_PRE:
						case TYPE_FILE_CACHE_MULTI_STAR_MULTI_PRE:
							String fileMatch = "";
							if(scanRule.mMultiMatch != null && scanRule.mMultiMatch.size() > 0) {
								fileMatch = scanRule.mMultiMatch.get(0).mFileMatch;
							}
							if(!TextUtils.isEmpty(fileMatch)) {
								foundInfo.path = scanDirPath + File.separator + "*" + fileMatch;
							} else {
								foundInfo.path = scanDirPath + File.separator + "*";
							}
							break;
						case TYPE_FILE_CACHE_MULTI_STAR_KEYCOUNT:
							foundInfo.path = scanDirPath + File.separator + "*";
							break;
						default:
							foundInfo.path = scanDirPath + File.separator + "*";
							break;
						}
						
						ArrayList<String> pkgList = new ArrayList<String>();
						pkgList.add(scanRule.mPkg);
						foundInfo.pkgList = pkgList;
						
						foundInfo.size = 0;
						foundInfo.path = foundInfo.path.substring(foundInfo.path.indexOf(scanRule.mRootPath));
						
						// Clear type 2 is the value for which TrashScanItemBigFile.filterBigFile
						// declines to report an overlapping big file.
						foundInfo.clearType = 2;
						foundInfo.type = 324;
						foundInfo.packageName = scanRule.mPkg;
					} 
					
					if(foundInfo != null) {
						if(foundInfo.multiPathList == null) {
							foundInfo.multiPathList = new ArrayList<>();
						}
						// Only the first 500 matches are listed and counted, since the clear
						// deletes the listed paths alone.
						if(foundInfo.multiPathList.size() < 500) { // 只显示500个文件
							foundInfo.multiPathList.add(scanDirPath + File.separator + subFile.mName);
							totalSize += subFile.mLength;
						}
					}
					
				} // if match
			} // for sub dir file list
		} // while
		
		if(foundInfo != null) {
			// Size builds up across calls for the same rule, because it was set to zero only when
			// the item was created.
			foundInfo.size += totalSize;
		}
		return foundInfo;
	}
	
	/**
	 * Returns false when there is no package manager or getPackageInfo throws; an absent package
	 * shows up as the thrown case.
	 */
	public static boolean isPkgInstalled(Context context, String pkgName) {
		boolean installed =false;
		PackageInfo packageInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			if(pm == null) {
				return false;
			}
			
			packageInfo = pm.getPackageInfo(pkgName,0);
		} catch (Throwable e) {
		} 
		
		if(packageInfo != null) {
			installed = true;
		}
		
		return installed;
	}
}
