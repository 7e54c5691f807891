/*
 * Collects the system-trash categories of a cleanup scan: temporary, log and backup files, empty
 * folders, gallery thumbnails, and thumbnails whose source photo is gone. The scanner passes each
 * file or directory to a synchronized filter method. On the first hit for a category, the filter
 * creates that category's TrashInfoDex through init; each later hit adds the path and raises size
 * and count through updateData. getScanResultList then gathers the categories that were created,
 * subject to the ClearModule switches. addSdcardScanList works on its own: it checks fixed
 * relative paths under each storage root and appends new entries to a list the caller passes in.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.opti.utils.StorageDeviceUtils;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.plugin.clear.ClearModule;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrashScanItemSystem {
    private static final String TAG = "TrashScanItemSystem";
    private static final boolean DEBUG = false;

    private final Context mContext;

    /**
     * Each category accumulator stays null until its first hit, so getScanResultList leaves out
     * any category where nothing was found.
     */
    private TrashInfoDex mBakInfo;

    private TrashInfoDex mThumbNailInfo;

    private TrashInfoDex mInvalidThumbNailInfo;

    private TrashInfoDex mTempInfo;

    private TrashInfoDex mLogInfo;

    private TrashInfoDex mEmptyDirInfo;

    /**
     * Only filterSystemTrash creates this list, and nothing in this class adds to it;
     * getScanResultList appends whatever it holds after the other categories.
     */
    private List<TrashInfoDex> mSystemInfos;

    /**
     * Volatile so that a cancel() from another thread is seen by the filters, which read it on
     * entry; a gallery query already under way still runs to its end.
     */
    private volatile boolean isCanceled;

    public void cancel() {
        isCanceled = true;
    }

    /**
     * Builds the accumulator for one category code and gives it a fresh path list. Callers only
     * invoke it while the matching field is null, so size and count start from the TrashInfoDex
     * defaults. An unknown code falls to default and changes nothing.
     */
    private void init(int type){
        switch(type){
            case 361:
                if (mTempInfo == null)
                    mTempInfo = new TrashInfoDex();
                mTempInfo.type = 361;
                mTempInfo.clearType = 2;
                mTempInfo.desc = TrashClearUtils.getResStringById(mContext, "clear_sdk_trash_system_1", "Temporary files");
                mTempInfo.multiPathList = new ArrayList<String>();
                break;

            case 362:
                if (mThumbNailInfo == null)
                    mThumbNailInfo = new TrashInfoDex();
                mThumbNailInfo.path = "DCIM/.thumbnails";
                mThumbNailInfo.type = 362;
                mThumbNailInfo.clearType = 1;
                mThumbNailInfo.desc = TrashClearUtils.getResStringById(mContext, "clear_sdk_gallery_thumbnail", "Thumbnail");
                mThumbNailInfo.clearAdvice = TrashClearUtils.getResStringById(mContext, "clear_sdk_gallery_thumbnail_tips", "Camera will be slowly alter deleted");
                mThumbNailInfo.multiPathList = new ArrayList<String>();
                break;

            case 363:
                if (mLogInfo == null)
                    mLogInfo = new TrashInfoDex();
                mLogInfo.type = 363;
                mLogInfo.clearType = 2;
                mLogInfo.desc = TrashClearUtils.getResStringById(mContext, "clear_sdk_trash_system_3", "Log Files");
                mLogInfo.multiPathList = new ArrayList<String>();
                break;

            case 365:
                if (mEmptyDirInfo == null)
                    mEmptyDirInfo = new TrashInfoDex();
                mEmptyDirInfo.type = 365;
                mEmptyDirInfo.clearType = 2;
                mEmptyDirInfo.desc = TrashClearUtils.getResStringById(mContext, "clear_sdk_trash_system_5", "Empty Folder");
                mEmptyDirInfo.multiPathList = new ArrayList<String>();
                break;

            case 367:
                if (mInvalidThumbNailInfo == null)
                    mInvalidThumbNailInfo = new TrashInfoDex();
                mInvalidThumbNailInfo.path = "DCIM/.thumbnails";
                mInvalidThumbNailInfo.type = 367;
                mInvalidThumbNailInfo.clearType = 2;
                mInvalidThumbNailInfo.desc = TrashClearUtils.getResStringById(mContext, "clear_sdk_gallery_thumbnail_invalid", "Invalid Snapshot");
                mInvalidThumbNailInfo.multiPathList = new ArrayList<String>();
                break;

            case 369:
                if (mBakInfo == null)
                    mBakInfo = new TrashInfoDex();
                mBakInfo.type = 369;
                mBakInfo.clearType = 1;
                mBakInfo.multiPathList = new ArrayList<String>();
                break;

            default:
                break;
        }
    }

    public TrashScanItemSystem(Context ctx) {
        super();
        mContext = ctx;
    }
    /**
     * Records one directory as an empty-folder hit unless the scan is canceled or the empty-folder
     * switch is off; the return value tells the caller whether the path was recorded.
     */
    public synchronized boolean filterEmptyDIRFile(String path){
        boolean isExist = false;
        if (isCanceled || !ClearModule.sEmptyFolderSwitch){
            return isExist;
        }

        // The test is on the path's ending, so both "/sdcard/LOST.DIR" and "/sdcard/x/LOST.DIR"
        // are skipped.
        if (!path.endsWith("LOST.DIR")) {
            if (mEmptyDirInfo == null) {
                init(365);
            }
            mEmptyDirInfo.multiPathList.add(path);
            isExist = true;
            // A null info makes updateData add a fixed 4*1024*3 = 12,288 bytes per folder, because
            // the folder itself has no file length to report.
            updateData(null, mEmptyDirInfo);
        }
        return isExist;
    }

    /**
     * 过滤临时文件垃圾，log文件垃圾， bak文件
     */
    public synchronized boolean filterTempOrLogOrBakFile(JniFileInfo info, String path) {

        // Directories and canceled scans return false at once; only regular files are classified.
        if (!isCanceled && info.isFile()) {
            boolean isExist = false;
            // The branches are checked in order and the first match wins: "trace.log.tmp" counts
            // as temporary, not as a log, and any name containing "dalvik-cache" counts as
            // temporary whatever its extension.
            String nAme = info.mName.toLowerCase();
            // 过滤临时文件
            if (nAme.endsWith(".tmp") || nAme.endsWith(".temp") || nAme.contains("dalvik-cache")) {
                if (mTempInfo == null) {
                    init(361);
                }
                mTempInfo.multiPathList.add(path);
                isExist = true;
                updateData(info, mTempInfo);
                // 过滤log文件
            } else if (nAme.endsWith(".log")) {
                // 名称已转为小写，GPS.LOG 在此按小写比较
                if (!nAme.endsWith("gps.log")) {
                    if (mLogInfo == null) {
                        init(363);
                    }
                    mLogInfo.multiPathList.add(path);
                    isExist = true;
                    updateData(info, mLogInfo);
                }
                // 过滤烦人的 bak文件
            } else if (nAme.endsWith(".bak")) {
                // When backup scanning is off, .bak files return false and are never added to any
                // category.
                if (!ClearModule.sScanSystemBak) {
                    return false;
                }
                if (mBakInfo == null)
                    init(369);
                mBakInfo.multiPathList.add(path);
                isExist = true;
                updateData(info, mBakInfo);
            }
            return isExist;
        } else {
            return false;
        }
    }

    /**
     * 过滤相册.thumbnails下的缓存以及裸露的图片
     */
    public synchronized void filterGallaryThumbnailsCache(String storagePath, List<StorageDeviceUtils.StorageDevice> list) {
        // Works on the storagePath + "/DCIM/.thumbnails" directory. Every entry there is counted
        // as a thumbnail. Files named ".thumbindex..." are counted as invalid too. JPGs are then
        // checked against MediaStore: a thumbnail whose source image is known and still exists is
        // dropped from the check, and the rest are also counted as invalid.
        if (ClearModule.sThumbnailSwitch && !isCanceled) {
            File file = new File(storagePath + "/DCIM/.thumbnails");
            if (file.exists() && file.isDirectory()) {
                // listFilesEx writes the total directory size into dirSize[0]. If that total is
                // larger than the volume size reported for this storage root, the listing is
                // treated as bad and the method stops before anything is recorded.
                long sdcardSize = ScanTaskUtil.getSdcardVolume(list, storagePath);
                long dirSize[] = {0};
                List<JniFileInfo> allFile = JniFile.listFilesEx(file.getAbsolutePath(), JniFile.FILE_MAX_BIG, dirSize);
                if (allFile == null) {
                    return;
                }
                if (dirSize[0] > sdcardSize) { //当.thumbnails大小比手机存储还大或其它异常情况
                    return;
                }
                // Keyed by the full thumbnail path, so the paths that MediaStore returns in _data
                // can remove entries directly.
                HashMap<String, JniFileInfo> allJPGInfoMap = new HashMap<String, JniFileInfo>();
                Iterator<JniFileInfo> iterator = allFile.iterator();
                while (iterator.hasNext()) {
                    JniFileInfo info = iterator.next();
                    String thumbPath = file.getAbsolutePath() + File.separator + info.mName;
                    if (info.mName.endsWith(".jpg") || info.mName.endsWith(".JPG")) {
                        allJPGInfoMap.put(thumbPath, info);
                    } else {
                        // Only non-JPG entries get their length read from the file here; JPG
                        // entries keep whatever length listFilesEx reported.
                        info.mLength = new File(thumbPath).length();
                        if (info.mName.startsWith(".thumbindex")) {
                            if (mInvalidThumbNailInfo == null) {
                                init(367);
                            }
                            mInvalidThumbNailInfo.multiPathList.add(thumbPath);
                            updateData(info, mInvalidThumbNailInfo);
                        }
                    }
                    // This runs for JPG and non-JPG entries alike, so a .thumbindex file is
                    // counted in both the thumbnail and the invalid category.
                    if (mThumbNailInfo == null) {
                        init(362);
                    }
                    mThumbNailInfo.multiPathList.add(thumbPath);
                    updateData(info, mThumbNailInfo);
                }
                if (allJPGInfoMap.size() <= 0) {
                    return;
                }


                Cursor cursor = null;
                // Any exception during the two queries is swallowed. The thumbnail totals above
                // stay as they are, but the JPG-based invalid entries after the queries are then
                // never added.
                try {
                    String columns[]={"image_id","_data"};
                    SparseArray<String> ids = new SparseArray<String>();
                    Iterator<String> pathIterator = allJPGInfoMap.keySet().iterator();
                    while (pathIterator.hasNext()) {
                        // At most 500 paths per query, below the database's limit of bound
                        // arguments.
                        List<String> pathList = new ArrayList<String>();
                        String select = null;
                        // Builds one "_data=? or _data=? ..." clause per batch with one bound
                        // argument per path; 1,200 JPGs give three queries of 500, 500 and 200
                        // paths.
                        while (pathIterator.hasNext() && pathList.size() < 500) {
                            String pathString = pathIterator.next();
                            select = select == null ? "_data=?" : select + " or _data=?";
                            pathList.add(pathString);
                        }
                        String[] pathArray = pathList.toArray(new String[pathList.size()]);
                        // The thumbnails table maps each thumbnail file to its image_id; paths
                        // that MediaStore does not know produce no row.
                        cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                columns, select, pathArray, null);
                        while (cursor != null && cursor.moveToNext()) {
                            int  col = cursor.getColumnIndex("image_id");
                            if (col != -1) {
                                int imageId = cursor.getInt(col);
                                col = cursor.getColumnIndex("_data");
                                if (col != -1) {
                                    String path = cursor.getString(col);
                                    // SparseArray.put overwrites an existing key, so when two
                                    // thumbnails share one image_id only the last path is kept.
                                    // The earlier one can never be removed below and ends up
                                    // counted as invalid.
                                    ids.put(imageId, path);
                                }
                            }
                        }

                        // Each cursor is closed here because the variable is reused for the next
                        // query. The finally block only closes whichever cursor is assigned last.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (ids.size() > 0) {
                        // Joins the collected image ids into an IN list; ids 12 and 40 give "_id
                        // in (12, 40)".
                        String sele = "_id in (" + ids.keyAt(0);
                        for (int j = 1; j < ids.size(); j++) {
                            sele = sele + ", " + ids.keyAt(j);
                        }
                        sele += ")";
                        columns = new String[] { "_id","_data"};
                        cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                                sele, null, null);
                        while (cursor != null && cursor.moveToNext()) {
                            int cows = cursor.getColumnIndex("_id");

                            if (cows != -1) {
                                int id = cursor.getInt(cows);
                                cows = cursor.getColumnIndex("_data");
                                if (cows != -1) {
                                    String picPath = cursor.getString(cows);
                                    File picfile = new File(picPath);
                                    // A thumbnail is kept out of the invalid set only when its
                                    // source image row exists and the image file is still on disk;
                                    // removing the id as well stops a repeated row from matching
                                    // again.
                                    if (picfile.exists()) {
                                        String thumbfileNum = ids.get(id, null);
                                        ids.remove(id);
                                        allJPGInfoMap.remove(thumbfileNum);
                                    }
                                }
                            }
                        }
                    }

                    // What remains are JPG thumbnails with no MediaStore entry, no image row, or a
                    // missing image file.
                    Set<Map.Entry<String, JniFileInfo>> entrySet = allJPGInfoMap.entrySet();
                    Iterator<Map.Entry<String, JniFileInfo>> entryIterator = entrySet.iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<String, JniFileInfo> infoEntry = entryIterator.next();
                        JniFileInfo info = infoEntry.getValue();
                        if (info != null) {
                            if (mInvalidThumbNailInfo == null) {
                                init(367);
                            }
                            mInvalidThumbNailInfo.multiPathList.add(infoEntry.getKey());
                            updateData(info, mInvalidThumbNailInfo);
                        }
                    }

                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
    }

    /**
     * 初始化 mSystemInfos
     */
    public synchronized void filterSystemTrash() {
        // Only makes sure mSystemInfos exists; it does not scan anything itself.
        if (mSystemInfos == null) {
            mSystemInfos = new ArrayList<TrashInfoDex>();
        }
    }

    private void checkThumbNailInfo(final TrashInfoDex info) {


        // If the thumbnail total is larger than the first value returned by getStorageSize, it is
        // replaced by a tenth of that value; against 64,000,000,000 an oversized total becomes
        // 6,400,000,000.
        final long[] storageMemory = StorageDeviceUtils.getStorageSize(mContext);
        if (storageMemory != null && storageMemory.length == 2 && info != null && info.size > storageMemory[0]) {
            info.size = storageMemory[0] / 10;
        }
    }

    /**
     * Builds a new list on each call in a fixed order: temporary, thumbnails, invalid thumbnails,
     * logs, empty folders, backups, then mSystemInfos. Both thumbnail categories are left out when
     * their switch is off, and so are empty folders. The same TrashInfoDex objects are returned,
     * not copies.
     */
    public List<TrashInfoDex> getScanResultList() {
        List<TrashInfoDex> list = new ArrayList<TrashInfoDex>();
        if (mTempInfo != null) {
            list.add(mTempInfo);
        }
        if (ClearModule.sThumbnailSwitch) {
            if (mThumbNailInfo != null) {
                // Caps the thumbnail size in place, so the stored total is changed, not only this
                // list's view of it.
                checkThumbNailInfo(mThumbNailInfo);
                list.add(mThumbNailInfo);
            }
            if (mInvalidThumbNailInfo != null) {
                list.add(mInvalidThumbNailInfo);
            }
        }
        if (mLogInfo != null) {
            list.add(mLogInfo);
        }
        if (ClearModule.sEmptyFolderSwitch && mEmptyDirInfo != null) {
            list.add(mEmptyDirInfo);
        }
        if (mBakInfo != null) {
            list.add(mBakInfo);
        }
        if (mSystemInfos != null && mSystemInfos.size() > 0) {
            list.addAll(mSystemInfos);
        }
        return list;
    }

    /**
     * Every hit goes through here. It raises the category's byte total and file count together, so
     * count always matches the number of calls for that category.
     */
    private synchronized final void updateData(JniFileInfo info, TrashInfoDex dexs) {
        long lenth = info != null ? info.mLength : 4 * 1024 * 3;
        dexs.size += lenth;
        dexs.count++;
    }

    /**
     * scanFileDirs receives the new entries, and list holds the storage roots to check.
     */
    public void addSdcardScanList(List<TrashInfoDex> scanFileDirs, List<String> list) {

        // bugreports，多种主存储路径
        addTrashInfoByDirPath(TrashClearUtils.getResStringById(mContext, "clear_sdk_bugreports", "Error System Log"), "bugreports", scanFileDirs, list, 2);
        // 系统log
        addTrashInfoByDirPath(TrashClearUtils.getResStringById(mContext, "clear_sdk_sleeplog", "System Log"), "sleeplog", scanFileDirs, list, 2);
        // General System Log
        addTrashInfoByDirPath(TrashClearUtils.getResStringById(mContext, "clear_sdk_logs", "General System Log"), "logs", scanFileDirs, list, 2);
        // GDC log
        addTrashInfoByFilePath(TrashClearUtils.getResStringById(mContext, "clear_sdk_pushLog", "GDC Push Log"), "pushLog.txt", scanFileDirs, list, 2);
        // Backup of flash ROM
        addTrashInfoByDirPath(TrashClearUtils.getResStringById(mContext, "clear_sdk_rom_backups", "Backup Of Flash ROM"), "clockworkmod/backup", scanFileDirs, list, 1);
    }


    private List<String> mAllDiskScanSkipPath = null;

    /**
     * Builds the skip list on first use from the four directory names that addSdcardScanList
     * reports. Matching is exact string equality, so "logs" matches but "/sdcard/logs" and
     * "pushLog.txt" do not.
     */
    public synchronized boolean isAllDiskScanSkipPath(String path) {
        if (mAllDiskScanSkipPath == null) {
            mAllDiskScanSkipPath = new ArrayList<String>();
            mAllDiskScanSkipPath.add(TrashScanItemSystem.DELETE_ERROR_SYSTEM_LOG);
            mAllDiskScanSkipPath.add(TrashScanItemSystem.DELETE_SYSTEM_LOG);
            mAllDiskScanSkipPath.add(TrashScanItemSystem.DELETE_GENERAL_SYSTEM_LOG);
            mAllDiskScanSkipPath.add(TrashScanItemSystem.DELETE_BACKUP_ROM);
        }
        return mAllDiskScanSkipPath.contains(path);
    }

    /**
     * Returns true at the first storage root under which the relative path exists, whether it is a
     * file or a directory.
     */
    private final boolean checkExists(String path, List<String> scanFileDirs) {

        for (String storagePath : scanFileDirs) {
            if (new File(storagePath + File.separator + path).exists()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Relative paths under a storage root; isAllDiskScanSkipPath uses them, and addSdcardScanList
     * passes the same literals.
     */
    private final static String DELETE_ERROR_SYSTEM_LOG = "bugreports";

    private final static String DELETE_SYSTEM_LOG = "sleeplog";

    private final static String DELETE_GENERAL_SYSTEM_LOG = "logs";

    private final static String DELETE_BACKUP_ROM = "clockworkmod/backup";



    /**
     * Adds one entry per storage root where the file exists, each sized by that file's length and
     * preselected, so a file present on two roots gives two entries with the same relative path.
     */
    private final void addTrashInfoByFilePath(String desc, String path, List<TrashInfoDex> scanFileDirs, List<String> scanAllDirs, int clearType) {
        for (String storagePath : scanAllDirs) {
            File f = new File(storagePath + File.separator + path);
            if (f.exists()) {
                TrashInfoDex info = new TrashInfoDex();
                info.size = f.length();
                info.desc = desc;
                info.path = path;
                info.type = 368;
                info.clearType = clearType;
                info.isSelected = true;
                scanFileDirs.add(info);
            }
        }
    }

    /**
     * Adds at most one entry, however many roots contain the directory. It sets no size and leaves
     * the selected state to initChecked.
     */
    private final void addTrashInfoByDirPath(String desc, String path, List<TrashInfoDex> scanFileDirs, List<String> scanAllDirs, int clearType) {
        if (checkExists(path, scanAllDirs)) {
            TrashInfoDex info = new TrashInfoDex();
            info.desc = desc;
            info.path = path;
            info.type = 368;
            info.clearType = clearType;
            info.initChecked();
            scanFileDirs.add(info);
        }
    }

    /**
     * Adds the package name only when Utils reports it as not installed.
     */
    private static void addDelDataApp(Context ctx, String pkg, ArrayList<String> list) {
        boolean isDel = !Utils.isPkgInstalled(ctx, pkg);
        if (isDel) {
            list.add(pkg);
        }
    }

}
