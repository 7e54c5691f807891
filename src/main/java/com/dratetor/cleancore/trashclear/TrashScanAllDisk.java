/*
 * Scans the allowed storage roots for trash: it prunes storage roots to the permitted devices and
 * builds a lowercase relative-path whitelist, then walks each root and hands files to APK,
 * big-file and system sub-scanners. Callers must run setDependParam and setDevicePermissionCheck,
 * then init, then scan. scan lists each root's top level on the calling thread and queues every
 * top-level directory as one task on a fixed thread pool running the recursive scanDirectory.
 * After waiting for the pool it runs the system-trash and video-rule passes. Sub-scanner hits go
 * through mItemScanCallback, which drops whitelisted directories and tags the item's origin.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.opti.utils.StorageDeviceUtils;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.sdk.utils.OpLog;
import com.dratetor.plugin.clear.ClearModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrashScanAllDisk extends BaseTrashScanTask {

    /**
     * Recursion stops once depth exceeds this; top-level directories start at depth 1, so they and
     * three nested levels below them are listed.
     */
    private static final int SCAN_DEPTH = 4;

    private static final String TAG = "TrashScanAllDisk";

    /**
     * These three flags are set in init from mTrashTypes, and only when a storage map was
     * obtained; otherwise they stay false.
     */
    private boolean isScanApk = false; // 扫描APK文件
    private boolean isScanBigFile = false; // 扫描超大文件
    private boolean isScanSystem = false;
    /**
     * The sub-scanners are created only when their flag is set; null means that kind of trash is
     * not looked for, and every use checks for null.
     */
    private TrashScanItemApk mApkScanTask; // 扫面APK的任务
    private TrashScanItemBigFile mBigFileScanTask;
    private TrashScanItemSystem mSystemScanTask;

    /**
     * init calls this without a null check whenever a valid-device list was given, so it must be
     * set before init.
     */
    protected DevicePermissionCheck mDeviceCheck = null;

    /**
     * Entry-set view of the pruned storage map: the key is a root path and the value is the
     * forbidden-path list passed down the walk. scan skips all scanning work while this is null.
     */
    private Set<Map.Entry<String, ArrayList<String>>> mSdcardSet;
    private List<StorageDeviceUtils.StorageDevice> mStorageDeviceList;

    /**
     * mMaxProgress counts directories directly under the roots (at least 1). mScanProgress rises
     * by one per finished top-level directory task.
     */
    public int mMaxProgress;
    public int mScanProgress;

    /**
     * Created anew on each scan call and shut down at its end.
     */
    public ExecutorService mThreadPool;

    // 扫描到的路径
    private List<String> mScanedPathList;

    /**
     * Roots outside this list are dropped in init unless the device check reports them as
     * media-provider devices.
     */
    private ArrayList<String> mValidDeviceList;
    /**
     * Keys are lowercase relative directory paths; values describe where trash under that path
     * comes from.
     */
    private HashMap<String, TrashScanPath.TrashComeFrom> mSrcPathMap;
    /**
     * The same keys, ordered longest first, so setTrashComeFrom's prefix search meets the most
     * specific key first.
     */
    private ArrayList<String> mSrcPathList;
    private CloudTrashWBListImpl mCloudWhitelist;
    /**
     * Compared by exact match against lowercased relative paths, both to skip directories and to
     * drop found APK and big-file items.
     */
    private ArrayList<String> mWhiteList;

    public interface Callback {

        /**
         * 扫描到垃圾项
         */
        void onFoundItem(TrashInfoDex item);

    }

    public TrashScanAllDisk(Context context) {
        super(context);
    }

    public void setDevicePermissionCheck(DevicePermissionCheck dc) {
        mDeviceCheck = dc;
    }

    /**
     * References are stored, not copied; srcPathList is lowercased in place, so the caller's list
     * changes too.
     */
    public void setDependParam(List<StorageDeviceUtils.StorageDevice> list, ArrayList<String> validDeviceList, List<String> srcPathList
            , HashMap<String, TrashScanPath.TrashComeFrom> srcPathMap, CloudTrashWBListImpl whitelist) {
        mStorageDeviceList = list;
        mValidDeviceList = validDeviceList;
        mScanedPathList = srcPathList;
        mSrcPathMap = srcPathMap;
        mCloudWhitelist = whitelist;
        if (mSrcPathMap != null) {
            mSrcPathList = new ArrayList<String>(mSrcPathMap.keySet());
            // Longer keys sort first; equal lengths compare as 0 and keep their key-set order
            // because Collections.sort is stable. For example "a/b/c" precedes "a/b".
            Collections.sort(mSrcPathList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    if (lhs.length() > rhs.length()) {
                        return -1;
                    } else if (lhs.length() < rhs.length()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        // Lowercased with Locale.US because isAllDiskScanSkipPath lowercases the probed path the
        // same way before calling contains.
        if (mScanedPathList != null) {
            String filePath = null;
            for (int i = 0; i < mScanedPathList.size(); i++) {
                filePath = mScanedPathList.get(i);
                if (filePath != null) {
                    mScanedPathList.set(i, filePath.toLowerCase(Locale.US));
                }
            }
        }
    }

    /**
     * mCloudWhitelist is used without a null check, so setDependParam must have supplied it.
     */
    public void init() {
        // 白名单
        mWhiteList = new ArrayList<String>();
        ArrayList<String> tempWhitelist = mCloudWhitelist.getPathWhitelist1();
        if(tempWhitelist != null){
            mWhiteList.addAll(tempWhitelist);
        }
        tempWhitelist = mCloudWhitelist.getPathWhitelist2();
        if(tempWhitelist != null){
            mWhiteList.addAll(tempWhitelist);
        }
        // Fixed relative paths that are always skipped, whatever the cloud lists hold.
        mWhiteList.add(".360mobilesafestrongbox");
        mWhiteList.add(".360mobilesafestrongbox-importing1");
        mWhiteList.add(".360mobilesafestrongbox-importing2");
        mWhiteList.add(".360mobilesafestrongbox-importing3");
        mWhiteList.add("360/mobilesafe/strongbox");
        mWhiteList.add("360/.360mobilesafestrongbox-importing-backup");
        mWhiteList.add("autonavidata60");
        mWhiteList.add(".tmfs");

        // Custom folders are lowercased so they match the lowercased lookups; the cloud and
        // SDK-caller lists are added as given.
        List<String> folderList = ScanCustomPath.getInstance().getBigFolder();
        for(String s : folderList){
            mWhiteList.add(s.toLowerCase(Locale.US));
        }
        folderList = ScanCustomPath.getInstance().getFolderWithFilter();
        for(String s : folderList){
            mWhiteList.add(s.toLowerCase(Locale.US));
        }
        folderList = UserTrashWBListImpl.getInstance(mContext).getSDKCallerSuperWhiteList();
        if(folderList != null){
            mWhiteList.addAll(folderList);
        }

        // 获取路径
        HashMap<String, ArrayList<String>> sdcardMap = StorageDeviceUtils.getStoragePathMap(mContext);
        // With no storage map nothing below runs: every sub-scanner stays null and mSdcardSet
        // stays null.
        if (sdcardMap != null) {
            if (mValidDeviceList != null) {
                // iterator.remove edits the map itself, so the entry set stored later holds only
                // the kept roots.
                Iterator<Map.Entry<String, ArrayList<String>>> iterator = sdcardMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    String devicePath = iterator.next().getKey();
                    if (!mValidDeviceList.contains(devicePath) && !mDeviceCheck.isMediaProviderDevice(devicePath)) {
                        iterator.remove();
                    }
                } // end while
            }

            isScanSystem = TrashScanTask.isScanType(mTrashTypes, 36);
            isScanBigFile = TrashScanTask.isScanType(mTrashTypes, 35);
            isScanApk = TrashScanTask.isScanType(mTrashTypes, 34);

            if (isScanApk) {
                // Sub-scanners report through mItemScanCallback, so their hits get origin tagging
                // and whitelist filtering.
                mApkScanTask = new TrashScanItemApk(mContext, mItemScanCallback, 1);
            }

            if (isScanBigFile) {
                mBigFileScanTask = new TrashScanItemBigFile(mContext, mItemScanCallback);
            }
            if(isScanSystem){
                mSystemScanTask = new TrashScanItemSystem(mContext);
            }
            initScanProgress(sdcardMap);
        }
    }

    /**
     * Counts directories one level under each existing root. For example, roots with 10 and 3
     * subdirectories give mMaxProgress = 13.
     */
    private void initScanProgress(HashMap<String, ArrayList<String>> sdcardMap) {
        mMaxProgress = 0;
        mScanProgress = 0;
        if (sdcardMap != null) {
            mSdcardSet = sdcardMap.entrySet();
            for (Map.Entry<String, ArrayList<String>> entry : mSdcardSet) {
                String sdcardPath = entry.getKey();
                File dirFile = new File(sdcardPath);
                // Roots missing on disk or with an empty or unreadable listing add nothing to the
                // maximum.
                if (dirFile == null || !dirFile.exists()) {
                    continue;
                }

                List<JniFileInfo> fileList = JniFile.listFiles(dirFile.getAbsolutePath(), JniFile.FILE_MAX_ONE);
                if (fileList == null || fileList.size() == 0) {
                    continue;
                }

                for (JniFileInfo file : fileList) {
                    if (file.isDirectory()) {
                        mMaxProgress++;
                    }
                } // end for
            } // end for
        }

        // Floor of 1 so a consumer dividing progress by the maximum never divides by zero.
        if (mMaxProgress == 0) {
            mMaxProgress = 1;
        }
    }

    @Override
    public void scan() {
        onStart();

        long start = System.currentTimeMillis();
        // 总体计时
        OpLog.getInstance().d(TAG, "scan disk start", "clear_sdk_trash_clear");
        if (mSdcardSet != null) {
            // 扫描任务
            int poolSize = TrashClearUtils.getThreadNum();
            // Core and maximum sizes are equal, and the queue is an unbounded LinkedBlockingQueue,
            // so extra directory tasks wait in the queue instead of adding threads.
            mThreadPool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadPoolExecutor.CallerRunsPolicy());

            for (Map.Entry<String, ArrayList<String>> entry : mSdcardSet) {
                String sdcardPath = entry.getKey();
                File dirFile = new File(sdcardPath);
                boolean isMediaProviderDevice = mDeviceCheck != null && mDeviceCheck.isMediaProviderDevice(sdcardPath);
                if (dirFile == null || !dirFile.exists()) {
                    continue;
                }

                int pathLen = sdcardPath.length();
                // The top level is handled here on the calling thread, and each subdirectory is
                // queued to the pool.
                dispatchScanTask(dirFile, pathLen, entry.getValue());

                // The gallery-thumbnail check runs only on roots that are not media-provider
                // devices.
                if (mSystemScanTask != null && !isMediaProviderDevice) {
                    mSystemScanTask.filterGallaryThumbnailsCache(sdcardPath, mStorageDeviceList);
                }

                if(mApkScanTask != null){
                    mApkScanTask.checkCustomPath(sdcardPath, pathLen);
                }
            } // end for

            // 等待线程结束
            try {
                // shutdown lets queued tasks finish; awaitTermination returns when they all end or
                // after 90 seconds, and the steps below run in either case.
                mThreadPool.shutdown();
                mThreadPool.awaitTermination(90, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // Runs after the pool so results gathered by worker threads are included. These items
            // go straight to mCallback, past the whitelist filter in mItemScanCallback.
            if(mSystemScanTask != null && ClearModule.isScanSystemTrash()){
                mSystemScanTask.filterSystemTrash();
                List<TrashInfoDex> list = mSystemScanTask.getScanResultList();
                if(list != null){
                    for(TrashInfoDex dex : list){
                        mCallback.onFoundItem(dex);
                    }
                }
            }

            if(mBigFileScanTask != null && ClearModule.isScanAliasBigFile() && mDeviceCheck != null){
                mBigFileScanTask.scanVideoRule(mDeviceCheck.getPermissionDevice());
            }
            OpLog.getInstance().d(TAG, "scan disk end ST:" + (System.currentTimeMillis() - start), "clear_sdk_trash_clear");
            // Reports 0 when cancelled, 1 otherwise.
            onFinished(isCancelled() ? 0 : 1);
        }
    }

    /**
     * Only the APK sub-scanner is released here.
     */
    public void onDestroy() {
        if(mApkScanTask != null){
            mApkScanTask.onDestroy();
        }
    }

    // 递归扫描目录,内部使用
    private void scanDirectory1(boolean isMediaProviderDevice, long maxSize, String srcFilePath, int depth, int pathLen, List forbidPathList) {
        // Same walk as scanDirectory, except that each subdirectory is tested against
        // isAllDiskScanSkipPath before recursing and non-APK files get no big-file check.
        if (depth > SCAN_DEPTH) {
            return;
        }
        // 获取指定路径下的下的文件列表
        String dirPath = getDirPath(srcFilePath, pathLen);
        // Case-sensitive test on the root-relative path; temp, log and empty-directory checks are
        // skipped inside such directories.
        boolean isDCIMDir = dirPath.startsWith("DCIM");

        if (isAllDiskScanSkipPath(isMediaProviderDevice, dirPath)) {
            // 判断是否跳过
            return;
        }

        // One-element out array that listFilesEx fills with a size total. When it exceeds maxSize,
        // every file in this directory is skipped, but subdirectories are still walked.
        long[] fileTotalSize = {0};
        List<JniFileInfo> fileList = JniFile.listFilesEx(srcFilePath, JniFile.FILE_MAX_SMALL, fileTotalSize);
        // A null listing ends this branch; an empty one is handled next.
        if (fileList == null) {
            return;
        }

        // 判断空目录文件，需要返回，保证后续操作正常
        if(mSystemScanTask != null && !isDCIMDir && !isMediaProviderDevice && fileList != null && fileList.size() == 0){
            mSystemScanTask.filterEmptyDIRFile(srcFilePath);
            return;
        }

        for (JniFileInfo file : fileList) {
            if (isCancelled()) {
                return;
            }
            String filePath = srcFilePath + File.separator + file.mName;
            if (file.isFile()) {
                if(fileTotalSize[0] > maxSize){
                    continue;
                }
                if(mSystemScanTask != null && !isDCIMDir && !isMediaProviderDevice){
                    if(mSystemScanTask.filterTempOrLogOrBakFile(file, filePath)){
                        continue;
                    }
                }
                if (mApkScanTask != null && file.mName.toLowerCase().endsWith(".apk")) {
                    mApkScanTask.filterApkFile(false, dirPath, filePath, null);
                }
            } else if (file.isDirectory()) {
                String subDirPath = getDirPath(filePath, pathLen);
                if (isAllDiskScanSkipPath(isMediaProviderDevice, subDirPath)) {
                    // 判断是否跳过
                    continue;
                }
                // 判断是否在黑名单范围内
                if (forbidPathList != null && FileUtils.isNestedPath(forbidPathList, filePath)) {
                    continue;
                }
                scanDirectory1(isMediaProviderDevice, maxSize, filePath, depth + 1, pathLen, forbidPathList);
            }
        }
    }

    // 递归扫描目录
    private void scanDirectory(boolean isMediaProviderDevice, long maxSize, String srcFilePath, int depth, int pathLen, List<String> forbidPathList) {
        // The depth guard comes first, so the android subtree, which starts at -1, gets two extra
        // levels.
        if (depth > SCAN_DEPTH) {
            return;
        }
        // 获取指定路径下的下的文件列表
        String dirPath = getDirPath(srcFilePath, pathLen);
        boolean isDCIMDir = dirPath.startsWith("DCIM");

        // The whitelist and already-scanned checks happen here on entry, which is why the loop
        // below recurses without testing subdirectories itself.
        if (isAllDiskScanSkipPath(isMediaProviderDevice, dirPath)) {
            // 判断是否跳过
            return;
        }

        long[] fileTotalSize = {0};
        List<JniFileInfo> fileList = JniFile.listFilesEx(srcFilePath, JniFile.FILE_MAX_SMALL, fileTotalSize);
        if (fileList == null) {
            return;
        }

        // 判断空目录文件，需要返回，保证后续操作正常
        if (mSystemScanTask != null && !isDCIMDir && !isMediaProviderDevice && fileList != null && fileList.size() == 0) {
            mSystemScanTask.filterEmptyDIRFile(srcFilePath);
            return;
        }


        for (JniFileInfo file : fileList) {
            if (isCancelled()) {
                return;
            }
            String filePath = srcFilePath + File.separator + file.mName;
            if (file.isFile()) {
                if (fileTotalSize[0] > maxSize) {
                    continue;
                }
                if (mSystemScanTask != null && !isDCIMDir && !isMediaProviderDevice) {
                    if (mSystemScanTask.filterTempOrLogOrBakFile(file, filePath)) {
                        continue;
                    }
                }
                // A file reaches at most one of these: .apk names go to the APK scanner, and any
                // other file goes to the big-file scanner.
                if (mApkScanTask != null && file.mName.toLowerCase().endsWith(".apk")) {
                    mApkScanTask.filterApkFile(false, dirPath, filePath, null);
                } else if (mBigFileScanTask != null) {
                    mBigFileScanTask.filterBigFile(false, file, dirPath, filePath);
                }
            } else if (file.isDirectory()) {
                // 判断是否在黑名单范围内
                if (forbidPathList != null && FileUtils.isNestedPath(forbidPathList, filePath)) {
                    continue;
                }
                scanDirectory(isMediaProviderDevice, maxSize, filePath, depth + 1, pathLen, forbidPathList);
            }
        }
    }

    /**
     * 根据绝对路径获取对应的相对路径，如果相对路径为空则返回"/"
     *
     * @param srcFilePath 绝对路径
     * @param rootLen     根目录长度
     * @return 相对路径
     */
    public static synchronized String getDirPath(String srcFilePath, int rootLen) {
        // Example: "/storage/x/DCIM/Camera" with rootLen 10 gives "/DCIM/Camera", then
        // "DCIM/Camera". The root itself gives "" and becomes "/". rootLen must not exceed the
        // path length.
        String path = srcFilePath.substring(rootLen);
        if (path.startsWith(File.separator)) {
            // 如果第一个字符为/,则去掉/
            path = path.substring(1);
        }
        if (TextUtils.isEmpty(path)) {
            // 如果为空,则定义为/
            path = File.separator;
        }
        return path;
    }

    /**
     * 判断全盘扫描时是否跳过该相对路径（白名单、系统跳过路径、已扫描路径）
     */
    private synchronized boolean isAllDiskScanSkipPath(boolean isMediaProviderDevice, String path) {
        // The whitelist test is an exact match, so only the listed directory itself is caught, and
        // its subtree is cut off because the walk stops there.
        if (path != null) {
            path = path.toLowerCase(Locale.US);
        }

        if (mWhiteList.contains(path)) {
            return true;
        }

        // The system scanner's own skip list is consulted only for media-provider devices.
        if (isMediaProviderDevice) {
            if (mSystemScanTask != null && mSystemScanTask.isAllDiskScanSkipPath(path)) {
                return true;
            }
        }

        // mScanedPathList must be non-null: setDependParam has to receive a list before scanning.
        if (mScanedPathList.contains(path)) {
            return true;
        }

        return false;
    }

    /**
     * Handles the files at the top of one root directly and queues one pool task per subdirectory.
     * Each task walks its subtree, then bumps progress under mLockObj.
     */
    private void dispatchScanTask(File dirFile, final int pathLen, final List<String> forbidPathList) {
        long[] fileTotalSize = {0};
        List<JniFileInfo> fileList = JniFile.listFilesEx(dirFile.getAbsolutePath(), JniFile.FILE_MAX_ONE, fileTotalSize);
        if (fileList == null) {
            return;
        }

        String sdcardPath = dirFile.getAbsolutePath();
        // scan passes the root's full length as pathLen, so rootPath is the root, tempPath is
        // empty, absoluteRootPath is "/", and isDCIMDir is false.
        String rootPath = sdcardPath.substring(0, pathLen);
        // Per-volume limit against which the listing's size total is compared.
        final long maxSize = ScanTaskUtil.getSdcardVolume(mStorageDeviceList, rootPath);

        String tempPath = sdcardPath.substring(pathLen);
        final boolean isMediaProviderDevice = mDeviceCheck != null && mDeviceCheck.isMediaProviderDevice(rootPath);
        if (tempPath.startsWith(File.separator)) {
            tempPath = tempPath.substring(1);
        }
        String absoluteRootPath = tempPath;
        if (TextUtils.isEmpty(tempPath)) {
            absoluteRootPath = File.separator;
        }

        final boolean isDCIMDir = absoluteRootPath.startsWith("DCIM");

        for (final JniFileInfo file : fileList) {
            if (isCancelled()) {
                return;
            }
            // 提取字符,统一使用小写比较

            final String fileName = file.mName.toLowerCase();

            final String filePath = sdcardPath + File.separator + file.mName;
            if (file.isFile()) {
                if (fileTotalSize[0] > maxSize) {
                    continue;
                }
                if (mSystemScanTask != null && !isDCIMDir && !isMediaProviderDevice) {
                    if (mSystemScanTask.filterTempOrLogOrBakFile(file, filePath)) {
                        continue;
                    }
                }
                // 在文件内做过滤
                if (mApkScanTask != null && file.mName.toLowerCase().endsWith(".apk")) {
                    mApkScanTask.filterApkFile(false, absoluteRootPath, filePath, null);
                } else if (mBigFileScanTask != null) {
                    mBigFileScanTask.filterBigFile(false, file, absoluteRootPath, filePath);
                }
            } else if (file.isDirectory()) {
                // 判断是否在黑名单范围内
                if (forbidPathList != null && FileUtils.isNestedPath(forbidPathList, filePath)) {
                    continue;
                }
                // Exact, case-sensitive name match; this directory is also on the whitelist.
                if (".tmfs".equals(file.mName)) {
                    continue;
                }
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        long time = 0;
                        if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {// 性能数据初始化
                            time = System.currentTimeMillis();
                        }
                        // Top-level subdirectories start at depth 1; "android" in any case starts
                        // at -1, allowing six listed levels.
                        int depth = 1;
                        if (fileName.equals("android")) {
                            depth = -1;
                        }
                        scanDirectory(isMediaProviderDevice, maxSize, filePath, depth, pathLen, forbidPathList);
                        // 刷新进度
                        synchronized (mLockObj) {
                            // 进度计数加1
                            mScanProgress++;
                            mCallback.onProgress(mScanProgress, mMaxProgress, filePath);
                        }

                        if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {// 性能数据记录
                            OpLog.getInstance().d(TAG, "scanDirectory time: " + (System.currentTimeMillis() - time) + " " + filePath, "clear_sdk_trash_clear");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void cancel() {
        if(mSystemScanTask != null){
            mSystemScanTask.cancel();
        }
        super.cancel();
    }

    /**
     * Sub-scanner results go here before reaching the outer callback.
     */
    private final Callback mItemScanCallback = new Callback() {

        @Override
        public void onFoundItem(TrashInfoDex item) {
            // Type 35 items get their origin set from mSrcPathMap before the whitelist test.
            if (35 == item.type && mSrcPathList != null) {
                setTrashComeFrom(item);
            }
            // 如果是白名单则不要
            if (((35 == item.type) || (34 == item.type))
                    && (mWhiteList.contains(item.dirPath.toLowerCase(Locale.US)))) {
                return;
            }
            mCallback.onFoundItem(item);
        }

    };

    /**
     * Serializes scanByTrashInfoPath calls.
     */
    private final Object mLock = new Object();

    // NOTE:信息枚举，使用插件流程调用
    public boolean scanByTrashInfoPath(JniFileInfo file, String sdParentPath, int openDepotLen, TrashInfoDex trashInfoDex) {
        // Returns true for any .apk when an APK scanner exists, whatever that scanner decides.
        // Otherwise it returns the big-file scanner's answer, and false when neither scanner
        // exists.
        synchronized (mLock) {
            boolean res = false;

            String filePath = sdParentPath + File.separator + file.mName;
            // Parent path made relative to the root whose path length is openDepotLen.
            String sdRootPath = getDirPath(sdParentPath, openDepotLen);

            if (mApkScanTask != null && file.mName.toLowerCase().endsWith(".apk")) {
                res = true;
                mApkScanTask.filterApkFile(true, sdRootPath, filePath, trashInfoDex);
            } else if (mBigFileScanTask != null) {
                res = mBigFileScanTask.filterBigFile(true, file, sdRootPath, filePath, trashInfoDex);
            }
            return res;
        }
    }

    /**
     * Tries an exact key first, then the longest key that is a string prefix. For example, with
     * keys "a/b" and "a/b/c", dirPath "A/B/C/D" becomes "a/b/c/d" and takes "a/b/c". Since the
     * test is plain startsWith, "a/bc" would also match "a/b". With no match the item is left
     * unchanged.
     */
    private void setTrashComeFrom(TrashInfoDex item) {
        String path = item.dirPath.toLowerCase(Locale.US);
        TrashScanPath.TrashComeFrom info = mSrcPathMap.get(path);
        if (info != null) {
            item.src = info.comeFrom;
            item.comeFormPath = info.path;
            item.comeFormPathDesc = info.pathDesc;
            item.packageName = info.packageName;
            return;
        }
        for (String key : mSrcPathList) {
            if (path.startsWith(key)) {
                info = mSrcPathMap.get(key);
                item.src = info.comeFrom;
                item.comeFormPath = info.path;
                item.comeFormPathDesc = info.pathDesc;
                item.packageName = info.packageName;
                return;
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this lock exists before any scan task
     * can use it.
     */
    private final Object mLockObj = new Object();

}
