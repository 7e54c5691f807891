package com.dratetor.cleancore.wrapper.processclear;

import android.content.Context;

import com.dratetor.cleancore.processclear.UserProcessWBList;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.util.List;

/**
 * Adapts IWhitelist to UserProcessWBList. Changes go to the shared config at once; save() writes
 * them to the user file.
 */
public class ProcessWhitelistUserWrapper implements IWhitelist {
    private final UserProcessWBList mUserProcessWBList;

    public ProcessWhitelistUserWrapper(Context context) {
        mUserProcessWBList = new UserProcessWBList(context);
    }

    @Override
    public void init(int type) {
    }

    @Override
    public void destroy() {
        mUserProcessWBList.clear();
    }

    /**
     * Entries with flag 0 (don't kill) and flag 1 (kill).
     */
    @Override
    public List<WhitelistInfo> getWhitelist() {
        return mUserProcessWBList.getList();
    }

    @Override
    public void insert(WhitelistInfo whitelistInfo) {
        mUserProcessWBList.insert(whitelistInfo);
    }

    @Override
    public void remove(WhitelistInfo whitelistInfo) {
        mUserProcessWBList.remove(whitelistInfo);
    }

    @Override
    public int save() {
        mUserProcessWBList.save();
        return 1;
    }
}
