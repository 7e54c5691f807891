/*
 * Scans storage for files that match a cleanup rule stored as a semicolon-separated string on a
 * TrashInfoDex. scanRuleTrashInfo has parseRule turn the string into a FileCacheRule, then calls
 * scanFullPath once per storage root. scanFullPath walks directories breadth-first and writes
 * matching paths, count and size back into the same TrashInfoDex. Only rule type 22 is handled;
 * any other type makes parseRule return null, and nothing is scanned.
 */
package com.dratetor.cleancore.trashclear;

import android.text.TextUtils;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleansdk.JniFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 按照规则来扫描
 */
public class TrashScanRulePath {
    private static final String TAG = "TrashScanRulePath";
    private static final boolean DEBUG = false;
    public static final int TYPE_RULE_ROOT_MULTI_PRE_RECYCLE_DATE = 22;

    /**
     * Match kinds for one file-name token: prefix, suffix, or whole-name regular expression.
     */
    public static final int TYPE_MATCH_PRE = 1;
    public static final int TYPE_MATCH_END = 2;
    public static final int TYPE_MATCH_RULE = 3;

    private boolean isCanceled = false;

    public TrashScanRulePath() {
        isCanceled = false;
    }

    public void cancel() {
        isCanceled = true;
    }

    public boolean isCancelled() {
        return isCanceled;
    }

