package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.plugins.MobilesafeSharePref;
import com.dratetor.cleancore.recyclebin.RecycleBinImpl;
import com.dratetor.cleansdk.sdk.utils.OpLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 执行清理任务，目前是所有清理项目混在一起的，通过该类来管理和运行。
 */
public class TrashClearTask extends BaseTrashClearTask{

	private int mClearProgress; // 整个清理任务的进度总和
	private int mTotalProgress; // 需要清理的垃圾总数量
		
	public TrashClearTask(Context context) {
		super(context);
		TAG = TrashClearTask.class.getSimpleName();
	}

	/**
	 * @param specialScanner
	 *            待清理的垃圾列表
	 */
	@Override
	public void clear(List<TrashInfoDex> specialScanner) {
		OpLog.getInstance().d(TAG, "clear start", "clear_sdk_trash_clear");
		long now = System.currentTimeMillis();
		onStart();
	
		MobilesafeSharePref.getInstance().setLong(mContext, "clear_trashclear_last_time", System.currentTimeMillis());
		ArrayList<String> devices = mDeviceCheck.getPermissionDevice();
		
		if(specialScanner != null) {
			// Holds the start time while a clear runs and is reset to 0 only at the normal end of
			// this block.
			MobilesafeSharePref.getInstance().setLong(mContext, "clear_trashclear_status", System.currentTimeMillis());
	
			// 对数据进行分类
			ArrayList<TrashInfoDex> systemClearAPK = new ArrayList<TrashInfoDex>(8);
			ArrayList<TrashInfoDex> blackList = new ArrayList<TrashInfoDex>(8);
			ArrayList<TrashInfoDex> otherFile = new ArrayList<TrashInfoDex>(8);

			ArrayList<TrashInfoDex> other = new ArrayList<TrashInfoDex>();
			ArrayList<TrashInfoDex> unintalledAPK = new ArrayList<TrashInfoDex>();
			ArrayList<TrashInfoDex> filterFiles = new ArrayList<TrashInfoDex>();//满足筛选条件的垃圾文件
			
			ArrayList<TrashInfoDex> appSystemCache = new ArrayList<TrashInfoDex>();
			UserTrashWBListImpl whiteListManager = UserTrashWBListImpl.getInstance(mContext);
			if(whiteListManager != null) {
				whiteListManager.init();
			}
			for(TrashInfoDex info : specialScanner) {
				// Whitelisted entries are dropped before grouping, so they never enter the total.
				if(whiteListManager.isWhiteList(info)) {//不清理白名单
					continue;
				}
				switch(info.type) {
				case 322:
					// A parent with sub items contributes its children instead of itself.
					if(info.subList == null) {
						appSystemCache.add(info);
					} else {
						appSystemCache.addAll(info.subList);
					}
					break;
				case 366:
					if(info.isSelected)
						filterFiles.add(info);
					break;
				case 33:
					unintalledAPK.add(info);
					break;
				case 34:
					systemClearAPK.add(info);
					break;
				case 35:
					blackList.add(info);
					break;
				case 36:
					otherFile.add(info);
					break;
				default:
					other.add(info);
					break;
				}
			}
		
			List<String> unintalledAPKParents = new ArrayList<String>();
			List<TrashInfoDex> unintalledAPKMerged = new ArrayList<TrashInfoDex>();
			// Walks backwards so remove(i) never shifts an entry that is still to be visited;
			// mergedPaths are collected from every entry, moved or not.
			for(int i = unintalledAPK.size() - 1; i >= 0; i--) {
				TrashInfoDex trashInfo = unintalledAPK.get(i);
				if(trashInfo.isUninstalledOtherItem) {
					unintalledAPKMerged.add(trashInfo);
					unintalledAPK.remove(i);
				}
				
				if(trashInfo.mergedPaths != null) {
					unintalledAPKParents.addAll(trashInfo.mergedPaths);
				}
			}
			// Flagged entries go after the rest, in reverse of their original order, because they
			// were gathered while walking backwards.
			unintalledAPK.addAll(unintalledAPKMerged);
				
			// 按照清理顺序排列
			ArrayList<TrashInfoDex> clearList = new ArrayList<TrashInfoDex>();
			clearList.addAll(systemClearAPK);
			clearList.addAll(blackList);
			clearList.addAll(otherFile);
			clearList.addAll(other);
			clearList.addAll(unintalledAPK);
			clearList.addAll(filterFiles);
			// 清空原来的数据存储
			systemClearAPK.clear();
			blackList.clear();
			otherFile.clear();
			other.clear();
			unintalledAPK.clear();
			
			mClearProgress = 0;
			mTotalProgress = 0;
			// Only the items that tick progress count: selected, not whitelisted and, for the app
			// cache, with a package. An entry with a non-empty subList counts its sub items
			// instead. For example, 3 selected sub items and one selected entry without any give 4.
			mTotalProgress += getTotalCount(clearList);
			mTotalProgress += TrashClearAppSystemCache.getClearCount(appSystemCache);
			// 总数至少为1
			mTotalProgress = mTotalProgress == 0 ? 1 : mTotalProgress;
			
			long nowT = now;
			if(ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
				OpLog.getInstance().d(TAG, "clear init time:" + (System.currentTimeMillis() - nowT), "clear_sdk_trash_clear");
				nowT = System.currentTimeMillis();
			}

			if(appSystemCache.size() > 0) {
				TrashClearAppSystemCache clearer = new TrashClearAppSystemCache(mContext, devices);
				clearer.setCallback(new ICallbackTrashClearDex() {
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onProgress(int type, int total, TrashInfoDex trashInfo) {
						// Shares mClearProgress with delInfoList, so both phases count toward one
						// total.
						onProgressUpdate(++mClearProgress, mTotalProgress, trashInfo);
					}
				
					@Override
					public void onFinished(int state) {
						
					}
				});
				clearer.clear(appSystemCache);
			}
			
			if(ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
				OpLog.getInstance().d(TAG, "clear AppSystemCache time:" + (System.currentTimeMillis() - nowT), "clear_sdk_trash_clear");
				nowT = System.currentTimeMillis();
			}
			
			if(ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
				OpLog.getInstance().d(TAG, "clear2 time:" + (System.currentTimeMillis() - nowT), "clear_sdk_trash_clear");
				nowT = System.currentTimeMillis();
			}
			
			////////////////////////处理普通垃圾////////////////////////
			RecycleBinImpl recycleBin = null;
			// The recycle bin is used only when mRecycleBinOperateType > 0. Expired entries are
			// purged before new ones arrive, and the finally block releases it even if deletion
			// throws.
			try {
				if(mRecycleBinOperateType > 0) {
					recycleBin = new RecycleBinImpl(mContext);
					setRecycleBin(recycleBin);
					recycleBin.deleteExpiryData();
				}
	
				delInfoList(0, clearList, devices);
			} finally {
				if(recycleBin != null) {
					mRecycleBin.destroy();	
				}
			}
			
			if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
				OpLog.getInstance().d(TAG, "clear3 time:" + (System.currentTimeMillis() - nowT),
						"clear_sdk_trash_clear");
				nowT = System.currentTimeMillis();
			}

			// Must run after the normal clear, since only then are the folders left empty by
			// removed uninstall leftovers actually empty.
			delMergedEmptyRootPaths(devices, unintalledAPKParents);

			if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
				OpLog.getInstance().d(TAG, "clear4 time:" + (System.currentTimeMillis() - nowT),
						"clear_sdk_trash_clear");
			}

