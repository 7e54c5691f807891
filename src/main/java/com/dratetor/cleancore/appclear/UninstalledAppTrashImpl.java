/*
 * Finds leftover files of apps that are no longer installed, and deletes the ones the caller
 * selects. scanUninstalledAppTrash looks up each package's entries in the trash database and drops
 * those that are whitelisted or still shared with an installed package. It expands the rest into
 * per-storage detail items, filters them by path whitelists, sizes them, merges them, then applies
 * the user whitelist and preselects items. clear deletes the selected paths on every storage root
 * that mDeviceCheck reports, with progress callbacks, then removes the empty merged root folders.
 * Both methods store their list in mAppTrashList and refresh storagePathList from mDeviceCheck.
 */
package com.dratetor.cleancore.appclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.trashclear.BaseTrashClearTask;
import com.dratetor.cleancore.trashclear.CloudTrashWBListImpl;
import com.dratetor.cleancore.trashclear.ScanTaskUtil;
import com.dratetor.cleancore.trashclear.TrashClearDatabaseHelper;
import com.dratetor.cleancore.trashclear.TrashConfigHelper;
import com.dratetor.cleancore.trashclear.TrashInfoDex;
import com.dratetor.cleancore.trashclear.TrashScanPath;
import com.dratetor.cleancore.trashclear.UserTrashWBListImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UninstalledAppTrashImpl extends BaseTrashClearTask{

    private static final boolean DEBUG = false;
    /**
     * Holds the last scan result, or the list handed to clear; it is replaced, not reset, by each
     * call.
     */
    private List<TrashInfoDex> mAppTrashList;
    private ArrayList<String> storagePathList;
    private List<String> mInstalledAppPkgList = null;
    public UninstalledAppTrashImpl(Context context) {
        super(context);
        TAG = UninstalledAppTrashImpl.class.getSimpleName();
    }

    /**
     * Returns the database entries for one package, and writes a display name into name[0], which
     * acts as an out-parameter. Iterating backward lets entries be removed by index without
     * skipping any. Entries with dbType 10, or with no package list, are dropped. A multi-package
     * entry is dropped as soon as any of its other packages is installed. For example, with
     * pkgList ["a","b"] and "a" uninstalled, j=0 may set the name and j=1 removes the entry if "b"
     * is installed.
     */
    private List<TrashInfoDex> getOneUninstalledAppTrash(
            String uninstalledPkgName, TrashClearDatabaseHelper trashListDb, String[] name) {
        List<TrashInfoDex> tempAppTrashList = new ArrayList<TrashInfoDex>();
        String tempDescName = "";
        // With no database there is nothing to look up, so the result is empty and name[0] is left
        // unchanged.
        if (null == trashListDb) {
            return tempAppTrashList;
        }
        tempAppTrashList = trashListDb.getTrashList(uninstalledPkgName);
        try {
            if (tempAppTrashList != null) {
                for (int i = tempAppTrashList.size() - 1; i >= 0; i--) {
                    TrashInfoDex trash = tempAppTrashList.get(i);
                    if (10 == trash.dbType) {
                        tempAppTrashList.remove(i);
                        continue;
                    }

                    List<String> pkgList = trash.pkgList;
                    if (null == pkgList) {
                        tempAppTrashList.remove(i);
                        continue;
                    }
                    if (pkgList.size() > 1) {
                        for (int j = 0; j < pkgList.size(); j++) {
                            String pkgName = pkgList.get(j);
                            if (uninstalledPkgName.equals(pkgName)) {
                                if (name != null && j == 0) {
                                    if (TextUtils.isEmpty(name[0])) {
                                        name[0] = trash.desc;
                                    }
                                }
                                continue;
                            }
                            if (Utils.isPkgInstalled(mContext, pkgName)) {
                                tempAppTrashList.remove(i);
                                break;
                            }
                        }
                        // The fallback description comes from the first multi-package entry
                        // reached in the backward pass, even if that entry was just removed.
                        if (TextUtils.isEmpty(tempDescName))
                            tempDescName = trash.desc;
                    } else {
                        // Entries with zero or one package name the app directly, but only when no
                        // earlier entry has already set the name.
                        if (name != null) {
                            if (TextUtils.isEmpty(name[0])) {
                                name[0] = trash.desc;
                            }
                        }
                    }
                }
            }

            // 名字仍为空时，尝试从表里获取该卸载应用名，找不到则用多包垃圾项的描述
            if (name != null && TextUtils.isEmpty(name[0])) {
                String appName = trashListDb.getAppNameByFirstPkg(uninstalledPkgName);
                if (!TextUtils.isEmpty(appName)) {
                    name[0] = appName;
                } else {
                    name[0] = tempDescName;
                }
            }

            return tempAppTrashList;
        } catch (Exception e) {
            // An exception returns the list in its partly filtered state, and name[0] may still be
            // empty.
            return tempAppTrashList;
        }
    }

    public List<TrashInfoDex> scanUninstalledAppTrash(List<String> uninstalledPkgNameList) {
        // With no packages, or no permitted storage, the previous result is returned unchanged;
        // this is null if no scan has finished before.
        if (uninstalledPkgNameList == null || uninstalledPkgNameList.size() <= 0) {
            return mAppTrashList;
        }
        storagePathList = mDeviceCheck.getPermissionDevice();
        if (storagePathList == null) {
            return mAppTrashList;
        }

        mAppTrashList = new ArrayList<TrashInfoDex>();
        TrashClearDatabaseHelper trashListDb = null;
        UserTrashWBListImpl tempUserTrashWBList = null;
        CloudTrashWBListImpl tempCloudTrashWBList = null;
        // A single reused holder that is reset for each package, so names do not carry over
        // between packages.
        String[] name = new String[1];
        name[0] = "";
        // The display name found for each result item's own package.
        Map<TrashInfoDex, String> names = new IdentityHashMap<TrashInfoDex, String>();
        try {
            trashListDb = new TrashClearDatabaseHelper(mContext);
            TrashConfigHelper configHelper = new TrashConfigHelper(mContext);
            // The installed-app list must be set on the config helper before any detail lookups
            // use it.
            mInstalledAppPkgList = TrashClearUtils.getInstalledAppList(mContext);
            configHelper.setInstalledApkList(mInstalledAppPkgList);

            tempUserTrashWBList = UserTrashWBListImpl.getInstance(mContext);
            tempUserTrashWBList.init();
            tempCloudTrashWBList = new CloudTrashWBListImpl(mContext);
            for (String uninstalledPkgName : uninstalledPkgNameList) {
                name[0] = "";
            	// A package on either whitelist is skipped completely, so none of its entries
            	// appear in the result.
            	if(tempUserTrashWBList.isSDKCallerSuperPkgWhiteList(uninstalledPkgName)){//防打扰白名单
        			continue;
        		}
                if (tempCloudTrashWBList.isAppTrashPkgWhitelist(uninstalledPkgName)) {
                    continue;
                }
                List<TrashInfoDex> unisntalledTrashList = getOneUninstalledAppTrash(
                        uninstalledPkgName, trashListDb, name);
                if (unisntalledTrashList != null) {
                    for (TrashInfoDex trash : unisntalledTrashList) {
                        String parentPath = trash.path.toLowerCase();
                        trash.type = 33;
                        // For each entry, the detail items are looked up on the permitted storage
                        // roots. loadExpendData then gets the lower-cased entry path. Finally,
                        // each detail is tagged type 33 and folded into the entry's subList.
                        List<TrashInfoDex> otherMergedTrashList = trashListDb
                                .getUninstalledTrashDetailList(trash, uninstalledPkgName,
                                        storagePathList, configHelper);

                        TrashScanPath.loadExpendData(storagePathList, configHelper, trash,
                        		uninstalledPkgName, parentPath,
                                otherMergedTrashList, trashListDb);
                        if (otherMergedTrashList != null) {
                            for (TrashInfoDex item : otherMergedTrashList) {
                                item.type = 33;
                            }
                            trash.subList = trashListDb.getUninstalledTrashOthers(trash,
                                    storagePathList, otherMergedTrashList);
                        }
                    }

                    // 按路径白名单过滤
                  ArrayList<TrashInfoDex> tempResultList = new ArrayList<TrashInfoDex>();
        			if (unisntalledTrashList != null) {
        				for (TrashInfoDex trash : unisntalledTrashList) {
        					TrashInfoDex td = null;

        					// filterPathWhiteList returns null for an entry that should be
        					// dropped, so only non-null entries are kept.
        					td = CloudTrashWBListImpl.filterPathWhiteList(
        							tempUserTrashWBList,
        							tempCloudTrashWBList, trash);
        					if (td != null) {
        						tempResultList.add(td);
        					}
        				}
        			}
                  // Sizes are scanned per package, on this package's filtered list only.
                  new TrashScanPath(mContext, tempUserTrashWBList, tempCloudTrashWBList)
                        .scanTrashInfo(storagePathList, tempResultList);
                  // Names are recorded before merging, while each item still belongs to exactly
                  // one package.
                  for (TrashInfoDex trash : tempResultList) {
                      names.put(trash, name[0]);
                  }
                  mAppTrashList.addAll(tempResultList);

                }
            }
        } catch (Exception e) {
            // Any failure discards everything found so far and returns null; the finally block
            // still closes the database and destroys the cloud list.
            return null;
        }finally {
            if(trashListDb!=null){
                trashListDb.closeDatabase();
            }
            if(tempCloudTrashWBList!=null){
                tempCloudTrashWBList.destroy();
            }
        }
        // The cast holds because mAppTrashList was created as an ArrayList above.
        mAppTrashList = ScanTaskUtil.mergerScan(mContext,
                (ArrayList<TrashInfoDex>) mAppTrashList);

        for (TrashInfoDex trash : mAppTrashList) {
            // Merging keeps the first item of each group, so each result has its package's name.
            trash.desc = names.get(trash);
        }

        // A second, backward pass applies the user whitelist to sub-items, or to the item itself
        // when it has no sub-items.
        UserTrashWBListImpl userTrashWhiteList = UserTrashWBListImpl.getInstance(mContext);
        userTrashWhiteList.init();
        if(mAppTrashList!=null&&mAppTrashList.size()>0){
        	for(int i=mAppTrashList.size()-1;i>=0;i--){
        		TrashInfoDex trash=mAppTrashList.get(i);
        		if(trash.subList!=null){
        			for(int j=trash.subList.size()-1;j>=0;j--){
        				TrashInfoDex item=trash.subList.get(j);
            			if(userTrashWhiteList.isWhiteList(item)){
            				trash.subList.remove(j);
            				continue;
            			}
            			// Surviving items are preselected only when their clearType is 2.
            			item.isSelected = item.clearType == 2;
        			}
        			// An entry whose sub-items were all whitelisted has nothing left to show, so
        			// it is removed.
        			if(trash.subList.size()==0){
        				mAppTrashList.remove(i);
        			}
        			
        		}else{
        			if(userTrashWhiteList.isWhiteList(trash)){
        				mAppTrashList.remove(i);
        				continue;
        			}
        			trash.isSelected = trash.clearType == 2;
        		}

        	}
        }

        return mAppTrashList;
    }
    
    @Override
    public void clear(List<TrashInfoDex> trashList) {
        // The caller's list is used and reordered in place.
        mAppTrashList = trashList;
        onStart();
        
        
        if(mAppTrashList != null) {
            // 收集所有合并路径，把其它卸载项移到列表末尾
            List<String> mergedRootPaths = new ArrayList<String>();
            if (null != mAppTrashList && mAppTrashList.size() > 0) {
                List<TrashInfoDex> otherList = new ArrayList<TrashInfoDex>();
                // The backward pass moves "other" items to the end, in reverse of their original
                // order. It also collects mergedPaths from every item. For example, [A(other), B,
                // C(other)] becomes [B, C, A].
                for (int i = mAppTrashList.size() - 1; i >= 0; i--) {
                    TrashInfoDex trash = mAppTrashList.get(i);
                    if (trash.isUninstalledOtherItem) {
                        otherList.add(trash);
                        mAppTrashList.remove(i);
                    }
                    if (null != trash.mergedPaths) {
                        mergedRootPaths.addAll(trash.mergedPaths);
                    }
                }
                mAppTrashList.addAll(otherList);
            }

            // Storage roots are fetched again, so clearing works on the roots that are currently
            // permitted, whatever a scan saw earlier.
            storagePathList = mDeviceCheck.getPermissionDevice();
            if (storagePathList == null) {
                return;
            }
            // Progress counts items. The same current/max pair is reported once per storage root
            // for each item.
            int max = mAppTrashList.size();
            int current = 0;
            boolean havePermission;
            for (TrashInfoDex trash : mAppTrashList) {
				current++;
                for (String storagePath : storagePathList) {
                    // Permission is checked per root and passed to every delete on that root.
                    if (storagePath != null && mDeviceCheck != null) {
                        havePermission = mDeviceCheck.checkPermission(storagePath);
                    } else {
                        havePermission = false;
                    }
                    onProgressUpdate(current, max, trash);

                    if (trash.subList != null && trash.subList.size() != 0) {
                        for (TrashInfoDex item : trash.subList) {
                            if (item.isSelected && !TextUtils.isEmpty(item.path)) {
                                // 忽略目录加上当前存储路径前缀
                                List<String> ignoreDirList = null;
                                if (item.unintalledIgnoreDirList != null) {
                                    ignoreDirList = new ArrayList<String>();
                                    for (String ignore : item.unintalledIgnoreDirList) {
                                        ignoreDirList.add(storagePath + File.separator + ignore.toLowerCase(Locale.US));
                                    }
                                }
                                if (item.multiPathList != null) {
                                    final int size = item.multiPathList.size();
                                    // A non-empty rule on the parent means the multiPathList
                                    // entries are used as full paths. Otherwise each entry is
                                    // treated as relative to the current root.
                                    final boolean packageNamePath = !TextUtils.isEmpty(trash.rule);
                                    for (int mappidx = 0; mappidx < size; mappidx++) {
                                        String path = item.multiPathList.get(mappidx);
                                        if (packageNamePath) {
                                            deleteFolderFile(path, true, 0,
                                                    false, item, false,
                                                    false, 0L, 0L, ignoreDirList,havePermission);
                                        } else {
                                            deleteFolderFile(storagePath + File.separator
                                                            + path, true,
                                                    0, false, item, false,
                                                    false, 0L, 0L, ignoreDirList,havePermission);
                                        }
                                    }
                                } else {
                                    deleteFolderFile(storagePath + File.separator + item.path,
                                            true, 0, false, item,
                                            false, false, 0L, 0L, ignoreDirList,havePermission);
                                }
                            }
                        }
                    } else {
                        // Items without sub-items are deleted only when the item itself is
                        // selected.
                        if (!trash.isSelected) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(trash.path)) {
                            deleteFolderFile(storagePath + File.separator + trash.path, true, 0,
                                    false, trash, false, false, 0L, 0L, null,havePermission);
                        }
                    }
                    // A cancel ends the loop over storage roots for the current item.
                    if(isCancelled()){
                        break;
                    }
                }
            }
            // Merged root folders are handled only after all item deletions have finished, so they
            // can be empty by then.
            delMergedEmptyRootPaths(storagePathList, mergedRootPaths);
        }
        // Reports 1 when the run was not cancelled and 0 when it was.
        onFinished(!isCancelled() ? 1 : 0);
    }
    
    /**
     * Tries to remove each merged root path on each storage root. With permission, this goes
     * through mDeviceCheck.delEmptyDir. Without it, File.delete is used, which does not remove a
     * directory that still has contents.
     */
    private void delMergedEmptyRootPaths(ArrayList<String> storagePathList, List<String> mergedRootPaths) {
        if (null == storagePathList || null == mergedRootPaths) {
            return;
        }
        for (String storagePath : storagePathList) {
            boolean havePermission;
            if (storagePath != null
                    && mDeviceCheck != null) {
                havePermission = mDeviceCheck.checkPermission(storagePath);
            } else {
                havePermission = false;
            }
            for (String path : mergedRootPaths) {
                String fullPath = storagePath + File.separator + path;
                File file = new File(fullPath);
                if (havePermission) {
                    mDeviceCheck.delEmptyDir(file);
                } else {
                    file.delete();
                }
            }
        }
    }

}
