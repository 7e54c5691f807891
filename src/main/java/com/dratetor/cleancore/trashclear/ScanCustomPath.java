/*
 * Loads an encrypted rule file once, decrypts it line by line and sorts each entry into one of
 * five collections that callers then query through the getters. The constructor calls load with
 * the plugin module's context, and getInstance creates one shared instance on its first call. load
 * parses only while the lists have not been created yet, so a second call on the same object
 * leaves the data untouched.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.update.V5FileUtils;
import com.dratetor.plugin.clear.ClearModule;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanCustomPath {
    private static final String TAG = "ScanCustomPath";

    private static final String SCAN_CUS_PATH = "o_c_cus.dat";

    protected Context mContext;

    private List<String> mBigFolder = null;

    private List<String> mFolderWithFilter = null;

    private List<String> mApkCustomPath = null;

    private Map<String, Long> mFolderMap = null;

    private List<String> mFolderMD5Path = null;

    private static ScanCustomPath mInstance;

    public static final String[][] mFolderWithMD5Count = { { "tencent/MicroMsg/*/attachment", "67584" }, { "tencent/MicroMsg/*/emoji", "22240" }, { "tencent/MicroMsg/*/image2", "19484" }, { "tencent/MicroMsg/*/voice2", "7259" }, { "tencent/MicroMsg/*/avatar", "33911" } };

    public ScanCustomPath() {
        load(ClearModule.getInstance().getContext());
    }

    public static ScanCustomPath getInstance() {
        if (mInstance == null) {
            mInstance = new ScanCustomPath();
        }
        return mInstance;
    }

    public List<String> getBigFolder() {
        return mBigFolder;
    }

    public List<String> getFolderWithFilter() {
        return mFolderWithFilter;
    }

    public List<String> getApkCustomPath() {
        return mApkCustomPath;
    }

    /**
     * Returns null for any path that had no positive size entry in the file, because only positive
     * values are put into this map.
     */
    public Long getFolderMap(String key) {
        return mFolderMap.get(key);
    }

    /**
     * Exact, case-sensitive string match, searched linearly, against paths whose file value was
     * -2.
     */
    public boolean IsInFolderMD5Path(String path) {
        return mFolderMD5Path.contains(path);
    }

    /**
     * Reads the newest copy of the file that V5FileUtils finds; if none is found, nothing is
     * parsed and every collection stays empty. Reading stops at the first empty line or at end of
     * stream, since TextUtils.isEmpty treats a null line as empty.
     */
    private void parseDesFileReader() {
        InputStream inuptStream = V5FileUtils.openLatestInputFile(mContext, SCAN_CUS_PATH);
        if (inuptStream != null) {
            InputStreamReader reader = new InputStreamReader(inuptStream);
            BufferedReader bufferReader = null;
            try {
                bufferReader = new BufferedReader(reader, 1024);
                String desKey = MobilesafeClearDexUtils.getDesKey(mContext);
                while (true) {
                    String line = bufferReader.readLine();
                    if (TextUtils.isEmpty(line)) {
                        break;
                    }
                    // Each line is decrypted on its own with the key from MobilesafeClearDexUtils,
                    // so one bad line does not affect the others.
                    String decodeStr = MobilesafeClearDexUtils.DES_decrypt(line, desKey);
                    try {
                        // "path=value": value 0 filter, -1 apk path, >0 size, -2 md5 path; no '=' means big folder
                        int firstTidx = decodeStr.lastIndexOf("=");
                        // Splitting at the last '=' keeps any earlier '=' in the path, so "a=b=5"
                        // gives the folder "a=b" with the value 5.
                        if (firstTidx == -1) {
                            mBigFolder.add(decodeStr);
                        } else {
                            String folderName = decodeStr.substring(0, firstTidx);
                            long folderSize = Long.parseLong(decodeStr.substring(firstTidx + 1));
                            if (folderSize == 0) {
                                mFolderWithFilter.add(folderName);
                            } else if (folderSize == -1) {
                                mApkCustomPath.add(folderName);
                            } else if (folderSize > 0) {
                                // A positive size entry lands in both the map and the filter list,
                                // so "dl/cache=1024" maps to 1024 and is also returned by
                                // getFolderWithFilter.
                                mFolderMap.put(folderName, folderSize);
                                mFolderWithFilter.add(folderName);
                            } else if (folderSize == -2) {
                                // Values below -2 match no branch and are dropped.
                                mFolderMD5Path.add(folderName);
                            }
                        }
                    } catch (Exception e) {
                        // A line that fails to decrypt or parse, such as one with a non-numeric
                        // value, is skipped and the following lines are still read.
                        continue;
                    }
                }
            } catch (Exception e) {
            } finally {
                // A read error ends parsing but keeps the entries already added; errors from close
                // are ignored.
                try {
                    bufferReader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void load(Context context) {
        // mBigFolder doubles as the loaded flag, so all five collections are created together
        // before parsing.
        if (mBigFolder == null) {
            mContext = context;
            mBigFolder = new ArrayList<String>();
            mFolderWithFilter = new ArrayList<String>();
            mFolderMap = new HashMap<String, Long>();
            mApkCustomPath = new ArrayList<String>();
            mFolderMD5Path = new ArrayList<String>();
            System.currentTimeMillis();
            parseDesFileReader();
        }
    }

}
