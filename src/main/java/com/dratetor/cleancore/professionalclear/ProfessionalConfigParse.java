/*
 * Decrypts and parses the locale-specific cleanup configuration, a text file of
 * semicolon-separated rows, into three lists: apps, clear advice and file scan rules. The first
 * field of each row chooses its kind: 0 for an app, 1 for advice, 2 for a rule. A row that fails
 * to parse is dropped on its own without stopping the rest. Lookups by app ID and advice ID scan
 * these lists linearly. parse appends without clearing, so a second call on the same instance adds
 * every row again. prepareCloudQueryData uses a throwaway parser only to collect the language IDs
 * that the config refers to.
 */
package com.dratetor.cleancore.professionalclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.update.V5FileUtils;
import com.dratetor.cleansdk.professionalclear.ProfessionalApp;
import com.dratetor.plugin.clear.ClearModule;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProfessionalConfigParse {
    private static final String TAG = "ProfessionalConfigParse";
    private static final boolean DEBUG = false;

    private final Context mContext;

    public static final int RULE_TYPE_SCAN_FILE = 1;
    /**
     * One day in seconds (86400), the unit that scanFullPath compares file ages against.
     */
    public static final long ONE_DATE = 24 * 3600;

    /**
     * Name used as-is for the zh_CN or an empty locale; any other locale appends "." and the
     * locale.
     */
    public static final String CONFIG_FILENAME = "o_c_prfl.dat";

    private final List<ProfessionalApp> mAppList = new ArrayList<ProfessionalApp>();
    private final List<ClearAdvice> mAdviceList = new ArrayList<ClearAdvice>();
    private final List<ProfessionalRule> mRuleList = new ArrayList<ProfessionalRule>();

    public ProfessionalConfigParse(Context context) {
        mContext = context;
    }

    public List<ProfessionalApp> getAppList() {
        return mAppList;
    }

    public List<ClearAdvice> getAdviceList() {
        return mAdviceList;
    }

    /**
     * Returns the first advice with that ID, or null when none matches.
     */
    public ClearAdvice getAdvice(int mAdviceID) {
        for (ClearAdvice advice : mAdviceList) {
            if (advice.mAdviceID == mAdviceID) {
                return advice;
            }
        }
        return null;
    }

    public List<ProfessionalRule> getRuleList() {
        return mRuleList;
    }

    /**
     * Returns a new list that holds the matching rules in file order and is empty when none match.
     */
    public List<ProfessionalRule> getRuleList(int appID) {
        List<ProfessionalRule> list = new ArrayList<ProfessionalRule>();
        if (mRuleList.size() > 0) {
            for (ProfessionalRule rule : mRuleList) {
                if (rule.mAppID == appID) {
                    list.add(rule);
                }
            }
        }

        return list;
    }

    /**
     * Runs only when a bundled asset with the base config name exists. It then fills ids with
     * every advice language ID and rule description ID, and swallows any failure.
     */
    public static void prepareCloudQueryData(Context context, Set<Integer> ids) {
        try {
            if (!isAssetFileExist(context, "zh_CN")) {
                return;
            }
            ProfessionalConfigParse parser = new ProfessionalConfigParse(context);
            parser.parse(ids);
        } catch (Throwable e) {
        }
    }

    /**
     * Row layouts are: app "0;id;desc;package"; advice "1;id;text[;langID]"; rule
     * "2;appID;clearType;adviceID;path;scanSub;desc;descID;matchers;viewType[;days]". A row with
     * too few fields or a non-numeric number throws and is skipped by the catch.
     */
    public void parse(Set<Integer> ids) {
        List<String> lineList = new ArrayList<String>();

        String configFileName = getConfigFileName(ClearModule.getLangLocale());
        lineList = getConfigLines(mContext, configFileName);

        if (lineList != null) {
            for (String line : lineList) {
                try {
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    String[] fieldList = line.split(";");
                    if (fieldList != null && fieldList.length >= 2) {
                        if (fieldList[0].equals("0")) {
                            ProfessionalApp app = new ProfessionalApp();
                            app.appID = Integer.parseInt(fieldList[1]);
                            app.desc = fieldList[2];
                            app.packageName = fieldList[3];
                            mAppList.add(app);
                        } else if (fieldList[0].equals("1")) {
                            ClearAdvice advice = new ClearAdvice();
                            advice.mAdviceID = Integer.parseInt(fieldList[1]);
                            advice.mAdvice = fieldList[2];
                            if (fieldList.length >= 4) {
                                advice.mAdviceLangID = Integer.parseInt(fieldList[3]);
                            }
                            mAdviceList.add(advice);
                            if (ids != null) {
                                ids.add(advice.mAdviceLangID);
                            }
                        } else if (fieldList[0].equals("2")) {
                            ProfessionalRule rule = new ProfessionalRule();
                            rule.mRuleType = RULE_TYPE_SCAN_FILE;

                            rule.mAppID = Integer.parseInt(fieldList[1]);
                            rule.mClearType = Integer.parseInt(fieldList[2]);
                            // clearType is capped at 2, e.g. 5 becomes 2; lower values pass
                            // through unchanged.
                            if (rule.mClearType > 2) {
                                rule.mClearType = 2;
                            }
                            rule.mClearAdviceID = Integer.parseInt(fieldList[3]);
                            rule.mPath = fieldList[4];
                            rule.mIsScanSub = Integer.parseInt(fieldList[5]) == 1;
                            rule.mDes = fieldList[6];
                            rule.mDesID = Integer.parseInt(fieldList[7]);

                            // "*" means no name filter. Otherwise "|" separates the patterns, a
                            // leading "<" marks a name prefix and a trailing ">" marks a name
                            // suffix, e.g. "<log|.tmp>" gives prefix "log" and suffix ".tmp".
                            if (!fieldList[8].equals("*")) {
                                String[] multiFileMatch = fieldList[8].split("\\|");
                                if (multiFileMatch.length > 0) {
                                    rule.mMultiMatch = new ArrayList<MultiFileMatch>(5);
                                    for (String singleFileMatch : multiFileMatch) {
                                        MultiFileMatch multi = new MultiFileMatch();
                                        if (singleFileMatch.startsWith("<")) {
                                            multi.mFileMatch = singleFileMatch.substring(1);
                                            multi.mIsPre = true;
                                        } else if (singleFileMatch.endsWith(">")) {
                                            multi.mFileMatch = singleFileMatch.substring(0,
                                                    singleFileMatch.length() - 1);
                                            multi.mIsPre = false;
                                        }
                                        rule.mMultiMatch.add(multi);
                                    }
                                }
                            }

                            rule.mViewType = Integer.parseInt(fieldList[9]);
                            // Converts days to seconds, e.g. 3 gives 259200; a missing field or
                            // "*" means no age filter.
                            if (fieldList.length >= 11 && !fieldList[10].equals("*")) {
                                rule.mFilterTime = ONE_DATE * Integer.parseInt(fieldList[10]); // second
                            } else {
                                rule.mFilterTime = 0;
                            }
                            mRuleList.add(rule);
                            if (ids != null) {
                                ids.add(rule.mDesID);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Checks the bundled asset by opening it; any failure returns false, and the stream is closed
     * either way.
     */
    private static boolean isAssetFileExist(Context context, String langLocale) {
        InputStream config = null;
        try {
            config = context.getAssets().open(getConfigFileName(langLocale));
            if (config == null) {
                return false;
            }
            return true;
        } catch (Throwable e) {
        } finally {
            Utils.closeSilent(config);
        }
        return false;
    }

    /**
     * For example, "en" gives o_c_prfl.dat.en, while an empty locale or zh_CN gives the base name.
     */
    private static String getConfigFileName(String local) {
        String name = CONFIG_FILENAME;
        if (!TextUtils.isEmpty(local) && !"zh_CN".equals(local)) {
            name += "." + local;
        }
        return name;
    }

    private static String getDefaultConfigFileName() {
        String name = CONFIG_FILENAME;
        String langLocale = ClearModule.getLangLocaleDefault();
        if (!TextUtils.isEmpty(langLocale) && !"zh_CN".equals(langLocale)) {
            name += "." + langLocale;
        }
        return name;
    }

    /**
     * Tries the current-locale file first, then the default-locale file, then the base file; the
     * third try is skipped when the requested name already is the base name. The opened stream is
     * DES-decrypted with the key from MobilesafeClearDexUtils and read into lines by
     * Utils.parseConfigFile. Returns null when no file opens or decryption yields no stream.
     */
    private static List<String> getConfigLines(Context context, String configName) {
        InputStream config = V5FileUtils.openLatestInputFile(context, configName);
        if (config == null) {
            config = V5FileUtils.openLatestInputFile(context, getDefaultConfigFileName());
        }
        if (config == null && !CONFIG_FILENAME.equalsIgnoreCase(configName)) {
            config = V5FileUtils.openLatestInputFile(context, CONFIG_FILENAME);
        }
        if (config == null) {
            return null;
        }
        InputStream inputStream = Utils.getDESDecryptInputStream(config,
                MobilesafeClearDexUtils.getDesKey(context));
        if (inputStream == null) {
            return null;
        }
        return Utils.parseConfigFile(new InputStreamReader(inputStream));
    }

    /**
     * Holds one type-2 row; mPath is relative to each storage root and becomes the category path.
     */
    public static class ProfessionalRule {
        public int mRuleType;
        public int mDesID = 0;
        public int mAppID;
        public int mClearType;
        public int mClearAdviceID;
        public String mPath;
        public boolean mIsScanSub;
        public String mDes;
        public List<MultiFileMatch> mMultiMatch;
        public long mFilterTime;
        public int mViewType;
    }

    /**
     * mAdviceLangID stays 0 when the row has no fourth field.
     */
    public static class ClearAdvice {
        public int mAdviceID;
        public int mAdviceLangID = 0;
        public String mAdvice;
    }

    /**
     * mIsPre true matches a name prefix, false a name suffix.
     */
    public static class MultiFileMatch {
        public String mFileMatch;
        public boolean mIsPre;
    }
}
