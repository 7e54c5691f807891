/*
 * Holds process-wide static state: the authorization code and IFunctionManager from
 * setClearSDKEnv, and the ClearModule from setClearModule. These setters must run before readers
 * of that state get non-null values. Each get...Impl method builds a new engine object on every
 * call and keeps no reference to it. The caller owns that object and any destroy call its
 * interface offers.
 */
package com.dratetor.cleansdk.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dratetor.cleancore.clear.ClearQueryImpl;
import com.dratetor.cleancore.processclear.ProcessClear;
import com.dratetor.cleancore.wrapper.trashclear.TrashClearWraper;
import com.dratetor.cleancore.wrapper.whitelist.WhiteListWrapper;
import com.dratetor.cleansdk.IFunctionManager;
import com.dratetor.cleansdk.cloudquery.IClearQuery;
import com.dratetor.cleansdk.plugins.ISharedPreferences;
import com.dratetor.cleansdk.processclear.IProcessCleaner;
import com.dratetor.cleansdk.trashclear.ITrashClear;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.plugin.clear.ClearModule;

/**
 * Environment of the SDK (services of the host app, the clear module) and the factory of the
 * engine objects.
 */
public class ClearSDKUtils {
    public static String sSDKAuthorizationCode;
    public static IFunctionManager sFunctionManager;
    /**
     * setClearModule and getClearModulel both ignore their context argument; every caller shares
     * the last module set.
     */
    private static ClearModule sClearModule;

    public static void setClearSDKEnv(String authorizationCode, IFunctionManager functionManager) {
        sSDKAuthorizationCode = authorizationCode;
        sFunctionManager = functionManager;
    }

    public static void setClearModule(Context context, ClearModule module) {
        sClearModule = module;
    }

    public static ClearModule getClearModulel(Context context) {
        return sClearModule;
    }

    public static IProcessCleaner getProcessCleanerImpl(Context context) {
        return new ProcessClear(context);
    }

    public static IWhitelist getWhitelistImpl(Context context) {
        return new WhiteListWrapper(context);
    }

    public static IClearQuery getClearQueryImpl(Context context) {
        return new ClearQueryImpl(context);
    }

    public static ITrashClear getTrashClearImpl(Context context) {
        return new TrashClearWraper(context);
    }

    /**
     * Preferences come from the host app's ISharedPreferences; without it, from the context.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // query is keyed by interface class and its result is cast, so whatever the manager maps
        // ISharedPreferences.class to must implement that interface.
        ISharedPreferences prefs = sFunctionManager == null ? null
                : (ISharedPreferences) sFunctionManager.query(ISharedPreferences.class);
        return prefs != null ? prefs.getSharedPreferences(name) : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * System permission: processes may be killed by pid and app caches cleared one by one.
     */
    public static boolean hasSystemPermission(Context context) {
        // isSystemApp short-circuits the check; otherwise FORCE_STOP_PACKAGES must be granted to
        // the calling process or to this app.
        return ClearModule.isSystemApp || context.checkCallingOrSelfPermission(
                "android.permission.FORCE_STOP_PACKAGES") == PackageManager.PERMISSION_GRANTED;
    }
}
