/*
 * Chooses which packages to scan for app system cache and keeps a file in the app's files
 * directory that lists non-launcher packages found earlier with large caches. getScanPkgList must
 * run first: it loads the launcher packages, reads the saved file (first line a millisecond
 * timestamp, then package names) and sets isNeedSavePkg when the file is missing or older than 30
 * days. While a rebuild is pending, the scanner reports each cache to onFoundCache, which collects
 * the qualifying packages, and savePkgList writes them back with a fresh timestamp.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;

import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSystemCacheScanList {

    private Context mContext;

    private List<String> mSavePkgList;

    private List<String> mLauncherPkgList;

    private boolean isNeedSavePkg;

    // 超过此大小才会保存到NlepFile中
    public static final int CACHE_SIZE_1M = 1 * 1024 * 1024;

    // 非Launcher入口app列表文件名称
    public static final String NO_LAUNCHER_ENTRY_PKG_FILE = "o_c_nlep";

    private static final String TAG = "AppSystemCacheScanList";
    private static final boolean DEBUG = false;

    public AppSystemCacheScanList(Context context){
        mContext = context;
    }

    /**
     * 获取要扫描的包含列表，不一定对
     * @param queryAppInfos 所有应用的包名列表
     * @return 要扫描的列表
     */
    public List<String> getScanPkgList(List<String> queryAppInfos) {
        // 获取手机Launcher入口PackageName
        mLauncherPkgList = TrashClearUtils.getLauncherAppPkgList(mContext);

        // Launcher packages are always scanned; saved package names are appended after them
        // without removing duplicates.
        List<String> scanList = new ArrayList<String>(mLauncherPkgList);
        isNeedSavePkg = false;

        File file = new File(mContext.getFilesDir(), NO_LAUNCHER_ENTRY_PKG_FILE);
        if (file.exists()) {
            // 读取要扫描的app列表
            final List<String> list = FileUtils.getFileLines(file.getAbsolutePath());
            if (list != null) {
                // 获取保存时间
                long lastSaveTime = 0;
                try {
                    // The first line is taken off as the timestamp; a parse failure or an empty
                    // list leaves it at 0, which always counts as older than 30 days.
                    lastSaveTime = Long.parseLong(list.remove(0));
                } catch (Exception e) {
                }

                // 是否要从新保存内容，超过1个月，重新保存
                if (Math.abs(System.currentTimeMillis() - lastSaveTime) > (1000L * 60 * 60 * 24 * 30)) {
                    // The window is 30 days, or 2,592,000,000 ms, computed in long to avoid int
                    // overflow; Math.abs also treats a timestamp in the future by more than that
                    // as stale.
                    isNeedSavePkg = true;
                }

                scanList.addAll(list);
            }

        } else {
            // 如果没有保存过，新建保存
            isNeedSavePkg = true;
        }

        if (isNeedSavePkg) {
            // 需要保存，获取所有app列表即可
            mSavePkgList = new ArrayList<String>();
            // During a rebuild, every queried app is scanned so the saved list can be rebuilt, and
            // null queryAppInfos makes the method return null.
            if (queryAppInfos != null) {
                scanList = new ArrayList<String>(queryAppInfos);
            } else {
                // 得不到应用数据，返回null
                scanList = null;
            }
        }

        return scanList;
    }

    /**
     * 实现要保存列表，必须要调用此方法
     * @param pkgName
     * @param size
     */
    public void onFoundCache(String pkgName, long size) {
        if (isNeedSavePkg) {
            // Only non-launcher packages with more than 1,048,576 bytes of cache are recorded;
            // calling this before getScanPkgList leaves the lists unset.
            if (!mLauncherPkgList.contains(pkgName) && size > CACHE_SIZE_1M) {
                mSavePkgList.add(pkgName);
            }
        }

    }

    /**
     * 保存要次扫描包含的列表
     */
    public void savePkgList() {
        // 需要保存新白名单数据
        if (isNeedSavePkg) {
            // 添加标头，（当前系统时间毫秒）
            if (mSavePkgList.size() > 0) {
                // The timestamp header is added only when at least one package was collected.
                mSavePkgList.add(0, String.valueOf(System.currentTimeMillis()));
            }
            FileUtils.writeFile(new File(mContext.getFilesDir(), NO_LAUNCHER_ENTRY_PKG_FILE).getAbsolutePath(), mSavePkgList);
        }
    }
}
