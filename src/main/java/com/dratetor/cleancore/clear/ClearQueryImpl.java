/*
 * Answers trash-cleaning lookups against a local database held by TrashClearDatabaseHelper, which
 * the constructor opens and destroy closes. The three database queries return null when the helper
 * is closed or failed to open. Package and path queries resolve root ids, turn each root record
 * into a TrashInfoDex tree with getTrashInfo, and convert the result to the SDK TrashInfo through
 * TrashClearWraper. Path lookups hash each lowercased path segment into a FolderMd5, find the
 * longest prefix the database knows, and filter that root's sub-entries against the leftover
 * segments. Uninstall advice for preinstalled apps comes from a serialized file in the app's files
 * directory, parsed by loadInfosFromByteArray once the native library loads.
 */
package com.dratetor.cleancore.clear;

import android.content.Context;
import android.util.Log;

import com.dratetor.cleancore.cacheclear.PreInstallFile;
import com.dratetor.cleancore.opti.jni.dex.TrashClearDatabaseNative;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.trashclear.FolderMd5;
import com.dratetor.cleancore.trashclear.TrashClearDatabaseHelper;
import com.dratetor.cleancore.trashclear.TrashInfoDex;
import com.dratetor.cleancore.wrapper.trashclear.TrashClearWraper;
import com.dratetor.cleansdk.cloudquery.IClearQuery;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds one database helper for its lifetime; call destroy when done, after which the database
 * queries return null.
 */
public class ClearQueryImpl implements IClearQuery {
    /**
     * Fixed at false, so every logging branch it guards is skipped and failures show up only as
     * null results.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "ClearQueryImpl";

    private final Context mContext;

    /**
     * Null after destroy; isDbOpened treats null as closed.
     */
    private TrashClearDatabaseHelper mTrashClearDatabaseHelper = null;

    public ClearQueryImpl(Context context) {
        mContext = context;
        // A failed open is not reported here; it only shows up as null results from later queries.
        openDB(mContext);
    }

    /**
     * 根据应用包名查询垃圾路径和清理建议
     * @param packageName 应用包名
     * @return 垃圾信息列表，数据库未打开或没有记录时返回null
     */
    public List<TrashInfo> queryAppPathList(String packageName) {
        if (!isDbOpened()) {
            return null;
        }
        HashSet<Integer> hashSetTrashIds = mTrashClearDatabaseHelper.getRootIds(packageName);
        List<TrashInfo> listTrashInfo = null;
        if (hashSetTrashIds == null) {
            return null;
        }
        // Results follow HashSet iteration order, so the order is not stable; an empty id set
        // gives an empty, non-null list.
        Iterator<Integer> iterator = hashSetTrashIds.iterator();
        listTrashInfo = new ArrayList<>();
        while (iterator.hasNext()) {
            int rootId = iterator.next();
            TrashClearDatabaseHelper.RootData data = mTrashClearDatabaseHelper.getRootData(rootId);
            // Root ids with no stored record are skipped rather than ending the query.
            if (data == null) {
                continue;
            }

            TrashInfoDex trashinfo = getTrashInfo(data, rootId);

            TrashInfo ret = TrashClearWraper.tranTrashInfo(trashinfo);

            listTrashInfo.add(ret);
        }

        return listTrashInfo;
    }

