/*
 * Forwards the SDK trash-clear interface to one internal TrashClearImpl and converts trash items
 * between the SDK's TrashInfo and the internal TrashInfoDex. Scan and clear callbacks are wrapped
 * so that items reported back as TrashInfoDex reach the SDK caller as TrashInfo. Lists passed into
 * clearByTrashInfo are converted the opposite way. The two converters mirror each other: eleven
 * public fields are copied directly, and the internal-only fields travel in the TrashInfo Bundle
 * under string keys, so both directions must use the same key names. A key generated on first use,
 * together with a type check, decides which paths go through SecurityUtil's desEncrypt and
 * desDecrypt.
 */
package com.dratetor.cleancore.wrapper.trashclear;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.SecurityUtil;
import com.dratetor.cleancore.trashclear.ICallbackTrashClearDex;
import com.dratetor.cleancore.trashclear.ICallbackTrashScanDex;
import com.dratetor.cleancore.trashclear.TrashClearImpl;
import com.dratetor.cleancore.trashclear.TrashInfoDex;
import com.dratetor.cleansdk.trashclear.ICallbackTrashClear;
import com.dratetor.cleansdk.trashclear.ICallbackTrashScan;
import com.dratetor.cleansdk.trashclear.ITrashClear;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 垃圾清理Wraper，将SDK接口转发给内部的Impl实现
 */
public class TrashClearWraper implements ITrashClear {
    /**
     * Every interface method delegates to this one object, including destroy, so the wrapper keeps
     * no scan or clear state of its own.
     */
    private final TrashClearImpl mTrashClearImpl;

    public TrashClearWraper(Context context) {
        // Each wrapper builds its own implementation from the given context, so two wrappers do
        // not share an implementation through this field.
        mTrashClearImpl = new TrashClearImpl(context);
    }

    @Override
    public void setOption(String key, String value) {
        mTrashClearImpl.setOption(key, value);
    }

    @Override
    public int scan(int selectItems, int[] ruleIds, ICallbackTrashScan callback) {
        // The SDK callback is wrapped rather than passed on, so found items are converted before
        // delivery. A null callback is accepted because the adapter checks for null before each
        // call. The return value comes from the implementation unchanged.
        return mTrashClearImpl.scan(selectItems, ruleIds, new CallbackTrashScanDex(callback));
    }

    @Override
    public void cancelScan() {
        mTrashClearImpl.cancelScan();
    }

    @Override
    public int clearByTrashInfo(List<TrashInfo> children, ICallbackTrashClear callback) {
        // The items are converted to TrashInfoDex first, and a null list is passed on as null
        // rather than as an empty list.
        return mTrashClearImpl.clearByTrashInfo(tranTrashInfoDex(children), new CallbackTrashClearDex(callback));
    }

    @Override
    public void cancelClear() {
        mTrashClearImpl.cancelClear();
    }

    @Override
    public void destroy() {
        mTrashClearImpl.destroy();
    }

    /**
     * Null in gives null out, and an empty list gives an empty list, with element order kept. A
     * null element fails in the single-item converter, which reads fields without checking.
     */
    public static List<TrashInfo> tranTrashInfo(List<TrashInfoDex> trashInfoList) {
        if (trashInfoList == null) {
            return null;
        }

        ArrayList<TrashInfo> datas = new ArrayList<TrashInfo>();
        for (TrashInfoDex trashInfoDex : trashInfoList) {
            datas.add(tranTrashInfo(trashInfoDex));
        }
        return datas;
    }

