/*
 * Tracks, for a fixed table of account types, whether an account of each type is on the device,
 * and answers for a package whether its app is logged in. A lazily created singleton builds the
 * table once, mapping each account type to the packages it covers. It then fills the login flags
 * from AccountManager; refreshStatus must be called again to see later account changes. isLogin
 * returns null for packages not in the table, so a caller can tell "unknown" from "not logged in".
 */
package com.dratetor.cleansdk.processclear;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AccountHelper {
    private static final String TAG = "AccountHelper";

    /**
     * The package name that isLogin compares against is built from these bytes with the platform
     * default charset, not written as a literal.
     */
    private static final byte[] WEIXIN_PACKAGE_BYTE = { 99, 111, 109, 46, 116, 101, 110, 99, 101, 110, 116, 46, 109, 109 };
    private static String sWeixinPackage = new String(WEIXIN_PACKAGE_BYTE);

    /**
     * Filled once by initAccount; stays null if the singleton was built with a null context, and
     * then isLogin returns null for every package.
     */
    private ArrayList<AccountInfo> mAccountList;
    private Context mContext;

    /**
     * Double-checked locking on the volatile sInstance; only the first call's context is used, and
     * contexts passed later are ignored.
     */
    public static AccountHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AccountHelper.class) {
                if (sInstance == null) {
                    sInstance = new AccountHelper(context);
                }
            }
        }
        return sInstance;
    }

    private static volatile AccountHelper sInstance;

    private AccountHelper(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
            initAccount();
            refreshStatus();
        }

    }

    /**
     * @param pkg package name
     * @return will return null if sdk don't support this pkg account detect
     *         or login status unknown Otherwise return Boolean for login status
     */

    public Boolean isLogin(String pkg) {
        Boolean result = null;
        if (mAccountList == null) {
            return result;
        }
        // On API 24 and above, the package built from the byte table is reported as logged in
        // without looking at the account list.
        if (Build.VERSION.SDK_INT >= 24 && sWeixinPackage.equals(pkg)) {
            return true;
        }
        result = Boolean.FALSE;
        boolean support = false;
        AccountInfo temp;
        // A package can sit under more than one account type (one is listed under two entries in
        // initAccount); any logged-in match gives TRUE, and no match at all turns the result back
        // into null.
        for (Iterator iterator = this.mAccountList.iterator(); iterator.hasNext(); ) {
            temp = (AccountInfo)iterator.next();
            if (temp.mPkgList.contains(pkg)) {
                support = true;
                if (temp.mIsLogin) {
                    result = Boolean.TRUE;
                }
            }
        }
        if (!support) {
            result = null;
        }

        return result;
    }

    /**
     * Each mAccountName is later compared with Account.type, not with the account's own name, so
     * it must hold the account type string.
     */
    private void initAccount() {
        mAccountList = new ArrayList();
        AccountInfo weixinAccountInfo = new AccountInfo();
        weixinAccountInfo.mAccountName = "com.tencent.mm.account";
        weixinAccountInfo.mPkgList = new ArrayList();
        weixinAccountInfo.mPkgList.add("com.tencent.mm");
        mAccountList.add(weixinAccountInfo);

        AccountInfo sumsungAccountInfo = new AccountInfo();
        sumsungAccountInfo.mAccountName = "com.osp.app.signin";
        sumsungAccountInfo.mPkgList = new ArrayList();
        sumsungAccountInfo.mPkgList.add("com.osp.app.signin");
        sumsungAccountInfo.mPkgList.add("com.sec.android.app.samsungapps");
        sumsungAccountInfo.mPkgList.add("com.sec.chaton");
        mAccountList.add(sumsungAccountInfo);

        AccountInfo chatOnAccountInfo = new AccountInfo();
        chatOnAccountInfo.mAccountName = "com.sec.chaton";
        chatOnAccountInfo.mPkgList = new ArrayList();
        chatOnAccountInfo.mPkgList.add("com.sec.chaton");
        mAccountList.add(chatOnAccountInfo);

        AccountInfo whatsAppAccountInfo = new AccountInfo();
        whatsAppAccountInfo.mAccountName = "com.whatsapp";
        whatsAppAccountInfo.mPkgList = new ArrayList();
        whatsAppAccountInfo.mPkgList.add("com.whatsapp");
        mAccountList.add(whatsAppAccountInfo);
    }


    /**
     * Each mIsLogin is cleared and set again from the current account list. Exceptions from
     * AccountManager are swallowed, leaving the flags as they were.
     */
    public AccountHelper refreshStatus() {
        try {
            if (null != this.mContext) {
                Account[] accounts = AccountManager.get(this.mContext).getAccounts();
                // Clearing every flag first means a type whose account was removed reads as logged
                // out; a null or empty account array leaves all flags false.
                for (AccountInfo info : mAccountList) {
                    info.mIsLogin = false;
                }
                if ((accounts != null) && (accounts.length > 0)) {
                    for (Account account : accounts) {
                        updateAccountStatus(mAccountList, account.type);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Returns sInstance rather than this; the constructor's own call ignores the return value.
        return sInstance;
    }

    /**
     * Marks the first entry whose mAccountName equals the given type and reports whether one
     * matched; a null list or empty type gives false. The table's account names are distinct, so
     * stopping at the first match skips nothing, and refreshStatus ignores the result.
     */
    private boolean updateAccountStatus(final List<AccountInfo> accountInfos, String accountName) {
        boolean result = false;
        if ((accountInfos == null) || (TextUtils.isEmpty(accountName))) {
            return result;
        }

        for (AccountInfo accountInfo : accountInfos) {
            if (accountInfo.mAccountName.equals(accountName)) {
                result = true;
                accountInfo.mIsLogin = true;
                break;
            }
        }
        return result;
    }

    /**
     * One account type: its AccountManager type string, the packages it covers, and whether an
     * account of that type was found on the last refresh.
     */
    private static class AccountInfo {
        public boolean mIsLogin;
        public String mAccountName;
        public List<String> mPkgList;
    }
}