    /**
     * 按路径在垃圾库中查找
     * @param path 路径
     * @param merge 为true时子路径层级须与剩余路径层级相同，否则只需不超过剩余路径层级
     * @return 未命中时返回null
     */
    public TrashInfo queryPathSummary(String path, boolean merge) {
        if (!isDbOpened()) {
            return null;
        }
        // An absolute path such as /sdcard/a/b splits with a leading empty segment, which is
        // hashed like any other; lowercasing with Locale.US makes matching case-insensitive
        // regardless of the device locale.
        String[] temPaths = path.split(File.separator);
        if (temPaths == null) {
            return null;
        }
        ArrayList<FolderMd5> parentPaths = new ArrayList<>();
        for (String temPath : temPaths) {
            FolderMd5 md5 = FolderMd5.getFolderMd5(temPath.toLowerCase(Locale.US));
            parentPaths.add(md5);
        }
        ArrayList<FolderMd5> tempParent = new ArrayList<>();
        tempParent.addAll(parentPaths);
        List<TrashClearDatabaseHelper.PrefixRootId> listTrashId = null;
        // Drops the last segment until the database reports roots for the remaining prefix; with
        // five segments it tries 5, then 4, and so on, and returns null if even one segment finds
        // nothing.
        while (parentPaths.size() > 0) {
            listTrashId = mTrashClearDatabaseHelper.prefixGetRootIds(parentPaths);
            if (listTrashId != null && listTrashId.size() > 0) {
                break;
            }
            parentPaths.remove(parentPaths.size() - 1);
        }
        if (listTrashId == null || listTrashId.size() <= 0) {
            return null;
        }
        // Built the same way as TrashInfoDex.path in getTrashInfo, so the equality test below
        // compares hashed paths segment by segment.
        String retPathString = getMd5PathString(parentPaths);
        // 去掉已匹配的前缀，剩下的部分与子路径比较
        for (int i = 0; i < parentPaths.size(); i++) {
            // Removes the matched prefix; for example, five segments with a three-segment match
            // leave the last two hashes in tempParent.
            tempParent.remove(0);
        }

        TrashInfoDex matched = null;
        for (TrashClearDatabaseHelper.PrefixRootId prefixTrashIds : listTrashId) {
            TrashClearDatabaseHelper.RootData data = mTrashClearDatabaseHelper.getRootData(prefixTrashIds.mRootId);
            if (data == null) {
                continue;
            }
            TrashInfoDex trashinfo = getTrashInfo(data, prefixTrashIds.mRootId);
            if (retPathString.equals(trashinfo.path)) {
                // The path ends exactly at the root, so the whole root is the answer and its
                // sub-entries are dropped.
                if (tempParent.isEmpty()) {
                    trashinfo.subList = null;
                    matched = trashinfo;
                    break;
                } else {
                    // A root without sub-entries is kept as a fallback, but the search goes on for
                    // a root whose sub-entries match; a later fallback overwrites an earlier one.
                    if (trashinfo.subList == null || trashinfo.subList.size() <= 0) {
                        matched = trashinfo;
                        continue;
                    }
                    // Walks backwards so that removing from subList keeps index i on the same
                    // entry in data.mSubDatas, which getTrashInfo built in the same order.
                    for (int i = trashinfo.subList.size() - 1; i >= 0; i--) {
                        TrashClearDatabaseHelper.SubData subData = data.mSubDatas.get(i);
                        boolean isPathValid = true;
                        // With two leftover segments and a one-segment sub path, merge false
                        // admits it for comparison (1 <= 2) while merge true rejects it (1 != 2).
                        if (merge) {
                            isPathValid = subData.mSubPath.size() == tempParent.size();
                        } else {
                            isPathValid = subData.mSubPath.size() <= tempParent.size();
                        }
                        if (isPathValid) {
                            boolean subPathEquals = true;
                            for (int j = 0; j < subData.mSubPath.size(); j++) {
                                FolderMd5 md5 = subData.mSubPath.get(j);
                                // A sub segment equal to FolderMd5.ANY matches whatever leftover
                                // segment sits at that position; the other segments must match
                                // byte for byte.
                                if (Arrays.equals(FolderMd5.ANY.getBytes(), md5.getBytes())) {
                                    subPathEquals = true;
                                    continue;
                                }
                                FolderMd5 tem = tempParent.get(j);
                                if (Arrays.equals(tem.getBytes(), md5.getBytes())) {
                                    subPathEquals = true;
                                    continue;
                                }
                                subPathEquals = false;
                                break;
                            }

                            if (!subPathEquals) {
                                trashinfo.subList.remove(i);
                            }
                        } else {
                            trashinfo.subList.remove(i);
                        }
                    }
                    // Only a root with at least one surviving sub-entry ends the search; otherwise
                    // the next root is tried.
                    if (trashinfo.subList.isEmpty()) {
                        continue;
                    } else {
                        matched = trashinfo;
                        break;
                    }
                }
            }
        }

        TrashInfo ret = null;

        if (matched != null) {
            ret = TrashClearWraper.tranTrashInfo(matched);
        }
        return ret;
    }