    public static TrashInfo tranTrashInfo(TrashInfoDex trashInfoDex) {
        TrashInfo trashInfo = new TrashInfo();
        trashInfo.desc = trashInfoDex.desc;
        trashInfo.path = trashInfoDex.path;
        trashInfo.size = trashInfoDex.size;
        trashInfo.count = trashInfoDex.count;
        trashInfo.isSelected = trashInfoDex.isSelected;
        trashInfo.isInWhiteList = trashInfoDex.isInWhiteList;
        trashInfo.type = trashInfoDex.type;
        trashInfo.dataType = trashInfoDex.dataType;
        trashInfo.clearType = trashInfoDex.clearType;
        trashInfo.clearAdvice = trashInfoDex.clearAdvice;
        trashInfo.packageName = trashInfoDex.packageName;

        // Most keys are written only when the value is set (a positive number, a non-null string
        // or a non-empty list), so readers must supply defaults. isInDate, hasMediaFile,
        // isUninstalledOtherItem, hasApkFileOrBigFile, suggestion, videoPlayPath and rule are
        // always written.
        Bundle bundle = new Bundle();

        // A dbType of 0 or below is left out, and the reverse converter reads it back with default
        // 0. For example, -1 is omitted here and returns as 0.
        if (trashInfoDex.dbType > 0) {
            bundle.putInt("dbType", trashInfoDex.dbType);
        }
        // Children are converted recursively, so a nested tree of TrashInfoDex becomes a nested
        // tree of TrashInfo, each node with its own Bundle.
        if (trashInfoDex.subList != null && trashInfoDex.subList.size() > 0) {
            ArrayList<TrashInfo> subList = new ArrayList<TrashInfo>();
            for (TrashInfoDex trashInfoDexSub : trashInfoDex.subList) {
                subList.add(tranTrashInfo(trashInfoDexSub));
            }
            bundle.putParcelableArrayList("subList", subList);
        }

        if (trashInfoDex.pkgList != null && trashInfoDex.pkgList.size() > 0) {
            bundle.putStringArrayList("pkgList", trashInfoDex.pkgList);
        }

        if (trashInfoDex.dateNum > 0) {
            bundle.putInt("dateNum", trashInfoDex.dateNum);
        }

        bundle.putBoolean("isInDate", trashInfoDex.isInDate);

        if (trashInfoDex.cautiousClearCount > 0) {
            bundle.putInt("cautiousClearCount", trashInfoDex.cautiousClearCount);
        }

        bundle.putBoolean("hasMediaFile", trashInfoDex.hasMediaFile);

        if (trashInfoDex.apkVersionName != null) {
            bundle.putString("apkVersionName", trashInfoDex.apkVersionName);
        }

        if (trashInfoDex.apkVersionCode > 0) {
            bundle.putInt("apkVersionCode", trashInfoDex.apkVersionCode);
        }

        if (trashInfoDex.apkIconID > 0) {
            bundle.putInt("apkIconID", trashInfoDex.apkIconID);
        }

        if (trashInfoDex.modifyTime > 0) {
            bundle.putLong("modifyTime", trashInfoDex.modifyTime);
        }

        if (trashInfoDex.multiPathList != null && trashInfoDex.multiPathList.size() > 0) {
            // Copied into a new ArrayList before storing, unlike pkgList and the uninstalled
            // directory lists, which are stored as the same list objects.
            bundle.putStringArrayList("multiPathList", new ArrayList<>(trashInfoDex.multiPathList));
        }

        if (trashInfoDex.dirPath != null) {
            bundle.putString("dirPath", trashInfoDex.dirPath);
        }

        if (trashInfoDex.src != null) {
            bundle.putString("src", trashInfoDex.src);
        }

        if (trashInfoDex.comeFormPath != null) {
            bundle.putString("comeFormPath", trashInfoDex.comeFormPath);
        }

        if (trashInfoDex.comeFormPathDesc != null) {
            bundle.putString("comeFormPathDesc", trashInfoDex.comeFormPathDesc);
        }

        if (trashInfoDex.unintalledIgnoreDirList != null && trashInfoDex.unintalledIgnoreDirList.size() > 0) {
            // The sort happens in place on the source object's list before it is stored, so the
            // TrashInfoDex passed in is changed too. Descending order puts a path before its own
            // prefix: ["/a", "/a/b"] becomes ["/a/b", "/a"].
            Collections.sort(trashInfoDex.unintalledIgnoreDirList, Collections.reverseOrder());
            bundle.putStringArrayList("unintalledIgnoreDirList", trashInfoDex.unintalledIgnoreDirList);
        }

        if (trashInfoDex.unintalledRootDirList != null && trashInfoDex.unintalledRootDirList.size() > 0) {
            Collections.sort(trashInfoDex.unintalledRootDirList, Collections.reverseOrder());
            bundle.putStringArrayList("unintalledRootDirList", trashInfoDex.unintalledRootDirList);
        }
        if (trashInfoDex.unintalledParentDirList != null && trashInfoDex.unintalledParentDirList.size() > 0) {
            Collections.sort(trashInfoDex.unintalledParentDirList, Collections.reverseOrder());
            bundle.putStringArrayList("unintalledParentDirList", trashInfoDex.unintalledParentDirList);
        }

        bundle.putBoolean("isUninstalledOtherItem", trashInfoDex.isUninstalledOtherItem);

        if (trashInfoDex.overlapPath != null) {
            bundle.putString("overlapPath", trashInfoDex.overlapPath);
        }

        bundle.putBoolean("hasApkFileOrBigFile", trashInfoDex.hasApkFileOrBigFile);

        if (trashInfoDex.mergedPaths != null && trashInfoDex.mergedPaths.size() > 0) {
            bundle.putStringArrayList("mergedPaths", new ArrayList<>(trashInfoDex.mergedPaths));
        }

        if (trashInfoDex.uninstalledAppDesc != null) {
            bundle.putString("uninstalledAppDesc", trashInfoDex.uninstalledAppDesc);
        }

        if (trashInfoDex.manualCleanAdivse != null) {
            bundle.putString("manualCleanAdivse", trashInfoDex.manualCleanAdivse);
        }
        // These three are written even when empty, so a null videoPlayPath or rule is stored as a
        // null entry rather than left out.
        bundle.putInt("suggestion", trashInfoDex.suggestion);
        bundle.putString("videoPlayPath", trashInfoDex.videoPlayPath);
        bundle.putString("rule", trashInfoDex.rule);

        trashInfo.bundle = bundle;

        return trashInfo;
    }

