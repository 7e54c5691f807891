/*
 * Picks a whitelist implementation from a numeric type in init and forwards reads, edits, saving
 * and teardown to it. Types 0, 1 and 6 use process whitelist wrappers, while 2, 3, 4, 5 and 7 use
 * a trash list wrapper that is given the type itself. The other methods need init to have set an
 * implementation first.
 */
package com.dratetor.cleancore.wrapper.whitelist;

import android.content.Context;
import android.util.Log;

import com.dratetor.cleancore.wrapper.processclear.ProcessWhitelistSystemWrapper;
import com.dratetor.cleancore.wrapper.processclear.ProcessWhitelistUserWrapper;
import com.dratetor.cleancore.wrapper.trashclear.UserTrashWBListWrapper;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.util.List;

public class WhiteListWrapper implements IWhitelist {

    /**
     * Null until init sees a supported type; a later init call replaces it.
     */
    private IWhitelist mWhitelistImpl;
    private Context mContext;

    public WhiteListWrapper(Context context) {
        mContext = context;
    }

    @Override
    public void init(int type) {

        // 按白名单类型选择具体实现
        switch (type) {
            case 0://系统进程类型
                mWhitelistImpl = new ProcessWhitelistSystemWrapper(mContext);
                break;
            case 1://用户进程类型
                mWhitelistImpl = new ProcessWhitelistUserWrapper(mContext);
                break;
            case 2:
                // Each of these trash types builds its own wrapper, passing the type on unchanged.
                mWhitelistImpl = new UserTrashWBListWrapper(mContext, type);
                break;
            case 3:
                mWhitelistImpl = new UserTrashWBListWrapper(mContext, type);
                break;


            case 4:
                mWhitelistImpl = new UserTrashWBListWrapper(mContext, type);
                break;

            case 5:
                mWhitelistImpl = new UserTrashWBListWrapper(mContext, type);
                break;

            case 6:
                // Type 6 takes the same user process wrapper as type 1.
                mWhitelistImpl = new ProcessWhitelistUserWrapper(mContext);
                break;

            case 7:
                mWhitelistImpl = new UserTrashWBListWrapper(mContext, type);
                break;
            default:
                // The field keeps any earlier implementation, or stays null.
                Log.w("clean_sdk", "unsupport whitelist type:" + type);
                break;

        }

    }

    @Override
    public List<WhitelistInfo> getWhitelist() {
        // Only this getter guards against a missing implementation, returning null instead.
        return mWhitelistImpl == null ? null : mWhitelistImpl.getWhitelist();
    }

    @Override
    public void insert(WhitelistInfo item) {
        mWhitelistImpl.insert(item);
    }

    @Override
    public void remove(WhitelistInfo item) {
        mWhitelistImpl.remove(item);
    }

    @Override
    public int save() {
        // Reports whatever the implementation returns.
        return mWhitelistImpl.save();
    }

    @Override
    public void destroy() {
        mWhitelistImpl.destroy();
    }

}