			SystemClock.sleep(300);
			
			MobilesafeSharePref.getInstance().setLong(mContext, "clear_trashclear_status", 0L);
			
		}
		// Reports 0 when cancelled, else 1; a null list also reports 1.
		onFinished(isCancelled() ? 0 : 1);
		
		MediaStoreUpdate.doUpdate(mContext);
		
		OpLog.getInstance().d(TAG, "clear end time:" + (System.currentTimeMillis() - now), "clear_sdk_trash_clear");	
	}


	/**
	 * 删除因删除unintalled_file文件夹导致的空文件夹目录 
	 */
	private void delMergedEmptyRootPaths(ArrayList<String> permissionDevices, List<String> unintalledApkParents) {
		if(permissionDevices != null && unintalledApkParents != null) {
			for(String root : permissionDevices) {
				boolean hasPermissionReshape = false;
				if(root != null && mDeviceCheck != null) {
					hasPermissionReshape = mDeviceCheck.checkPermission(root);
				}
				
				for(String path : unintalledApkParents) {
					path = root + File.separator + path;
					File dir = new File(path);
					if(hasPermissionReshape) {
						mDeviceCheck.delEmptyDir(dir);
					} else {
						// Without permission on the root, a folder is removed only when the file
						// check finds nothing in it.
						if(!TrashClearUtils.isExistFilesInDirByJni(dir, 1, 5)) {
							TrashClearUtils.deleteDir(dir);
						}
					}
				}
			}
		}
	}
	
	private int getTotalCount(List<TrashInfoDex> data) {
		int total = 0;
		for(TrashInfoDex trashInfo : data) {
			if(trashInfo != null && trashInfo.subList != null && trashInfo.subList.size() != 0) {
				total += getTotalCount(trashInfo.subList);
			} else if(trashInfo != null && trashInfo.isSelected && !trashInfo.isInWhiteList) {
				total++;
			}
		}
		
		return total;
	}
	
	/**
	 * 递归删除所有文件夹
	 */
	private void delInfoList(int level, List<TrashInfoDex> list, List<String> permissionDevices) {
		long now = System.currentTimeMillis();
		if(list != null && list.size() > 0){
			// The loop runs over a copy with a fixed size, so changes to the list during deletion
			// do not affect it. Cancellation is checked before each item.
			ArrayList<TrashInfoDex> copy = new ArrayList<TrashInfoDex>(list); 
			int size = copy.size();
			for(int i = 0;i < size && !isCancelled();i++){
				TrashInfoDex trashInfo = copy.get(i);
				boolean isInDate = true;
				long time = 0;
				long endValue = 0;
				boolean enable = false;
				
				if(trashInfo.dateNum > 0) {
					isInDate = trashInfo.isInDate;
					enable = true;
					time = System.currentTimeMillis();
					// Days to milliseconds, with long math from 1000L on; for example dateNum 7
					// gives 7 * 86,400,000 = 604,800,000.
					endValue = trashInfo.dateNum * 1000L * 60L * 60L * 24L;
				}
				
				// A parent with sub items gets no progress tick of its own; its children tick
				// instead, which matches how getTotalCount counts them.
				if(trashInfo.subList != null && trashInfo.subList.size() > 0) {//子列表递归删除
					delInfoList(level + 1, trashInfo.subList, permissionDevices);
				} else if(trashInfo.multiPathList != null && trashInfo.multiPathList.size() > 0 && 
						(trashInfo.type == 361 
						|| trashInfo.type == 362
						|| trashInfo.type == 367
						|| trashInfo.type == 363
						|| trashInfo.type == 364
						|| trashInfo.type == 365
						|| trashInfo.type == 324
						|| trashInfo.type == 369)) {//多路径
					// Unselected or whitelisted entries are skipped and do not advance progress.
					if(!trashInfo.isSelected || trashInfo.isInWhiteList) {//用户选择不清理的不删除
						continue;
					}
					ArrayList<String> list2 = delFile(trashInfo, enable, isInDate, time, endValue);
					// Replaced by a new list holding the same paths that delFile walked.
					trashInfo.multiPathList = list2;
					// 更新进度
					onProgressUpdate(++mClearProgress, mTotalProgress, trashInfo);
				} else {
					if(!trashInfo.isSelected || trashInfo.isInWhiteList) {//用户选择不清理的不删除
						continue;
					}
					if(trashInfo.type == 34 || 
							trashInfo.type == 35) {
						deleteFolderFileEx(trashInfo.path, true, 0, false, trashInfo, enable, isInDate, time, endValue, null);
					} else {
						if(trashInfo.multiPathList != null && (trashInfo.type == 321 || trashInfo.type == 33)) {
							int size2 = trashInfo.multiPathList.size();
							boolean hasRule = !TextUtils.isEmpty(trashInfo.rule);
							for(int j = 0; j < size2; j++) {
								String path = trashInfo.multiPathList.get(j);
								if(hasRule) {
									deleteFolderFileEx(path, true, 0, false, trashInfo, enable, isInDate, time, endValue, null);
								} else {
									delDir(path, permissionDevices, trashInfo, enable, isInDate, time, endValue);
								}
							}
						} else {
							delDir(trashInfo.path, permissionDevices, trashInfo, enable, isInDate, time, endValue);
						}
					}
					// 更新进度
					onProgressUpdate(++mClearProgress, mTotalProgress, trashInfo);
				}

				// A top-level or first-level type 33 parent also has its own paths removed under
				// every root after its sub items.
				if(trashInfo.type == 33 && 
						trashInfo.isSelected &&
						level <= 1) {
					if((trashInfo.subList != null && trashInfo.subList.size() > 0)) {
						if(trashInfo.multiPathList != null) {
							Iterator<String> ite = trashInfo.multiPathList.iterator();
							while (ite.hasNext()) {
								String path = ite.next();
								delDir(path, permissionDevices, trashInfo, enable, isInDate, time, endValue);
							}
						} else {
							delDir(trashInfo.path, permissionDevices, trashInfo, enable, isInDate, time, endValue);
						}
					}
				}
				
				OpLog.getInstance().d(TAG, "delInfoList time:" + (System.currentTimeMillis() - now) + " "
						+ trashInfo.path + " " + trashInfo.dirPath, "clear_sdk_trash_clear");
				now = System.currentTimeMillis();
			}
			isCancelled();
		}
	}
	
	/**
	 * 扩展deleteFolderFile方法，用于增强delete类似接口对SD卡目录的权限控制
	 */
	private void deleteFolderFileEx(String path, boolean deleteDir, int endTime, boolean onlyDeleteFile, 
			TrashInfoDex trashInfo, boolean enable, boolean isInDate, long time, long endValue, List<String> ignorePaths) {
		boolean hasPermission = false;
		
		if(path != null && mDeviceCheck != null) {
			hasPermission = mDeviceCheck.checkPermission(path);
		}
		
		File dir = new File(path);
		if(dir.isFile()) {
			// Single files are queued here, and MediaStoreUpdate.doUpdate handles them once the
			// clear finishes.
			MediaStoreUpdate.addMusicOrVideoFile(dir);
		}
		
		deleteFolderFile(path, true, 0, false, trashInfo, enable, isInDate, time, 
				endValue, null, hasPermission);
	}
	
	
	/**
	 * 在每个存储设备根目录下删除相对路径path
	 */
	private void delDir(String path, List<String> permissionDevices, TrashInfoDex trashInfo, 
			boolean enable, boolean isInDate, long time, long endValue) {
		if(path == null || path.length() == 0) {
			return;
		}
		Iterator<String> itier2 = permissionDevices.iterator();
		while (itier2.hasNext()) {
			boolean hasPermissionReshape = false;
			String tag = itier2.next();
			if(tag != null && mDeviceCheck != null) {
				hasPermissionReshape = mDeviceCheck.checkPermission(tag);
			}
			// Paths are relative to each storage root, so "a/b" under "/storage/emulated/0"
			// becomes "/storage/emulated/0/a/b".
			String path2 = tag + File.separator + path;
			if(trashInfo.type == 33) {
				List<String> ignorePaths = trashInfo.unintalledIgnoreDirList;
				
				if(ignorePaths != null) {
					// Works on a copy, so trashInfo's own list stays relative and is rebuilt for
					// every root.
					ArrayList<String> ignorePathList = new ArrayList<String>();
					ignorePathList.addAll(ignorePaths);
					
					for(int j = 0; j < ignorePathList.size(); j++) {
						String temp = ignorePathList.get(j);
						temp = tag + File.separator + temp;
						// Locale.US keeps the lowercase form the same whatever the device language
						// is.
						temp = temp.toLowerCase(Locale.US);
						
						ignorePathList.set(j, temp);
					}

					ignorePaths = ignorePathList;
				}
				
				deleteFolderFile(path2, true, 0, false, trashInfo, enable, 
						isInDate, time, endValue, 
						ignorePaths, hasPermissionReshape);
			} else {
				deleteFolderFile(path2, true, 0, true, trashInfo, enable, 
						isInDate, time, endValue, null, hasPermissionReshape);
			}
		}
	}
	
	/**
	 * 删除多路径列表中的文件
	 */
	private ArrayList<String> delFile(TrashInfoDex trashInfo, boolean enable, boolean isInDate, long time,
			long endValue){
		if(trashInfo.multiPathList == null) {
			return new ArrayList<String>();
		}
		
		ArrayList<String> paths = new ArrayList<String>(trashInfo.multiPathList);
		int size = paths.size();
		for(int i = 0;i < size && !isCancelled();i++){
			String path = paths.get(i);
			File file = new File(path);
			if(enable) {
				// With isInDate true, only files modified within the last dateNum days are
				// deleted; with false, only older ones are. Math.abs treats a future timestamp by
				// its distance, and a missing file reports 0, so it counts as old.
				boolean timeBool = (Math.abs(time - file.lastModified()) > endValue ? true : false);
				if(isInDate && timeBool) {
					continue;
				}
				
				if(!isInDate && !timeBool) {
					continue;
				}
			}
			
			boolean hasPermissionReshape = false;

			if(path != null && mDeviceCheck != null) {
				hasPermissionReshape = mDeviceCheck.checkPermission(path);
			} 

			// Falls back to the type number as the source label when src is null.
			delete(file, hasPermissionReshape, mDeviceCheck, mRecycleBin, mRecycleBinOperateType, trashInfo.src != null ? trashInfo.src : String.valueOf(trashInfo.type));
		}
		return paths;
	}
}