    /**
     * Mirror of the list converter above: null stays null, and order is kept.
     */
    public static List<TrashInfoDex> tranTrashInfoDex(List<TrashInfo> trashInfoList) {
        if (trashInfoList == null) {
            return null;
        }

        ArrayList<TrashInfoDex> trashInfoDexs = new ArrayList<TrashInfoDex>();
        for (TrashInfo trashInfo : trashInfoList) {
            trashInfoDexs.add(tranTrashInfoDex(trashInfo));
        }
        return trashInfoDexs;
    }

    /**
     * Reverses tranTrashInfo. The shared fields are copied, and the internal fields are read back
     * from the Bundle under the same key names, so a key renamed on one side must be renamed on
     * the other.
     */
    public static TrashInfoDex tranTrashInfoDex(TrashInfo trashInfo) {
        TrashInfoDex trashInfoDex = new TrashInfoDex();
        trashInfoDex.desc = trashInfo.desc;
        trashInfoDex.path = trashInfo.path;
        trashInfoDex.size = trashInfo.size;
        trashInfoDex.count = trashInfo.count;
        trashInfoDex.isSelected = trashInfo.isSelected;
        trashInfoDex.isInWhiteList = trashInfo.isInWhiteList;
        trashInfoDex.type = trashInfo.type;
        trashInfoDex.dataType = trashInfo.dataType;
        trashInfoDex.clearType = trashInfo.clearType;
        trashInfoDex.clearAdvice = trashInfo.clearAdvice;
        trashInfoDex.packageName = trashInfo.packageName;

        Bundle bundle = trashInfo.bundle;
        // With no Bundle, every internal-only field keeps the value TrashInfoDex's constructor
        // gives it.
        if (bundle == null) {
            return trashInfoDex;
        }

        // Missing keys fall back to Bundle defaults: 0 for numbers, false for booleans, and null
        // for strings and lists. This matches tranTrashInfo, which leaves out unset values.
        trashInfoDex.dbType = bundle.getInt("dbType", 0);

        ArrayList<TrashInfo> subList = bundle.getParcelableArrayList("subList");
        // The subList field is set only when the key is present, and each child is converted
        // recursively so nested items survive a round trip.
        if (subList != null) {
            ArrayList<TrashInfoDex> subListDex = new ArrayList<TrashInfoDex>();
            for (TrashInfo trashInfo1 : subList) {
                subListDex.add(tranTrashInfoDex(trashInfo1));
            }
            trashInfoDex.subList = subListDex;
        }

        trashInfoDex.pkgList = bundle.getStringArrayList("pkgList");
        trashInfoDex.dateNum = bundle.getInt("dateNum");
        trashInfoDex.isInDate = bundle.getBoolean("isInDate");
        trashInfoDex.cautiousClearCount = bundle.getInt("cautiousClearCount");
        trashInfoDex.hasMediaFile = bundle.getBoolean("hasMediaFile");
        trashInfoDex.apkVersionName = bundle.getString("apkVersionName");
        trashInfoDex.apkVersionCode = bundle.getInt("apkVersionCode");
        trashInfoDex.apkIconID = bundle.getInt("apkIconID");
        trashInfoDex.modifyTime = bundle.getLong("modifyTime");

        trashInfoDex.multiPathList = bundle.getStringArrayList("multiPathList");
        trashInfoDex.dirPath = bundle.getString("dirPath");
        trashInfoDex.unintalledIgnoreDirList = bundle.getStringArrayList("unintalledIgnoreDirList");
        trashInfoDex.unintalledRootDirList = bundle.getStringArrayList("unintalledRootDirList");
        trashInfoDex.unintalledParentDirList = bundle.getStringArrayList("unintalledParentDirList");

        trashInfoDex.isUninstalledOtherItem = bundle.getBoolean("isUninstalledOtherItem");
        // isUninstalledOtherItemValid has no key of its own; it is copied from
        // isUninstalledOtherItem, so the two are equal after conversion.
        trashInfoDex.isUninstalledOtherItemValid = trashInfoDex.isUninstalledOtherItem;

        trashInfoDex.overlapPath = bundle.getString("overlapPath");
        trashInfoDex.hasApkFileOrBigFile = bundle.getBoolean("hasApkFileOrBigFile");
        trashInfoDex.mergedPaths = bundle.getStringArrayList("mergedPaths");
        trashInfoDex.comeFormPath = bundle.getString("comeFormPath");
        trashInfoDex.comeFormPathDesc = bundle.getString("comeFormPathDesc");
        trashInfoDex.uninstalledAppDesc = bundle.getString("uninstalledAppDesc");
        trashInfoDex.manualCleanAdivse = bundle.getString("manualCleanAdivse");
        trashInfoDex.suggestion = bundle.getInt("suggestion");
        trashInfoDex.videoPlayPath = bundle.getString("videoPlayPath");
        trashInfoDex.rule = bundle.getString("rule");

        trashInfoDex.src = bundle.getString("src");


        return trashInfoDex;
    }

