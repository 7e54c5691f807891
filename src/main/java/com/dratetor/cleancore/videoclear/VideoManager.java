/*
 * Finds videos on the permitted storage roots, groups them into VideoCategory lists, and deletes
 * the ones a caller picks. A shared instance comes from getInstance and is released by destroy;
 * scan() runs on a background thread. The scan reads MediaStore video rows, adds files found by
 * per-app directory rules from VideoConfigParse, and adds entries from the big-file scan cache,
 * then sorts everything into categories with camera folders first and reports through
 * ICallbackVideoScan. Rule and cache scanners append through addToSoftList, which drops repeated
 * paths. Rule and camera-path config is parsed lazily and cached in mRuleList and mCamaraPath; ids
 * from getVideoID are negative, which lets deleteVideo tell them apart from positive MediaStore
 * row ids.
 */
package com.dratetor.cleancore.videoclear;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.trashclear.DevicePermissionCheck;
import com.dratetor.cleancore.trashclear.MediaStoreUpdate;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.videoclear.ICallbackVideoClear;
import com.dratetor.cleansdk.videoclear.ICallbackVideoScan;
import com.dratetor.cleansdk.videoclear.IVideoClear;
import com.dratetor.cleansdk.videoclear.VideoCategory;
import com.dratetor.cleansdk.videoclear.VideoInfo;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoManager {

    private static final String TAG = "VideoManager";
    private static final boolean DEBUG = false;

    /**
     * One file-name test taken from a rule. mFileMatch is checked as a prefix of the name when
     * mIsPre is true and as a suffix otherwise, both in getPreMatch and in calFileSize.
     */
    public static class MultiFileMatch {

        public String mFileMatch;
        public boolean mIsPre;
    }

    /**
     * Rule type values read from VideoRule.mType and dispatched in scanConfigVideo.
     * TYPE_PRE_FILTER and TYPE_RULE_MATCH both run the recursive name-match walk, and a
     * TYPE_PRE_FILTER_COMBINE_PATH rule is accepted but scans nothing.
     */
    public static final int TYPE_PRE_FILTER = 1;

    public static final int TYPE_RULE_MATCH = 2;

    public static final int TYPE_PRE_FILTER_COMBINE_PATH = 3;

    public static final int TYPE_PRE_FILTER_COMBINE_FILE = 4;

    /**
     * TYPE_VIDEO_TUDOU and TYPE_VIDEO_YOUKU share one case in scanConfigVideo, so both go through
     * scanTudouFilter.
     */
    public static final int TYPE_VIDEO_TUDOU = 6;

    public static final int TYPE_VIDEO_YOUKU = 5;

    public static final int TYPE_VIDEO_SOHU = 7;

    public static final int TYPE_VIDEO_KANPIAN = 8;

    public static final int TYPE_VIDEO_QIYI = 9;

    public static final int TYPE_360_VIDEO = 10;

    public static final int TYPE_VIDEO_TENCENT_QQLIVE = 11;

    public static final int TYPE_VIDEO_BAOFENG = 12;

    public static final int TYPE_VIDEO_BILI = 13;

    /**
     * A TYPE_VIDEO_WEIXIN rule path holds a single '*' that getWeixinScanPath expands into one
     * path per matching subdirectory.
     */
    public static final int TYPE_VIDEO_WEIXIN = 14;

    /**
     * ID_ values are compared with VideoRule.mAppID, never with mType, so sharing the number 6
     * with TYPE_VIDEO_TUDOU causes no clash. Inside TYPE_PRE_FILTER_COMBINE_FILE they decide which
     * scanner runs; any other app id makes that rule find nothing.
     */
    public static final int ID_BAIDU_ANDROID = 6;

    public static final int ID_BAIDU_BAIDU = 8;

    /**
     * Also read by deleteVideo: after a video with this app id is deleted, the file with ".cfg"
     * appended to its path is deleted too.
     */
    public static final int ID_XUNLEI_KANKAN = 7;

    /**
     * Makes scaniQiYiFilter go down one extra directory level before it treats each folder as a
     * video.
     */
    public static final int ID_VIDEO_XIAOMI = 15;

    private static VideoManager mVideoManager = null;

    private final Context mContext;

    private static Object mSingletonLock = new Object();

    /**
     * Counts getInstance calls that destroy has not yet matched. The shared instance is cancelled
     * and dropped only when this count returns to zero, so each getInstance needs exactly one
     * destroy.
     */
    private static int mSingletonCallCount = 0;

    /**
     * Set by cancelScan and checked between scan steps, per rule, per root and per directory. No
     * method here sets it back to false, so after one cancel every later scan on this instance
     * stops early; only a new instance from getInstance starts uncancelled.
     */
    private boolean isCanceled = false;

    private ICallbackVideoScan mScanCallback;

    private ICallbackVideoClear mClearCallback;

    private List<VideoCategory> mCameraList = new ArrayList<VideoCategory>();

    private List<VideoCategory> mSoftList = new ArrayList<VideoCategory>();

    /**
     * Becomes true once a scan thread ends. After that, scan() reports finish at once and does not
     * rescan. isScaning returns the negation, so an instance that has never scanned also reads as
     * scanning.
     */
    private boolean mIsScanFinish = false;

    /**
     * If set and its looper thread is alive, scan callbacks are posted to it; otherwise they run
     * on the scan thread.
     */
    private Handler mCustomhandler;

    /**
     * Shared by all instances. It starts at -1 and getVideoID decrements it before returning, so
     * the ids handed out are -2, -3 and so on, and never equal a positive MediaStore row id.
     */
    private static int mMaxVideoID = -1;

    private static final Object mMaxIDLock = new Object();

    /**
     * Optional fallback that deleteFile uses when File.delete fails or throws.
     */
    private IVideoClear.ISystemDelete mSystemDeleteAPI;

    private List<String> mWeixinAccount;

    public VideoManager(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the instance on the first call, keeping that call's context, and returns the same
     * instance on later calls while counting them for destroy. All of this runs under
     * mSingletonLock, so concurrent callers get one instance.
     */
    public static VideoManager getInstance(Context context, String from) {
        synchronized (mSingletonLock) {
            mSingletonCallCount++;
            if (mVideoManager == null) {
                mVideoManager = new VideoManager(context);
            }
            return mVideoManager;
        }
    }

    public void setScanCallback(ICallbackVideoScan scanCallback) {
        this.mScanCallback = scanCallback;
    }

    public void setClearCallback(ICallbackVideoClear clearCallback) {
        this.mClearCallback = clearCallback;
    }

    public List<VideoCategory> getCameraList() {
        return mCameraList;
    }

    public void setCameraList(List<VideoCategory> cameraList) {
        this.mCameraList = cameraList;
    }

    /**
     * Returns the field itself. scan() assigns a new sorted list rather than filling the old one,
     * so read this again after onFinished.
     */
    public List<VideoCategory> getSoftList() {
        return mSoftList;
    }

    public void setSoftList(List<VideoCategory> softList) {
        this.mSoftList = softList;
    }

    /**
     * Releases one getInstance reference. On the last release the scan is cancelled, the finished
     * flag is cleared and the static instance is dropped, so the next getInstance builds a new
     * one.
     */
    public void destroy(String from) {
        synchronized (mSingletonLock) {
            mSingletonCallCount--;
            if (mSingletonCallCount == 0) {
                cancelScan();
                mIsScanFinish = false;
                mVideoManager = null;
            }
        }
    }

    public void cancelScan() {
        this.isCanceled = true;
    }

    public boolean isScanCancelled() {
        return isCanceled;
    }

    /**
     * Builds VideoInfo entries from MediaStore's external video table. Each entry keeps the
     * MediaStore _ID as a positive id, and only files that exist, are non-empty and lie under a
     * permitted root are kept.
     */
    private static List<VideoInfo> getVideoList(Context context, List<String> permissionList) {
        context.getContentResolver();
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        String columns[] = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED };
        Cursor cursor = null;
        // Any Exception or Error while querying or reading is swallowed. The caller then gets
        // whatever rows were read before the failure, possibly none, and the cursor is still
        // closed.
        try {
            // The query goes through PluginProviderClient with the plugin context, with no
            // selection or sort order, so every external video row is visited.
            cursor = PluginProviderClient.query(RePlugin.getPluginContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
                    null, null);
            while (cursor.moveToNext()) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.id = cursor.getInt(0);
                videoInfo.title = cursor.getString(1);
                if (videoInfo.title != null) {
                    videoInfo.title = videoInfo.title.trim();
                }
                videoInfo.path = cursor.getString(2);
                videoInfo.duration = cursor.getLong(3);
                videoInfo.size = cursor.getLong(4);
                // A MediaStore row is one file, so deleteVideo removes it with deleteFile and not
                // as a folder.
                videoInfo.isDelFile = true;

                File tmpFile = new File(videoInfo.path);

                // The size test uses the MediaStore SIZE column, not the file length, so rows
                // reporting zero are dropped even if the file has data.
                if (tmpFile.exists() && videoInfo.size > 0
                    && isContainSdCard(videoInfo.path, permissionList)) {
                    // dateAdded is taken from the file's modification time, converted from
                    // milliseconds to seconds, not from the queried DATE_ADDED column.
                    videoInfo.dateAdded = tmpFile.lastModified() / 1000;
                    if (TextUtils.isEmpty(videoInfo.title)) {
                        videoInfo.title = tmpFile.getName();
                    }
                    list.add(videoInfo);
                }
            }
        } catch (Exception exception) {
        } catch (Error error) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Plain string prefix test against each root. For example, "/storage/emulated/0/Movies/a.mp4"
     * matches root "/storage/emulated/0". An empty path, or a null or empty root list, gives
     * false.
     */
    private static boolean isContainSdCard(String path, List<String> sdcardList) {
        if (TextUtils.isEmpty(path) || sdcardList == null || sdcardList.size() == 0) {
            return false;
        }
        for (String sdcardRootPath : sdcardList) {
            if (path.startsWith(sdcardRootPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the parent directory of a path string without touching the file system. "/x/y/a.mp4"
     * gives "/x/y", "/a.mp4" gives "/", and "a.mp4" or "/x/" gives null.
     */
    public static String getParent(String fullPath) {
        int length = fullPath.length(), firstInPath = 0;
        // Applies only where the separator is a backslash and the path starts with a drive prefix
        // such as "C:". On Android the separator is '/', so firstInPath stays 0.
        if (File.separatorChar == '\\' && length > 2 && fullPath.charAt(1) == ':') {
            firstInPath = 2;
        }
        int index = fullPath.lastIndexOf(File.separatorChar);
        if (index == -1 && firstInPath > 0) {
            index = 2;
        }
        // A path with no separator, or one ending in a separator, is treated as having no parent.
        if (index == -1 || fullPath.charAt(length - 1) == File.separatorChar) {
            return null;
        }
        // When the last separator is also the first one and it sits at the start, the root
        // separator is kept. That is why "/a.mp4" yields "/" rather than an empty string.
        if (fullPath.indexOf(File.separatorChar) == index
            && fullPath.charAt(firstInPath) == File.separatorChar) {
            return fullPath.substring(0, index + 1);
        }
        return fullPath.substring(0, index);
    }

    /**
     * Turns a full file path into its parent folder relative to the first root it starts with.
     * With root "/storage/emulated/0" and input "/storage/emulated/0/DCIM/Camera/a.mp4", the
     * parent is "/storage/emulated/0/DCIM/Camera" and the result is "DCIM/Camera". Inputs outside
     * every root give null.
     */
    public static String convertPath(String input, List<String> sdcardList) {
        String output = null;
        for (String sdcardRootPath : sdcardList) {
            if (input.startsWith(sdcardRootPath)) {
                String parent = getParent(input);
                // A file lying directly in the root has a parent equal to the root, which fails
                // the length test and leaves the result null. The break means only the first
                // matching root is tried.
                if (parent != null && (parent.length() > sdcardRootPath.length())) {
                    output = parent.substring(sdcardRootPath.length() + 1);
                }
                break;
            }
        }
        return output;
    }

    /**
     * Fills videoList with the MediaStore entries and sets each hitPath to the lower-cased
     * relative folder from convertPath, or "" for files directly in a root. sortCamaraPath and
     * contains compare against this lower-cased form.
     */
    public void loadVideoData(Context context, List<VideoInfo> videoList,
                              List<String> permissionPath) {
        List<VideoInfo> mediaVideList = getVideoList(context, permissionPath);
        for (VideoInfo info : mediaVideList) {
            String hitPath = convertPath(info.path, permissionPath);
            if (TextUtils.isEmpty(hitPath)) {
                info.hitPath = "";
            } else {
                info.hitPath = hitPath.toLowerCase();
            }
            videoList.add(info);
        }
    }

    public boolean isScaning() {
        return !mIsScanFinish;
    }

    /**
     * First scan step. It only adds MediaStore entries and does no duplicate check against what
     * videoList already holds.
     */
    public void scanMedia(List<VideoInfo> videoList, List<String> permissionPath) {
        loadVideoData(mContext, videoList, permissionPath);
    }

    public void setCallbackHandler(Handler customhandler) {
        mCustomhandler = customhandler;
    }

    /**
     * Does nothing when no scan callback is set. It always reports result code 1, including after
     * a cancelled scan.
     */
    private void notifyFinish() {
        if (mScanCallback == null) {
            return;
        }
        // The looper-thread check avoids posting to a handler whose thread has ended; in that case
        // the callback runs directly on the scan thread.
        if (mCustomhandler != null && mCustomhandler.getLooper().getThread().isAlive()) {
            mCustomhandler.post(new Runnable() {
                @Override
                public void run() {
                    mScanCallback.onFinished(1);
                }
            });
        } else {
            mScanCallback.onFinished(1);
        }
    }

    /**
     * Starts the full scan on a new thread and returns at once. If a previous scan already
     * finished, it reports finish right away and the cached mSoftList stays as it is.
     */
    public void scan() {
        if (mIsScanFinish) {
            notifyFinish();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Clearing the flag at the start of the thread makes isScaning report true while
                // the scan runs.
                mIsScanFinish = false;
                List<VideoInfo> videoList = new ArrayList<VideoInfo>();

                DevicePermissionCheck check = new DevicePermissionCheck(mContext);
                ArrayList<String> permissionPath = check.getPermissionDevice();
                // With no readable storage root the thread returns early. mIsScanFinish stays
                // false and no finish callback is sent.
                if (permissionPath == null || permissionPath.size() == 0) {
                    return;
                }
            //  step 1:
                scanMedia(videoList, permissionPath);
                // Rule hits are collected into a separate list and then merged with
                // isFolderOverwrite true. A rule hit whose path, ignoring case, matches a
                // MediaStore entry is not added again; it only sets its non-empty source on that
                // entry.
                if (!isScanCancelled()) {
                    List<VideoInfo> tmpList = new ArrayList<VideoInfo>();
                    scanConfigVideo(permissionPath, tmpList, true);
                    for (VideoInfo info : tmpList) {
                        addToSoftList(videoList, info, true);
                    }
                }
            //  step 2:
                if (videoList.size() > 0) {
                    // checkSource runs on the merged list before cache entries are added, so cache
                    // entries get their source from the cache map instead.
                    MediaStoreVideoUtils mediaStoreVideoUtils = new MediaStoreVideoUtils(mContext);
                    mediaStoreVideoUtils.checkSource(videoList);
                }
                if (!isScanCancelled()) {
                    // Cache entries merge with isFolderOverwrite false, so they never relabel a
                    // video that is already listed. scanVideoCache also skips any cached path
                    // under a rule root.
                    addBigFileScanCache(videoList, permissionPath);
                }
                if (!isScanCancelled()) {
                    // After grouping into categories, missing play and icon paths are filled in
                    // before refreshCategory. sortCamaraPath then moves camera folders to the
                    // front and orders each group by size.
                    mSoftList = MediaStoreVideoUtils.sortVideo(videoList, 0, mContext);
                    checkPlayPathAndIconPath(mSoftList);
                    MediaStoreVideoUtils.refreshCategory(mSoftList);
                    mSoftList = sortCamaraPath(mSoftList);
                }
                // Set even after a cancel, so a cancelled scan still reports onFinished. A later
                // scan() then returns the partial mSoftList without rescanning.
                mIsScanFinish = true;
                notifyFinish();
            }
        }.start();
    }

    /**
     * Camera folder prefixes from the config, filled by parseConfigRule together with mRuleList.
     * It stays null until first needed.
     */
    private List<String> mCamaraPath = null;

    /**
     * Splits the categories into a camera group and the rest, sorts each group by totalSize from
     * largest to smallest, and returns camera first. If the config gives no camera paths, the
     * input list is returned unsorted.
     */
    private List<VideoCategory> sortCamaraPath(List<VideoCategory> softVideos) {
        if (softVideos == null || softVideos.size() == 0) {
            return softVideos;
        }
        if (mCamaraPath == null) {
            parseConfigRule();
        }
        if (mCamaraPath == null) {
            return softVideos;
        } else {
            List<VideoCategory> cameraList = new ArrayList<VideoCategory>();
            Iterator<VideoCategory> iterator = softVideos.iterator();
            while (iterator.hasNext()) {
                // Matched categories are removed from softVideos through the iterator, so
                // softVideos keeps only the non-camera categories for the second sort.
                VideoCategory categoryInfo = iterator.next();
                if (categoryInfo.videoList.size() > 0) {
                    String hitPath = categoryInfo.videoList.get(0).hitPath;
                    if (!TextUtils.isEmpty(hitPath)) {
                        for (String path : mCamaraPath) {
                            // Only the first video's hitPath decides the group. For example,
                            // hitPath "dcim/camera" with camera path "dcim" moves the whole
                            // category, and an empty hitPath never counts as camera.
                            if (hitPath.startsWith(path)) {
                                cameraList.add(categoryInfo);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
            if (cameraList.size() > 0) {
                // Compares by totalSize in descending order. For sizes 10 and 30, the category of
                // size 30 comes first, and equal sizes keep their order because Collections.sort
                // is stable.
                Collections.sort(cameraList, new Comparator<VideoCategory>() {

                    @Override
                    public int compare(VideoCategory o1, VideoCategory o2) {
                        if (o1.totalSize < o2.totalSize) {
                            return 1;
                        } else if (o1.totalSize > o2.totalSize) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }

            if (softVideos.size() > 0) {
                Collections.sort(softVideos, new Comparator<VideoCategory>() {

                    @Override
                    public int compare(VideoCategory o1, VideoCategory o2) {
                        if (o1.totalSize < o2.totalSize) {
                            return 1;
                        } else if (o1.totalSize > o2.totalSize) {
                            return -1;
                        }
                        return 0;
                    }
                });
                // The result is a new list: camera categories first, then the rest. softVideos
                // itself is left holding only the non-camera categories.
                cameraList.addAll(softVideos);
            }

            return cameraList;
        }
    }

    /**
     * VideoScanCache returns a path-to-source map built with the current list. Each still-existing
     * path not covered by a rule root becomes a new entry.
     */
    public void addBigFileScanCache(List<VideoInfo> videoList, List<String> permissionPath) {
        HashMap<String, String> bigFileVideoCache = VideoScanCache.getBigFileScanCache(videoList, mContext);
        scanVideoCache(bigFileVideoCache, videoList, permissionPath);
    }

    /**
     * A null map adds nothing. Each cached path is checked for existence first, so stale cache
     * entries are ignored.
     */
    private void scanVideoCache(HashMap<String, String> videoCache, List<VideoInfo> videoList,
                                List<String> permissionPath) {
        if (videoCache != null) {
            for (Map.Entry<String, String> entry : videoCache.entrySet()) {
                String path = entry.getKey();
                String source = entry.getValue();
                File file = new File(path);
                if (file.exists()) {
                    boolean isNeedScan = true;
                    String hitPath = convertPath(path, permissionPath);
                    // contains compares the relative folder with the rule roots. Cached files in a
                    // rule app's folder are skipped because the config scan already handles those
                    // folders with app-specific logic.
                    if (contains(hitPath)) {
                        isNeedScan = false;
                    }
                    if (!isNeedScan) {
                        continue;
                    }

                    VideoInfo videoInfo = new VideoInfo();
                    // The title is read from the video's own metadata, with the file name as
                    // fallback; duration is read from the file too, so each cached entry costs a
                    // file open.
                    String title = MediaStoreVideoUtils.getTitleFromVideo(path);
                    if (TextUtils.isEmpty(title)) {
                        title = file.getName();
                    }
                    videoInfo.title = title;
                    // Uses a negative synthetic id, so deleteVideo reports this file to
                    // MediaStoreUpdate and does not delete it by MediaStore _ID.
                    videoInfo.id = getVideoID();
                    videoInfo.appID = 0;
                    videoInfo.path = path;
                    videoInfo.duration = MediaStoreVideoUtils.getDurationFromVideo(videoInfo.path);
                    videoInfo.size = file.length();
                    videoInfo.dateAdded = file.lastModified() / 1000;
                    videoInfo.source = source;
                    videoInfo.isDelFile = true;
                    addToSoftList(videoList, videoInfo, false);
                }
            }
        }
    }

    /**
     * Fills in playPath and iconPath for every video in every category, based on which of the two
     * are empty. Entries with an empty path are left unchanged.
     */
    private void checkPlayPathAndIconPath(List<VideoCategory> softVideos) {
        if (softVideos == null || softVideos.size() == 0) {
            return;
        }
        Iterator<VideoCategory> iterator = softVideos.iterator();
        while (iterator.hasNext()) {
            VideoCategory categoryInfo = iterator.next();
            List<VideoInfo> videoList = categoryInfo.videoList;
            for (VideoInfo info : videoList) {
                // Both empty: the video file itself is used to play and as the thumbnail source.
                if (!TextUtils.isEmpty(info.path) && TextUtils.isEmpty(info.playPath)
                    && TextUtils.isEmpty(info.iconPath)) {
                    info.playPath = info.path;
                    info.iconPath = info.path;
                } else if (!TextUtils.isEmpty(info.path) && !TextUtils.isEmpty(info.playPath)
                    && TextUtils.isEmpty(info.iconPath)) {
                    info.iconPath = info.playPath;
                } else if (!TextUtils.isEmpty(info.path) && TextUtils.isEmpty(info.playPath)
                    && !TextUtils.isEmpty(info.iconPath)) {
                    info.playPath = info.path;
                }
            }
        }
    }

    /**
     * Parsed rule list shared by scanConfigVideo and contains. It stays null until parseConfigRule
     * runs, and if parsing yields null, each later caller tries parsing again.
     */
    List<VideoRule> mRuleList = null;

    /**
     * Loads both mRuleList and mCamaraPath from one VideoConfigParse pass. That is why
     * sortCamaraPath and contains may trigger parsing even when no rule scan has run.
     */
    private void parseConfigRule() {
        VideoConfigParse configParse = new VideoConfigParse(mContext);
        configParse.parse();
        mRuleList = configParse.getVideoRule();
        mCamaraPath = configParse.getCamaraPath();
    }

    /**
     * Runs every rule against every permitted root and appends hits to outVideInfo. subDir is true
     * from scan() and false from scanVideoRule; where honoured, it decides whether durations and
     * titles are read from the video files.
     */
    public void scanConfigVideo(List<String> permissionPath, List<VideoInfo> outVideInfo, boolean subDir) {
        if (permissionPath == null || permissionPath.size() == 0) {
            return;
        }
        if (mRuleList == null) {
            parseConfigRule();
        }
        if (mRuleList == null || mRuleList.size() == 0) {
            return;
        }
        for (VideoRule videoRule : mRuleList) {
            // Cancellation is checked before each rule and each root, so a cancel stops between
            // directory trees, not in the middle of one (calFileSize also checks per directory).
            if (isScanCancelled()) {
                break;
            }
            for (String rootPath : permissionPath) {
                if (isScanCancelled()) {
                    break;
                }
                /*一个规则搜索一个rootpath */
                String absolutePath = rootPath + File.separator + videoRule.mRootPath;
                if (!TextUtils.isEmpty(videoRule.mSubPath)) {
                    absolutePath = absolutePath + File.separator + videoRule.mSubPath;
                }
                int type = videoRule.mType;
                switch (type) {
                // TYPE_PRE_FILTER falls through to TYPE_RULE_MATCH, so both types run the same
                // recursive walk in calFileSize.
                case TYPE_PRE_FILTER:;
                case TYPE_RULE_MATCH:
                    if (videoRule.mIsCamera) {
                        scanPreFilter(absolutePath, videoRule, outVideInfo, subDir);
                    } else {
                        scanPreFilter(absolutePath, videoRule, outVideInfo, subDir);
                    }
                    break;
                case TYPE_VIDEO_TUDOU:
                case TYPE_VIDEO_YOUKU:
                    scanTudouFilter(type, absolutePath, videoRule, outVideInfo);
                    break;
                case TYPE_PRE_FILTER_COMBINE_FILE:
                    // The app id chooses the parser for TYPE_PRE_FILTER_COMBINE_FILE rules; other
                    // app ids of this type add nothing.
                    if (videoRule.mAppID == ID_XUNLEI_KANKAN) {
                        scanXunleiFilter(type, absolutePath, videoRule, outVideInfo);
                    } else if (videoRule.mAppID == ID_BAIDU_ANDROID
                        || videoRule.mAppID == ID_BAIDU_BAIDU) {
                        scanBaiduFilter(type, absolutePath, videoRule, outVideInfo);
                    }
                    break;
                case TYPE_PRE_FILTER_COMBINE_PATH:
                    break;
                case TYPE_VIDEO_QIYI:
                    scaniQiYiFilter(type, absolutePath, videoRule, outVideInfo);
                    break;
                case TYPE_360_VIDEO:
                    scan360Video(type, absolutePath, videoRule, outVideInfo);
                    break;
                case TYPE_VIDEO_SOHU:
                case TYPE_VIDEO_KANPIAN:
                    scanSohuFilter(type, absolutePath, videoRule, outVideInfo, subDir);
                    break;
                case TYPE_VIDEO_TENCENT_QQLIVE:
                    scanTencentQQlive(absolutePath, videoRule, outVideInfo);
                    break;
                case TYPE_VIDEO_BAOFENG:
                    scanBaofeng(absolutePath, videoRule, outVideInfo);
                    break;
                case TYPE_VIDEO_BILI:
                    scanBili(absolutePath, videoRule, outVideInfo);
                    break;
                case TYPE_VIDEO_WEIXIN:
                    // The rule path carries a '*' placeholder. It is expanded to one concrete path
                    // per subdirectory, and each of those is walked like a TYPE_PRE_FILTER rule.
                    List<String> weixinScanPath = getWeixinScanPath(absolutePath);
                    for (String item : weixinScanPath) {
                        scanPreFilter(item, videoRule, outVideInfo, subDir);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    private List<String> getWeixinScanPath(String weixinPath) {
        List<String> list = new ArrayList<String>();
        String[] weixinSplit = weixinPath.split("\\*");
        // Zero or several '*' give an empty list. Because String.split drops trailing empty parts,
        // a path ending in '*' also gives an empty list.
        if (weixinSplit.length != 2) {
            return list;
        }
        List<JniFileInfo> weixinFileList = JniFile.listFiles(weixinSplit[0], JniFile.FILE_MAX_BIG);
        if (weixinFileList != null && weixinFileList.size() > 0) {
            for (JniFileInfo fileInfo : weixinFileList) {
                // Only directories whose names are at least 32 characters long are expanded;
                // shorter names and plain files are ignored.
                if (fileInfo.isDirectory() && fileInfo.mName.length() >= 32) {
                    list.add(weixinSplit[0] + fileInfo.mName + weixinSplit[1]);
                }
            }
        }
        return list;
    }

    /**
     * Removes entries whose path exactly equals that of an earlier entry, keeping the first one in
     * its original position. The list is cleared and refilled in place, so callers holding it see
     * the result.
     */
    public void filterOverlap(List<VideoInfo> videoList) {
        List<VideoInfo> newVideoList = new ArrayList<VideoInfo>();
        if (videoList != null && videoList.size() > 0) {
            for (VideoInfo item : videoList) {
                if (!isExist(newVideoList, item)) {
                    newVideoList.add(item);
                }
            }
        }
        videoList.clear();
        if (newVideoList.size() > 0) {
            videoList.addAll(newVideoList);
        }
    }

    /**
     * Case-sensitive path lookup, unlike addToSoftList. On a hit it also copies videoInfo's source
     * onto the kept node when the node has none, so the dropped duplicate's source label is
     * preserved.
     */
    private boolean isExist(List<VideoInfo> videoList, VideoInfo videoInfo) {
        Iterator<VideoInfo> iterator = videoList.iterator();
        while (iterator.hasNext()) {
            VideoInfo node = iterator.next();
            if (node.path != null && node.path.equals(videoInfo.path)) {
                if (TextUtils.isEmpty(node.source) && !TextUtils.isEmpty(videoInfo.source)) {
                    node.source = videoInfo.source;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 腾讯QQ直播
     */
    private void scanTencentQQlive(String path, VideoRule videoRule,
                                   List<VideoInfo> outVideInfo) {
        // A path ending in '@' means its last segment is a regular expression for folder names.
        // For ".../cache/[0-9]+@", the parent is ".../cache", lower-cased subfolder names are
        // matched in full against "[0-9]+", and each match is scanned again as a normal path.
        try {
            if (path.endsWith("@")) {
                String parentPath = path.substring(0, path.lastIndexOf(File.separator));
                String subPath = path.substring(path.lastIndexOf(File.separator) + 1, path.length() - 1);
                List<JniFileInfo> fileList = JniFile.listFiles(parentPath, JniFile.FILE_MAX_BIG);
                if (fileList != null && fileList.size() > 0) {
                    Pattern pattern = Pattern.compile(subPath);
                    for (JniFileInfo item : fileList) {
                        if (item.isDirectory()) {
                            String fileName = item.mName.toLowerCase(Locale.US);
                            Matcher matcher = pattern.matcher(fileName);
                            if (matcher.matches()) {
                                scanTencentQQlive(parentPath + File.separator + item.mName, videoRule,
                                    outVideInfo);
                            }
                        }
                    }
                }

            } else {
                // Without '@', each subfolder whose name ends in ".hls" is treated as one video.
                List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
                if (fileList != null && fileList.size() > 0) {
                    for (JniFileInfo item : fileList) {
                        if (item.isDirectory() && item.mName.endsWith(".hls")) {
                            scanOneTencentQQlive(item, path, outVideInfo, videoRule);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Builds one video from a ".hls" folder by summing the non-empty files ending in "ts" inside
     * its subfolders whose names contain ".hls_". The first such file in listing order becomes the
     * play path.
     */
    private void scanOneTencentQQlive(JniFileInfo item, String path,
                                      List<VideoInfo> outVideoInfo,
                                      VideoRule videoRule) {
        String dir = path + File.separator + item.mName;
        List<JniFileInfo> fileList = JniFile.listFiles(dir, JniFile.FILE_MAX_BIG);
        if (fileList == null || fileList.size() <= 0) {
            return;
        }
        String firstTsFile = "";
        long totalSize = 0;
        for (JniFileInfo tmpItem : fileList) {
            if (tmpItem.isDirectory() && tmpItem.mName.contains(".hls_")) {
                String tmpPath = dir + File.separator + tmpItem.mName;
                List<JniFileInfo> fileLists = JniFile.listFiles(tmpPath, JniFile.FILE_MAX_BIG);
                if (fileLists != null && fileLists.size() > 0) {
                    for (JniFileInfo oneItem : fileLists) {
                        if (!oneItem.isDirectory() && oneItem.mName.endsWith("ts")
                            && oneItem.mLength > 0) {
                            if (TextUtils.isEmpty(firstTsFile)) {
                                firstTsFile = tmpPath + File.separator + oneItem.mName;
                            }
                            totalSize += oneItem.mLength;
                        }
                    }
                }
            }
        }
        // A folder with no non-empty segment files produces no entry.
        if (totalSize > 0) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.source = videoRule.mSRC;
            videoInfo.type = videoRule.mType;
            videoInfo.isDelFile = videoRule.mIsDelFile;
            // path is the folder itself, so deleting this entry depends on rule.mIsDelFile: when
            // it is false, deleteVideo removes the whole folder tree.
            videoInfo.path = dir;
            videoInfo.id = getVideoID();
            videoInfo.appID = videoRule.mAppID;
            videoInfo.size = totalSize;
            videoInfo.title = item.mName;
            videoInfo.playPath = firstTsFile;
            videoInfo.dateAdded = item.mTime / 1000;
            // hitPath is the rule root rather than a folder derived from the file, so camera
            // sorting and category grouping see the rule's root.
            videoInfo.hitPath = videoRule.mRootPath;
            addToSoftList(outVideoInfo, videoInfo, true);
        }
    }

    /**
     * 哔哩哔哩
     */
    private void scanBili(String absolutePath, VideoRule videoRule,
                          List<VideoInfo> outVideInfo) {
        // Walks two folder levels below the rule path (rule path, then a folder, then a subfolder)
        // and treats each second-level folder as one candidate video for scanOneBili.
        try {
            List<JniFileInfo> fileList = JniFile.listFiles(absolutePath, JniFile.FILE_MAX_BIG);
            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo item : fileList) {
                    if (item.isDirectory()) {
                        String dir = absolutePath + File.separator + item.mName;
                        List<JniFileInfo> tmpList = JniFile.listFiles(dir, JniFile.FILE_MAX_BIG);
                        if (tmpList != null && tmpList.size() > 0) {
                            for (JniFileInfo tmpItem : tmpList) {
                                if (tmpItem.isDirectory()) {
                                    scanOneBili(tmpItem, dir, outVideInfo, videoRule);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * A video is found when any subfolder starting with "lua" holds "0.blv" or, failing that,
     * "0.blv.bdl". Only that one file's size and time are used, and the title comes from the
     * folder's entry.json when it can be parsed.
     */
    private void scanOneBili(JniFileInfo oneItem, String tmpDir,
                             List<VideoInfo> outVideInfo, VideoRule videoRule) {
        String dirPath = tmpDir + File.separator + oneItem.mName;
        String jsonPath = dirPath + File.separator + "entry.json";
        long size = 0;
        String playPath = "";
        long time = 0;
        boolean hasDir = false;
        List<JniFileInfo> tmpList = JniFile.listFiles(dirPath, JniFile.FILE_MAX_BIG);
        if (tmpList != null && tmpList.size() > 0) {
            for (JniFileInfo tmp : tmpList) {
                if (tmp.isDirectory() && tmp.mName.startsWith("lua")) {
                    String tmpPath = dirPath + File.separator + tmp.mName + File.separator + "0.blv";
                    String tmpPath2 = dirPath + File.separator + tmp.mName + File.separator + "0.blv.bdl";
                    File file = new File(tmpPath);
                    if (file.exists()) {
                        hasDir = true;
                    }
                    // The ".bdl" name is tried only when the plain ".blv" file is missing. The
                    // first subfolder with either file ends the search.
                    if (!hasDir) {
                        file = new File(tmpPath2);
                        if (file.exists()) {
                            hasDir = true;
                        }
                    }
                    if (hasDir) {
                        size = file.length();
                        playPath = file.getAbsolutePath();
                        time = file.lastModified() / 1000;
                        break;
                    }
                }
            }
        }
        if (hasDir) {
            // parseAppListFile is reused to read the title from entry.json. A null result or empty
            // title falls back to the folder name.
            MediaStoreVideoUtils.TudouVideoStruct videoStruct = MediaStoreVideoUtils.parseAppListFile(mContext, jsonPath);
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.source = videoRule.mSRC;
            videoInfo.type = videoRule.mType;
            videoInfo.isDelFile = videoRule.mIsDelFile;
            videoInfo.path = dirPath;
            videoInfo.id = getVideoID();
            videoInfo.appID = videoRule.mAppID;
            videoInfo.size = size;
            if (videoStruct != null && !TextUtils.isEmpty(videoStruct.title)) {
                videoInfo.title = videoStruct.title;
            } else {
                videoInfo.title = oneItem.mName;
            }
            videoInfo.playPath = playPath;
            videoInfo.dateAdded = time;
            videoInfo.hitPath = videoRule.mRootPath;
            addToSoftList(outVideInfo, videoInfo, true);
        }
    }

    /**
     * 暴风影音
     */
    private void scanBaofeng(String path, VideoRule videoRule,
                             List<VideoInfo> outVideInfo) {
        // Treats each subfolder whose name is exactly 40 characters long as one video. Its size is
        // the sum of its non-empty ".dat" files, and the first of them becomes both play and icon
        // path.
        try {
            List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo item : fileList) {
                    if (item.isDirectory() && item.mName.length() == 40) {
                        String dir = path + File.separator + item.mName;
                        List<JniFileInfo> dirList = JniFile.listFiles(dir, JniFile.FILE_MAX_BIG);
                        long size = 0;
                        String playPath = "";
                        if (dirList != null && dirList.size() > 0) {
                            for (JniFileInfo jniFileInfo : dirList) {
                                if (!jniFileInfo.isDirectory()
                                    && jniFileInfo.mName.endsWith(".dat")
                                    && jniFileInfo.mLength > 0) {
                                    if (TextUtils.isEmpty(playPath)) {
                                        playPath = dir + File.separator + jniFileInfo.mName;
                                    }
                                    size += jniFileInfo.mLength;
                                }
                            }
                        }
                        if (size > 0) {
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.source = videoRule.mSRC;
                            videoInfo.type = videoRule.mType;
                            videoInfo.isDelFile = videoRule.mIsDelFile;
                            videoInfo.path = dir;
                            videoInfo.id = getVideoID();
                            videoInfo.appID = videoRule.mAppID;
                            videoInfo.size = size;
                            videoInfo.title = item.mName;
                            videoInfo.playPath = playPath;
                            videoInfo.iconPath = playPath;
                            videoInfo.dateAdded = item.mTime / 1000;
                            videoInfo.hitPath = videoRule.mRootPath;
                            addToSoftList(outVideInfo, videoInfo, true);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * 360影视
     */
    private void scan360Video(int type, String path, VideoRule videoRule,
                              List<VideoInfo> outVideInfo) {
        // Handles two layouts in the rule folder: each subfolder is one video made of segments,
        // and each loose ".mp4" file is one video on its own.
        try {
            List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo item : fileList) {
                    if (item.isDirectory()) {
                        dealOne360Vedio(item, path, outVideInfo, videoRule);
                    } else if (item.mName.endsWith(".mp4")) {
                        String absolutePath = path + File.separator + item.mName;
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.source = videoRule.mSRC;
                        videoInfo.type = videoRule.mType;
                        videoInfo.isDelFile = true;
                        videoInfo.path = absolutePath;
                        videoInfo.id = getVideoID();
                        videoInfo.appID = videoRule.mAppID;
                        videoInfo.hitPath = videoRule.mRootPath;
                        videoInfo.size = item.mLength;
                        videoInfo.playPath = absolutePath;
                        videoInfo.dateAdded = item.mTime / 1000;
                        // The title is the part before the first "___" when that is not at the
                        // start. For example, "clip___123.mp4" gives "clip", while "___x.mp4"
                        // keeps the whole name.
                        if (item.mName.indexOf("___") > 0) {
                            videoInfo.title = item.mName.substring(0, item.mName.indexOf("___"));
                        } else {
                            videoInfo.title = item.mName;
                        }
                        if (!TextUtils.isEmpty(videoInfo.playPath)) {
                            addToSoftList(outVideInfo, videoInfo, true);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Sums every entry in the folder except one named exactly ".m3u8". The first counted entry
     * gives the play path and the date, in seconds.
     */
    private void dealOne360Vedio(JniFileInfo item, String path,
                                 List<VideoInfo> outVideInfo, VideoRule rule) {
        String dir = path + File.separator + item.mName;
        List<JniFileInfo> files = JniFile.listFiles(dir, JniFile.FILE_MAX_BIG);
        if (files != null && files.size() > 0) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.source = rule.mSRC;
            videoInfo.type = rule.mType;
            videoInfo.isDelFile = rule.mIsDelFile;
            videoInfo.path = dir;
            videoInfo.id = getVideoID();
            videoInfo.appID = rule.mAppID;
            videoInfo.hitPath = rule.mRootPath;

            for (JniFileInfo item2 : files) {
                // Only an entry whose whole name is ".m3u8" is skipped; a name like "a.m3u8" is
                // still counted in the size.
                if (item2.mName.equals(".m3u8")) {
                    continue;
                }
                videoInfo.size += item2.mLength;
                if (TextUtils.isEmpty(videoInfo.playPath)) {
                    videoInfo.playPath = dir + File.separator + item2.mName;
                    videoInfo.dateAdded = item2.mTime / 1000;
                }
            }
            if (TextUtils.isEmpty(videoInfo.title)) {
                if (item.mName.indexOf("___") > 0) {
                    videoInfo.title = item.mName.substring(0, item.mName.indexOf("___"));
                } else {
                    videoInfo.title = item.mName;
                }
            }
            // Added when any counted entry exists, even if their sizes sum to zero.
            if (!TextUtils.isEmpty(videoInfo.playPath)) {
                addToSoftList(outVideInfo, videoInfo, true);
            }
        }
    }

    /**
     * 搜狐视频
     */
    private void scanSohuFilter(int type, String path, VideoRule videoRule,
                                List<VideoInfo> outVideInfo, boolean subDir) {
        // Subfolders are handled by getVideoInfoFromSohu. Loose files are taken only for
        // TYPE_VIDEO_KANPIAN rules, each file as its own video.
        try {
            List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo item : fileList) {
                    if (item.isDirectory()) {
                        getVideoInfoFromSohu(item, path, outVideInfo, videoRule, subDir);
                    } else if (videoRule.mType == TYPE_VIDEO_KANPIAN) {
                        VideoInfo videoInfo = new VideoInfo();

                        videoInfo.id = getVideoID();
                        videoInfo.appID = videoRule.mAppID;
                        videoInfo.source = videoRule.mSRC;
                        videoInfo.type = videoRule.mType;
                        videoInfo.isDelFile = true;
                        videoInfo.dateAdded = item.mTime / 1000;
                        String tmpPath = path + File.separator + item.mName;

                        videoInfo.path = tmpPath;
                        // videoInfo is new here, so playPath is always null and is always set to
                        // the file path.
                        if (videoInfo.playPath == null) {
                            videoInfo.playPath = tmpPath;
                        }
                        videoInfo.size = item.mLength;
                        // Reading durations opens each file, so it is done only on the full scan
                        // (subDir true).
                        if (subDir) {
                            videoInfo.duration = MediaStoreVideoUtils.getDurationFromVideo(tmpPath);
                        }
                        videoInfo.title = MediaStoreVideoUtils.getNameWithNoSuffix(item.mName);
                        videoInfo.hitPath = videoRule.mRootPath;
                        if (videoInfo.size > 0 && !TextUtils.isEmpty(videoInfo.playPath)) {
                            addToSoftList(outVideInfo, videoInfo, true);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Builds one video from a subfolder. TYPE_VIDEO_SOHU counts files whose names start with the
     * folder name and do not end in "link" or "m3u8"; TYPE_VIDEO_KANPIAN counts every entry.
     */
    private void getVideoInfoFromSohu(JniFileInfo oneItem, String path,
                                      List<VideoInfo> outVideInfo,
                                      VideoRule videoRule, boolean subDir) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.id = getVideoID();
        videoInfo.appID = videoRule.mAppID;
        videoInfo.source = videoRule.mSRC;
        videoInfo.type = videoRule.mType;
        videoInfo.isDelFile = videoRule.mIsDelFile;
        videoInfo.dateAdded = oneItem.mTime / 1000;

        String dir = path + File.separator + oneItem.mName;
        videoInfo.path = dir;
        List<JniFileInfo> items = JniFile.listFiles(dir, JniFile.FILE_MAX_BIG);
        if (items != null && items.size() > 0) {
            long size = 0;
            long duration = 0;
            String title = "";
            if (videoRule.mType == TYPE_VIDEO_SOHU) {
                for (JniFileInfo item2 : items) {
                    String fileName = item2.mName;
                    if (fileName.startsWith(oneItem.mName) && !fileName.endsWith("link")
                        && !fileName.endsWith("m3u8")) {
                        size += item2.mLength;
                        String tmpPath = dir + File.separator + item2.mName;
                        // For TYPE_VIDEO_SOHU, durations are summed across the matching parts, and
                        // the first non-empty metadata title is kept in a local only when subDir
                        // is true.
                        if (subDir) {
                            duration += MediaStoreVideoUtils.getDurationFromVideo(tmpPath);
                            if (TextUtils.isEmpty(title)) {
                                title = MediaStoreVideoUtils.getTitleFromVideo(tmpPath);
                            }
                        }
                        if (TextUtils.isEmpty(videoInfo.playPath)) {
                            videoInfo.playPath = dir + File.separator + fileName;
                        }
                    }
                }
            } else if (videoRule.mType == TYPE_VIDEO_KANPIAN) {
                for (JniFileInfo item2 : items) {
                    size += item2.mLength;
                    if (videoInfo.playPath == null) {
                        videoInfo.playPath = dir + File.separator + item2.mName;
                    }
                }
            }
            videoInfo.size = size;
            videoInfo.duration = duration;
            // videoInfo.title is set from the folder name only when no metadata title was found.
            // Otherwise it stays unset here and addToSoftList falls back to the play file's name.
            if (TextUtils.isEmpty(title)) {
                videoInfo.title = MediaStoreVideoUtils.getNameWithNoSuffix(oneItem.mName);
            }
        }
        // A folder with no counted bytes or no play path is skipped, including one whose listing
        // was empty.
        if (videoInfo.size > 0 && !TextUtils.isEmpty(videoInfo.playPath)) {
            addToSoftList(outVideInfo, videoInfo, true);
        }
    }

    /**
     * 土豆
     */
    private void scanTudouFilter(int type, String path, VideoRule videoRule,
                                 List<VideoInfo> outVideInfo) {
        // Each subfolder with a readable "info" file is one video. The details come from that
        // file, but the size is recomputed from the files that pass getPreMatch.
        try {
            List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo item : fileList) {
                    if (item.isDirectory()) {
                        String dir = path + File.separator + item.mName;
                        MediaStoreVideoUtils.TudouVideoStruct videoStruct = MediaStoreVideoUtils
                            .parseAppListFile(mContext, dir + File.separator + "info");
                        // Folders whose "info" file is missing or cannot be parsed are skipped
                        // entirely.
                        if (videoStruct == null) {
                            continue;
                        }
                        VideoInfo videoInfo = getVideoInfoFromTudou(type, dir, videoStruct);
                        videoInfo.source = videoRule.mSRC;
                        videoInfo.isDelFile = videoRule.mIsDelFile;
                        videoInfo.hitPath = videoRule.mRootPath;
                        long size = 0;
                        List<JniFileInfo> tmpList = JniFile.listFiles(dir, JniFile.FILE_MAX_BIG);
                        if (tmpList != null && tmpList.size() > 0) {
                            for (JniFileInfo tmpItem : tmpList) {
                                // The first file accepted by the rule's name tests becomes the
                                // play path; the sum of all accepted files replaces the size read
                                // from "info".
                                if (getPreMatch(tmpItem, videoRule)) {
                                    if (TextUtils.isEmpty(videoInfo.playPath)) {
                                        videoInfo.playPath = path + File.separator + item.mName
                                            + File.separator + tmpItem.mName;
                                    }
                                    size += tmpItem.mLength;
                                }
                            }
                        }
                        videoInfo.size = size;
                        if (size > 0 && !TextUtils.isEmpty(videoInfo.playPath)) {
                            addToSoftList(outVideInfo, videoInfo, true);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Only plain files in the rule folder are considered; subfolders are ignored.
     */
    private void scanXunleiFilter(int type, String path, VideoRule videoRule,
                                  List<VideoInfo> outVideInfo) {
        try {
            List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo item : fileList) {
                    if (item.isFile()) {
                        getVideoInfoFromXunlei(item, path, outVideInfo, videoRule);
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Accepts only names ending in "flv.td". Each such file is one video whose path is the file
     * itself.
     */
    private void getVideoInfoFromXunlei(JniFileInfo item, String path,
                                        List<VideoInfo> outVideoInfo,
                                        VideoRule videoRule) {
        if (item.mName == null || !item.mName.endsWith("flv.td")) {
            return;
        }
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.id = getVideoID();
        videoInfo.appID = videoRule.mAppID;
        videoInfo.source = videoRule.mSRC;
        videoInfo.type = videoRule.mType;
        videoInfo.isDelFile = videoRule.mIsDelFile;
        videoInfo.dateAdded = item.mTime / 1000;
        videoInfo.size = item.mLength;
        videoInfo.hitPath = videoRule.mRootPath;

        // The title is read from a companion file named like the video plus ".cfg". For example,
        // "a.flv.td" uses "a.flv.td.cfg", the same file deleteVideo removes afterwards.
        String cfgPath = path + File.separator + item.mName + ".cfg";
        File cfgfile = new File(cfgPath);
        if (cfgfile.exists()) {
            String title = getNameFromcfg(cfgfile);
            videoInfo.title = title;
        }
        if (TextUtils.isEmpty(videoInfo.title)) {
            videoInfo.title = item.mName;
        }

        videoInfo.path = path + File.separator + item.mName;
        if (videoInfo.playPath == null) {
            videoInfo.playPath = path + File.separator + item.mName;
        }
        addToSoftList(outVideoInfo, videoInfo, true);
    }

    /**
     * Reads lines until the first empty line or end of file, and takes the title from the first
     * line containing ".flv". It returns "" when there is no such line or on any read failure.
     */
    private String getNameFromcfg(File file) {
        BufferedReader fileNameRd = null;
        try {
            fileNameRd = new BufferedReader(new FileReader(file), 1024);
            String line = null;
            while (!TextUtils.isEmpty(line = fileNameRd.readLine())) {
                if (line.contains(".flv")) {
                    String outName = null;
                    // Takes the text before ".flv", then keeps the part after the last '_' or,
                    // failing that, after the last ','. For example, "12_34_movie.flv" gives
                    // "movie", and "a,b.flv" gives "b".
                    String[] splitName = line.split(".flv");
                    if (splitName[0].contains("_")) {
                        splitName = splitName[0].split("_");
                        outName = splitName[splitName.length - 1];
                    } else if (splitName[0].contains(",")) {
                        splitName = splitName[0].split(",");
                        outName = splitName[splitName.length - 1];
                    } else {
                        outName = splitName[0];
                    }
                    return outName;
                }
            }
        } catch (Exception exception) {
        } catch (OutOfMemoryError e) {
        } finally {
            try {
                fileNameRd.close();
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Each subfolder of the rule path is passed to getVideoInfoFromBaidu; plain files are ignored.
     */
    private void scanBaiduFilter(int type, String path, VideoRule videoRule,
                                 List<VideoInfo> outVideInfo) {
        try {
            List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo item : fileList) {
                    if (item.isDirectory()) {
                        getVideoInfoFromBaidu(item, path, outVideInfo, videoRule);
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    private void getVideoInfoFromBaidu(JniFileInfo oneItem, String path,
                                       List<VideoInfo> videoList,
                                       VideoRule videoRule) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.id = getVideoID();
        videoInfo.appID = videoRule.mAppID;
        videoInfo.source = videoRule.mSRC;
        videoInfo.type = videoRule.mType;
        videoInfo.isDelFile = videoRule.mIsDelFile;
        videoInfo.dateAdded = oneItem.mTime / 1000;
        videoInfo.hitPath = videoRule.mRootPath;
        if (oneItem.mName != null) {
            // The title is the first non-empty '_'-separated part of the folder name. For example,
            // "_show_07" splits into "", "show", "07" and gives "show"; a name that yields no part
            // gives the whole name.
            String[] titles = oneItem.mName.split("_");
            if (titles != null) {
                for (String title : titles) {
                    if (title != null && title.length() > 0) {
                        videoInfo.title = title;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(videoInfo.title)) {
                videoInfo.title = oneItem.mName;
            }
        }

        String dir = path + File.separator + oneItem.mName;
        videoInfo.path = dir;
        List<JniFileInfo> dirList = JniFile.listFiles(dir, JniFile.FILE_MAX_BIG);
        if (dirList != null && dirList.size() > 0) {
            long size = 0;
            for (JniFileInfo tmpItem : dirList) {
                // Only files whose names end in "bdv" count toward size, and the first one becomes
                // the play path.
                if (tmpItem.mName.endsWith("bdv")) {
                    size += tmpItem.mLength;

                    if (videoInfo.playPath == null) {
                        videoInfo.playPath = dir + File.separator + tmpItem.mName;
                    }
                }
            }
            videoInfo.size = size;
        }
        if (videoInfo.size > 0 && !TextUtils.isEmpty(videoInfo.playPath)) {
            addToSoftList(videoList, videoInfo, true);
        }
    }

    /**
     * Tests one file name against the rule. The prefix/suffix list is used when present and
     * regular expressions otherwise, the reverse of the priority in calFileSize. A null rule, or a
     * rule with neither list, matches nothing.
     */
    private boolean getPreMatch(JniFileInfo item, VideoRule videoRule) {
        boolean isMatch = false;
        if (videoRule != null) {
            if (videoRule.mMultiMatch != null) {
                for (MultiFileMatch oneItem : videoRule.mMultiMatch) {
                    if (oneItem.mIsPre) {
                        if (item.mName.startsWith(oneItem.mFileMatch)) {
                            isMatch = true;
                        }
                    } else {
                        if (item.mName.endsWith(oneItem.mFileMatch)) {
                            isMatch = true;
                        }
                    }
                    if (isMatch) {
                        break;
                    }
                }
            } else if (videoRule.mMultiRuleMatch != null) {
                // Each expression is compiled for every call and must match the whole name, not
                // just part of it.
                for (String regix : videoRule.mMultiRuleMatch) {
                    // 定义正则表达式
                    Pattern pattern = Pattern.compile(regix);
                    Matcher matcher = pattern.matcher(item.mName);
                    if (matcher.matches()) {
                        isMatch = true;
                        break;
                    }
                }
            }
        }
        return isMatch;
    }

    /**
     * For ID_VIDEO_XIAOMI each top-level folder holds several video folders, so one more level is
     * listed. For other apps each top-level folder is one video.
     */
    private void scaniQiYiFilter(int type, String path, VideoRule videoRule,
                                 List<VideoInfo> outVideInfo) {
        try {
            List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);
            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo item : fileList) {
                    if (item.isDirectory()) {
                        if (videoRule.mAppID == ID_VIDEO_XIAOMI) {
                            String tmpDir = path + File.separator + item.mName;
                            List<JniFileInfo> subList = JniFile.listFiles(tmpDir, JniFile.FILE_MAX_BIG);
                            if (subList != null && subList.size() > 0) {
                                for (JniFileInfo subItem : subList) {
                                    if (subItem.isDirectory()) {
                                        getVideoInfoFromQiYi(subItem, tmpDir, outVideInfo, videoRule);
                                    }
                                }
                            }
                        } else {
                            getVideoInfoFromQiYi(item, path, outVideInfo, videoRule);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Builds one video from a folder. The title may come from a ".section" or ".qiyicfg" file,
     * size and play path come from ".f4v" and ".qsv" parts, and "img.jpg" can give the icon.
     * Entries appear in listing order, so later title sources overwrite earlier ones.
     */
    private void getVideoInfoFromQiYi(JniFileInfo oneItem, String path,
                                      List<VideoInfo> videoList, VideoRule videoRule) {
        String dir = path + File.separator + oneItem.mName;
        List<JniFileInfo> items = JniFile.listFiles(dir, JniFile.FILE_MAX_BIG);
        if (items != null && items.size() > 0) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.source = videoRule.mSRC;
            videoInfo.type = videoRule.mType;
            videoInfo.isDelFile = videoRule.mIsDelFile;
            videoInfo.path = dir;
            videoInfo.id = getVideoID();
            videoInfo.appID = videoRule.mAppID;
            videoInfo.hitPath = videoRule.mRootPath;
            for (JniFileInfo item : items) {
                try {
                    // The ".section" file is read as Java serialization data: one int is skipped
                    // and the next UTF string is taken as the title when it is not empty.
                    if (item != null && item.mName.endsWith(".section")) {
                        ObjectInputStream input = null;
                        FileInputStream fileInput = null;
                        try {
                            fileInput = new FileInputStream(new File(
                                dir + File.separator + item.mName));
                            input = new ObjectInputStream(fileInput);
                            input.readInt();
                            String title = input.readUTF();
                            if (!TextUtils.isEmpty(title)) {
                                videoInfo.title = title;
                            }
                        } finally {
                            // Closing the ObjectInputStream also closes the wrapped
                            // FileInputStream, so the file stream is closed directly only when the
                            // object stream was never created.
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (Exception e) {
                                }
                            } else if (fileInput != null) {
                                try {
                                    fileInput.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (item != null && item.mName.endsWith(".qiyicfg")) {
                        setQiYiTitleAndDuration(dir + File.separator + item.mName, videoInfo);
                    } else if (item.mName.endsWith(".f4v")) {
                        if (videoInfo.playPath == null) {
                            videoInfo.playPath = dir + File.separator + item.mName;
                        }
                        videoInfo.size += item.mLength;
                    } else if (item.mName.endsWith(".qsv")) {
                        if (videoInfo.playPath == null) {
                            videoInfo.playPath = dir + File.separator + item.mName;
                        }
                        videoInfo.size += item.mLength;
                    } else if (item.mName.equals("img.jpg")) {
                        if (videoInfo.playPath == null) {
                            videoInfo.iconPath = dir + File.separator + item.mName;
                        }
                    }
                } catch (Exception e) {
                }
                // Only the first listed entry's time is used, in seconds, because later entries
                // see dateAdded already above zero.
                if (videoInfo.dateAdded <= 0) {
                    videoInfo.dateAdded = item.mTime / 1000;
                }
            }
            if (TextUtils.isEmpty(videoInfo.title)) {
                videoInfo.title = oneItem.mName;
            }
            if (!TextUtils.isEmpty(videoInfo.playPath) && videoInfo.size > 0) {
                addToSoftList(videoList, videoInfo, true);
            }
        }
    }

    /**
     * Reads "key=value" lines. "text=" gives a title decoded by unicodeToUtf8, and
     * "videoDuration=" gives seconds that are stored as milliseconds.
     */
    private void setQiYiTitleAndDuration(String path, VideoInfo videoInfo) {
        List<String> lineList = FileUtils.getFileLines(path);
        if (lineList != null) {
            for (String line : lineList) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (line.startsWith("text=")) {
                    String value = line.substring("text=".length());
                    if (!TextUtils.isEmpty(value)) {
                        String name = MediaStoreVideoUtils.unicodeToUtf8(value);
                        if (!TextUtils.isEmpty(name)) {
                            videoInfo.title = name;
                        }
                    }
                } else if (line.startsWith("videoDuration=")) {
                    String value = line.substring("videoDuration=".length());
                    if (!TextUtils.isEmpty(value)) {
                        // For example, "videoDuration=95" sets duration to 95000. A non-numeric
                        // value throws NumberFormatException to the caller's per-entry catch.
                        videoInfo.duration = Long.parseLong(value) * 1000;
                    }
                }
            }
        }
    }

    /**
     * Maps the parsed info struct onto a VideoInfo. Duration is scaled up by 1000 and createtime
     * scaled down by 1000, and the icon is assumed to be "1.png" in the same folder.
     */
    private VideoInfo getVideoInfoFromTudou(int type, String dirPath,
                                            MediaStoreVideoUtils.TudouVideoStruct videoStruct) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.duration = videoStruct.duration * 1000L;
        videoInfo.path = dirPath;
        videoInfo.size = videoStruct.size;
        videoInfo.title = MediaStoreVideoUtils.getNameWithNoSuffix(videoStruct.title);
        videoInfo.dateAdded = videoStruct.createtime / 1000;
        videoInfo.iconPath = dirPath + File.separator + "1.png";
        videoInfo.type = type;
        return videoInfo;
    }

    /**
     * Walks the whole tree under path with the rule's own name tests, since no explicit pattern is
     * passed.
     */
    private void scanPreFilter(String path, VideoRule videoRule,
                               List<VideoInfo> outVideInfo, boolean subDir) {
        calFileSize(path, videoRule, outVideInfo, null, subDir);
    }

    private void scanRuleMatch(String path, VideoRule videoRule,
                               List<VideoInfo> outVideInfo) {
        if (videoRule.mMultiRuleMatch.size() > 0) {
            Pattern.compile(videoRule.mMultiRuleMatch.get(0));
        }
    }

    /**
     * Walks the directory tree from startPath and adds every file matching the rule (or pattern).
     */
    private void calFileSize(String startPath, VideoRule videoRule,
                             List<VideoInfo> outVideInfo, Pattern pattern, boolean subDir) {
        // Breadth-first walk: the queue starts with startPath and each listed subfolder is
        // appended to it.
        LinkedList<String> dirList = new LinkedList<String>();
        String path;
        dirList.offer(startPath);
        int loop = 0;
        // At most 2000 folders are listed per call. Deeper or wider trees are cut off silently,
        // and the rest of the queue is dropped.
        while (!dirList.isEmpty() && ++loop <= 2000) {

            if (isScanCancelled()) {
                break;
            }

            path = dirList.poll();

            List<JniFileInfo> fileList = JniFile.listFiles(path, JniFile.FILE_MAX_BIG);

            if (fileList != null && fileList.size() > 0) {
                for (JniFileInfo fileInfo : fileList) {
                    String currentPath;

                    // 文件
                    if (".nomedia".equals(fileInfo.mName)) {
                        continue;
                    }
                    // Folders are only queued and never become videos themselves. A ".nomedia"
                    // entry is skipped without disabling the rest of its folder.
                    if (fileInfo.isDirectory()) {
                        currentPath = path + File.separator + fileInfo.mName;
                        // 添加到目录列表
                        dirList.offer(currentPath);
                        continue;
                    }
                    boolean isFilter = false;
                    // An explicit pattern overrides the rule. Without one, the rule's regular
                    // expressions are tried before its prefix/suffix list, and a rule with neither
                    // accepts no file.
                    if (pattern != null) {
                        Matcher matcher = pattern.matcher(fileInfo.mName);
                        if (matcher.matches()) {
                            isFilter = true;
                        }
                    } else {
                        if (videoRule.mMultiRuleMatch != null) {
                            for (String regx : videoRule.mMultiRuleMatch) {
                                Pattern pattern2 = Pattern.compile(regx);
                                Matcher matcher = pattern2.matcher(fileInfo.mName);
                                if (matcher.matches()) {
                                    isFilter = true;
                                    break;
                                }
                            }
                        } else if (videoRule.mMultiMatch != null) {
                            for (MultiFileMatch fileMatch : videoRule.mMultiMatch) {
                                if (fileMatch.mIsPre) {
                                    if (fileInfo.mName.startsWith(fileMatch.mFileMatch)) {
                                        isFilter = true;
                                        break;
                                    }
                                } else {
                                    if (fileInfo.mName.endsWith(fileMatch.mFileMatch)) {
                                        isFilter = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!isFilter) {
                        continue;
                    }

                    VideoInfo videoInfo = new VideoInfo();

                    String title = MediaStoreVideoUtils.getNameWithNoSuffix(fileInfo.mName);
                    videoInfo.title = title;
                    videoInfo.id = getVideoID();
                    videoInfo.appID = videoRule.mAppID;
                    videoInfo.path = path + File.separator + fileInfo.mName;
                    // Durations are read from each matched file only on the full scan, because
                    // that opens the video.
                    if (subDir) {
                        videoInfo.duration = MediaStoreVideoUtils.getDurationFromVideo(videoInfo.path);
                    }
                    videoInfo.size = fileInfo.mLength;
                    videoInfo.dateAdded = fileInfo.mTime / 1000;
                    videoInfo.source = videoRule.mSRC;
                    videoInfo.isDelFile = videoRule.mIsDelFile;
                    // hitPath is the rule root, not the file's folder, so every hit from one rule
                    // shares the same hitPath for sorting and contains checks.
                    videoInfo.hitPath = videoRule.mRootPath;
                    addToSoftList(outVideInfo, videoInfo, true);
                }
            }
        }
    }

    /**
     * Appends videoInfo unless an entry with the same path, ignoring case, is already there, and
     * returns whether it was added. On a duplicate with isFolderOverwrite true, the existing entry
     * takes the new non-empty source; everything else about the existing entry is kept.
     */
    private boolean addToSoftList(List<VideoInfo> videoList, VideoInfo videoInfo, boolean isFolderOverwrite) {
        boolean isExist = false;
        // 检查是否已被扫描
        Iterator<VideoInfo> iterator = videoList.iterator();
        while (iterator.hasNext()) {
            VideoInfo node = iterator.next();
            // Existing entries are assumed to have a non-null path, since equalsIgnoreCase is
            // called on node.path.
            if (node.path.equalsIgnoreCase(videoInfo.path)) {
                if (isFolderOverwrite) {
                    if (!TextUtils.isEmpty(videoInfo.source)) {
                        node.source = videoInfo.source;
                    }
                }
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            videoList.add(videoInfo);
            // A newly added entry without a title takes the play file's name. For example,
            // playPath ".../seg/0001.ts" gives "0001.ts".
            if (TextUtils.isEmpty(videoInfo.title) && !TextUtils.isEmpty(videoInfo.playPath)) {
                videoInfo.title = new File(videoInfo.playPath).getName();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the next negative id, thread-safe across all instances because the counter and lock
     * are static.
     */
    public static int getVideoID() {
        synchronized (mMaxIDLock) {
            mMaxVideoID--;
            return mMaxVideoID;
        }
    }

    /**
     * Deletes the given videos on an AsyncTask. onStart fires before the work, and onFinished
     * fires afterwards with 1 only if every item was deleted, otherwise -1.
     */
    public void deleteVideo(final List<VideoInfo> videoList) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private int totalCount = 0;

            private int delCount = 0;

            protected void onPreExecute() {
                if (mClearCallback != null) {
                    mClearCallback.onStart();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // An empty or null list returns at once. Both counts stay 0, so onFinished(1) is
                // still reported.
                if (videoList == null || videoList.size() == 0) {
                    return null;
                }
                totalCount = videoList.size();
                StringBuffer sb = new StringBuffer();
                for (VideoInfo videoInfo : videoList) {
                    boolean deleted = false;
                    // isDelFile decides between deleting one file and deleting the path as a
                    // folder tree.
                    if (videoInfo.isDelFile) {
                        deleted = deleteFile(videoInfo.path);
                        if (deleted) {
                            // Videos with app id ID_XUNLEI_KANKAN also have their ".cfg" companion
                            // removed; its result does not affect the count.
                            if (videoInfo.appID == ID_XUNLEI_KANKAN) {
                                String cfgPath = videoInfo.path + ".cfg";
                                deleteFile(cfgPath);
                            }
                        }
                    } else {
                        deleted = deleteVideoFolder(videoInfo.path);
                    }
                    if (deleted) {
                        delCount++;
                        // Positive ids are MediaStore rows and are joined into one where clause.
                        // For ids 5 and 9 this gives "_id=5 or _id=9", which is deleted in a
                        // single call after the loop.
                        if (videoInfo.id > 0) {
                            if (sb.length() == 0) {
                                sb.append(MediaStore.Video.Media._ID + "=" + videoInfo.id);
                            } else {
                                sb.append(" or ");
                                sb.append(MediaStore.Video.Media._ID + "=" + videoInfo.id);
                            }
                        } else {
                            // Files with synthetic ids are handed to MediaStoreUpdate only if the
                            // path is still a regular file after the delete step.
                            if (videoInfo.isDelFile) {
                                File videofile = new File(videoInfo.path);
                                if (videofile.isFile()) {
                                    MediaStoreUpdate.addMusicOrVideoFile(videofile);
                                }
                            }
                        }
                    }
                }
                try {
                    if (!TextUtils.isEmpty(sb.toString())) {
                        mContext.getContentResolver();
                        // The MediaStore delete goes through PluginProviderClient with the plugin
                        // context. doUpdate runs even when no MediaStore rows were deleted, and
                        // any failure here is ignored without changing the reported result.
                        PluginProviderClient.delete(RePlugin.getPluginContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sb.toString(),
                                null);
                    }
                    MediaStoreUpdate.doUpdate(mContext);
                } catch (Exception exception) {
                }
                return null;
            }

            // Runs after doInBackground. The result compares the number of successful deletes with
            // the list size.
            protected void onPostExecute(Void result) {
                if (mClearCallback != null) {
                    if (delCount == totalCount) {
                        mClearCallback.onFinished(1);
                    } else {
                        mClearCallback.onFinished(-1);
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Deletes a folder tree depth-first. It keeps going past failures, ANDs every result together,
     * and finally deletes the folder itself. A missing path counts as deleted, and an existing
     * path that is not a folder is returned as true without being removed here.
     */
    public boolean deleteVideoFolder(String path) {
        boolean deleted = true;
        try {
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                return true;
            }
            String dirPath = dirFile.getAbsolutePath();
            if (dirFile.isDirectory()) {
                List<JniFileInfo> deleteList = JniFile.listFiles(dirPath, JniFile.FILE_MAX_BIG);
                if (deleteList != null && deleteList.size() > 0) {
                    for (JniFileInfo fileInfo : deleteList) {
                        if (fileInfo == null && fileInfo.mLength == 0) {
                            continue;
                        }
                        String absolutePath = path + File.separator + fileInfo.mName;

                        if (fileInfo.isFile()) {
                            // The && order calls deleteFile first, so every child is attempted
                            // even after an earlier failure.
                            deleted = deleteFile(absolutePath) && deleted;
                        } else {
                            deleted = deleteVideoFolder(absolutePath) && deleted;
                        }
                    }
                }
                // The folder is deleted last, after its contents, because a non-empty folder
                // cannot be removed with File.delete.
                deleted = deleteFile(dirPath) && deleted;
            }
        } catch (Exception exception) {
            deleted = false;
        }
        return deleted;
    }

    /**
     * A missing file counts as deleted. If File.delete returns false or throws, the optional
     * system delete API gets a final try.
     */
    public boolean deleteFile(String deletefile) {
        File file = new File(deletefile);
        boolean deleted = true;
        try {
            if (file.exists()) {
                deleted = file.delete();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            deleted = false;
        }
        if (!deleted) {
            deleted = deleteBySystem(deletefile);
        }
        return deleted;
    }

    /**
     * Without a system delete API set, this fails, so the original failure stands.
     */
    private boolean deleteBySystem(String path) {
        boolean success = false;
        if (mSystemDeleteAPI != null) {
            success = mSystemDeleteAPI.deleteFile(path);
        }
        return success;
    }

    public void setSystemDelete(IVideoClear.ISystemDelete systemDelete) {
        this.mSystemDeleteAPI = systemDelete;
    }

    /**
     * Runs only the config rules, synchronously on the caller's thread, without MediaStore, cache
     * entries or camera ordering. subDir false skips reading durations and titles from files.
     */
    public List<VideoCategory> scanVideoRule(List<String> permissionPath) {
        List<VideoInfo> ruleVideoInfo = new ArrayList<VideoInfo>();
        scanConfigVideo(permissionPath, ruleVideoInfo, false);
        List<VideoCategory> ruleVideoCategory = MediaStoreVideoUtils.sortVideo(ruleVideoInfo, 0, mContext);
        checkPlayPathAndIconPath(ruleVideoCategory);
        MediaStoreVideoUtils.refreshCategory(ruleVideoCategory);
        return ruleVideoCategory;
    }

    /**
     * Tells whether a relative folder lies under any rule's root, comparing a lower-cased copy of
     * hitPath by prefix. Rule roots therefore match only if they are stored in lower case.
     */
    public boolean contains(String hitPath) {
        if (TextUtils.isEmpty(hitPath)) {
            return false;
        }
        hitPath = hitPath.toLowerCase(Locale.US);
        if (mRuleList == null) {
            parseConfigRule();
        }
        if (mRuleList == null || mRuleList.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(hitPath)) {
            return false;
        }
        for (VideoRule rule : mRuleList) {
            // For example, "android/data/app/cache" starts with root "android/data/app" and
            // returns true.
            if (hitPath.startsWith(rule.mRootPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the big-file scan cache and the media video list kept by MediaStoreVideoUtils. It
     * does not touch a finished instance's mSoftList, so scan() still returns that list until
     * destroy.
     */
    public static void resetCache(Context ctx) {
        VideoScanCache.resetBigFileScanCache(ctx);
        MediaStoreVideoUtils mediaStoreVideoUtils = new MediaStoreVideoUtils(ctx);
        mediaStoreVideoUtils.resetMediaVideoList();
    }
}