    /**
     * 按路径在垃圾库中查找，子路径层级只需不超过剩余路径层级
     * @param path 路径
     * @return 最后处理的垃圾信息，没有可用记录时返回null
     */
    public TrashInfo queryPathSummaryEx(String path) {
        if (!isDbOpened()) {
            return null;
        }
        // Segments are hashed and the prefix is found exactly as in queryPathSummary.
        String[] temPaths = path.split(File.separator);
        if (temPaths == null) {
            return null;
        }
        ArrayList<FolderMd5> parentPaths = new ArrayList<>();
        for (String temPath : temPaths) {
            FolderMd5 md5 = FolderMd5.getFolderMd5(temPath.toLowerCase(Locale.US));
            parentPaths.add(md5);
        }
        ArrayList<FolderMd5> tempParent = new ArrayList<>();
        tempParent.addAll(parentPaths);
        List<TrashClearDatabaseHelper.PrefixRootId> listTrashId = null;
        while (parentPaths.size() > 0) {
            listTrashId = mTrashClearDatabaseHelper.prefixGetRootIds(parentPaths);
            if (listTrashId != null && listTrashId.size() > 0) {
                break;
            }
            parentPaths.remove(parentPaths.size() - 1);
        }
        if (listTrashId == null || listTrashId.size() <= 0) {
            return null;
        }
        String retPathString = getMd5PathString(parentPaths);
        // 去掉已匹配的前缀，剩下的部分与子路径比较
        for (int i = 0; i < parentPaths.size(); i++) {
            tempParent.remove(0);
        }

        // Unlike queryPathSummary, this keeps the last root examined even when it did not match,
        // so the result can be a non-matching or pruned root; it is null only when the last root
        // had no stored record.
        TrashInfoDex trashinfo = null;
        for (TrashClearDatabaseHelper.PrefixRootId prefixTrashIds : listTrashId) {
            TrashClearDatabaseHelper.RootData data = mTrashClearDatabaseHelper.getRootData(prefixTrashIds.mRootId);
            if (data == null) {
                trashinfo = null;
                continue;
            }
            trashinfo = getTrashInfo(data, prefixTrashIds.mRootId);
            if (retPathString.equals(trashinfo.path)) {
                if (tempParent.isEmpty()) {
                    trashinfo.subList = null;
                    break;
                } else {
                    if (trashinfo.subList == null || trashinfo.subList.size() <= 0) {
                        // A root without sub-entries is skipped but stays in trashinfo, so it is
                        // returned if it is the last root.
                        continue;
                    }
                    for (int i = trashinfo.subList.size() - 1; i >= 0; i--) {
                        // Always uses the non-merge rule: the sub path may be no deeper than the
                        // leftover segments.
                        if (data.mSubDatas.get(i).mSubPath.size() <= tempParent.size()) {
                            boolean subPathEquals = true;
                            for (int j = 0; j < data.mSubDatas.get(i).mSubPath.size(); j++) {
                                FolderMd5 md5 = data.mSubDatas.get(i).mSubPath.get(j);
                                if (Arrays.equals(FolderMd5.ANY.getBytes(), md5.getBytes())) {
                                    subPathEquals = true;
                                    continue;
                                }
                                FolderMd5 tem = tempParent.get(j);
                                if (Arrays.equals(tem.getBytes(), md5.getBytes())) {
                                    subPathEquals = true;
                                    continue;
                                }
                                subPathEquals = false;
                                break;
                            }

                            if (!subPathEquals) {
                                trashinfo.subList.remove(i);
                            }
                        } else {
                            trashinfo.subList.remove(i);
                        }
                    }
                    if (trashinfo.subList.isEmpty()) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }

        TrashInfo ret = null;

        if (trashinfo != null) {
            ret = TrashClearWraper.tranTrashInfo(trashinfo);
        }
        return ret;
    }

    /**
     * 预装应用卸载的清理建议
     * @param pkgName 预装应用包名
     */
    public TrashInfo queryAppUninstallAdvice(String pkgName) {
        // Returns null unless the native library loads; the file is read only after this check
        // passes.
        if (!TrashClearDatabaseNative.tryLoadNativeLib(mContext)) {
            if (DEBUG) {
                Log.i(TAG, "failed to load native library");
            }
            return null;
        }
        try {
            String path = mContext.getFilesDir().getAbsolutePath() + File.separator + "o_c_pre.dat";
            PreInstallFile file = new PreInstallFile(mContext, path);
            // A missing or empty buffer leaves the list null, which gives a null result.
            byte[] buffer = file.GetLocalSerialByteArray();
            List<TrashInfo> listTrashInfo = null;
            if (buffer != null && buffer.length > 0) {
                listTrashInfo = loadInfosFromByteArray(buffer);
            }
            if (listTrashInfo == null) {
                return null;
            }
            // The first record whose package name matches exactly wins; no match falls through to
            // null.
            for (TrashInfo tem : listTrashInfo) {
                if (tem.packageName.equals(pkgName)) {
                    return tem;
                }
            }
        } catch (Exception e) {
            // Any failure while reading or parsing is swallowed and reported only as a null
            // result.
            if (DEBUG) {
                Log.e(TAG, "queryAppUninstallAdvice " + e);
            }
        }
        return null;
    }

    /**
     * After this the helper is null, so the database queries return null; calling it twice does
     * nothing more because closeDB checks for null.
     */
    public void destroy() {
        closeDB();
    }

    private boolean openDB(Context context) {
        mTrashClearDatabaseHelper = new TrashClearDatabaseHelper(context);
        return mTrashClearDatabaseHelper.isDatabaseOpened();
    }

    private void closeDB() {
        if (mTrashClearDatabaseHelper != null) {
            mTrashClearDatabaseHelper.closeDatabase();
            // Cleared so that isDbOpened reports closed.
            mTrashClearDatabaseHelper = null;
        }
    }

    private boolean isDbOpened() {
        return mTrashClearDatabaseHelper == null ? false : mTrashClearDatabaseHelper.isDatabaseOpened();
    }

    /**
     * Builds a root TrashInfoDex with one child per SubData, in the same order as data.mSubDatas;
     * the path queries rely on that order when they prune by index.
     */
    private TrashInfoDex getTrashInfo(TrashClearDatabaseHelper.RootData data, int trashId) {
        TrashInfoDex trashInfo;
        trashInfo = new TrashInfoDex();

        trashInfo.path = getMd5PathString(data.mPath);
        trashInfo.id = trashId;
        trashInfo.desc = data.mAppName;
        trashInfo.type = data.mAppType;
        trashInfo.dbType = data.mAppType;
        trashInfo.dataType = data.mFileType;
        trashInfo.clearType = data.mCleanType;
        mTrashClearDatabaseHelper.initRootTrashInfo(trashInfo, data);

        // For type 323 the package list is left unset; for every other type the root shares this
        // same list object with each of its sub-entries.
        if (trashInfo.type != 323) {
            trashInfo.pkgList = data.mPkgNames;
        }

        if (data.mSubDatas != null) {
            int subId = 0;
            for (TrashClearDatabaseHelper.SubData subData : data.mSubDatas) {
                if (trashInfo.subList == null) {
                    trashInfo.subList = new ArrayList<>();
                }
                TrashInfoDex subInfo = new TrashInfoDex();

                subId++;
                // 子项id：高位为子项序号，低位为根id
                subInfo.id = (subId << 20) | trashInfo.id;
                subInfo.desc = subData.mDescription;
                subInfo.path = getMd5PathString(subData.mSubPath);
                subInfo.dataType = subData.mFileType;
                subInfo.clearType = subData.mCleanType;
                subInfo.pkgList = trashInfo.pkgList;
                subInfo.type = trashInfo.type;
                subInfo.dbType = trashInfo.dbType;
                // A clear type of 0 becomes 1 before initChecked runs, so that call sees the
                // adjusted value.
                if (subInfo.clearType == 0) {
                    subInfo.clearType = 1;
                }
                subInfo.initChecked();

                trashInfo.subList.add(subInfo);
            }
        }
        return trashInfo;
    }

    /**
     * Two segments give hex1/hex2 in lowercase-independent hex from Utils; a null list gives an
     * empty string, as does an empty one.
     */
    private String getMd5PathString(ArrayList<FolderMd5> parentPaths) {
        String retPathString = "";
        if (parentPaths == null) {
            return retPathString;
        }
        for (FolderMd5 md5 : parentPaths) {
            retPathString += File.separator;
            retPathString += Utils.bytesToHexString(md5.getBytes());
        }
        if (retPathString.length() > 0) {
            // Drops the separator that the first loop pass put in front.
            retPathString = retPathString.substring(1);
        }
        return retPathString;
    }

    /**
     * 加载信息
     * @param data 信息byte数组
     * @return 卸载后卸载建议，解析失败时返回null
     */
    public static List<TrashInfo> loadInfosFromByteArray(byte[] data) {
        if (data == null) {
            return null;
        }
        DataInputStream dis = null;
        List<TrashInfo> listInfo = null;
        try {
            if (data.length == 0) {
                return null;
            }
            listInfo = new ArrayList<TrashInfo>();
            dis = new DataInputStream(new ByteArrayInputStream(data));
            // Layout: an int count, then per record five modified UTF-8 strings: package name,
            // path, description, clear advice, and clear type as decimal text.
            int size = dis.readInt();
            TrashInfo info;
            for (int i = 0; i < size; ++i) {
                info = new TrashInfo();
                info.packageName = dis.readUTF();
                info.path = dis.readUTF();
                info.desc = dis.readUTF();
                info.clearAdvice = dis.readUTF();
                // A non-numeric clear type throws here, and like a truncated buffer it makes the
                // whole call return null instead of a partial list.
                info.clearType = Integer.parseInt(dis.readUTF());
                listInfo.add(info);
            }
        } catch (Exception e) {
            // Drops any records parsed before the failure so callers never see a partial list.
            if (listInfo != null) {
                listInfo.clear();
                listInfo = null;
            }
            if (DEBUG) {
                Log.i(TAG, "loadInfosFromByteArray " + e);
            }
        } finally {
            if (dis != null) {
                try {
                    // Close errors are ignored; the stream only wraps an in-memory byte array.
                    dis.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        return listInfo;
    }
}
