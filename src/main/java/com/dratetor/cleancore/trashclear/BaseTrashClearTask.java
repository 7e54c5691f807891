/*
 * Base for trash-clearing tasks: it holds the callback, a status code, the SD-card deletion helper
 * and the recycle-bin settings that subclasses use from clear. deleteFolderFile walks a path
 * recursively up to depth 20, skips excluded prefixes, keeps some files by type, applies an
 * optional modification-time filter and routes each deletion through the static delete. delete
 * sends a file to the recycle bin when isNeedPutIntoRecycleBin accepts it and deletes it directly,
 * or through DevicePermissionCheck, otherwise.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.recyclebin.IRecycleBin;
import com.dratetor.plugin.clear.ClearModule;

import java.io.File;
import java.util.List;
import java.util.Locale;

public abstract class BaseTrashClearTask {

    protected static String TAG;
    private static final boolean DEBUG = false;

    protected ICallbackTrashClearDex mCallback;
    /**
     * Status values: 0 before onStart, 1 running, 2 finished, 3 cancelled; only 3 is tested by
     * isCancelled.
     */
    protected int mStatus = 0;
    protected Context mContext;
    protected DevicePermissionCheck mDeviceCheck = null;

    // recycle bin 相关参数
    protected int mRecycleBinOperateType = 0;
    /**
     * When this is null, delete skips the recycle bin entirely; an operate type of 1 makes
     * whitelisted files be kept.
     */
    protected IRecycleBin mRecycleBin;

    public BaseTrashClearTask(Context context) {
        mContext = context;
    }

    /**
     * 涉及到SD卡的操作，此处要用一个类的对象来处理
     *
     * @param deviceCheck
     */
    public void setDeviceCheck(DevicePermissionCheck deviceCheck) {
        mDeviceCheck = deviceCheck;
    }

    public void setCallback(ICallbackTrashClearDex callback) {
        mCallback = callback;
    }

    public void setRecycleBinOperateType(int type) {
        mRecycleBinOperateType = type;
    }

    public void setRecycleBin(IRecycleBin recycleBin) {
        mRecycleBin = recycleBin;
    }

    public void onStart() {
        mStatus = 1;
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    public void onProgressUpdate(int current, int total, TrashInfoDex trashInfo) {
        if (mCallback != null) {
            mCallback.onProgress(current, total, trashInfo);
        }
    }

    public void onFinished(int mFreedSize) {
        mStatus = 2;
        if (mCallback != null) {
            mCallback.onFinished(mFreedSize);
        }
    }

    protected abstract void clear(List<TrashInfoDex> list);

    public void cancel() {
        // Cancelling only sets the status; a running deleteFolderFile stops at its next entry
        // check or child.
        mStatus = 3;
    }

    public boolean isCancelled() {
        return mStatus == 3;
    }

    /**
     * A top-level call with depth 0 reaches nesting levels 0 to 20; a call at depth 21 returns at
     * once.
     */
    private static final int CLEAR_DEPTH = 20;

    public void deleteFolderFile(String path, boolean isDeleteItems, int depth, boolean mIsNoDeleteRootDir,
                                 TrashInfoDex trashInfo, boolean isFilterTime, boolean mIsSave,
                                 long time, long freeDay, List<String> mExcludePath, boolean isClearSDCard) {
        if (depth > CLEAR_DEPTH) {
            return;
        }

        if (TextUtils.isEmpty(path) || isCancelled()) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        final String realPath = file.getAbsolutePath();

        // trashInfo must be non-null, because its type and src/desc are read for every path.
        final int type = trashInfo.type;
        final boolean isDirectory = file.isDirectory();

        if (isDirectory) {
            // A null listing ends handling of this path, so the directory itself is not removed
            // either.
            List<String> tmpArray = JniFile.list(realPath);
            if (tmpArray == null) {
                return;
            }

            // All children share the incremented depth, so siblings count the same level.
            ++depth;
            for (String s : tmpArray) {
                if (!this.isCancelled()) {
                    String tmpPath = realPath + File.separator + s;
                    boolean isInExcludePath = false;

                    if (mExcludePath != null) {
                        // 只按第一个前缀匹配的排除路径判断
                        String lowerPath = tmpPath.toLowerCase(Locale.US);
                        // Lowercase paths are compared with the entries as given, and the first
                        // entry that is a prefix decides. With entry "/sdcard/a", "/sdcard/a" and
                        // "/sdcard/a/x" are excluded but "/sdcard/ab" is not, and later entries
                        // are not tried.
                        for (String ep : mExcludePath) {
                            if (lowerPath.startsWith(ep)) {
                                if (lowerPath.length() > ep.length()) {
                                    isInExcludePath = lowerPath.startsWith(ep + File.separator);
                                } else {
                                    isInExcludePath = true;
                                }
                                break;
                            }
                        }
                    }

                    if (!isInExcludePath) {
                        // Children are always called with item deletion on and root protection
                        // off, so only the top directory can be kept.
                        this.deleteFolderFile(tmpPath, true, depth,
                                false, trashInfo, isFilterTime, mIsSave, time, freeDay, mExcludePath, isClearSDCard);
                    }
                } else {
                    // On cancel, the loop returns before any deletion of this directory.
                    return;
                }
            }
        }

        // With isDeleteItems false, only the recursion above runs, so the contents are cleared but
        // this path itself is kept.
        if (!isDeleteItems) {
            return;
        }

        if (isDirectory) {
            // The directory is listed again after its children are processed and is removed only
            // when nothing is left.
            List<JniFileInfo> tmpArrayItem = JniFile.listFiles(realPath, JniFile.FILE_MAX_BIG);
            if (tmpArrayItem == null) {
                return;
            }
            // 只删除空目录
            if (tmpArrayItem.size() == 0 && !mIsNoDeleteRootDir) {
                delete(file, isClearSDCard, mDeviceCheck, mRecycleBin, mRecycleBinOperateType, trashInfo.src == null ? trashInfo.desc : trashInfo.src);
            }
            return;
        }

        boolean isDelete = true;

        // When sIsDeleteAll is set, the type checks below are skipped and every file reaches the
        // time filter.
        if (!ClearModule.sIsDeleteAll) {
            // file
            if (type == 321 || type == 32 || type == 323 || type == 33) {
                // For types 321, 32, 323 and 33, .apk files are kept; with clearType 1 a file is
                // deleted only when isValidBigFile returns false.
                String name = file.getName().toLowerCase(Locale.US);
                if (name.endsWith(".apk")) {
                    isDelete = false;

                } else if (1 == trashInfo.clearType) {
                    isDelete = !TrashScanItemBigFile.isValidBigFile(trashInfo, file, realPath);
                }
            }

        }

        if (isDelete) {
            if (isFilterTime) {
                long fileTime = file.lastModified();
                // Files are deleted only when mIsSave equals isInRang. With time = now and freeDay
                // = 7 days in ms, a file changed 3 days ago is deleted if mIsSave is true and kept
                // if it is false.
                boolean isInRang = Math.abs(time - fileTime) <= freeDay;
                if ((!mIsSave || !isInRang) && (mIsSave || isInRang)) {
                    return;
                }
            }

            delete(file, isClearSDCard, mDeviceCheck, mRecycleBin, mRecycleBinOperateType, trashInfo.src == null ? trashInfo.desc : trashInfo.src);
        }
    }

    /**
     * SD卡上的文件可能无法直接删除，此处添加DevicePermissionCheck来删除
     *
     * @param file
     * @param isClearSDCard
     * @param deviceCheck
     * @param src
     * @return
     */
    public final static boolean delete(File file, boolean isClearSDCard, DevicePermissionCheck deviceCheck, IRecycleBin recycleBin, int operateType, String src) {
        // The recycle bin is used only when one is set and the file passes the type and size
        // thresholds.
        if (recycleBin != null && isNeedPutIntoRecycleBin(file)) {
            // 操作类型为1且在回收站白名单中的文件不处理
            if (1 == operateType &&
                    recycleBin.isInWhitelist(file.getAbsolutePath())) {
                // Returns false without deleting, so callers see the file as not removed.
                return false;

            } else {
                return recycleBin.addToRecycleBin(file, operateType, System.currentTimeMillis(), src);
            }

        } else {
            // DevicePermissionCheck is used only for SD-card clears with a helper set; otherwise
            // File.delete runs.
            return isClearSDCard && deviceCheck != null ? deviceCheck.delete(file) : file.delete();
        }
    }

    /**
     * 是否要把文件放入回收站中，按文件类型判断大小，超过阈值才放入回收站
     *
     * @param file
     * @return
     */
    public static boolean isNeedPutIntoRecycleBin(File file) {
        // Directories never go to the bin, so delete removes them directly.
        if (file.isDirectory()) {
            return false;
        }
        // Thresholds by file type: 0 needs over 60 KB, 1 over 512 KB, 2 over 1 MB, 3 always
        // qualifies, 4 over 10 KB, and other types never do. For example, a type 0 file of 61,440
        // bytes is deleted directly, while one of 61,441 bytes goes to the bin.
        int type = TypeMatcher.getFileType(file);
        if (type == 0) {
            if (file.length() > 60 * 1024) {
                return true;
            }

        } else if (type == 1) {
            if (file.length() > 512 * 1024) {
                return true;
            }

        } else if (type == 2) {
            if (file.length() > 1024 * 1024) {
                return true;
            }

        } else if (type == 3) {
            return true;

        } else if (type == 4) {
            if (file.length() > 10 * 1024) {
                return true;
            }
        }

        return false;
    }

}
