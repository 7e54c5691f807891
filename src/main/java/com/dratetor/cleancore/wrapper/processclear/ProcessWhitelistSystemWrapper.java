/*
 * Each getWhitelist call builds a new list and lets the ProcessClearConfig singleton fill it.
 * init, destroy, insert and remove do nothing, and save reports 0, so edits made through this
 * wrapper never reach the system list.
 */
package com.dratetor.cleancore.wrapper.processclear;

import android.content.Context;

import com.dratetor.cleancore.processclear.ProcessClearConfig;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only IWhitelist over the built-in system list of ProcessClearConfig. Entry type 1 is a
 * shown but protected system app, 2 a hidden one.
 */
public class ProcessWhitelistSystemWrapper implements IWhitelist {
    private final Context mContext;

    public ProcessWhitelistSystemWrapper(Context context) {
        mContext = context;
    }

    @Override
    public void init(int type) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public List<WhitelistInfo> getWhitelist() {
        List<WhitelistInfo> list = new ArrayList<WhitelistInfo>();
        // The list object is new on every call, so a caller can add or remove entries without
        // affecting the config.
        ProcessClearConfig.getInstance(mContext).getSysWhiteList(list);
        return list;
    }

    @Override
    public void insert(WhitelistInfo whitelistInfo) {
    }

    @Override
    public void remove(WhitelistInfo whitelistInfo) {
    }

    @Override
    public int save() {
        return 0;
    }
}