    /**
     * Lets the internal scanner report to an SDK scan callback. Every event is dropped when that
     * callback is null, and only onFoundItem needs a conversion.
     */
    private static class CallbackTrashScanDex implements ICallbackTrashScanDex {
        private final ICallbackTrashScan mCallback;

        public CallbackTrashScanDex(ICallbackTrashScan callback) {
            mCallback = callback;
        }

        @Override
        public void onStart() {
            if (mCallback != null) {
                mCallback.onStart();
            }
        }

        @Override
        public void onProgress(int progress, int total, String info) {
            if (mCallback != null) {
                mCallback.onProgress(progress, total, info);
            }
        }

        @Override
        public void onFoundItem(TrashInfoDex trashInfo) {
            if (mCallback != null) {
                // A fresh TrashInfo with its own Bundle, including its whole converted subList, is
                // built for each reported item.
                TrashInfo trashInfo2 = TrashClearWraper.tranTrashInfo(trashInfo);
                mCallback.onFoundItem(trashInfo2);
            }
        }

        @Override
        public void onSingleTaskEnd(int scanedItems) {
            if (mCallback != null) {
                mCallback.onSingleTaskEnd(scanedItems);
            }
        }

        @Override
        public void onFinished(int foundItems) {
            if (mCallback != null) {
                mCallback.onFinished(foundItems);
            }
        }
    }

    /**
     * Same pattern for clearing: onStart and onFinished pass straight through, while each progress
     * event carries the current item converted to TrashInfo.
     */
    private static class CallbackTrashClearDex implements ICallbackTrashClearDex {
        private final ICallbackTrashClear mCallback;

        public CallbackTrashClearDex(ICallbackTrashClear callback) {
            mCallback = callback;
        }

        @Override
        public void onStart() {
            if (mCallback != null) {
                mCallback.onStart();
            }
        }

        @Override
        public void onProgress(int progress, int total, TrashInfoDex trashInfo) {
            if (mCallback != null) {
                // trashInfo has to be non-null here because tranTrashInfo reads its fields without
                // checking.
                mCallback.onProgress(progress, total, TrashClearWraper.tranTrashInfo(trashInfo));
            }
        }

        @Override
        public void onFinished(int clearedItems) {
            if (mCallback != null) {
                mCallback.onFinished(clearedItems);
            }
        }
    }

    /**
     * Key shared by every path encryption and decryption in this class. It stays null until first
     * used.
     */
    private static String sPathDesKey;

    /**
     * Generated once with SecurityUtil.getRandomKey(16), and every later call returns the same
     * value. Nothing here stores it, so a new process starts with a new key.
     */
    private static String getPathDesKey() {
        if (sPathDesKey == null) {
            sPathDesKey = SecurityUtil.getRandomKey(16);
        }
        return sPathDesKey;
    }

    /**
     * Decrypts the item's path in place, but only when isNeedDealPath accepts the path and its
     * type; other items are left unchanged.
     */
    static void desDecryptPath(TrashInfoDex trashInfo) {
        if(isNeedDealPath(trashInfo.path, trashInfo.type)){
            trashInfo.path = SecurityUtil.desDecrypt(trashInfo.path, getPathDesKey());
        }
    }

    /**
     * Encrypts the whitelist entry's value in place, using the same shared key and the same type
     * check as desDecryptPath.
     */
    static void desEncryptPath(WhitelistInfo whitelistInfo) {
        if (isNeedDealPath(whitelistInfo.value, whitelistInfo.type)) {
            whitelistInfo.value = SecurityUtil.desEncrypt(whitelistInfo.value, getPathDesKey());
        }
    }

    // 只有这些类型的路径需要加解密处理
    public static final boolean isNeedDealPath(String path, int type) {
        // An empty or null path is never processed, whatever its type.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only the eight listed type codes return true; any other code, for example 34, returns
        // false.
        switch (type) {
            case 32:
            case 33:
            case 37:
            case 38:
            case 321:
            case 323:
            case 324:
            case 368:
                return true;
            default:
                return false;
        }
    }
}
