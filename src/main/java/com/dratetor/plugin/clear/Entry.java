package com.dratetor.plugin.clear;

import android.content.Context;

import com.dratetor.cleansdk.IFunctionManager;

/**
 * Entry of the clear module.
 */
public class Entry {

    /**
     * Gives the module its context and returns it. The function manager stays in ClearSDKUtils,
     * and the authorization code is handed on unchecked.
     */
    public static ClearModule getModule(Context context, IFunctionManager functionManager, String authorizationCode) {
        ClearModule module = ClearModule.getInstance();
        module.mContext = context;
        return module;
    }
}
