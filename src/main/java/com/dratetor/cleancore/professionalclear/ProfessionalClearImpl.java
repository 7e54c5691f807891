/*
 * Finds files that match per-app cleanup rules in every storage root, groups them by rule, and
 * deletes what the caller picks. The parser and the storage root list are both cached per
 * instance; the parser is created on first use. scanApp takes one app's rules and walks each
 * rule's path breadth-first under every root through JniFile. It merges the hits into one
 * ProfessionalCategory per rule, then sorts the categories and translates their text. One cancel
 * flag, set by cancelScan or destroy, stops the scan loops, and nothing in this class resets it,
 * so a cancelled instance finds nothing more. Deletion works either on listed file paths or on
 * category paths joined back onto each storage root.
 */
package com.dratetor.cleancore.professionalclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.cacheclear.data.TranslateData;
import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.trashclear.TypeMatcher;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.professionalclear.IProfessionalClear;
import com.dratetor.cleansdk.professionalclear.ProfessionalApp;
import com.dratetor.cleansdk.professionalclear.ProfessionalCategory;
import com.dratetor.cleansdk.professionalclear.ProfessionalInfo;
import com.dratetor.plugin.clear.ClearModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ProfessionalClearImpl implements IProfessionalClear {

    private static final boolean DEBUG = false;
    private static final String TAG = "ProfessionalClearImpl";

    private final Context mContext;
    /**
     * Static, so category IDs stay unique across all instances in the process; it starts at 1, so
     * the first ID handed out is 1.
     */
    private static AtomicInteger counter = new AtomicInteger(1);
    private ProfessionalConfigParse mProfessionalConfigParse;
    private ArrayList<String> mStoragePathList;

    /**
     * Once true, scanApp and scanFullPath stop at their next check.
     */
    private boolean mIsCanceled;

    public ProfessionalClearImpl(Context context) {
        mContext = context;
    }

    /**
     * Parses at most once per instance, and later calls reuse the filled lists; passing null ids
     * means parse collects no translation IDs.
     */
    private void loadConfig() {
        if (mProfessionalConfigParse == null) {
            {
                mProfessionalConfigParse = new ProfessionalConfigParse(mContext);
                mProfessionalConfigParse.parse(null);
            }
        }
    }

    /**
     * Returns the current value and then advances it, e.g. the first call gives 1 and the second
     * gives 2.
     */
    public static int getID() {
        return counter.getAndIncrement();
    }

    public void cancelScan() {
        mIsCanceled = true;
    }

    public boolean isCancelled() {
        return mIsCanceled;
    }

    /**
     * Hands back the parser's own list, not a copy, so changes made by the caller are seen by
     * later calls.
     */
    public List<ProfessionalApp> getAppList() {
        loadConfig();

        if (mProfessionalConfigParse != null) {
            return mProfessionalConfigParse.getAppList();
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when app is null, no storage root exists or the app has
     * no rules; otherwise it returns one category per rule that matched at least one byte.
     */
    public List<ProfessionalCategory> scanApp(ProfessionalApp app) {
        List<ProfessionalCategory> categoryList = new ArrayList<ProfessionalCategory>();
        if (app == null) {
            return categoryList;
        }

        ArrayList<String> storagePathList = getStoragePathList();
        if (storagePathList == null || storagePathList.size() == 0) {
            return categoryList;
        }

        loadConfig();

        List<ProfessionalConfigParse.ProfessionalRule> ruleList = null;
        if (mProfessionalConfigParse != null) {
            ruleList = mProfessionalConfigParse.getRuleList(app.appID);
        }

        if (ruleList == null || ruleList.size() == 0) {
            return categoryList;
        }

        // Each rule yields at most one category, because the same object is passed back into
        // scanFullPath for every root and its totals accumulate across roots.
        for (ProfessionalConfigParse.ProfessionalRule rule : ruleList) {
            if (isCancelled()) {
                break;
            }
            ProfessionalCategory category = null;
            for (String pathRoot : storagePathList) {
                if (isCancelled()) {
                    break;
                }
                // pathRoot is the loop's local copy, so appending the separator leaves the cached
                // root list unchanged.
                pathRoot += File.separator;
                switch (rule.mRuleType) {
                    case ProfessionalConfigParse.RULE_TYPE_SCAN_FILE:
                        String fullPath = pathRoot + rule.mPath;
                        // A throw while scanning one root is swallowed, so the rule still goes on
                        // to the remaining roots.
                        try {
                            category = scanFullPath(category, fullPath, rule,
                                    rule.mIsScanSub);
                        } catch (Throwable e) {
                        }
                        break;
                    default:
                        break;
                }
            }
            if (category != null && category.size > 0) {
                // View type 0 collects no per-file entries, so one summary entry carrying the
                // category's total size and its rule path stands in for them.
                if (rule.mViewType == 0) {
                    ProfessionalInfo homeIneneralCacheInfo = new ProfessionalInfo();
                    homeIneneralCacheInfo.size = category.size;
                    homeIneneralCacheInfo.path = category.path;
                    category.professionalInfoList.add(homeIneneralCacheInfo);
                }
                // Newest entries come first; Collections.sort is stable, so entries with equal
                // times keep their scan order.
                Collections.sort(category.professionalInfoList, new Comparator<ProfessionalInfo>() {
                    @Override
                    public int compare(ProfessionalInfo leftChild, ProfessionalInfo rightChild) {
                        if (leftChild.time < rightChild.time) { return 1;
                        } else if (leftChild.time > rightChild.time){ return -1;
                        } else {return 0;}
                    }
                });
                categoryList.add(category);
            }
        }

        if (categoryList.size() > 0) {
            // Higher clearType comes first, so preselected categories (clearType 2, the parser's
            // cap) lead the list.
            Collections.sort(categoryList, new Comparator<ProfessionalCategory>() {
                @Override
                public int compare(ProfessionalCategory leftChild, ProfessionalCategory rightChild) {
                    if (leftChild.clearType < rightChild.clearType) {
                        return 1;
                    } else if (leftChild.clearType > rightChild.clearType) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        translateMultiLang(categoryList);

        return categoryList;
    }

    /**
     * Cached once non-null; a null result is fetched again on the next call.
     */
    private ArrayList<String> getStoragePathList() {
        if (mStoragePathList == null) {
            mStoragePathList = Utils.getInternalAndExternalSDPath(mContext);
        }
        return mStoragePathList;
    }

    /**
     * Walks breadth-first from fullPath and creates the category only when the first file matches,
     * so a rule with no hits returns whatever category was passed in, possibly null. This call's
     * size and count are added to the totals the category already holds, which is how scanApp sums
     * across storage roots.
     */
    private ProfessionalCategory scanFullPath(ProfessionalCategory category, String fullPath,
            ProfessionalConfigParse.ProfessionalRule rule, boolean scanSub) {
        long size = 0;
        int count = 0;
        Queue<String> fileQueue = new LinkedList<String>();
        String filePath;
        // Current time in seconds, computed only when the rule sets an age filter.
        long currentTime = rule.mFilterTime > 0 ? System.currentTimeMillis() / 1000 : 0; // second
        int loopCount = 0;
        fileQueue.offer(fullPath);
        // loopCount counts polled directories, fullPath included, so the 2001st poll ends the walk
        // even if directories are still queued.
        while (!fileQueue.isEmpty() && (++loopCount <= 2000) && !isCancelled()) {
            filePath = fileQueue.poll();
            List<JniFileInfo> jniFileInfoList = JniFile.listFilesEx(filePath, JniFile.FILE_MAX_ONE, new long[] {0});
            if (jniFileInfoList != null && jniFileInfoList.size() > 0) {
                for (JniFileInfo jniFileInfo : jniFileInfoList) {
                    // .nomedia marker files are never counted or offered for deletion.
                    if (".nomedia".equals(jniFileInfo.mName)) {
                        continue;
                    }
                    if (jniFileInfo.isDirectory()) {
                        if (scanSub) {
                            fileQueue.offer(filePath + File.separator + jniFileInfo.mName);
                        }
                    } else {
                        boolean isAdd = true;
                        switch (rule.mRuleType) {
                            case ProfessionalConfigParse.RULE_TYPE_SCAN_FILE:
                                String fileName = jniFileInfo.mName.toLowerCase();
                                // A single matcher is enough: isAdd stays true after the first
                                // prefix or suffix hit, and with no matcher list every file
                                // matches. Names are lowercased before the comparison, so a
                                // pattern matches only as it is written in lowercase.
                                if (rule.mMultiMatch != null) {
                                    for (ProfessionalConfigParse.MultiFileMatch multiFileMatch : rule.mMultiMatch) {
                                        if (multiFileMatch.mIsPre) {
                                            isAdd = fileName.startsWith(multiFileMatch.mFileMatch);
                                        } else {
                                            isAdd = fileName.endsWith(multiFileMatch.mFileMatch);
                                        }
                                        if (isAdd) {
                                            break;
                                        }
                                    }
                                }
                                // Files newer than the filter age are left alone. With a 7-day
                                // filter (604800 s), a file modified 3 days ago gives 259200 <=
                                // 604800 and is skipped, while one from 10 days ago gives 864000
                                // and is counted.
                                if (isAdd && rule.mFilterTime > 0) { // filter date
                                    if (currentTime - jniFileInfo.mTime / 1000 <= rule.mFilterTime) {
                                        continue;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        if (isAdd) {
                            // This is the lazy creation point: until some file passes the filters,
                            // no category exists for this call.
                            if (category == null) {
                                category = new ProfessionalCategory();
                                category.categoryID = ProfessionalClearImpl.getID();
                                category.desc = rule.mDes;
                                category.descID = rule.mDesID;
                                if (rule.mRuleType != ProfessionalConfigParse.RULE_TYPE_SCAN_FILE) {
                                    category.path = rule.mPath;
                                } else {
                                    category.path = rule.mPath;
                                }
                                category.size = 0;
                                category.count = 0;
                                category.clearType = rule.mClearType;
                                // clearType 2 marks a category as preselected, and the same flag
                                // is copied onto each of its file entries.
                                if (rule.mClearType == 2) {
                                    category.isSelected = true;
                                } else {
                                    category.isSelected = false;
                                }
                                category.viewType = rule.mViewType;
                                // Depends on loadConfig having already run, which scanApp does
                                // before calling this method.
                                ProfessionalConfigParse.ClearAdvice advice = mProfessionalConfigParse
                                        .getAdvice(rule.mClearAdviceID);
                                category.clearAdvice = advice == null ? "" : advice.mAdvice;
                                category.clearAdviceID = advice == null ? 0 : advice.mAdviceLangID;
                            }
                            // size and count are summed locally and added only at the end, so a
                            // throw partway through adds none of this call's files to the category
                            // totals.
                            size += jniFileInfo.mLength;
                            ++count;
                            // The break only leaves the current directory's listing and the walk
                            // goes on, so each later directory still adds one matched file before
                            // breaking again.
                            if (count > 10000) {
                                break;
                            }

                            // Nonzero view types list every file individually; zero keeps only the
                            // totals.
                            if (rule.mViewType != 0) {
                                ProfessionalInfo professionalInfo = new ProfessionalInfo();
                                professionalInfo.size = jniFileInfo.mLength;
                                professionalInfo.path = filePath + File.separator
                                        + jniFileInfo.mName;
                                professionalInfo.time = jniFileInfo.mTime;
                                professionalInfo.fileType = TypeMatcher.getFileType(professionalInfo.path);
                                if (rule.mClearType == 2) {
                                    professionalInfo.isSelected = true;
                                } else {
                                    professionalInfo.isSelected = false;
                                }
                                category.professionalInfoList.add(professionalInfo);
                            }
                        }
                    }
                }
            }
        }
        if (category != null) {
            category.size += size;
            category.count += count;
        }
        return category;
    }

    /**
     * Deletes each listed path through FileUtils.deleteDir. Returns 1 when the loop finishes, or
     * -1 for empty input or on the first exception, which leaves the later paths untouched.
     */
    public int clearByProfessionalInfo(List<ProfessionalInfo> mProfessionalInfoList) {
        if (mProfessionalInfoList == null || mProfessionalInfoList.size() == 0) {
            return -1;
        }
        try {
            for (ProfessionalInfo info : mProfessionalInfoList) {
                File file = new File(info.path);
                FileUtils.deleteDir(file);
            }
        } catch (Exception e) {
            return -1;
        }
        return 1;
    }

    /**
     * Joins each category's relative rule path onto every storage root and deletes it there, so a
     * hit on one root also clears the same relative path on the others. Returns -1 for empty
     * input, for no roots or on any exception.
     */
    public int clearByCategory(List<ProfessionalCategory> mProfessionalInfoList) {
        if (mProfessionalInfoList == null || mProfessionalInfoList.size() == 0) {
            return -1;
        }
        try {
            ArrayList<String> storagePathList = getStoragePathList();
            if (storagePathList == null || storagePathList.size() == 0) {
                return -1;
            }
            for (String pathRoot : storagePathList) {
                for (ProfessionalCategory category : mProfessionalInfoList) {
                    String path = pathRoot + File.separator + category.path;
                    File file = new File(path);
                    FileUtils.deleteDir(file);
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return 1;
    }

    /**
     * Only sets the cancel flag; the cached parser and root list stay in place.
     */
    public void destroy() {
        cancelScan();
    }

    /**
     * Gathers the advice and description language IDs of categories whose text is non-empty and
     * looks them all up in a single translate call. Text is replaced only where a non-empty
     * translation comes back, so untranslated entries keep the text from the config.
     */
    private void translateMultiLang(List<ProfessionalCategory> categoryList) {
        if (Utils.isListEmpty(categoryList)) {
            return;
        }
        TranslateData translateData = TranslateData.getInstance(mContext, ClearModule.getLangLocale());
        if (translateData == null) {
            return;
        }
        Set<Integer> ids = new HashSet<Integer>();
        for (ProfessionalCategory category : categoryList) {
            if (!TextUtils.isEmpty(category.clearAdvice)) {
                ids.add(category.clearAdviceID);
            }

            if (!TextUtils.isEmpty(category.desc)) {
                ids.add(category.descID);
            }
        }

        Map<Integer, String> map = translateData.translate(ids);
        if (translateData.isEmpty()) {
            return;
        }
        for (ProfessionalCategory category : categoryList) {
            String advice = map.get(category.clearAdviceID);
            if (!TextUtils.isEmpty(advice)) {
                category.clearAdvice = advice;
            }

            String desc = map.get(category.descID);
            if (!TextUtils.isEmpty(desc)) {
                category.desc = desc;
            }
        }
    }
}
