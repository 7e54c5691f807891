/*
 * Scans the storage directories recorded for a trash item and picks a small sample of their
 * contents to report through a callback. scan resets the per-scan state, turns up to two relative
 * paths into up to four existing directories across the first two writable storages, and walks
 * those directories one at a time. Files are sorted into capped arrays of thumbnails, media,
 * audio, other files, hidden files and empty directories. The walk stops at the first directory
 * that yields a thumbnail; otherwise only the last walked directory's findings are kept, and the
 * first non-empty category in a fixed priority order is delivered. All counters and arrays are
 * instance state shared by every method, so concurrent scans on one instance would overwrite each
 * other.
 */
package com.syrenor.calendar.clean.impl.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.syrenor.calendar.clean.utils.ClearUtils;
import com.dratetor.cleancore.trashclear.TypeMatcher;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.com.myclean.mobileclean.opti.jni.NativeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrashMediaFindHelper {
    private static final String TAG = "TrashMediaFindHelper";
    private static final boolean DEBUG = false;

    /**
     * May be null, in which case findings are computed but not delivered.
     */
    private FileScanCallback mScanCallback;
    private Context mContext;

    /**
     * checkIsNeedScan matches these as case-insensitive substrings of a package name, comparing
     * each entry exactly as written, including the non-Latin ones.
     */
    private String[] needScanWords = new String[] {
            "video", "mv", "flash", "image",
            "images", "wallpapers", "photos",
            "screenshots", "cartoons", "thumbnails", "front cover", "previews", "backgrounds",
            "profile pictures", "skin", "stickers", "icons",
            "music", "铃音", "ringtone", "audio", "recorder", "songs", "voice",
            "album", "gallery", "贴图", "movies",
            "emoticons"
    };

    /**
     * Each index counts the filled slots of its array and is also the next write position. The
     * caps match the array lengths set in initState: 4 for thumbnails and 2 for the rest.
     */
    private int mImageFileIndex = 0;
    private int mAudioFileIndex = 0;
    private int mNormalFileIndex = 0;
    private int mTmpFileIndex = 0;
    private int mHiddenFIleIndex = 0;
    private int mEmptyDirIndex = 0;

    /**
     * Set once any picture or video file is seen in the current walk, even if no thumbnail could
     * be made from it.
     */
    private boolean mFindImage = false;

    // 用于更新ui以获取扫描的图标和名称
    private Bitmap[] bitmaps;
    /**
     * Each holds at most two entries; an unfilled second slot stays null and is passed to the
     * callback that way.
     */
    private File[] normalFiles;
    private File[] audios;
    private File[] tmpFiles;
    private File[] hiddenFiles;
    private File[] emptyDir;

    public TrashMediaFindHelper(Context context) {
        this.mContext = context;
    }

    public void setScanCallback(FileScanCallback scanCallback) {
        this.mScanCallback = scanCallback;
    }

    /**
     * traverseFile runs even when beforeScan skips the reset because storage is not mounted. Any
     * exception during the walk is swallowed, so the callback simply never fires.
     */
    public void scan(TrashInfo info) {
        beforeScan();
        traverseFile(info);
    }

    private void beforeScan() {
        if (!checkExternalStorage()) {
            return;
        }
        initState();
    }

    /**
     * doFind also calls this before each further directory, which discards everything collected
     * from the previous one.
     */
    private void initState() {
        mImageFileIndex = 0;
        mAudioFileIndex = 0;
        mNormalFileIndex = 0;
        mTmpFileIndex = 0;
        mHiddenFIleIndex = 0;
        mEmptyDirIndex = 0;

        mFindImage = false;

        bitmaps = new Bitmap[4];
        normalFiles = new File[2];
        audios = new File[2];
        tmpFiles = new File[2];
        hiddenFiles = new File[2];
        emptyDir = new File[2];
    }

    private void traverseFile(TrashInfo info) {

        try {
            String[] multiPathArray = getRealScanPath(info);
            // The first relative path joined with the package name is handed down to every find
            // method.
            String preThumbnailName = multiPathArray[0] + info.packageName;
            File[] scanDirs = getRealScanDir(multiPathArray);
            doFind(scanDirs, preThumbnailName);
        } catch (Exception ignore) {
        }
    }

    /**
     * scanDirs always has four slots, with null for each missing directory. Slots are walked in
     * order 0 to 3, skipping nulls, and a thumbnail found after any walk but the last ends the
     * search. Example: slots [A, null, C, null] walk A, then reset and walk C; if C has no
     * thumbnail, the category checks at the end see only C's results.
     */
    private boolean doFind(File[] scanDirs, String prePictureName) {
        File sdcardFile = scanDirs[0];
        File sdcard1File = scanDirs[1];
        File sdcard2File = scanDirs[2];
        File sdcard3File = scanDirs[3];

        if (sdcardFile != null) {
            deepTraverseDirectory(sdcardFile, 0);
            // Returning here keeps this directory's thumbnails, and the remaining slots are never
            // walked.
            if (findImage(prePictureName)) {
                return true;
            } else {
                if (sdcard1File != null) {
                    initState();
                    deepTraverseDirectory(sdcard1File, 0);
                    if (findImage(prePictureName)) {
                        return true;
                    } else {
                        if (sdcard2File != null) {
                            initState();
                            deepTraverseDirectory(sdcard2File, 0);
                            if (findImage(prePictureName)) {
                                return true;
                            } else {
                                if (sdcard3File != null) {
                                    initState();
                                    deepTraverseDirectory(sdcard3File, 0);
                                }
                            }
                        }
                    }
                } else {
                    if (sdcard2File != null) {
                        initState();
                        deepTraverseDirectory(sdcard2File, 0);
                        if (findImage(prePictureName)) {
                            return true;
                        } else {
                            if (sdcard3File != null) {
                                initState();
                                deepTraverseDirectory(sdcard3File, 0);
                            }
                        }
                    } else {
                        if (sdcard3File != null) {
                            initState();
                            deepTraverseDirectory(sdcard3File, 0);
                        }
                    }
                }
            }
        } else if (sdcard1File != null) {
            deepTraverseDirectory(sdcard1File, 0);
            if (findImage(prePictureName)) {
                return true;
            } else {
                if (sdcard2File != null) {
                    initState();
                    deepTraverseDirectory(sdcard2File, 0);
                    if (findImage(prePictureName)) {
                        return true;
                    } else {
                        if (sdcard3File != null) {
                            initState();
                            deepTraverseDirectory(sdcard3File, 0);
                        }
                    }
                }
            }
        } else if (sdcard2File != null) {
            deepTraverseDirectory(sdcard2File, 0);
            if (findImage(prePictureName)) {
                return true;
            } else {
                if (sdcard3File != null) {
                    initState();
                    deepTraverseDirectory(sdcard3File, 0);
                }
            }
        } else {
            if (sdcard3File != null) {
                deepTraverseDirectory(sdcard3File, 0);
            }
        }
        // Priority order is thumbnails, audio, other files, media files without thumbnails, hidden
        // files, then empty directories. Only the first non-empty category reaches the callback.
        if (findImage(prePictureName)) {
            return true;
        }

        if (findAudio(prePictureName)) {
            return true;
        }

        if (findNormalFile(prePictureName)) {
            return true;
        }

        if (findTmpFile(prePictureName)) {
            return true;
        }

        if (findHiddenFile(prePictureName)) {
            return true;
        }

        if (findEmptyDir(prePictureName)) {
            return true;
        }

        return false;
    }

    private boolean findImage(String prePictureName) {
        // Slot 0 is filled first, so a non-null slot 0 means at least one thumbnail. The array is
        // passed whole, with any unfilled slots left null.
        if (bitmaps[0] != null) {
            if (mScanCallback != null) {
                mScanCallback.onFindImages(bitmaps);
            }
            return true;
        }
        return false;
    }

    private boolean findAudio(String prePictureName) {
        if (mAudioFileIndex > 0) {
            if (mScanCallback != null) {
                mScanCallback.onFindFiles(audios);
            }
            return true;
        }
        return false;
    }

    private boolean findNormalFile(String prePictureName) {
        if (mNormalFileIndex > 0) {
            if (mScanCallback != null) {
                mScanCallback.onFindFiles(normalFiles);
            }
            return true;
        }
        return false;
    }

    private boolean findTmpFile(String prePictureName) {
        // Reached only when no thumbnail was stored, so this reports picture or video files from
        // which no thumbnail could be made.
        if (mFindImage && mTmpFileIndex > 0) {
            if (mScanCallback != null) {
                mScanCallback.onFindFiles(tmpFiles);
            }

            return true;
        }
        return false;
    }

    private boolean findHiddenFile(String prePictureName) {
        if (mHiddenFIleIndex > 0) {
            if (mScanCallback != null) {
                mScanCallback.onFindFiles(hiddenFiles);
            }

            return true;
        }
        return false;
    }

    private boolean findEmptyDir(String prePictureName) {
        if (mEmptyDirIndex > 0) {
            if (mScanCallback != null) {
                mScanCallback.onFindFiles(emptyDir);
            }
            return true;
        }
        return false;
    }

    /**
     * Level 0 is the scan root, and the guard lets only levels 0, 1 and 2 be listed. Files two
     * directories below the root are therefore the deepest ones seen.
     */
    private void deepTraverseDirectory(File dir, int level) {
        if (level + 1 >= 4) return;
        if (mImageFileIndex >= 4) return;

        File[] files = dir.listFiles();
        // A directory that cannot be listed (null) is recorded as empty, just like one with no
        // entries.
        if (files == null || files.length == 0) {
            if (mEmptyDirIndex < 2) {
                emptyDir[mEmptyDirIndex] = dir;
                mEmptyDirIndex++;
            }
            return;
        }
        for (File tmp : files) {
            // Subdirectories, hidden or not, are walked before the hidden test, so that test
            // applies only to files.
            if (tmp.isDirectory()) {
                deepTraverseDirectory(tmp, level + 1);
                continue;
            }
            if (tmp.isHidden()) { // 隐藏文件
                if (mHiddenFIleIndex < 2) {
                    hiddenFiles[mHiddenFIleIndex] = tmp;
                    mHiddenFIleIndex++;
                }
                continue;
            }
            if (checkFileCanShowImage(tmp)) {
                mFindImage = true;
                if (mTmpFileIndex < 2) {
                    tmpFiles[mTmpFileIndex] = tmp;
                    mTmpFileIndex++;
                }
                Bitmap b = getThumbnail(tmp);
                if (b != null && mImageFileIndex < 4) {
                    bitmaps[mImageFileIndex] = b;

                    mImageFileIndex++;
                    // This return ends only the current level. Parent loops keep classifying their
                    // remaining files into the other arrays, but the guard at the top stops
                    // further descent, and the bound check above stores no more thumbnails.
                    if (mImageFileIndex == 4) {
                        return;
                    }
                }
            } else {
                if (checkFileIsAudio(tmp)) {
                    if (mAudioFileIndex < 2) {
                        audios[mAudioFileIndex] = tmp;
                        mAudioFileIndex++;
                    }
                } else {
                    if (mNormalFileIndex < 2) {
                        normalFiles[mNormalFileIndex] = tmp;
                        mNormalFileIndex++;
                    }
                }
            }
        }
    }

    /**
     * 获取项目的扫描路径
     */
    private File[] getRealScanDir(String[] paths) {

        // Slots 0 and 1 pair the first storage with paths[0] and paths[1]. With two or more
        // storages, slots 2 and 3 pair the second storage with the same paths, and a directory is
        // kept only if NativeUtils.list returns at least one entry for it.
        File[] scanDir = new File[4];

        List<String> canWriteStoragePathList =
                ClearUtils.getCanWriteStoragePathList(mContext);
        // With a single storage the directories are checked only for existence, not content, and
        // slots 2-3 stay null.
        if (canWriteStoragePathList.size() == 1) {
            if (paths[0] != null) {
                File sdcardDir = new File(canWriteStoragePathList.get(0), paths[0]);
                if (sdcardDir.exists()) scanDir[0] = sdcardDir;
            }
            if (paths[1] != null) {
                File sdcardDir = new File(canWriteStoragePathList.get(0), paths[1]);
                if (sdcardDir.exists()) scanDir[1] = sdcardDir;
            }
        } else {

            // path0
            String path0 = canWriteStoragePathList.get(0) + File.separator + paths[0];
            File dir0 = new File(path0);
            if (dir0.exists()) {
                if (NativeUtils.list(path0).size() > 0) {
                    scanDir[0] = dir0;
                }
            }

            // path1
            String path1 = canWriteStoragePathList.get(0) + File.separator + paths[1];
            File dir1 = new File(path1);
            if (dir1.exists()) {
                if (NativeUtils.list(path1).size() > 0) {
                    scanDir[1] = dir1;
                }
            }

            // path2
            String path2 = canWriteStoragePathList.get(1) + File.separator + paths[0];
            File dir2 = new File(path2);
            if (dir2.exists()) {
                if (NativeUtils.list(path2).size() > 0) {
                    scanDir[2] = dir2;
                }
            }

            // path3
            String path3 = canWriteStoragePathList.get(1) + File.separator + paths[1];
            File dir3 = new File(path3);
            if (dir3.exists()) {
                if (NativeUtils.list(path3).size() > 0) {
                    scanDir[3] = dir3;
                }
            }
        }

        return scanDir;
    }

    /**
     * Prefers the "multiPathList" bundle entry and takes its first two non-null items. Otherwise
     * info.path becomes the only path and slot 1 stays null.
     */
    private String[] getRealScanPath(TrashInfo info) {
        ArrayList<String> multiPahtList = info.bundle
                .getStringArrayList("multiPathList");
        String[] realPaths = new String[2];
        if (multiPahtList != null && multiPahtList.size() != 0) {
            if (multiPahtList.get(0) != null) {
                realPaths[0] = multiPahtList.get(0);
            }
            if (multiPahtList.size() >= 2 && multiPahtList.get(1) != null) {
                realPaths[1] = multiPahtList.get(1);
            }
        } else {
            realPaths[0] = info.path;
        }
        return realPaths;
    }

    /**
     * 56 by 56 pixels, the size of every thumbnail sent to onFindImages.
     */
    private Bitmap getThumbnail(File f) {
        String imageAbsolutePath = f.getAbsolutePath();
        return ThumbnailHelper.getMeidaThumbnail(imageAbsolutePath, 56, 56);
    }

    /**
     * Video and picture files share one branch because either can yield a thumbnail.
     */
    private boolean checkFileCanShowImage(File long_tmp) {
        if (TypeMatcher.isVideoFile(long_tmp)
                || TypeMatcher.isPictureFile(long_tmp)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkFileIsAudio(File long_tmp) {
        return TypeMatcher.isAudioFile(long_tmp);
    }

    /**
     * packageName must be non-null. A word occurring anywhere in the lowercased name counts, so a
     * name containing "images" matches through "image" as well.
     */
    public boolean checkIsNeedScan(String packageName) {
        String lowerPackageName = packageName.toLowerCase();
        for (String word : needScanWords) {
            if (lowerPackageName.contains(word.toLowerCase()))
                return true;
        }
        return false;
    }

    /**
     * A read-only mount reports a different state, so it returns false.
     */
    public boolean checkExternalStorage() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * At most one of these methods is called per scan, and none is called if nothing was found or
     * the scan failed.
     */
    public interface FileScanCallback {
        void onFindImages(Bitmap[] images);

        void onFindFiles(File[] files);
    }
}
