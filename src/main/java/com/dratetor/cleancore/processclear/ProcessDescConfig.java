/*
 * Loads per-package description records from a DES-encrypted pipe-separated file when the
 * singleton is created, and keeps them in a map keyed by trimmed package name. getProcessDesc
 * looks records up by exact key. The nested ProcessDescItem stores each field trimmed, with null
 * turned into "". Its remark getter swaps the stored flag value "1" for a localized string.
 */
package com.dratetor.cleancore.processclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.update.V5FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 进程说明辅助类
 *
 * @see ProcessDescItem
 */
public class ProcessDescConfig {
    private static final String TAG = ProcessDescConfig.class.getSimpleName();
    /**
     * Escaped because split takes a regex; a bare "|" matches the empty string and would split
     * between every character.
     */
    private static final String SPLIT_CHAR = "\\|";
    private static final String DESC_FILE_NAME = "o_c_pdc.dat";
    private static final int SEGMENT_NUM_WITHOUT_REMARK = 3;
    private static final int SEGMENT_NUM_NORMAL = 4;

    private static ProcessDescConfig sInstance;

    private Map<String, ProcessDescItem> mData;
    private Context mContext;

    private ProcessDescConfig(Context context) {
        // 使用ApplicationContext
        mContext = context.getApplicationContext();
        // Data is read once in the constructor; loadData must be called again to pick up a newer
        // file.
        loadData();
    }

    /**
     * Only the application context is kept, and later calls ignore their argument.
     */
    public static synchronized ProcessDescConfig getsInstance(
            Context context) {
        if (sInstance == null) {
            sInstance = new ProcessDescConfig(context.getApplicationContext());
        }
        return sInstance;
    }

    public void loadData() {
        // The map is replaced first, so a missing or undecryptable file leaves an empty map rather
        // than stale entries.
        mData = new HashMap<String, ProcessDescItem>();
        InputStream in = null;

        in = V5FileUtils.openLatestInputFile(mContext, DESC_FILE_NAME);
        if (in == null)
            return;
        in = Utils.getDESDecryptInputStream(in, MobilesafeClearDexUtils.getDesKey(mContext));
        if (in == null)
            return;

        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line;

        try {
            while ((line = br.readLine()) != null) {
                // For example, "com.a|Main|Sub|1" gives four fields, and "com.a|Main|Sub" gives
                // three with an empty remark. "com.a|Main|Sub|" also gives three, because split
                // drops trailing empty strings. Lines with any other field count are skipped.
                String[] split = line.split(SPLIT_CHAR);
                String p = "";
                String l1 = "";
                String l2 = "";
                String r = "";
                String[] splitTemp = split;
                if (splitTemp.length == SEGMENT_NUM_NORMAL) {
                    p = splitTemp[0];
                    l1 = splitTemp[1];
                    l2 = splitTemp[2];
                    r = splitTemp[3];
                    if (!TextUtils.isEmpty(p)) {
                        ProcessDescItem ctx = new ProcessDescItem(p, l1, l2, r);
                        // Keys are trimmed; if a later line names the same package, it replaces
                        // the earlier one.
                        mData.put(p.trim(), ctx);
                    }

                } else if (splitTemp.length == SEGMENT_NUM_WITHOUT_REMARK) {
                    p = splitTemp[0];
                    l1 = splitTemp[1];
                    l2 = splitTemp[2];
                    if (!TextUtils.isEmpty(p)) {
                        ProcessDescItem ctx = new ProcessDescItem(p, l1, l2, null);
                        mData.put(p.trim(), ctx);
                    }
                }

            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
                br.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Returns null for an unknown or non-trimmed package name.
     */
    public ProcessDescItem getProcessDesc(String packageName) {
        if (mData.containsKey(packageName)) {
            return mData.get(packageName);
        } else {
            return null;
        }
    }

    public static class ProcessDescItem {
        private static final String REMARK_EXIST_FLAG = "1";
        private String packageName;
        private String majorDesc;
        private String minorDesc;
        private String remarks;

        public ProcessDescItem(String packageName, String majorDesc, String minorDesc,
                               String remarks) {
            super();
            setPackageName(packageName);
            setMajorDesc(majorDesc);
            setMinorDesc(minorDesc);
            setRemarks(remarks);
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * 应用包名
         */
        public void setPackageName(String packageName) {

            // Each setter turns null into "" and trims the value, so the getters never return
            // null.
            if (packageName == null) {
                this.packageName = "";
            } else {
                this.packageName = packageName.trim();
            }
        }

        public String getMajorDesc() {
            return majorDesc;
        }

        /**
         * 主描述
         */
        public void setMajorDesc(String majorDesc) {
            if (majorDesc == null) {
                this.majorDesc = "";
            } else {
                this.majorDesc = majorDesc.trim();
            }

        }

        public String getMinorDesc() {
            return minorDesc;
        }

        /**
         * 次描述
         */
        public void setMinorDesc(String minorDesc) {
            if (minorDesc == null) {
                this.minorDesc = "";
            } else {
                this.minorDesc = minorDesc.trim();
            }
        }

        public String getRemarks(Context context) {
            // An empty remark is returned as "". The value "1" is resolved through TrashClearUtils
            // using the resource name clear_sdk_cache, with "Cache" passed alongside it.
            if (TextUtils.isEmpty(remarks)) {
                return remarks;
            } else if (REMARK_EXIST_FLAG.equals(remarks)) {
                return TrashClearUtils.getResStringById(context, "clear_sdk_cache", "Cache");
            } else {
                return remarks;
            }
        }

        /**
         * 备注
         */
        public void setRemarks(String remarks) {
            if (remarks == null) {
                this.remarks = "";
            } else {
                this.remarks = remarks.trim();
            }
        }

    }

}
