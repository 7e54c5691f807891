/*
 * Turns APK files found on external storage into trash items and reports them to a
 * TrashScanAllDisk.Callback. The constructor loads three directory lists from the decrypted
 * "ka.dat" config and starts an ApkScanProcess. filterApkFile handles one file at a time: it
 * parses the APK, classifies it by its directory and modification time, and calls back.
 * checkCustomPath feeds it the APKs under configured custom directories. The instance-level lock
 * on filterApkFile guards the shared list of already-seen paths, and onDestroy releases the APK
 * parser.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.ApkScanProcess;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.plugins.ApkInfo;
import com.dratetor.plugin.clear.ClearModule;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("all")
public class TrashScanItemApk {
    private static final String TAG = "TrashScanItemApk";

    public static final boolean DEBUG = false;

    public static final String TRASH_APK_CONFIG = "ka.dat";

    private final Context mContext;

    private final PackageManager mPackageManager;

    private final TrashScanAllDisk.Callback mCallBack;
    private final ApkScanProcess mApkScanProcess;

    /**
     * Exact lowercase directory paths from config type "1"; APKs in these directories get dataType
     * 6.
     */
    private final List<String> mBackupPathList = new ArrayList();

    /**
     * Exact lowercase paths from config type "2"; dataType 4 APKs here get clearType 2, and others
     * become dataType 6.
     */
    private final List<String> mCloudBackupPathList = new ArrayList(3);

    /**
     * Lowercase path prefixes from config type "3"; any directory starting with one of them gets
     * dataType 6.
     */
    private final List<String> mDirPreBackupPathList = new ArrayList(5);
    /**
     * Paths already handled, so each file is reported at most once per instance.
     */
    private final List<String> mScanedPathList = new ArrayList(8);


    public TrashScanItemApk(Context context, TrashScanAllDisk.Callback callback, int only) {
        this.mContext = context;
        this.mCallBack = callback;
        this.mPackageManager = this.mContext.getPackageManager();
        load();
        mApkScanProcess   = new ApkScanProcess(mContext);
        if (mApkScanProcess != null) {
            mApkScanProcess.create();
        }
    }

    public void onDestroy() {
        if (mApkScanProcess != null) {
            mApkScanProcess.destroy();
        }
    }

    public final synchronized void filterApkFile(boolean isUseCustomPath, String dirPathRelativeAndroidData, String f, TrashInfoDex trashDexTmp) {
        if (!mScanedPathList.contains(f)) {
            mScanedPathList.add(f);
            ApkInfo apkInfo   = null;
            if (mApkScanProcess != null) {
                try {
                    apkInfo = mApkScanProcess.scanApk(f);
                } catch (Exception e) {
                    apkInfo = null;
                }
            } else {
                apkInfo = TrashClearUtils.getApkInfo(mContext, f);
            }

            if (apkInfo == null) {
                apkInfo = new ApkInfo();
                // Unparseable APKs still get reported, as placeholder items with dataType 2.
                apkInfo.dataType = 2;
            }
            // The path is set after the placeholder is created so the item always carries it.
            apkInfo.path = f;

            TrashClearUtils.setApkInfoType(mPackageManager, apkInfo);

            TrashInfoDex trashDex = TrashClearUtils.tranTrashInfoDex(apkInfo);

            if (trashDex.dataType == 2) {
                if (TextUtils.isEmpty(trashDex.path)) {
                    trashDex.desc = "";
                } else {
                    trashDex.desc = new File(trashDex.path).getName();
                }
                trashDex.clearType = 2;
            } else if (mCloudBackupPathList.contains(dirPathRelativeAndroidData.toLowerCase())) {
                if (trashDex.dataType == 4) {
                    trashDex.clearType = 2;
                } else {
                    trashDex.dataType = 6;
                }
            } else if (mBackupPathList.contains(dirPathRelativeAndroidData.toLowerCase())) {
                trashDex.dataType = 6;
            } else if (!TextUtils.isEmpty(dirPathRelativeAndroidData.toLowerCase())) {
                for (String item : mDirPreBackupPathList) {
                    // Example: directory "Backup/Apps" lowercases to "backup/apps" and matches the
                    // prefix "backup".
                    if (dirPathRelativeAndroidData.toLowerCase().startsWith(item)) {
                        trashDex.dataType = 6;
                    }
                }
            }
            trashDex.type = 34;
            trashDex.dirPath = dirPathRelativeAndroidData;
            // dataType 6 items keep whatever clearType they already have. Other items may inherit
            // clearType 2 from the overlapping item, or get it from dataType 4 or an age of at
            // least a day.
            if (trashDex.dataType != 6) {
                if (trashDexTmp != null && trashDexTmp.clearType == 2) {
                    trashDex.clearType = 2;
                }
                if (trashDex.clearType != 2) {
                    if (trashDex.dataType == 4 || !checkApkDownloadTime(trashDex.path)) {
                        if (trashDex.dataType != 6) {
                            trashDex.clearType = 2;
                        }
                    } else {
                        // An APK modified within the last day gets dataType 8, and its clearType
                        // is left unchanged.
                        trashDex.dataType = 8;
                    }
                }
            }
            if (trashDexTmp != null) {
                // Records the path of the item this APK overlaps.
                trashDex.overlapPath = trashDexTmp.path;
            }
            // For APKs carrying this app's own package name, the Android/data directory they sit
            // in names the installing package.
            if (mContext != null && !TextUtils.isEmpty(apkInfo.packageName) && TextUtils.equals(mContext.getPackageName(), apkInfo.packageName)) {
                String srcPkgName = getSrcPkgName(f);
                if (!TextUtils.isEmpty(srcPkgName)) {
                    ClearModule.getInstance().addInstallSrc(srcPkgName);
                }
            }
            this.mCallBack.onFoundItem(trashDex);
        }
    }

    private boolean checkApkDownloadTime(String path) {
        File file = new File(path);
        // 86400000 ms is 24 hours. abs also treats a timestamp up to a day in the future as
        // recent, and a missing file counts as not recent.
        return file.exists() && Math.abs(System.currentTimeMillis() - file.lastModified()) <=  86400000;
    }

    private String getSrcPkgName(String path) {
        String pkgName = null;
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(Environment.getExternalStorageDirectory().toString())) {
                // Example: with storage "/storage/emulated/0", the path
                // ".../Android/data/com.x.y/files/a.apk" leaves
                // "/Android/data/com.x.y/files/a.apk", and the group captures "com.x.y".
                String str = path.replaceFirst(Environment.getExternalStorageDirectory().toString(), "");
                String regex = "^/Android/data/([a-zA-Z0-9._]+)/*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(str);
                if (matcher.find() && matcher.groupCount() >= 1) {
                    pkgName = matcher.group(1);
                }
                return pkgName;
            }
            return null;
        }
        return null;
    }

    
    public void checkCustomPath(String externalStoragePath, int preSize) {
        List<String> pathList   = ScanCustomPath.getInstance().getApkCustomPath();
        if (pathList == null || pathList.size() == 0) {
            return;
        }
        for (String path : pathList) {
            // Custom paths are relative and are joined to the external storage root.
            String wholePath = externalStoragePath + File.separator + path;
            scanCustomPath(wholePath, preSize);
        }
    }

    private void scanCustomPath(String wholePath, int preSize) {
        List<JniFileInfo> fileInfoList   = null;
        fileInfoList = JniFile.listFilesEx(wholePath, JniFile.FILE_MAX_ONE, new long[]{0});
        if (fileInfoList != null) {
            // preSize is the length of the root prefix to strip. Example: "/sdcard/Download" with
            // preSize 7 gives "/Download", then "Download"; the root itself becomes "/".
            String dirPathRelativeAndroidData = wholePath.substring(preSize);
            if (dirPathRelativeAndroidData.startsWith(File.separator)) {
                dirPathRelativeAndroidData = dirPathRelativeAndroidData.substring(1);
            }
            if (TextUtils.isEmpty(dirPathRelativeAndroidData)) {
                dirPathRelativeAndroidData = File.separator;
            }
            boolean isUseCustomPath   = false;
            for (JniFileInfo info : fileInfoList) {
                String fileName   = info.mName;
                // Only names ending in ".apk", in any case, that are regular files are passed on.
                if (fileName.toLowerCase().endsWith(".apk")) {
                    String fileFullPath   = wholePath + File.separator + info.mName;
                    if (info.isFile()) {
                        filterApkFile(isUseCustomPath, dirPathRelativeAndroidData, fileFullPath, null);
                    }
                }
            }
        }
    }

    private void load() {
        // Lines have the form "type;path". Type "0", unknown types and lines with fewer than two
        // fields are ignored. A missing file or failed decryption leaves all three lists empty.
        InputStream in = Utils.openLatestInputFile(mContext,TRASH_APK_CONFIG);
        if (in != null) {
            String des   = MobilesafeClearDexUtils.getDesKey(mContext);
            InputStream decryptIn = MobilesafeClearDexUtils.getDESDecryptInputStream(in, des);
            if (decryptIn != null) {
                InputStreamReader reader   = new InputStreamReader(decryptIn);
                List<String> dataList   = Utils.parseConfigFile(reader);
                if (dataList != null) {
                    for (String data : dataList) {
                        try {
                            if (!TextUtils.isEmpty(data)) {
                                String[] item = data.split(";");
                                if (item != null && item.length >= 2 && !item[0].equals("0")) {
                                    String path   = item[1].toLowerCase();
                                    if (item[0].equals("1")) {
                                        mBackupPathList.add(path);
                                    } else if (item[0].equals("2")) {
                                        mCloudBackupPathList.add(path);
                                    } else if (item[0].equals("3")) {
                                        mDirPreBackupPathList.add(path);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }
}
