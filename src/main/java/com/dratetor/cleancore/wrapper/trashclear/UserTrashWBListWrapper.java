/*
 * Puts the SDK whitelist interface on top of the UserTrashWBListImpl obtained from getInstance.
 * Reads go straight through: getWhitelist picks an internal list by the type given to the
 * constructor and converts each TrashInfoDex to WhitelistInfo. Writes for entry types 5 and 7 are
 * applied to the implementation at once. All other entries are converted and held in a map keyed
 * by value until save passes them on as one batch and empties the map. Both converters carry
 * pkgList, the uninstalled-other flag and uninstalledAppDesc through the Bundle, with the flag
 * stored under "isOther".
 */
package com.dratetor.cleancore.wrapper.trashclear;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratetor.cleancore.trashclear.TrashInfoDex;
import com.dratetor.cleancore.trashclear.UserTrashWBListImpl;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTrashWBListWrapper implements IWhitelist {
    private final UserTrashWBListImpl mUserTrashWBListImpl;

    // 业务范围（当前业务范围和扩展的业务范围）
    private final int mType;

    /**
     * Pending changes are keyed by whitelist value, so a later insert or remove of the same value
     * replaces the earlier one and only the last reaches save. HashMap iteration means the batch
     * order need not match the call order.
     */
    private final HashMap<String, TrashInfoDex> mOperateMap = new HashMap<String, TrashInfoDex>();

    public UserTrashWBListWrapper(Context context, int type) {
        mUserTrashWBListImpl = UserTrashWBListImpl.getInstance(context);
        mType = type;
    }

    /**
     * Both methods do nothing. getWhitelist uses the type fixed in the constructor, not the
     * argument given here.
     */
    @Override
    public void init(int type) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public List<WhitelistInfo> getWhitelist() {
        List<WhitelistInfo> whitelistInfoList = null;
        // Maps the wrapper type to an internal list code: 2 to 32, 3 to 34 and 4 to 33. Any other
        // type leaves the result null rather than empty.
        switch (mType) {

            case 2:
                whitelistInfoList = tranUserBWRecord(mUserTrashWBListImpl
                        .getWhiteList(32));
                break;
            case 3:
                whitelistInfoList = tranUserBWRecord(mUserTrashWBListImpl
                        .getWhiteList(34));
                break;
            case 4:
                whitelistInfoList = tranUserBWRecord(mUserTrashWBListImpl.getWhiteList(33));
                break;
        }

        return whitelistInfoList;
    }

    @Override
    public void insert(WhitelistInfo whitelistInfo) {
        if (whitelistInfo != null) {
            // Types 5 and 7 skip the pending map and take effect without save.
            if (5 == whitelistInfo.type) {
                mUserTrashWBListImpl.insertSDKCallerSuperWhiteList(whitelistInfo.value);
            } else if (7 == whitelistInfo.type) {
                mUserTrashWBListImpl.insertSDKCallerSuperPkgWhiteList(whitelistInfo.value);
            } else {
                mOperateMap.put(whitelistInfo.value, tranTrashInfoDex(whitelistInfo));
            }
        }

    }

    @Override
    public void remove(WhitelistInfo whitelistInfo) {
        if (whitelistInfo != null) {
            if (5 == whitelistInfo.type) {
                mUserTrashWBListImpl.removeSDKCallerSuperWhiteList(whitelistInfo.value);
            } else if (7 == whitelistInfo.type) {
                mUserTrashWBListImpl.removeSDKCallerSuperPkgWhiteList(whitelistInfo.value);
            } else {
                // Removal queues the converted entry in the same map as insert, so what the
                // implementation receives comes from the entry's own fields, such as isInWhiteList
                // derived from flag.
                mOperateMap.put(whitelistInfo.value, tranTrashInfoDex(whitelistInfo));
            }
        }
    }

    @Override
    public int save() {
        List<TrashInfoDex> trashInfoDexList = new ArrayList<TrashInfoDex>();
        for (Map.Entry<String, TrashInfoDex> entry : mOperateMap.entrySet()){
            trashInfoDexList.add(entry.getValue());
        }
        mUserTrashWBListImpl.saveWhiteList(trashInfoDexList);
        mOperateMap.clear();
        // Always returns 1. The map is cleared after the hand-off, so each queued change is sent
        // only once.
        return 1;
    }

    private List<WhitelistInfo> tranUserBWRecord(List<TrashInfoDex> cloudRecords) {
        if (cloudRecords == null) {
            return null;
        }

        ArrayList<WhitelistInfo> datas = new ArrayList<WhitelistInfo>();
        for (TrashInfoDex trashInfoDex : cloudRecords) {
            datas.add(tranUserBWRecord(trashInfoDex));
        }
        return datas;
    }

    private WhitelistInfo tranUserBWRecord(TrashInfoDex trashInfoDex) {
        WhitelistInfo whitelistInfo = new WhitelistInfo();
        whitelistInfo.value = trashInfoDex.path;
        // Whitelisted items get flag 0 and others get -1. The reverse converter treats only 0 as
        // whitelisted, so any other flag value becomes false.
        whitelistInfo.flag = trashInfoDex.isInWhiteList ? 0 : -1;
        whitelistInfo.desc = trashInfoDex.desc;
        whitelistInfo.type = trashInfoDex.type;
        whitelistInfo.packageName = trashInfoDex.packageName;
        // A null or empty package name becomes "", so callers never receive null here.
        if (TextUtils.isEmpty(whitelistInfo.packageName)) {
            whitelistInfo.packageName = "";
        }

        // A Bundle is created only when one of the three optional values is present; otherwise
        // bundle is left untouched.
        if (trashInfoDex.pkgList != null) {
            if (whitelistInfo.bundle == null) {
                whitelistInfo.bundle = new Bundle();
            }
            whitelistInfo.bundle.putStringArrayList("pkgList", trashInfoDex.pkgList);
        }

        if (trashInfoDex.isUninstalledOtherItem) {
            if (whitelistInfo.bundle == null) {
                whitelistInfo.bundle = new Bundle();
            }
            whitelistInfo.bundle.putBoolean("isOther", trashInfoDex.isUninstalledOtherItem);
        }

        if (!TextUtils.isEmpty(trashInfoDex.uninstalledAppDesc)) {
            if (whitelistInfo.bundle == null) {
                whitelistInfo.bundle = new Bundle();
            }
            whitelistInfo.bundle.putString("uninstalledAppDesc", trashInfoDex.uninstalledAppDesc);
        }

        return whitelistInfo;
    }

    private TrashInfoDex tranTrashInfoDex(WhitelistInfo whitelistInfo) {
        TrashInfoDex trashInfoDex = new TrashInfoDex();
        trashInfoDex.path = whitelistInfo.value;
        trashInfoDex.isInWhiteList = (whitelistInfo.flag == 0);
        trashInfoDex.desc = whitelistInfo.desc;
        trashInfoDex.type = whitelistInfo.type;
        trashInfoDex.packageName = whitelistInfo.packageName;
        if (TextUtils.isEmpty(trashInfoDex.packageName)) {
            trashInfoDex.packageName = "";
        }

        if (whitelistInfo.bundle != null) {
            trashInfoDex.pkgList = whitelistInfo.bundle.getStringArrayList("pkgList");
            // A missing "isOther" key defaults to false, while a missing pkgList or
            // uninstalledAppDesc gives null.
            trashInfoDex.isUninstalledOtherItem = whitelistInfo.bundle.getBoolean("isOther", false);
            trashInfoDex.uninstalledAppDesc = whitelistInfo.bundle.getString("uninstalledAppDesc");
        }

        return trashInfoDex;
    }
}
