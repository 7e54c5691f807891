/*
 * Splits the device's clearable installed apps into a whitelisted list and a non-whitelisted list
 * for process cleaning, and saves the user's changes. startLoad runs LoadThread, which merges the
 * system whitelist and the user list into one map, labels each app, publishes both lists and posts
 * MSG_LOADING_END so the callback runs on the handler's thread. The getters then re-partition both
 * lists by each entry's flag and sort them. Edits either go straight into the user list and are
 * saved in a background task, or are staged in a cache map until saveCacheWhiteList. All of this
 * shared state is guarded by mLock.
 */
package com.dratetor.cleansdk.processclear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.sdk.utils.SystemUtils;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessClearWhitelistHelper {

    private static final String TAG = "ProcessClearWhitelistHelper";

    private static final int MSG_LOADING_END = 1;
    private final PackageManager mPm;
    private final Context mContext;

    private Thread mInitTask;

    private CallBack mTaskCallBack;

    /**
     * Set by stopLoad and checked by LoadThread before each package; when set, the thread returns
     * from run, so the lists are not replaced and MSG_LOADING_END is not posted.
     */
    private boolean tackCancel;

    public interface CallBack {
        public void onLoadingEnd();
    }

    private List<WhitelistInfo> mUnWhitelists = new ArrayList<WhitelistInfo>();

    private ArrayList<WhitelistInfo> mWhitelists;

    private IWhitelist mUserBWList;

    /**
     * Staged additions keyed by package name; adding the same package twice keeps only the later
     * entry.
     */
    private final Map<String, WhitelistInfo> mCacheWhitelistMap = new HashMap<String, WhitelistInfo>();

    private Object mLock = new Object();

    /**
     * Built without a Looper, so it posts to the thread that constructs the helper, and
     * onLoadingEnd runs there rather than on LoadThread.
     */
    private final Handler mUiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADING_END:
                    if (mTaskCallBack != null) {
                        mTaskCallBack.onLoadingEnd();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Orders whitelisted entries by their label (desc) using the default locale's collation.
     */
    private final Comparator<WhitelistInfo> mWhiteListComparator = new Comparator<WhitelistInfo>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public final int compare(WhitelistInfo lhs, WhitelistInfo rhs) {
            return sCollator.compare(lhs.desc, rhs.desc);
        }
    };

    /**
     * Non-whitelisted entries sort user apps (systemApp 0) before system apps (1), then by label.
     * The system check is stored in each entry's bundle the first time, so later comparisons reuse
     * it. Example: lhs a system app, rhs a user app gives 1 > 0, returns 1, and lhs sorts after
     * rhs.
     */
    private final Comparator<WhitelistInfo> mAppListComparator = new Comparator<WhitelistInfo>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public final int compare(WhitelistInfo lhs, WhitelistInfo rhs) {
            if (lhs.bundle == null) {
                lhs.bundle = new Bundle();
                if (SystemUtils.isSystemApp(lhs.packageName, mPm)) {
                    lhs.bundle.putInt("systemApp", 1);
                } else {
                    lhs.bundle.putInt("systemApp", 0);
                }
            }
            if (rhs.bundle == null) {
                rhs.bundle = new Bundle();
                if (SystemUtils.isSystemApp(rhs.packageName, mPm)) {
                    rhs.bundle.putInt("systemApp", 1);
                } else {
                    rhs.bundle.putInt("systemApp", 0);
                }
            }
            int lSystemAPP = lhs.bundle.getInt("systemApp");
            int rSystemAPP = rhs.bundle.getInt("systemApp");
            if (lSystemAPP > rSystemAPP) {
                return 1;
            } else if (lSystemAPP < rSystemAPP) {
                return -1;
            }
            return sCollator.compare(lhs.desc, rhs.desc);
        }
    };

    public ProcessClearWhitelistHelper(Context context) {
        mContext = context;
        mPm = mContext.getPackageManager();
        mUserBWList = ClearSDKUtils.getWhitelistImpl(mContext);
        // init(1) opens the user list; getSuperAndUserBlackWhite opens a second instance with
        // init(0) for the system list and destroys it after reading.
        mUserBWList.init(1);
    }

    /**
     * Each call starts a new thread and clears the cancel flag, so an earlier stopLoad does not
     * abort this load.
     */
    public void startLoad(CallBack callback) {
        mTaskCallBack = callback;
        tackCancel = false;
        mInitTask = new LoadThread();
        mInitTask.start();
    }

    /**
     * Clears the current lists in place; a LoadThread already past its package loop still assigns
     * its own new lists.
     */
    public void stopLoad() {
        tackCancel = true;
        if(mUnWhitelists!=null){
        	mUnWhitelists.clear();
        }
        if(mWhitelists!=null){
        	mWhitelists.clear();
        }
    }

    /**
     * Returns the internal list itself, which the next refresh replaces with a new object.
     */
    public List<WhitelistInfo> getUnWhitelistList() {
        refreshList();
        return mUnWhitelists;
    }

    /**
     * 获取白名单
     */
    public ArrayList<WhitelistInfo> getWhitelistList() {
        refreshList();
        return mWhitelists;
    }

    /**
     * 刷新数据
     */
    private void refreshList() {
        // Entries with flag 0 go to the whitelist and any other flag to the non-whitelist, so
        // entries move between lists when add or remove only change their flag. Example: an
        // unwhitelisted entry set to flag 0 by addWhiteListToCache appears in the whitelist on the
        // next getter call.
        synchronized (mLock) {
            ArrayList<WhitelistInfo> newUnWlList = new ArrayList<WhitelistInfo>();
            ArrayList<WhitelistInfo> newWlList = new ArrayList<WhitelistInfo>();
            if (mWhitelists != null) {
                for (WhitelistInfo pckInfo : mWhitelists) {
                    if (pckInfo.flag == 0) {
                        newWlList.add(pckInfo);
                    } else {
                        newUnWlList.add(pckInfo);
                    }
                }
            }
            if (mUnWhitelists != null) {
                for (WhitelistInfo pckInfo : mUnWhitelists) {
                    if (pckInfo.flag == 0) {
                        newWlList.add(pckInfo);
                    } else {
                        newUnWlList.add(pckInfo);
                    }
                }
            }
            mWhitelists = newWlList;
            mUnWhitelists = newUnWlList;

            Collections.sort(mWhitelists, mWhiteListComparator);
            Collections.sort(mUnWhitelists, mAppListComparator);
        }
    }

    public void removeWhitelist(WhitelistInfo pkg) {
        synchronized (mLock) {
            // Type 1 entries come from the system whitelist, so they are inserted with flag 1 to
            // record the user's exclusion, which getSuperAndUserBlackWhite honours on the next
            // load; other entries get flag -1 and are removed from the user list.
            if (pkg.type == 1) {
                pkg.flag = 1;
                mUserBWList.insert(pkg);
            } else {
                pkg.flag = -1;
                mUserBWList.remove(pkg);
            }
        }
        // The change flag is set before the save, which runs on an AsyncTask and takes mLock so it
        // cannot overlap a load or another edit.
        isWhitelistChanged = true;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                synchronized (mLock) {
                    return mUserBWList.save();
                }
            }
        }.execute();
    }

    /**
     * Resetting each staged entry to flag -1 sends it back to the non-whitelist on the next
     * refresh.
     */
    public void clearTempAdd() {
        synchronized (mLock) {
            for (Map.Entry<String, WhitelistInfo> entry : mCacheWhitelistMap.entrySet()) {
                entry.getValue().flag = -1;
            }
            mCacheWhitelistMap.clear();
        }
    }

    public boolean isNeedSaveWhitelist() {
        synchronized (mLock) {
            return mCacheWhitelistMap.size() > 0;
        }
    }

    /**
     * Flag 0 makes the entry show as whitelisted after refresh even before saveCacheWhiteList
     * stores it.
     */
    public void addWhiteListToCache(WhitelistInfo pkgInfo) {
        synchronized (mLock) {
            pkgInfo.flag = 0;
            mCacheWhitelistMap.put(pkgInfo.packageName, pkgInfo);
        }
    }

    public void removeWhiteListFromCache(WhitelistInfo pkg) {
        synchronized (mLock) {
            pkg.flag = -1;
            mCacheWhitelistMap.remove(pkg.packageName);
        }
    }

    public void saveCacheWhiteList() {
        synchronized (mLock) {
            // With nothing staged, neither the change flag nor a save happens.
            if (mCacheWhitelistMap.isEmpty()) {
            	return;
            }
            for (Map.Entry<String, WhitelistInfo> entry : mCacheWhitelistMap.entrySet()) {
                WhitelistInfo pckInfo = entry.getValue();
                mUserBWList.insert(pckInfo);
            }
            mCacheWhitelistMap.clear();
        }
        isWhitelistChanged = true;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                synchronized (mLock) {
                    return mUserBWList.save();
                }
            }
        }.execute();
    }

    private boolean isWhitelistChanged;

    public boolean isWhitelistChanged() {
        return isWhitelistChanged;
    }

    /**
     * Builds a map from package name to whitelisted entry: user entries with flag 0, plus each
     * system entry of type 1 unless the user marked that package flag 1. A system entry replaces a
     * user entry for the same package. Example: system type 1 "p" with user "p" at flag 1 is left
     * out. Returns an empty map when there is no user list.
     */
    private Map<String, WhitelistInfo> getSuperAndUserBlackWhite() {
        Map<String, WhitelistInfo> blackWhilteMap = new HashMap<String, WhitelistInfo>();
        if (mUserBWList == null) {
            return blackWhilteMap;
        }
        IWhitelist superBWList = ClearSDKUtils.getWhitelistImpl(mContext);
        superBWList.init(0);
        List<WhitelistInfo> spBwlist = superBWList.getWhitelist();
        superBWList.destroy();
        List<WhitelistInfo> userList = mUserBWList.getWhitelist();
        if(userList != null) {
        	for(WhitelistInfo pkg : userList) {
        		if(pkg.flag == 0) {
        			blackWhilteMap.put(pkg.packageName, pkg);
        		}
        	}
        }
        /**
         * 系统白名单中 type 为 1 的项加入白名单，用户已将其标记为 flag 1 的除外
         */
        for (WhitelistInfo spWhiteInfo : spBwlist) {
            String pkgName = spWhiteInfo.packageName;
            // -1 means no user entry was found; the linear search stops at the first matching
            // package name.
            int spFlag = -1;
            if (userList != null) {

                for (WhitelistInfo pckInfo : userList) {
                    if (pckInfo.packageName.equals(pkgName)) {
                        spFlag = pckInfo.flag;
                        break;
                    }
                }
            }
            if (spWhiteInfo.type == 1 && spFlag != 1) {
                WhitelistInfo blackInfo = new WhitelistInfo();
                blackInfo.flag = 0;
                blackInfo.type = 1;
                blackInfo.packageName = pkgName;
                blackWhilteMap.put(pkgName, blackInfo);
            }
        }
        return blackWhilteMap;
    }
    
    /**
     * Holds mLock for the whole load, so getters and edits block until it finishes. The app's own
     * package is skipped. Entries found in the map are reused with a fresh label; others get a new
     * entry with default fields.
     */
    class LoadThread extends Thread {
    	@Override
    	public void run() {
    		synchronized (mLock) {
    			Map<String, WhitelistInfo> blackWhileList = getSuperAndUserBlackWhite();
    			IProcessCleaner cleaner = ClearSDKUtils.getProcessCleanerImpl(mContext);
    			cleaner.init(mContext);
    			List<String> list = cleaner.getClearableInstalledAppList();
    			cleaner.destroy();
    			// When the cleaner returns null, the lists keep their earlier contents but the end
    			// message is still posted.
    			if (list != null) {
    				String self = mContext.getPackageName();
    				ArrayList<WhitelistInfo> whitelists = new ArrayList<WhitelistInfo>();
    				ArrayList<WhitelistInfo> unwhitelists = new ArrayList<WhitelistInfo>();
    				for (String pkg : list) {
    					if (tackCancel) {
    						return;
    					}
    					if (!self.equals(pkg)) {
    						String label = SystemUtils.getAppName(pkg, mPm);
    						if (blackWhileList != null) {
    							WhitelistInfo info = blackWhileList.get(pkg);
    							if (info != null) {
    								info.desc = label;
    								whitelists.add(info);
    								continue;
    							}
    						}
    						WhitelistInfo newInfo = new WhitelistInfo();
    						newInfo.packageName = pkg;
    						newInfo.desc = label;
    						unwhitelists.add(newInfo);
    					}
    				}
    				mWhitelists = whitelists;
    				mUnWhitelists = unwhitelists;
    			}
    		}
    		// Posted after releasing mLock so the callback can call the getters without waiting on
    		// this thread.
    		mUiHandler.sendEmptyMessage(MSG_LOADING_END);
    	}
    }
}