    /**
     * 根据记录的规则字符串构造规则
     */
    private FileCacheRule parseRule(TrashInfoDex trashInfo, TrashInfoDex otherTrashInfo) {
        // Takes the fields by position: 0 is the type, 1 the subdirectory or "*", 2 the name
        // tokens separated by "|", 3 the recursion flag, and 5 the age in days; field 4 is not
        // read. For "22;cache;<tmp|log>;1;x;7" the result has root path trashInfo.path + "/cache",
        // a prefix match on "tmp", a suffix match on "log", recursion on, and a 7-day age limit.
        FileCacheRule cacheRule = new FileCacheRule();
        String[] ruleStringArray = trashInfo.rule.split(";");
        // A type of "0", fewer than two fields, a non-numeric number, or any missing index from 2
        // to 5 throws or falls through, and the method returns null.
        if (ruleStringArray != null && ruleStringArray.length >= 2 && !ruleStringArray[0].equals("0")) {
            try {
                // type --0
                cacheRule.mType = Integer.parseInt(ruleStringArray[0]);

                if (cacheRule.mType == TYPE_RULE_ROOT_MULTI_PRE_RECYCLE_DATE) {
                    // 根目录 --1
                    if (!ruleStringArray[1].equals("*")) {
                        cacheRule.mRootPath = trashInfo.path + File.separator + ruleStringArray[1];
                    } else {
                        cacheRule.mRootPath = trashInfo.path;
                    }
                    // file name match --2

                    String[] multiFileMatch = ruleStringArray[2].split("\\|");// 正则需要特殊符号转义
                    // A "*" token adds no matcher. If every token is "*", the list stays empty,
                    // and scanFullPath then accepts every file.
                    if (multiFileMatch.length > 0) {
                        cacheRule.mMultiMatch = new ArrayList<MultiFileMatch>(5);
                        // 多规则匹配，"*" 不加入匹配规则
                        for (String match : multiFileMatch) {
                            MultiFileMatch fileMatch = new MultiFileMatch();
                            // "<" marks a prefix and ">" a suffix; any other token is compiled as
                            // a regex when files are scanned.
                            if (match.startsWith("<")) {
                                fileMatch.mFileMatch = match.substring(1);
                                fileMatch.mMatchType = TYPE_MATCH_PRE;
                                cacheRule.mMultiMatch.add(fileMatch);
                            } else if (match.endsWith(">")) {
                                fileMatch.mFileMatch = match.substring(0, match.length() - 1);
                                fileMatch.mMatchType = TYPE_MATCH_END;
                                cacheRule.mMultiMatch.add(fileMatch);
                            } else if (!match.equals("*")) {
                                fileMatch.mFileMatch = match;
                                fileMatch.mMatchType = TYPE_MATCH_RULE;
                                cacheRule.mMultiMatch.add(fileMatch);
                            }
                        }
                    }
                    // recycle --3
                    if (ruleStringArray[3].equals("1")) {
                        cacheRule.mIsRecycle = true;
                    } else {
                        cacheRule.mIsRecycle = false;
                    }
                    // date --5
                    if (!ruleStringArray[5].equals("*")) {
                        // "*" gives 0, which turns the age check off in scanFullPath.
                        cacheRule.mDateBefore = Integer.parseInt(ruleStringArray[5]);
                    } else {
                        cacheRule.mDateBefore = 0;
                    }
                    return cacheRule;
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    /***
     * 根据规则扫描文件
     */
    public void scanRuleTrashInfo(TrashInfoDex trashInfo, ArrayList<String> storagePath, TrashInfoDex otherTrashInfo) {
        // Does nothing for a null info, an empty rule, or a rule that fails to parse; the cancel
        // flag is checked before each storage root.
        if (trashInfo != null && !TextUtils.isEmpty(trashInfo.rule)) {
            FileCacheRule cacheRule = parseRule(trashInfo, otherTrashInfo);
            if (cacheRule != null) {
                for (String path : storagePath) {
                    if (isCancelled()) {
                        break;
                    }
                    // The separator is added here because mRootPath is relative; root "/sdcard"
                    // and "cache" become "/sdcard/cache".
                    path = path + File.separator;
                    switch (cacheRule.mType) {
                        case TYPE_RULE_ROOT_MULTI_PRE_RECYCLE_DATE:
                            scanFullPath(trashInfo, path + cacheRule.mRootPath, cacheRule, cacheRule.mIsRecycle);
                        break;
                        default:
                            break;
                    }
                }
                if (trashInfo.size > 0) {
                    trashInfo.path = cacheRule.mRootPath + File.separator + "*";
                }
            }
        }
    }

    /**
     * 根据路径以及规则查找文件
     */
    private TrashInfoDex scanFullPath(TrashInfoDex trashInfo, String fullPath, FileCacheRule cacheRule, boolean isRecycle) {

        // Breadth-first walk starting at fullPath. Subdirectories are queued only when isRecycle
        // is set, so otherwise only the files directly in fullPath are checked. Returns the same
        // trashInfo it was given.
        LinkedList<String> dirQueue = new LinkedList<String>();

        boolean isMatch = false;
        long time = 0;
        long currentTime = 0;

        if (cacheRule.mDateBefore > 0) {
            // Days become milliseconds: 7 gives 7 * 86,400,000 = 604,800,000.
            time = cacheRule.mDateBefore * 24L * 3600 * 1000;
            currentTime = System.currentTimeMillis();
        }

        long size = 0;
        dirQueue.offer(fullPath);
        int count = 0;
        while (!dirQueue.isEmpty()) {
            count++;
            // count rises once per directory taken from the queue, so the walk lists at most 2,000
            // directories, and stops early on cancel.
            if (count > MAX_FILE || isCancelled()) {
                break;
            }

            String path = dirQueue.poll();
            long[] fileCounts = {0};
            List<JniFileInfo> fileList = JniFile.listFilesEx(path, MAX_FILE, fileCounts);
            if (fileList != null && fileList.size() > 0) {

                Iterator<JniFileInfo> iterator = fileList.iterator();
                while (iterator.hasNext()) {
                    JniFileInfo info = iterator.next();
                    // ".nomedia" is skipped before the directory test, so a directory with that
                    // name is not descended into either.
                    if (".nomedia".equals(info.mName)) {
                        continue;
                    }
                    if (info.isDirectory()) {
                        if (isRecycle) {
                            dirQueue.offer(path + File.separator + info.mName);
                        }
                    } else {
                        isMatch = false;
                        if (cacheRule.mType == TYPE_RULE_ROOT_MULTI_PRE_RECYCLE_DATE) {

                            // Only the file name is lowercased, so prefix, suffix and regex tokens
                            // only match when they are lowercase too.
                            String fileName = info.mName.toLowerCase();
                            if (cacheRule.mMultiMatch != null && cacheRule.mMultiMatch.size() > 0) {

                                logargs:
                                for (MultiFileMatch filematch : cacheRule.mMultiMatch) {

                                    if (filematch.mMatchType == TYPE_MATCH_PRE) {
                                        isMatch = fileName.startsWith(filematch.mFileMatch);
                                    } else if (filematch.mMatchType == TYPE_MATCH_END) {
                                        isMatch = fileName.endsWith(filematch.mFileMatch);
                                    } else if (filematch.mMatchType == TYPE_MATCH_RULE) {
                                        // The pattern is compiled again for every file and has to
                                        // match the whole name; "a.*\\.log" matches "a1.log" but
                                        // not "xa1.log".
                                        if (Pattern.compile(filematch.mFileMatch).matcher(fileName).matches()) {
                                            isMatch = true;
                                        }
                                    }
                                    if (isMatch) {
                                        break logargs;
                                    }
                                }
                            } else {
                                // With no matchers, every file in the walk matches, subject only
                                // to the age check.
                                isMatch = true;//先只匹配该目录的文件
                            }

                            //时间不满足
                            if (cacheRule.mDateBefore > 0 && isMatch) {
                                // A file matches only when currentTime minus its mTime is larger
                                // than the window; a file exactly at the limit is left out.
                                if ((currentTime - info.mTime) > time) {
                                    isMatch = true;
                                } else {
                                    isMatch = false;
                                }
                            }
                        }
                        if (isMatch) {
                            size += info.mLength;
                            if (trashInfo.multiPathList == null) {
                                trashInfo.multiPathList = new ArrayList<String>();
                            }
                            trashInfo.multiPathList.add(path + File.separator + info.mName);
                            trashInfo.count++;
                            // Once more than 500 paths are held, the loop over this directory's
                            // entries stops, but directories already queued are still listed.
                            if ((trashInfo.multiPathList.size() > 500)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (trashInfo != null) {
            // The file sizes of this walk are added to whatever earlier roots or callers already
            // put in trashInfo.size.
            trashInfo.size += size;
        }
        return trashInfo;

    }

    /**
     * Limits both the entries requested per listing and the number of directories one walk visits.
     */
    private static final int MAX_FILE = 2000;

    /**
     * 清理规则
     *
     */
    public static class FileCacheRule {
        /**
         * mIsPre is never set by parseRule, so it keeps its default of false.
         */
        public int mType;
        public String mRootPath;
        public boolean mIsRecycle;
        public int mDateBefore;
        public boolean mIsPre;// 预清理项
        public List<MultiFileMatch> mMultiMatch;
    }

    public static class MultiFileMatch {
        public int mMatchType;
        public String mFileMatch;
    }
}
