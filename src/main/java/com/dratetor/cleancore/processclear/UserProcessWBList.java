/*
 * Exposes the user's per-package black/white decisions held by ProcessClearConfig as WhitelistInfo
 * entries and routes edits back to it. getList turns the config's package-to-flag map into
 * entries, insert and remove choose between the SDK caller super whitelist (type 6) and ordinary
 * user decisions, and save passes the stored context to the config.
 */
package com.dratetor.cleancore.processclear;

import android.content.Context;

import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserProcessWBList {
    public static final boolean DEBUG = false;
    private static final String TAG = UserProcessWBList.class.getSimpleName();

    private Context mContext;
    private ProcessClearConfig mProcessClearConfig;

    public UserProcessWBList(Context context) {
        mContext = context;
        mProcessClearConfig = ProcessClearConfig.getInstance(context);
    }

    /**
     * Replaces both the context that save passes on and the config instance, so later calls act on
     * the config obtained for the new context.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
        mProcessClearConfig = ProcessClearConfig.getInstance(mContext);
    }

    public void clear() {
    }

    public void setOption(String key, String value) {
    }

    /**
     * Builds one entry per map key, taking flag from the map value; the list follows the map's key
     * order and is empty when the map is empty.
     */
    public List<WhitelistInfo> getList() {
        Map<String, Integer> list = mProcessClearConfig.getUserBlackWhite();

        List<WhitelistInfo> wbList = new ArrayList<>();
        Set<String> packages = list.keySet();

        for (String pkg : packages) {
            WhitelistInfo info = new WhitelistInfo();
            info.packageName = pkg;
            info.flag = list.get(pkg);
            wbList.add(info);
        }

        return wbList;
    }

    public void insert(WhitelistInfo whitelistInfo) {
        if (6 == whitelistInfo.type) {
            mProcessClearConfig.insertSDKCallerSuperWhiteList(whitelistInfo.packageName);
        } else {
            UserBlackWhite item = new UserBlackWhite();
            item.packageName = whitelistInfo.packageName;
            // Any nonzero flag collapses to 1, so a flag of 5 is stored as selection 1, while 0
            // stays 0.
            item.userSelection = whitelistInfo.flag == 0 ? 0 : 1;
            mProcessClearConfig.insertUserDecision(item);
        }
    }

    public void remove(WhitelistInfo whitelistInfo) {
        if (6 == whitelistInfo.type) {
            mProcessClearConfig.removeSDKCallerSuperWhiteList(whitelistInfo.packageName);
        } else {
            mProcessClearConfig.removeUserDecision(whitelistInfo.packageName);
        }
    }

    public void save() {
        mProcessClearConfig.saveUserBlackWhite(mContext);
    }
}
